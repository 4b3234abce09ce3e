/*
 * Stores dictionary records in the dictmanager SQLite table and converts rows to and from Dict
 * objects. A caller builds the adapter with a Context, calls open() to get a writable database
 * through DatabaseHelper, may call update() to add the ipa and speech columns to an older table,
 * then uses the insert, fetch and update methods, and finally calls close(). All queries go
 * through the one db field, so nothing works before open(). Boolean fields are written through
 * ContentValues as 1 or 0 and read back by comparing the column text with "1". Methods that return
 * a Cursor leave closing it to the caller, while those returning Dict objects, counts or ids close
 * their own cursors.
 */
package net.dallafen.momemofree.db;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.model.ColorFunc;
import net.dallafen.momemofree.model.DictionaryFunc;

public class DictManagerDbAdapter {
	// 字段
    public static final String KEY_ROWID = "_id";
    public static final String KEY_SERVERID = "serverid";
    public static final String KEY_NAME = "name";
    public static final String KEY_DESC = "desc";
    public static final String KEY_FILE = "file";
    public static final String KEY_LAN = "lan";
    public static final String KEY_LANTO = "lanto";
    public static final String KEY_TYPE = "type";
    public static final String KEY_ACTIVE = "active";
    /**
     * Separate flag from KEY_ACTIVE, each with its own update method; the schema defaults it to
     * 'TRUE' while active defaults to 'FALSE'.
     */
    public static final String KEY_ACTIVE4DICT = "activedict";      
    public static final String KEY_COLOR = "color";
    public static final String KEY_HIDE = "hide";
    /**
     * Sort key for fetchAllData, so it fixes the order of the array returned by fetchAll.
     */
    public static final String KEY_ORDER = "korder";
    public static final String KEY_ENCODE = "encode";
    public static final String KEY_COUNT = "count";
    /**
     * Group size per dictionary; a row inserted without this column gets 30 from the schema
     * default.
     */
    public static final String KEY_GROUPSIZE = "gpsize";
    public static final String KEY_GROUPPOS = "gppos";
    public static final String KEY_IPA = "ipa";
    public static final String KEY_SPEECH = "speech";
    
	private static final String TAG = "DictManagerDbAdapter";
	ProgressDialog progressDialog = null;
   
    private DatabaseHelper mDbHelper = null;
    private SQLiteDatabase db = null;

    /**
     * Database creation sql statement
     */
    public static final String DATABASE_TABLE = "dictmanager";
    /**
     * The BOOLEAN defaults are the text 'FALSE' or 'TRUE', not 0 or 1, so a row that took a
     * default reads back as false in fetchAll, since "FALSE" and "TRUE" both differ from "1";
     * insertData sets every column, so defaults only matter for rows written another way.
     */
    public static final String DATABASE_CREATE =
            "create table dictmanager (_id integer primary key autoincrement, "
            		+ "serverid integer, "
            		+ "name text not null, "
                    + "desc text not null, "
                    + "file text not null, "
                    + "lan integer, "
                    + "lanto integer, "
                    + "type integer, "
                    + "active BOOLEAN DEFAULT 'FALSE' , "
                    + "activedict BOOLEAN DEFAULT 'TRUE' , "
                    + "color text not null, "
                    + "encode text, "
                    + "hide BOOLEAN DEFAULT 'FALSE' , "
                    + "count integer , "
                    + "gpsize integer DEFAULT '30', "  
                    + "gppos integer, "  
                    + "korder integer, "  
                    + "ipa integer, " 
                    + "speech text DEFAULT '' "
                    + ");";
    
    
    /**
     * Probe query that fails when the speech column is missing; update() uses the failure to
     * decide whether to alter the table.
     */
    public static final String DB_CHECK_1_08 = "select "+KEY_SPEECH+" from "+DATABASE_TABLE; 
    /**
     * Two ALTER statements joined by ';' in one string; update() splits them apart before running
     * each one.
     */
    public static final String DB_UPDATE_1_08_1 = "ALTER TABLE "+ DATABASE_TABLE+" ADD "+KEY_IPA +" integer DEFAULT '0' ;"+
    		"ALTER TABLE "+ DATABASE_TABLE+" ADD "+KEY_SPEECH +" text DEFAULT '' ;"; 
	
