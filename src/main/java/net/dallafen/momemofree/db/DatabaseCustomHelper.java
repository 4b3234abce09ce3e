/*
 * Opens or builds the user database file momemouser.db under the external storage directory plus
 * Setting.CFG_DATAPATH, and manages that file itself instead of going through SQLiteOpenHelper's
 * own open path. The constructor calls open(), which opens the existing file read-write. If that
 * throws, it creates the file with the recite, userword and history tables. Both database getters
 * then hand back that one handle. DictHistoryDbAdapter builds one helper in its open() and
 * releases it through close().
 */
package net.dallafen.momemofree.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import net.dallafen.momemofree.data.Setting;

/**
 * Each instance keeps the handle it opened, so closing one helper leaves the others' handles open.
 */
public class DatabaseCustomHelper extends SQLiteOpenHelper {
    
	private static final String TAG = "DatabaseCustomHelper";
	
    private static final String DATABASE_NAME = "momemouser.db";
    private static final int DATABASE_VERSION = 1;
    
    private SQLiteDatabase db = null;
    
    public DatabaseCustomHelper(Context ctx) {
        // A null name is passed to the superclass; the real file is chosen and opened by open()
        // below, not by SQLiteOpenHelper.
        super(ctx, null, null, DATABASE_VERSION);	 
        File sdcard = Environment.getExternalStorageDirectory();
        open(sdcard.getAbsolutePath() + Setting.CFG_DATAPATH + DATABASE_NAME);
    }
    
    public void open(String absPath) {
        try {
        	db = SQLiteDatabase.openDatabase(absPath, null, SQLiteDatabase.OPEN_READWRITE);
        }catch(Exception e){
            // Any failure to open read-write is taken to mean the file is missing, so the schema
            // is created only on this path and an existing file is never checked for its tables.
            try {
            	db = SQLiteDatabase.openOrCreateDatabase(absPath, null);
            	db.execSQL("create table recite (_id integer primary key autoincrement, dictid integer, word text not null, sect integer, pos integer, len integer, level integer, iskey BOOLEAN DEFAULT 'FALSE' , time long, ltime long, visit integer );");
            	db.execSQL("create table userword (_id integer primary key autoincrement, word text not null, trans text not null, time long, islocal BOOLEAN DEFAULT 'FALSE' );");            	
            	db.execSQL(DictHistoryDbAdapter.DATABASE_CREATE);

            }catch (Exception ex) {
            	// After a failure here the handle is either unset or points at a file with only
            	// the tables created so far, and the getters return it as it is.
            	Log.e(TAG, "Could not create database " + ex.toString());
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // The tables are dropped on this.db, the handle from open(), not on the parameter, and the
        // empty onCreate adds none back.
        this.db.execSQL("DROP TABLE IF EXISTS userword");   
        this.db.execSQL("DROP TABLE IF EXISTS " + DictHistoryDbAdapter.DATABASE_TABLE);        
        this.db.execSQL("DROP TABLE IF EXISTS recite");

        onCreate(db);
    }

	@Override
	public SQLiteDatabase getWritableDatabase() {
		// Reads and writes share the same handle, which is null if neither open attempt succeeded.
		return db;
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		return db;
	}

	
	@Override
	public synchronized void close() {
        // The handle from open() is closed separately after super.close(), since it was not opened
        // through the superclass.
        super.close();
        if( db != null ) {
        	db.close();
        }
	}

	
}
