/*
 * Opens or builds the dictionary list database momemo.db under the external storage directory plus
 * Setting.CFG_DATAPATH, managing the file directly rather than through SQLiteOpenHelper. The
 * constructor calls open(), which opens the file read-write. If that throws, it creates the file
 * with the dictmanager table. Both getters return that handle, and close() releases it.
 */
package net.dallafen.momemofree.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import net.dallafen.momemofree.data.Setting;

public class DatabaseHelper extends SQLiteOpenHelper {
    
	private static final String TAG = "DatabaseHelper";
	
    private static final String DATABASE_NAME = "momemo.db";
    private static final int DATABASE_VERSION = 2;	
    
    /**
     * Each instance keeps the handle it opened, and close() releases it.
     */
    private SQLiteDatabase db = null;
    
    public DatabaseHelper(Context ctx) {
        // With a null name the superclass refers to no file; open() below chooses the path.
        super(ctx, null, null, DATABASE_VERSION);	    
        File sdcard = Environment.getExternalStorageDirectory();
        
        open(sdcard.getAbsolutePath() + Setting.CFG_DATAPATH +  DATABASE_NAME);
        
    }
    
    public void open(String absPath) {
        try {
        	db = SQLiteDatabase.openDatabase(absPath, null, SQLiteDatabase.OPEN_READWRITE);
        }catch(Exception e){
            // Creation runs only when the read-write open throws, which is taken as the file being
            // absent; new rows get gpsize 30 unless a value is given.
            try {
            	db = SQLiteDatabase.openOrCreateDatabase(absPath, null);
            	db.execSQL("create table dictmanager (_id integer primary key autoincrement, serverid integer, name text not null, desc text not null, file text not null, lan integer, lanto integer, type integer, active BOOLEAN DEFAULT 'FALSE' , activedict BOOLEAN DEFAULT 'TRUE' , color text not null, encode text, hide BOOLEAN DEFAULT 'FALSE' , count integer , gpsize integer DEFAULT '30', gppos integer, korder integer, ipa integer, speech text DEFAULT '' );");
            }catch (Exception ex) {
            	// The exception itself is not logged, and db is left unset or holding a file
            	// without the dictmanager table.
            	Log.e(TAG, "Could not create database");
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a log line is written; no table is dropped despite what the message says.
        Log.v(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
    }

	@Override
	public SQLiteDatabase getWritableDatabase() {
		// Reads and writes use the same handle, which is null if both open attempts failed.
		return db;
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		return db;
	}

	@Override
	public synchronized void close() {
        // The handle from open() is closed after super.close(), since the superclass did not open
        // it.
        super.close();
        if( db != null ) {
        	db.close();
        }
	}
	
}