    private final Context mCtx;    
    
    public DictManagerDbAdapter(Context context) {
        this.mCtx = context;
    }   
    
    /**
     * Must be called before any other instance method, since db stays null until here; returns
     * this so construction and opening can be chained.
     */
    public DictManagerDbAdapter open() throws SQLException { 
    	mDbHelper = new DatabaseHelper(mCtx); 
        db = mDbHelper.getWritableDatabase();   	
        return this;
    }
    
    /**
     * Safe to call on every start: on a table that already has speech, the probe succeeds and
     * nothing is altered.
     */
    public void update(){
    	try{
    		// The cursor is closed at once because only the success or failure of the query
    		// matters here.
    		db.rawQuery(DB_CHECK_1_08, null).close();
    	}catch(Exception e){
			Log.e(TAG, "There is no ipa in table, now add it: "+ e.toString());
    		// execSQL runs only the first statement of a string, so each ALTER runs on its own.
    		for (String sql : DB_UPDATE_1_08_1.split(";"))
    			exeSql(sql);
    	}
    	
    }
    
    /**
     * Errors are logged and swallowed, so in update() a failing ALTER (for example one whose
     * column already exists) does not stop the next ALTER from running.
     */
    public void exeSql(String sql){  
        try {
        	db.execSQL(sql,new String[]{});
	    } catch(Exception e){
	    	Log.e(TAG, "exeSql: "+ e.toString());
	    }
    }
    
    /**
     * Closes through the helper; any exception, including a null helper when open() was never
     * called, is ignored.
     */
    public void close() {
    	try{
    		 mDbHelper.close();
    	} catch (Exception ignore) {	}
    }
    
    /**
     * Create a new record for the given dictionary, assigning it a random color.
     * If the record is successfully created return the new rowId for that record,
     * otherwise return a -1 to indicate failure.
     */
    public long insertData(Dict ct) throws SQLException {
    	// The random color is set on the caller's Dict before building the values, so after the
    	// call that object holds the stored color.
    	ct.setColor(ColorFunc.getRandomColor());
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, ct.getName());
        initialValues.put(KEY_SERVERID, ct.getServerId());
        initialValues.put(KEY_DESC, ct.getDesc());
        initialValues.put(KEY_FILE, ct.getFile());
        initialValues.put(KEY_TYPE, ct.getType());
        initialValues.put(KEY_ACTIVE, ct.getActive());
        initialValues.put(KEY_COLOR, ct.getColor());
        initialValues.put(KEY_LAN, ct.getLanFrom());
        initialValues.put(KEY_LANTO, ct.getLanTo());
        initialValues.put(KEY_HIDE, ct.getHide());
        initialValues.put(KEY_ACTIVE4DICT, ct.getActive4dict());
        initialValues.put(KEY_ORDER, ct.getOrder());
        initialValues.put(KEY_ENCODE, ct.getEncode());
        initialValues.put(KEY_COUNT, ct.getCount());
        initialValues.put(KEY_GROUPSIZE, ct.getGroupSize());
        initialValues.put(KEY_GROUPPOS, ct.getGroupPos());
        initialValues.put(KEY_IPA, ct.getIpa());
        initialValues.put(KEY_SPEECH, ct.getSpeechPath());
                
        // Returns the new _id, which getRsId-based updates and deleteData later use to address
        // this row.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Delete the record with the given rowId
     * 
     * @param rowId id of record to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteData(long rowId) throws SQLException {

        // The id is concatenated into the WHERE clause; the result is true only when at least one
        // row was removed.
        return db.delete(DATABASE_TABLE, KEY_ROWID + " = " + rowId, null) > 0;
    }
    
