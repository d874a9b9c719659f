/*
 * Lets the user pick one of 24 languages from rows that show a flag and a name, and returns the
 * choice to the calling activity. The adapter fills two parallel arrays, language names and flag
 * bitmaps. The click listener maps the same row position to a locale code, puts it in the result
 * intent under lang, and finishes. The names, the flags and the switch cases must stay in the same
 * order and match LIST_SIZE, since position is the only link between a row's label, its flag and
 * the returned code.
 */
package com.ixdalio.horoscopelib;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class ListLang extends ListActivity
{

  /**
   * Static and refilled by each EfficientAdapter constructor, so it holds the names resolved when
   * the latest adapter was built.
   */
  private static String[] LANGUES;
  /**
   * Gives the row count and the size of both arrays; it must equal the number of names, flags and
   * switch cases, or filling overruns the arrays or leaves null rows.
   */
  private static int LIST_SIZE = 24;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setTitle(R.string.choose_lang);
    

    setListAdapter(new EfficientAdapter(this));
    ListView listView = getListView();
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
	  // Position follows the same order as LANGUES and mIcons, so row 3 shows the French name and
	  // returns fr_FR.
	  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        Intent i = new Intent();
        switch (position)
        {
          case 0:
            i.putExtra("lang", "de_DE");
          break;
          case 1:
            i.putExtra("lang", "en_US");
          break;
          case 2:
            i.putExtra("lang", "es_ES");
          break;
          case 3:
            i.putExtra("lang", "fr_FR");
          break;
          case 4:
            i.putExtra("lang", "it_IT");
          break;
          case 5:
            i.putExtra("lang", "ja_JP");
          break;
          case 6:
            i.putExtra("lang", "zh_TW");
          break;
          case 7:
            i.putExtra("lang", "pt_BR");
          break;
          case 8:
            i.putExtra("lang", "pt_PT");
          break;
          case 9:
            i.putExtra("lang", "hi_IN");
          break;
          
          case 10:
            i.putExtra("lang", "ru_RU");
          break;
          case 11:
            i.putExtra("lang", "ar_AR");
          break;
          case 12:
            i.putExtra("lang", "da_DA");
          break;
          case 13:
            i.putExtra("lang", "he_HE");
          break;
          case 14:
            i.putExtra("lang", "ko_KO");
          break;
          case 15:
            i.putExtra("lang", "nl_NL");
          break;
          case 16:
            i.putExtra("lang", "no_NO");
          break;
          case 17:
            i.putExtra("lang", "pl_PL");
          break;
          case 18:
            i.putExtra("lang", "sv_SE");
          break;
          case 19:
            i.putExtra("lang", "tr_TR");
          break;
          case 20:
            i.putExtra("lang", "el_EL"); //Greek
          break;
          case 21:
            i.putExtra("lang", "ms_MS");//ms
          break;
          case 22:
            i.putExtra("lang", "th_TH"); //Thai
          break;
         
          case 23:
            i.putExtra("lang", "vi_VI"); //vi
          break;
          
          
        }

        // Send data back to the caller
        setResult(RESULT_OK, i);
        // Close the secondary windows
        ListLang.this.finish();
      }
    });
    
    // Row children cannot take focus, so taps reach this item click listener.
    listView.setItemsCanFocus(false);

    // Single-choice mode lets the list mark the tapped row as checked until the activity finishes.
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

  }

  
  
  /**
   * Static nested adapter that builds all names and flags once in its constructor and binds them
   * by position in getView.
   */
  private static class EfficientAdapter extends BaseAdapter
  {
    private LayoutInflater mInflater;
    private Bitmap[] mIcons;
    private Typeface mTypeface;

    public EfficientAdapter(Context context)
    {
      // Cache the LayoutInflate to avoid asking for a new one each time.
      mInflater = LayoutInflater.from(context);
      // One typeface from assets is applied to every row's name, whatever the language.
      mTypeface= Typeface.createFromAsset(context.getAssets(), "DroidHindi.ttf");
      // Entries are written with i++ in display order, and this order must match the click switch
      // and the flags below.
      LANGUES = new String[LIST_SIZE];
      int i=0;
      LANGUES[i++] = context.getResources().getString(R.string.lang_de);
      LANGUES[i++] = context.getResources().getString(R.string.lang_en);
      LANGUES[i++] = context.getResources().getString(R.string.lang_es);
      LANGUES[i++] = context.getResources().getString(R.string.lang_fr);
      LANGUES[i++] = context.getResources().getString(R.string.lang_it);
      LANGUES[i++] = context.getResources().getString(R.string.lang_ja);
      LANGUES[i++] = context.getResources().getString(R.string.lang_zh);
      LANGUES[i++] = context.getResources().getString(R.string.lang_pt_br);
      LANGUES[i++] = context.getResources().getString(R.string.lang_pt_pt);
      LANGUES[i++] = context.getResources().getString(R.string.lang_hi);
      
      LANGUES[i++] = context.getResources().getString(R.string.lang_ru);
      LANGUES[i++] = context.getResources().getString(R.string.lang_ar);
      LANGUES[i++] = context.getResources().getString(R.string.lang_da);
      LANGUES[i++] = context.getResources().getString(R.string.lang_he);
      LANGUES[i++] = context.getResources().getString(R.string.lang_ko);
      LANGUES[i++] = context.getResources().getString(R.string.lang_nl);
      LANGUES[i++] = context.getResources().getString(R.string.lang_no);
      LANGUES[i++] = context.getResources().getString(R.string.lang_pl);
      LANGUES[i++] = context.getResources().getString(R.string.lang_sv);
      LANGUES[i++] = context.getResources().getString(R.string.lang_tr);
      
      LANGUES[i++] = context.getResources().getString(R.string.lang_el);
      LANGUES[i++] = context.getResources().getString(R.string.lang_ms);
      LANGUES[i++] = context.getResources().getString(R.string.lang_th);
      
      LANGUES[i++] = context.getResources().getString(R.string.lang_vi);
      
      // Resetting i makes the flags fill mIcons from index 0 in the same order as the names.
      i=0;
      
      // Every flag is decoded up front and kept for the adapter's life, so getView only looks
      // bitmaps up.
      mIcons = new Bitmap[LIST_SIZE];
      mIcons[i++] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_de);
      mIcons[i++] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_uk);
      mIcons[i++] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_es);
      mIcons[i++] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_fr);
      mIcons[i++] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_it);
      mIcons[i++] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_jp);
      mIcons[i++] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_cn);
      mIcons[i++] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_br);
      mIcons[i++] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_pt);
      mIcons[i++] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_in);
      
      mIcons[i++] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_ru);
      mIcons[i++] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_ar);
      mIcons[i++] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_da);
      mIcons[i++] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_he);
      mIcons[i++] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_ko);
      mIcons[i++] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_nl);
      mIcons[i++] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_no);
      mIcons[i++] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_pl);
      mIcons[i++] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_sv);
      mIcons[i++] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_tr);
      
      mIcons[i++] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_el);
      mIcons[i++] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_ms);
      mIcons[i++] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_th);
      
      mIcons[i++] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_vt);
      
    }
    @Override
    public int getCount()
    {
      // Fixed count, independent of how many array entries were actually filled.
      return LIST_SIZE;
    }

   

    @Override
    public Object getItem(int position)
    {
      // The item is the position itself, boxed as an Integer; no language data comes through
      // getItem.
      return position;
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    /**
     * Make a view to hold each row.
     * 
     * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // A ViewHolder keeps references to children views to avoid unneccessary
      // calls
      // to findViewById() on each row.
      ViewHolder holder;

      // When convertView is not null, we can reuse it directly, there is no
      // need
      // to re-inflate it. We only inflate a new View when the convertView
      // supplied
      // by ListView is null.
      if (convertView == null)
      {
        convertView = mInflater.inflate(R.layout.list_flags, null);

        // Creates a ViewHolder and store references to the two children
        // views
        // we want to bind data to.
        holder = new ViewHolder();
        holder.text = (TextView)convertView.findViewById(R.id.text);
        holder.icon = (ImageView)convertView.findViewById(R.id.icon);

        convertView.setTag(holder);
      }
      else
      {
        // Get the ViewHolder back to get fast access to the TextView
        // and the ImageView.
        holder = (ViewHolder)convertView.getTag();
      }

      // Bind the data efficiently with the holder.

      holder.text.setText(LANGUES[position]);
      // Takes the bitmap at the same index as the name, so the two arrays must stay aligned.
      holder.icon.setImageBitmap(mIcons[position]);
      // Applied on every bind, including recycled rows, so every row uses the same typeface.
      holder.text.setTypeface(mTypeface);
      return convertView;
    }

    /**
     * Holds the two child views found once per inflated row; it is stored as the row's tag for
     * reuse.
     */
    static class ViewHolder
    {
      TextView text;
      ImageView icon;
    }
  }

}
