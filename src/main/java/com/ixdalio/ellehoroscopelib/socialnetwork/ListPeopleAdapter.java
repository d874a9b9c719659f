package com.ixdalio.ellehoroscopelib.socialnetwork;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixdalio.ellehoroscopelib.R;

import java.util.List;

/**
 * One row per person of a ListPeopleActivity: the name, and a check box that selects the person
 * for the import.
 */
public class ListPeopleAdapter extends BaseAdapter {

	private List<PeopleSocialNetworkItem> peopleList;
	private LayoutInflater inflater;

	public ListPeopleAdapter(List<PeopleSocialNetworkItem> peopleList, Context context) {
		this.peopleList = peopleList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return peopleList.size();
	}

	@Override
	public Object getItem(int position) {
		return peopleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.listpeople_row, parent, false);
		
		final PeopleSocialNetworkItem person = peopleList.get(position);
		
		TextView nameTextView = (TextView) convertView.findViewById(R.id.name_fb);
		nameTextView.setText(person.getFullName());
		
		// A click listener, not a checked-change one: setChecked below, on a recycled row, must not
		// change the person the row showed before.
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.chk);
		checkBox.setChecked(person.isSelected());
		checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				person.setSelected(((CheckBox) v).isChecked());
			}
		});
		
		return convertView;
	}
}
