/*
 * Keeps the user's word notebook in the userword SQLite table: each row holds a word, its
 * translation, a time value and a local flag. After open() obtains a writable database through
 * DatabaseCustomHelper, Word objects are inserted, updated and deleted by _id, and lists are read
 * back as cursors sorted by time or alphabetically, or filtered by word prefix. Every method that
 * returns a Cursor leaves it open for the caller, who can close it with the static closeCursor.
 */
package net.dallafen.momemofree.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.dallafen.momemofree.data.Word;

public class DictNotebookDbAdapter{
	// 字段
    public static final String KEY_ROWID = "_id";
    public static final String KEY_WORD = "word";
    public static final String KEY_TRANS = "trans";
    public static final String KEY_TIME = "time";
    public static final String KEY_ISLOCAL = "islocal";
    
	private static final String TAG = "UserDictDbAdapter";

    private DatabaseCustomHelper mDbHelper;
    private SQLiteDatabase db;

    /**
     * Database creation sql statement
     */
    public static final String DATABASE_TABLE = "userword";
    /**
     * The islocal default is the text 'FALSE'; insertData and updateData always supply the column,
     * so the default applies only to rows written another way.
     */
    public static final String DATABASE_CREATE =
            "create table userword (_id integer primary key autoincrement, "
                    + "word text not null, "
                    + "trans text not null, "
                    + "time long, "
                    + "islocal BOOLEAN DEFAULT 'FALSE' "
                    + ");";
    
    private final Context mCtx;
    
    
    

    public DictNotebookDbAdapter(Context context) {
        this.mCtx = context;
    }   
    
    /**
     * Must run before any query, since db is null until the helper opens it.
     */
    public DictNotebookDbAdapter open() throws SQLException { 
    	mDbHelper = new DatabaseCustomHelper(mCtx); 
        db = mDbHelper.getWritableDatabase();   	
        return this;
    }
    
    
    public void close() {
    	try{
    		 mDbHelper.close();
    	} catch (Exception ignore) {	}
    }
    
    /**
     * Create a new record for the given word. If the record is
     * successfully created return the new rowId for that record, otherwise return
     * a -1 to indicate failure.
     */
    public long insertData(Word userword) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_WORD, userword.getWord());
        initialValues.put(KEY_TRANS, userword.getTrans());
        // The time column is declared long; whatever getTime returns is stored here and used by
        // fetchAllDataTime for ordering.
        initialValues.put(KEY_TIME, userword.getTime());
        initialValues.put(KEY_ISLOCAL, userword.getIsLocal());
      
    
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Delete the record with the given rowId
     * 
     * @param rowId id of record to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteData(long rowId) {

        return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Return a Cursor over at most the given number of records in the database
     * 
     * @return Cursor over the records
     */
	
    public Cursor fetchAllData(int size) {

        // The size is passed as the LIMIT string, so fetchAllData(20) returns at most 20 rows,
        // with no ORDER BY.
        return db.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_WORD,
                KEY_TRANS, KEY_TIME, KEY_ISLOCAL}, null, null, null, null, null, ""+size);
    }
    
    /**
     * GROUP BY word collapses rows sharing a word into one row per word, so a word saved twice
     * appears once.
     */
    public Cursor fetchAllDataTime(boolean bAscending) {
    	String returnString;
    	returnString = "select " + KEY_ROWID + ", " + KEY_WORD + "," +
        KEY_TRANS + "," + KEY_TIME + "," + KEY_ISLOCAL + " from "+ DATABASE_TABLE + "" +
        " group by " + KEY_WORD + " order by " + KEY_TIME ;
    	// bAscending true appends DESC here, so larger time values come first; false gives ASC.
    	returnString += (bAscending ? " DESC" : " ASC") ;
        
        return db.rawQuery(returnString, null);
    }
    
    /**
     * Same grouping as fetchAllDataTime, but sorted by word text; here bAscending true gives ASC.
     */
    public Cursor fetchAllDataAlpha(boolean bAscending) {
    	String returnString;
    	returnString = "select " + KEY_ROWID + ", " + KEY_WORD + "," +
        KEY_TRANS + "," + KEY_TIME + "," + KEY_ISLOCAL + " from "+ DATABASE_TABLE + "" +
        " group by " + KEY_WORD + " order by " + KEY_WORD ;
    	returnString += (bAscending ? " ASC" : " DESC") ;
        
        return db.rawQuery(returnString, null);
    }

    /**
     * Return a Cursor positioned at the record that matches the given rowId
     * 
     * @param rowId id of record to retrieve
     * @return Cursor positioned to matching record, if found
     */
    public Cursor fetchDataExact(long rowId) throws SQLException {
        Cursor mCursor =
            db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,
            		KEY_WORD, KEY_TRANS, KEY_TIME, KEY_ISLOCAL}, KEY_ROWID + "=" + rowId, null,
                    null, null, null, null);
        if (mCursor != null) {
        	if(mCursor.getCount() == 0){
        		Log.v(TAG, "fetchDataExact no result");
        	}
        		
            // On a missing id the count is 0 and moveToFirst leaves the cursor unpositioned, so
            // callers must check before reading.
            mCursor.moveToFirst();
        }
        return mCursor;

    }
    
    public Cursor fetchData(String stFilter) {
        Cursor mCursor =
            db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,
            		KEY_WORD, KEY_TRANS,KEY_TIME, KEY_ISLOCAL}, KEY_WORD + " like ?", new String[] {stFilter + "%"},
                    null, null, null, null);
        if (mCursor != null) {
        	if(mCursor.getCount() == 0){
        		Log.v(TAG, "fetchData no result");
        	}
        		
            mCursor.moveToFirst();
        }
        return mCursor;

    }
 
    
    public boolean updateData(Word userword) {
        ContentValues args = new ContentValues();
        args.put(KEY_WORD, userword.getWord());
        args.put(KEY_TRANS, userword.getTrans());
        args.put(KEY_TIME, userword.getTime());
        args.put(KEY_ISLOCAL, userword.getIsLocal());
        
        // The row is addressed by userword.getRsId(); true only when a row with that _id existed.
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + userword.getRsId(), null) > 0;
    }
    
    
    public boolean clearData() throws SQLException {
        // AUTOINCREMENT ids start at 1, so "_id <> 0" matches every row; the method returns true
        // whether or not any rows were deleted.
        db.delete(DATABASE_TABLE, KEY_ROWID + " <> 0", null);
        return true;
    }
    
    /**
     * Null-tolerant close for cursors returned by this adapter; close failures are logged and not
     * rethrown.
     */
    public static void closeCursor(Cursor  mCursor){
    	if(mCursor != null) {
        	try{
        		mCursor.close();
        	} catch (Exception ignore) {	
        		Log.e(TAG, "closeCursor: "+ ignore.toString());
        	}
        }
    }
}