    /**
     * Rows come back sorted by korder; callers own the returned cursor and must close it.
     */
    public Cursor fetchAllData() throws SQLException {
        return db.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_NAME,
	            KEY_DESC, KEY_FILE,KEY_TYPE,KEY_ACTIVE,KEY_COLOR,KEY_LAN,KEY_LANTO,KEY_HIDE,KEY_SERVERID,KEY_ACTIVE4DICT,KEY_ORDER,KEY_ENCODE,KEY_COUNT,KEY_GROUPSIZE,KEY_GROUPPOS,KEY_IPA, KEY_SPEECH}, null, null, null, null, KEY_ORDER);
    }
    
    /**
     * Returns only _id and name, with no ORDER BY, so row order is whatever SQLite yields.
     */
    public Cursor fetchAllDataIndex() throws SQLException {
        return db.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_NAME}, null, null, null, null, null);
    }    
    
    /**
     * Counts rows by fetching all _id values; any query failure yields 0 instead of an exception.
     */
    public int getDataCount() throws SQLException {
        Cursor mCursor = null;
        try{
            mCursor = db.query(DATABASE_TABLE, new String[] {KEY_ROWID}, null, null, null, null, null);
            return mCursor.getCount();
        }catch(Exception e){
        	return 0;
        }  
        finally {
        	// Runs even after the return inside try, so the cursor is always closed.
        	closeCursor(mCursor);
        }
    }
    
    /**
     * Builds one Dict per row in korder order; an empty table, or a null cursor, gives a
     * zero-length array rather than null.
     */
    public Dict[] fetchAll() throws SQLException {
    	Dict[] dictArr = new Dict[0];
        Cursor mCursor = fetchAllData();
        if(mCursor != null){
        	int recordsCount = mCursor.getCount();
            dictArr = new Dict[recordsCount];
	        for (int i=0; i < recordsCount; i++) {
	        	// A fresh cursor sits before the first row, so the first moveToNext lands on row 0
	        	// and each loop pass advances one row.
	        	mCursor.moveToNext();
	        	dictArr[i] = new Dict();
	        	dictArr[i].setName(mCursor.getString(mCursor.getColumnIndex(KEY_NAME)));      	
	        	// Booleans were stored as 1 or 0, so the text "1" means true and "0" means false.
	        	dictArr[i].setActive(mCursor.getString(mCursor.getColumnIndex(KEY_ACTIVE)).equals("1"));
	        	dictArr[i].setActive4dict(mCursor.getString(mCursor.getColumnIndex(KEY_ACTIVE4DICT)).equals("1"));
	        	dictArr[i].setDesc(mCursor.getString(mCursor.getColumnIndex(KEY_DESC)));
	        	dictArr[i].setFile(mCursor.getString(mCursor.getColumnIndex(KEY_FILE)));
	        	dictArr[i].setRsId(mCursor.getInt(mCursor.getColumnIndex(KEY_ROWID)));
	        	dictArr[i].setType(mCursor.getInt(mCursor.getColumnIndex(KEY_TYPE)));
	        	dictArr[i].setColor(mCursor.getString(mCursor.getColumnIndex(KEY_COLOR)));
	        	dictArr[i].setLanFrom(mCursor.getInt(mCursor.getColumnIndex(KEY_LAN)));
	        	dictArr[i].setLanTo(mCursor.getInt(mCursor.getColumnIndex(KEY_LANTO)));
	        	dictArr[i].setHide(mCursor.getString(mCursor.getColumnIndex(KEY_HIDE)).equals("1")); 
	        	dictArr[i].setServerId(mCursor.getInt(mCursor.getColumnIndex(KEY_SERVERID))); 
	        	dictArr[i].setOrder(mCursor.getInt(mCursor.getColumnIndex(KEY_ORDER))); 
	        	dictArr[i].setEncode(mCursor.getString(mCursor.getColumnIndex(KEY_ENCODE)));
	        	dictArr[i].setCount(mCursor.getInt(mCursor.getColumnIndex(KEY_COUNT)));
	        	dictArr[i].setGroupSize(mCursor.getInt(mCursor.getColumnIndex(KEY_GROUPSIZE)));
	        	dictArr[i].setGroupPos(mCursor.getInt(mCursor.getColumnIndex(KEY_GROUPPOS)));
	        	dictArr[i].setIpa(mCursor.getInt(mCursor.getColumnIndex(KEY_IPA)));
	        	dictArr[i].setSpeechPath(mCursor.getString(mCursor.getColumnIndex(KEY_SPEECH)));
	        }
        } 
        closeCursor(mCursor);
        return dictArr;
    }    
    
    /**
     * Walks every row of fetchAllDataIndex and keeps the _id of the last one visited; with three
     * rows visited as ids 1, 2, 5 it returns 5, and an empty table returns 0.
     */
    public int getMaxRecId() throws SQLException { 
        int recID = 0;
        Cursor mCursor = fetchAllDataIndex();  
        if(mCursor != null){
        	int recordsCount = mCursor.getCount();
	        for (int i=0; i < recordsCount; i++) {
	        	mCursor.moveToNext();
	        	recID = mCursor.getInt(mCursor.getColumnIndex(KEY_ROWID));
	        	Log.v(TAG, "getMaxRecId: "+ recID);
	        }
        }
        closeCursor(mCursor);
        return recID;
    }

    /**
     * Return a Cursor positioned at the record that matches the given rowId
     * 
     * @param rowId id of record to retrieve
     * @return Cursor positioned to matching record, if found
     */
    public Cursor fetchData(long rowId) throws SQLException {
        // Same column list as fetchAllData, filtered to one _id; distinct is requested, and the
        // cursor is returned open for the caller to close.
        Cursor mCursor =
            db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,KEY_NAME, KEY_DESC, KEY_FILE,KEY_TYPE,KEY_ACTIVE,KEY_COLOR,KEY_LAN,KEY_LANTO,KEY_HIDE,
            		KEY_SERVERID,KEY_ACTIVE4DICT,KEY_ORDER,KEY_ENCODE,KEY_COUNT,KEY_GROUPSIZE,KEY_GROUPPOS,KEY_IPA, KEY_SPEECH}, KEY_ROWID + "=" + rowId, null,
                    null, null, null, null);
        if (mCursor != null) {   
            if((!mCursor.isFirst()) || (mCursor.getCount() == 0)){            	
            	Log.v(TAG, "result: "+mCursor.getCount());
            }
            // Positions on the match; on an empty result moveToFirst returns false and the cursor
            // stays unpositioned, which the caller must check before reading.
            mCursor.moveToFirst();
        }
        return mCursor;

    }    
    
    /**
     * Reads one row into a new Dict and closes the cursor; rowId must name an existing row,
     * because the reads below follow moveToFirst without checking its result.
     */
    public Dict fetchDict(long rowId) throws SQLException {
    	Dict ct = new Dict();
        Cursor mCursor =
            db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,KEY_NAME, KEY_DESC, KEY_FILE,KEY_TYPE,KEY_ACTIVE,KEY_COLOR,KEY_LAN,KEY_LANTO,KEY_HIDE,KEY_SERVERID,
            		KEY_ACTIVE4DICT,KEY_ORDER,KEY_ENCODE,KEY_COUNT,KEY_GROUPSIZE,KEY_GROUPPOS,KEY_IPA, KEY_SPEECH}, KEY_ROWID + "=" + rowId, null,
                    null, null, null, null);
        if (mCursor != null) {   
            if((!mCursor.isFirst()) || (mCursor.getCount() == 0)){            	
            	Log.v(TAG, "result: "+mCursor.getCount());
            }
            mCursor.moveToFirst();
            ct.setName(mCursor.getString(mCursor.getColumnIndex(KEY_NAME)));          	
        	ct.setActive(mCursor.getString(mCursor.getColumnIndex(KEY_ACTIVE)).equals("1"));
            ct.setActive4dict(mCursor.getString(mCursor.getColumnIndex(KEY_ACTIVE4DICT)).equals("1"));
        	ct.setDesc(mCursor.getString(mCursor.getColumnIndex(KEY_DESC)));
        	ct.setFile(mCursor.getString(mCursor.getColumnIndex(KEY_FILE)));
        	ct.setRsId(mCursor.getInt(mCursor.getColumnIndex(KEY_ROWID)));
        	ct.setServerId(mCursor.getInt(mCursor.getColumnIndex(KEY_SERVERID)));
        	ct.setType(mCursor.getInt(mCursor.getColumnIndex(KEY_TYPE)));
        	ct.setColor(mCursor.getString(mCursor.getColumnIndex(KEY_COLOR)));
        	ct.setLanFrom(mCursor.getInt(mCursor.getColumnIndex(KEY_LAN)));
        	ct.setLanTo(mCursor.getInt(mCursor.getColumnIndex(KEY_LANTO)));
    		ct.setHide(mCursor.getString(mCursor.getColumnIndex(KEY_HIDE)).equals("1")); 
        	ct.setOrder(mCursor.getInt(mCursor.getColumnIndex(KEY_ORDER)));  
    		ct.setEncode(mCursor.getString(mCursor.getColumnIndex(KEY_ENCODE))); 
    		ct.setCount(mCursor.getInt(mCursor.getColumnIndex(KEY_COUNT))); 
    		ct.setGroupSize(mCursor.getInt(mCursor.getColumnIndex(KEY_GROUPSIZE))); 
    		ct.setGroupPos(mCursor.getInt(mCursor.getColumnIndex(KEY_GROUPPOS)));
    		ct.setIpa(mCursor.getInt(mCursor.getColumnIndex(KEY_IPA)));
    		ct.setSpeechPath(mCursor.getString(mCursor.getColumnIndex(KEY_SPEECH))); 
        }
        closeCursor(mCursor);
        return ct;

    }
    
    /**
     * Looks for an existing row with the same file, name and type, which tells the caller whether
     * inserting this Dict would duplicate one.
     */
    public boolean hasSameData(Dict dictManager) throws SQLException {
    	boolean hasData = true;
    	// The name is passed through DictionaryFunc.formatKetWordForSQL because it is inlined in
    	// quotes in the WHERE clause, while file is bound as a ? argument.
    	String keyword = DictionaryFunc.formatKetWordForSQL(dictManager.getName());
    	Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID}, 
    			KEY_FILE + "=? AND "+ KEY_NAME +"='" +keyword +"' AND "+ KEY_TYPE +"='" + dictManager.getType() +"'", new String[] {String.valueOf(dictManager.getFile())},
                null, null, null, null);
        // If the query returns null, hasData keeps its starting value of true.
        if (mCursor != null) { 
        	if(mCursor.getCount() > 0 ){
        		hasData = true;
        	}else
        		hasData = false;   
        	closeCursor(mCursor);
        }
    	return hasData;
    }
    
    
    /**
     * Rewrites every column except _id for the row whose _id equals ct.getRsId(), so the Dict must
     * come from fetchAll or fetchDict or carry a valid rsId.
     */
    public boolean updateData(Dict ct) throws SQLException {
        ContentValues args = new ContentValues();
        args.put(KEY_NAME, ct.getName());
        args.put(KEY_DESC, ct.getDesc());
        args.put(KEY_FILE, ct.getFile());
        args.put(KEY_TYPE, ct.getType());
        args.put(KEY_ACTIVE, ct.getActive());
        args.put(KEY_ACTIVE4DICT, ct.getActive4dict());
        args.put(KEY_COLOR, ct.getColor());
        args.put(KEY_LAN, ct.getLanFrom());
        args.put(KEY_LANTO, ct.getLanTo());
        args.put(KEY_HIDE, ct.getHide());	
    	args.put(KEY_SERVERID, ct.getServerId());
    	args.put(KEY_ORDER, ct.getOrder());
    	args.put(KEY_ENCODE, ct.getEncode());
    	args.put(KEY_COUNT, ct.getCount());
    	args.put(KEY_GROUPSIZE, ct.getGroupSize());
    	args.put(KEY_GROUPPOS, ct.getGroupPos());
    	args.put(KEY_IPA, ct.getIpa());
    	args.put(KEY_SPEECH, ct.getSpeechPath());
    	
        // True when at least one row matched the id; an unknown id updates nothing and gives
        // false.
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + ct.getRsId(), null) > 0;
    }      
    
    
    /**
     * Update the dictionary settings (languages, hide, active state, encoding,
     * group size and position, IPA and speech path) of the record with the dict's rowId
     * 
     * @param ct dictionary holding the rowId and the new values
     * @return true if the record was successfully updated, false otherwise
     */
    public boolean updateDictInfo(Dict ct) throws SQLException {
        ContentValues args = new ContentValues();
        args.put(KEY_LAN, ct.getLanFrom());
        args.put(KEY_LANTO, ct.getLanTo());
        args.put(KEY_HIDE, ct.getHide());
        args.put(KEY_ACTIVE4DICT, ct.getActive4dict());
        args.put(KEY_ENCODE, ct.getEncode()); 
        args.put(KEY_GROUPSIZE, ct.getGroupSize());
        args.put(KEY_GROUPPOS, ct.getGroupPos());
        args.put(KEY_IPA, ct.getIpa());
        args.put(KEY_SPEECH, ct.getSpeechPath());
        
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + ct.getRsId(), null) > 0;
    }    
    
    /**
     * Each single-field setter from here on writes one column for the given rowId and returns true
     * only if a row matched.
     */
    public boolean updateDictActive(int rowId, boolean active) throws SQLException { 
        ContentValues args = new ContentValues();
        args.put(KEY_ACTIVE, active);
        
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }    
    
    public boolean updateDictActive4Dict(int rowId, boolean active4dict) throws SQLException { 
        ContentValues args = new ContentValues();
        args.put(KEY_ACTIVE4DICT, active4dict);
        
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }    
    
    public boolean updateDictColor(int rowId, String colorhex) throws SQLException { 
        ContentValues args = new ContentValues();
        args.put(KEY_COLOR, colorhex);
        
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    } 
    
    public boolean updateDictHide(int rowId, boolean hide) throws SQLException { 
        ContentValues args = new ContentValues();
        args.put(KEY_HIDE, hide);
        
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    } 
    
    public boolean updateDictOrder(int rowId, int korder) throws SQLException { 
        ContentValues args = new ContentValues();
        args.put(KEY_ORDER, korder);
        
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    } 
    
    /**
     * Writes size and position together in one update, unlike updateDictGroupPos which changes
     * only the position.
     */
    public boolean updateDictGroup(int rowId, int gpsize, int gppos) throws SQLException { 
        ContentValues args = new ContentValues();
        args.put(KEY_GROUPSIZE, gpsize);
        args.put(KEY_GROUPPOS, gppos);
        
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    } 
    
    public boolean updateDictGroupPos(int rowId, int gppos) throws SQLException { 
        ContentValues args = new ContentValues();
        args.put(KEY_GROUPPOS, gppos);
        
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    } 
    
    public boolean updateDictIpa(int rowId, int IPA) throws SQLException { 
        ContentValues args = new ContentValues();
        args.put(KEY_IPA, IPA);
        
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    } 
    
    public boolean updateDictSpeechPath(int rowId, String speechPath) throws SQLException { 
        ContentValues args = new ContentValues();
        args.put(KEY_SPEECH, speechPath);
        
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    } 
    
    /**
     * Static, null-tolerant close used by the methods above; a failure while closing is logged,
     * not thrown.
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
