/*
 * Base screen for picking people from a social network and saving them to the local database.
 * Subclasses put their login button into the button row, add entries with addItem and then call
 * refreshListView. The import button shows a blocking progress dialog and copies the list into a
 * background task. That task stores every selected entry through DatabaseHandler and then finishes
 * the activity with RESULT_OK.
 */
package com.ixdalio.ellehoroscopelib.socialnetwork;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.DatabaseHandler;
import com.ixdalio.ellehoroscopelib.database.Person;

import java.util.ArrayList;
import java.util.List;

public abstract class ListPeopleActivity extends ListActivity {
	
	private ListPeopleAdapter adapter;
	/**
	 * The same list object is handed to the adapter, so changes show up only after
	 * notifyDataSetChanged.
	 */
	private List<PeopleSocialNetworkItem> peopleList;
	
	private ProgressDialog barProgressDialog;
	
	protected TextView loginStatusTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		ViewUtil.setDecorFitsSystemWindowsAndBars(this.getWindow());
		setContentView(R.layout.activity_listpeople);
		ViewUtil.applyWindowInsets(findViewById(R.id.layout));

		loginStatusTextView = (TextView) findViewById(R.id.status_login);
		
		peopleList = new ArrayList<PeopleSocialNetworkItem>();
		adapter = new ListPeopleAdapter(peopleList,ListPeopleActivity.this);
		setListAdapter(adapter);
		
		Button importButton = (Button) findViewById(R.id.buttonImport);
		importButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				importSelectedUsersToDatabase();
			}
		});
		
	}
	
	/**
	 * Does not notify the adapter, so a batch of additions needs one refreshListView call
	 * afterwards.
	 */
	protected void addItem(PeopleSocialNetworkItem item) {
		peopleList.add(item);
	}
	
	protected void refreshListView() {
		adapter.notifyDataSetChanged();
		
		Button importButton = (Button) findViewById(R.id.buttonImport);
		
		// The import button is enabled only when at least one entry exists.
		if(peopleList.size()>=1)
			importButton.setEnabled(true);
		else
			importButton.setEnabled(false);
	}
	
	/**
	 * The button's enabled state is left as it was; only refreshListView updates it.
	 */
	protected void emptyList() {
		peopleList.clear();
		adapter.notifyDataSetChanged();
	}
	
	protected void addLoginButton(int loginButtonResourceId) {
		
		// Inflated without a parent and then added to the button row, so the layout's root layout
		// parameters are not applied.
		View view = LayoutInflater.from(this).inflate(loginButtonResourceId, null, false);
		
		LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.layoutButton);
		buttonLayout.addView(view);
	}
	
	// Method to import all the selected users to the database
	private void importSelectedUsersToDatabase() {
		
		
		barProgressDialog = new ProgressDialog(this);
		barProgressDialog.setTitle(R.string.importing);
		barProgressDialog.setMessage(getResources().getString(R.string.download_progress));
		// A non-cancelable dialog keeps the user from touching the list while the database writes
		// run.
		barProgressDialog.setCancelable(false);
		barProgressDialog.show();
		
		new ImportingUsersTask().execute();
	}

	/**
	 * Reads a copy of peopleList on a background thread. Only selected people are stored; with none selected
	 * it still closes with RESULT_OK.
	 */
	class ImportingUsersTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Copied when the task is constructed on the UI thread, so later changes to peopleList do
		 * not affect the background loop.
		 */
		private final List<PeopleSocialNetworkItem> snapshot = new ArrayList<PeopleSocialNetworkItem>(peopleList);

		@Override
		protected Void doInBackground(Void... params) {

			DatabaseHandler db = new DatabaseHandler(ListPeopleActivity.this);
			for(PeopleSocialNetworkItem person : snapshot) {
				// Unselected entries are ignored; with none selected nothing is written, but the
				// activity still closes with RESULT_OK.
				if(person.isSelected())
					db.addPerson(new Person(person,ListPeopleActivity.this));
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			
			barProgressDialog.dismiss();
			
			closeWithResult();
		}
	}
	
	protected void closeWithResult() {
		Intent result = new Intent();
		// When hosted inside a parent activity, the result is set on the parent so that it reaches
		// the caller.
		if (getParent() == null) {
			setResult(Activity.RESULT_OK, result);
		} else {
			getParent().setResult(Activity.RESULT_OK, result);
		}
		finish();
	}

	/**
	 * Each subclass returns a fixed name for its import screen.
	 */
	protected abstract String getNameEventAnalytics();
}
