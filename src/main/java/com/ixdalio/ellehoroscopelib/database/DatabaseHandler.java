/*
 * Stores people in a single SQLite table named "people" and keeps their profile pictures as JPEG
 * files in the app's private file storage. Each public database method is synchronized, opens its
 * own database handle and closes it before returning. Rows hold a "yyyy-MM-dd" birthday string and
 * the ordinal of Person.Sex, which the readers turn back into a Person. The saveImage methods
 * return a generated file name, which callers store as the picture path. getImageBitmap later
 * opens that name, or falls back to a bundled drawable.
 */
package com.ixdalio.ellehoroscopelib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixdalio.ellehoroscopelib.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which discards every stored
     * person.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "peopleManager";

    private static final String TABLE_PEOPLE = "people";

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_SEX = "sex";
    private static final String KEY_PROFILE_PICTURE = "profilepicture";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        // The column order here is what the SELECT * readers rely on: index 0 is id, then name,
        // birthday, sex and picture path at index 4.
        String CREATE_PEOPLE_TABLE = "CREATE TABLE " + TABLE_PEOPLE + "(" + 
        		KEY_ID + " INTEGER PRIMARY KEY, " + 
        		KEY_NAME + " TEXT, " + 
        		KEY_BIRTHDAY + " DATE DEFAULT CURRENT_TIMESTAMP, " + 
        		KEY_SEX + " INTEGER, " + 
        		KEY_PROFILE_PICTURE + " TEXT);";
        db.execSQL(CREATE_PEOPLE_TABLE);
    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No data is migrated: the table is dropped and rebuilt empty.
        db.execSQL("DROP TABLE " + TABLE_PEOPLE);
        onCreate(db); 
    }

    // Adding new person
    public synchronized long addPerson(Person person) {
    	// Stays -1 if insert fails, since SQLiteDatabase.insert reports an error that way; the new
    	// row id is returned but not written back into person.
    	long id = -1;
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, person.getName());
    	// The birthday is stored as text with no time part, for example 1990-07-25, and the
    	// readers parse it with the same pattern. Locale.ENGLISH keeps the digits ASCII whatever
    	// the device language is.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        values.put(KEY_BIRTHDAY, sdf.format(person.getBirthday()));
        // MALE is stored as 0 and FEMALE as 1; the readers index Sex.values() with this number, so
        // reordering the enum would change the meaning of existing rows.
        values.put(KEY_SEX, person.getSex().ordinal());
        values.put(KEY_PROFILE_PICTURE, person.getPicturePath());
 
        id = db.insert(TABLE_PEOPLE, null, values);
        db.close();
        return id;
    }
 
    public synchronized void editPerson(Person person) {
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, person.getName());
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        values.put(KEY_BIRTHDAY, sdf.format(person.getBirthday()));
        values.put(KEY_SEX, person.getSex().ordinal());
        values.put(KEY_PROFILE_PICTURE, person.getPicturePath());
 
        // updating row
        db.update(TABLE_PEOPLE, values, KEY_ID + "=" + person.getId(), null);
        db.close();
    }
 
    // Getting All People
    public synchronized List<Person> getAllPeople() {
        List<Person> people = new ArrayList<Person>();
        try{
	        SQLiteDatabase db = this.getWritableDatabase();
	        if (db != null){
		        String selectQuery = "SELECT * FROM " + TABLE_PEOPLE;
		
		        Cursor cursor = db.rawQuery(selectQuery, null);
		 
		        if (cursor.moveToFirst()) {
		            do {
		                Person person = new Person();
		                // Column 0 is the id, read as a string and parsed back to an int.
		                person.setId(Integer.parseInt(cursor.getString(0)));
		                person.setName(cursor.getString(1));
		            	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		            	Date date = null;
						try {
							// On a ParseException the date stays null, and setBirthDay(null) then
							// leaves sign and decan null for this person.
							date = sdf.parse(cursor.getString(2));
						} catch (ParseException e) {
							e.printStackTrace();
						}
		            	person.setBirthDay(date);
		            	int sex = Integer.valueOf(cursor.getString(3));
		            	// A stored value other than 0 or 1 would throw an index exception, which
		            	// the SQLiteException handler below does not catch.
		            	person.setSex(Person.Sex.values()[sex]);
		            	person.setPicturePath(cursor.getString(4));
		                people.add(person);
		            } while (cursor.moveToNext());
		        }
		        cursor.close();
		        db.close();
	        }
        } catch (SQLiteException e){
        	e.printStackTrace();
        }
        return people;
    }

    // Getting First Person
    public synchronized Person getFirstPerson() {
    	Person person = null;
        try{
	        SQLiteDatabase db = this.getWritableDatabase();
	        if (db != null){
		        // There is no ORDER BY, so SQLite decides which row counts as first.
		        String selectQuery = "SELECT * FROM " + TABLE_PEOPLE + " LIMIT 1";
		
		        Cursor cursor = db.rawQuery(selectQuery, null);
		 
		        if (cursor != null && cursor.moveToFirst()) {
	                person = new Person();
	                person.setId(Integer.parseInt(cursor.getString(0)));
	                person.setName(cursor.getString(1));
	            	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	            	Date date = null;
					try {
						date = sdf.parse(cursor.getString(2));
					} catch (ParseException e) {
						e.printStackTrace();
					}
	            	person.setBirthDay(date);
	            	int sex = Integer.valueOf(cursor.getString(3));
	            	person.setSex(Person.Sex.values()[sex]);
	            	person.setPicturePath(cursor.getString(4));
		        }
		        if (cursor != null) cursor.close();
		        db.close();
	        }
        } catch (SQLiteException e){
        	e.printStackTrace();
        }
        // Null when the table is empty or a database error occurred.
        return person;
    }
 
    // Deleting single person
    public synchronized boolean deletePerson(int personId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is concatenated into the WHERE clause; the method returns true only if at least
        // one row was removed.
        int affectedRows = db.delete(TABLE_PEOPLE, KEY_ID + "=" + personId, null);
        db.close();
        return (affectedRows > 0);
    }
 
	// Getting single person
	public synchronized Person getPerson(int id) {
	    SQLiteDatabase db = this.getReadableDatabase();
	 
	    // The id is passed as a bound argument, and the column list fixes indexes 0 to 4 in the
	    // same order as the table definition.
	    Cursor cursor = db.query(TABLE_PEOPLE, new String[] { KEY_ID, KEY_NAME, KEY_BIRTHDAY, KEY_SEX, KEY_PROFILE_PICTURE}, 
	    		KEY_ID + "=?",
	    		new String[] {String.valueOf(id)}, null, null, null, null);
	    if (cursor != null && cursor.moveToFirst()) {
	        int pid = Integer.parseInt(cursor.getString(0));
	        String name = cursor.getString(1);

	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	    	Date date = null;
			try {
				date = sdf.parse(cursor.getString(2));
			} catch (ParseException e) {
				e.printStackTrace();
			}
	    	int sexe = Integer.valueOf(cursor.getString(3));
	    	Person.Sex sex = Person.Sex.values()[sexe];
	    	String picturePath = cursor.getString(4);
	    	
	    	// Unlike the setter-based readers, this uses the full constructor, which also derives
	    	// sign and decan from the date.
	    	Person person = new Person(pid, name, date, sex, picturePath);
	        cursor.close();
	        db.close();
	        
	        return person;
	    }
	    if (cursor != null) cursor.close();
	    db.close();
	    // Null when no row has this id.
	    return null;
	}

  
	/**
	 * Writes the bitmap as a JPEG at quality 90 under a random UUID name in the app's private
	 * files directory. It returns that bare name, or null for a null bitmap or any write error.
	 * The name is the value getImageBitmap later opens with openFileInput.
	 */
	public static String saveImage(Bitmap bm, Context c){
        String fileName =  UUID.randomUUID().toString() + ".jpg";
		try {
				if (bm != null) {
			        FileOutputStream fOut = c.openFileOutput(fileName, Context.MODE_PRIVATE);
					bm.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
					fOut.close();
				}else{
					throw new Exception("Trying to compress an null image");
				}
		} catch (Exception ex) {
			ex.printStackTrace();
			fileName = null;
		}
		return fileName;
	}

	/**
	 * Copies the downloaded bytes unchanged in 2048-byte chunks, so the ".jpg" name is not checked
	 * against the real content. Any network or file error returns null; Person uses that null as
	 * the picture path.
	 */
	public static String saveImage(URL url, Context c){
        String fileName =  UUID.randomUUID().toString() + ".jpg";
        InputStream is = null;
        FileOutputStream fOut = null;
		try {
            is = url.openStream();
            fOut = c.openFileOutput(fileName, Context.MODE_PRIVATE);
            byte[] buffer = new byte[2048];
            int bytesRead = -1;
            while((bytesRead=is.read(buffer))!=-1)
            {
                    fOut.write(buffer,0,bytesRead);
            }
            is.close();
            fOut.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			fileName = null;
		} finally {
			// These closes also run after a successful copy; closing a stream a second time is
			// ignored, and any exception here is swallowed.
			try { if (is != null) is.close(); } catch (Exception e) { }
			try { if (fOut != null) fOut.close(); } catch (Exception e) { }
		}
		return fileName;
	}

    /**
     * With no picture path, a bundled placeholder is returned: unisex for the
     * "com.ixdalio.horoscope" package, otherwise chosen by sex. A null sex, a missing file or an
     * undecodable file gives null.
     */
    public static Bitmap getImageBitmap(Person person, Context c){
    	if (person.getPicturePath() == null){
    		if(c.getPackageName().equals("com.ixdalio.horoscope")){
    			return BitmapFactory.decodeResource(c.getResources(), R.drawable.unisex_user);
    		}else{
	    		if (person.getSex() == Person.Sex.FEMALE){
	    			return BitmapFactory.decodeResource(c.getResources(), R.drawable.user_default);
	    		}else if (person.getSex() == Person.Sex.MALE){
	    			return BitmapFactory.decodeResource(c.getResources(), R.drawable.user_boy_default);
	    		}
    		}
    		return null;
    	}
    	
    	// The picture path is a file name relative to the app's private files directory, as
    	// produced by saveImage.
    	try {
    		FileInputStream fIn = c.openFileInput(person.getPicturePath());
			
    		Bitmap bmp = BitmapFactory.decodeStream(fIn);
    		fIn.close();
    		
    		return bmp;
		} catch (Exception ex) {
			return null;
		}
    }
}
