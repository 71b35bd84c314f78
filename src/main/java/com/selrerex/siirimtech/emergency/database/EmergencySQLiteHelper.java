package com.selrerex.siirimtech.emergency.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * Single-table SQLite store for emergency contacts, keyed by an integer id that the caller
 * supplies.
 */
public class EmergencySQLiteHelper extends SQLiteOpenHelper {

  // database version
  private static final int database_VERSION = 1;
  // database name
  private static final String database_NAME = "emergency_DB";
  // emergency table name
  private static final String table_EMERGENCY = "emergency";
  // emergency table columns names
  private static final String emergency_ID = "id";
  private static final String emergency_CONTACT = "phonenumber";
  private static final String emergency_DESC = "description";
  
  // column array
  private static final String[] COLUMNS = { emergency_ID,emergency_CONTACT,emergency_DESC };

  public EmergencySQLiteHelper(Context context) {
	super(context, database_NAME, null, database_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // SQL statement to create emergency table
    String CREATE_EMERGENCY_TABLE = "CREATE TABLE emergency ( " +
        "id INTEGER PRIMARY KEY, " + 
        	"phonenumber TEXT, " +
            "description TEXT )";

    // create emergency table
    db.execSQL(CREATE_EMERGENCY_TABLE);
  }

  /**
   * No migration. Any version change drops the table and every stored contact, then recreates the
   * table empty.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Drop older emergency table if existed
    db.execSQL("DROP TABLE IF EXISTS emergency");
    // create fresh emergency table
    this.onCreate(db);
  }

  /**
   * CRUD operations (create "add", read "get", update, delete) emergency
   */
  public void createEmergency(EmergencyProperty emergency) {
    SQLiteDatabase db = this.getWritableDatabase(); 
    ContentValues values = new ContentValues(); 
    // The id is written explicitly, so inserting an id that already exists conflicts with the
    // primary key. SQLiteDatabase.insert reports that by returning -1 rather than throwing.
    values.put(emergency_ID, emergency.getId()); 
    values.put(emergency_CONTACT, emergency.getPhone()); 
    values.put(emergency_DESC, emergency.getMessage()); 
    db.insert(table_EMERGENCY, null, values);
    db.close(); 
  }

  /**
   * Looks up by primary key, so at most one row can match.
   */
  public EmergencyProperty readEmergency(int id) {
	// 1. get reference to readable DB
	SQLiteDatabase db = this.getReadableDatabase();
	// 2. build query
	Cursor cursor = 
        db.query(table_EMERGENCY, // a. table
        COLUMNS, // b. column names
        " id = ?", // c. selections 
        new String[] { String.valueOf(id) }, // d. selections args
        null, // e. group by
        null, // f. having
        null, // g. order by
        null); // h. limit
	    // 3. if we got results get the first one; no row with that id gives null
	    if (!cursor.moveToFirst()) {
	    cursor.close();
	    return null;
	    }
	    // 4. build emergency objct
	    EmergencyProperty emergency = new EmergencyProperty();
	    emergency.setId(Integer.parseInt(cursor.getString(0)));
	    emergency.setPhone(cursor.getString(1));
	    emergency.setMessage(cursor.getString(2));
	    cursor.close();
	    // 5. return emergency
	    return emergency;
  }

// Get all emergency entries
  public List<EmergencyProperty> getAllEmergency() {
    List<EmergencyProperty> emergency = new LinkedList<EmergencyProperty>();

    // 1. build the query
    String query = "SELECT  * FROM " + table_EMERGENCY;

    // 2. get reference to writable DB
    SQLiteDatabase db = this.getWritableDatabase();
    Cursor cursor = db.rawQuery(query, null);

    // 3. go over each row, build entry and add it to list
    EmergencyProperty perperty = null;
    // moveToFirst returns false on an empty table, so the result is then an empty list.
    if (cursor.moveToFirst()) {
      do {
    	  perperty = new EmergencyProperty();
    	  // The id column is read as text and parsed back to an int.
    	  perperty.setId(Integer.parseInt(cursor.getString(0)));
    	  perperty.setPhone(cursor.getString(1));
    	  perperty.setMessage(cursor.getString(2));
          // Add entry to list
          emergency.add(perperty);
      } while (cursor.moveToNext());
    }
    cursor.close();
    // return entries
    return emergency;
  }

  /**
   * Updating emergency entry
   */
  public int updateEmergency(EmergencyProperty emergency) {

  // 1. get reference to writable DB
  SQLiteDatabase db = this.getWritableDatabase();
  // 2. create ContentValues to add key "column"/value
  ContentValues values = new ContentValues();
  // The id is not among the values; it only selects the row in the where clause.
  values.put("phonenumber", emergency.getPhone());
  values.put("description", emergency.getMessage());
  // 3. updating row
  int i = db.update(table_EMERGENCY, //table
		  values, // column/value
		  "id = ?", // selections
          new String[] { String.valueOf(emergency.getId()) }); //selection args
  // 4. close
  db.close();
  // Number of rows changed: 1 when the id exists, 0 when no row has that id.
  return i;
  }

  /**
   * Deleting emergency entry
   */
  public void deleteEmergency(EmergencyProperty emergency) {
    // 1. get reference to writable DB
    SQLiteDatabase db = this.getWritableDatabase();
    // 2. delete
    db.delete(table_EMERGENCY,
          "id = ?",
          new String[]{String.valueOf(emergency.getId())});
  // 3. close
  db.close();
  }
  

}
