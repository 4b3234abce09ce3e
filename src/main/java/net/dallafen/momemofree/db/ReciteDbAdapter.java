/*
 * Stores and queries per-word study records (dictionary id, entry position, length, sector, level,
 * marked flag, timestamps, visit count) in the SQLite "recite" table. A caller must call open()
 * first, which sets the shared db handle every other method uses, and close() when finished.
 * update() checks whether the table has an _id column and, if not, backup() copies every row into
 * memory, recreates the table with DATABASE_CREATE's schema and reinserts the rows. The insert,
 * update and lookup methods all pass words through DictionaryFunc.formatKetWordForSQL, so stored
 * text and search text are formatted the same way. The fetch methods hand back open Cursors, and
 * callers must close them, for example with closeCursor.
 */
package net.dallafen.momemofree.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.data.Word;
import net.dallafen.momemofree.model.CommonFunc;
import net.dallafen.momemofree.model.DictionaryFunc;

/**
 * Database access helper for the recite table. Defines the basic CRUD
 * operations for recited words and returns Cursors for queries.
 */
public class ReciteDbAdapter {

	private final static String         TAG = "ReciteDbAdapter";;

	/**
	 * Created in open(); close() releases the database through it.
	 */
	private DatabaseCustomHelper    mDbHelper;
	/**
	 * Writable handle obtained in open(); it stays null until then, so any query or update made
	 * before open() fails.
	 */
	private SQLiteDatabase          db;

	public static final String      KEY_RSID                = "_id";
	public static final String      KEY_WORD                = "word";
	public static final String      KEY_DICTID              = "dictid";
	public static final String      KEY_POS                 = "pos";
	public static final String      KEY_LEN                 = "len";
	public static final String      KEY_SECTOR                  = "sect";
	public static final String      KEY_LEVEL               = "level";
	public static final String      KEY_ISKEY               = "iskey";
	public static final String      KEY_TIME                = "time";
	public static final String      KEY_LASTTIME    = "ltime";
	public static final String      KEY_VISIT               = "visit";       

	/**
	 * Table name used by the ContentValues-based calls and the DROP in backup(); the raw SQL
	 * strings spell "recite" out directly.
	 */
	static final String             DATABASE_TABLE  = "recite";

	// DB update
	public static final String  DB_CHECK_1_09                   = "select _id from recite";
	public static final String  DB_UPDATE_1_09_1   = "DROP TABLE recite;";

	// Database creation sql statement
	public static final String DATABASE_CREATE =
		"create table recite (_id integer primary key autoincrement, " +
	        	"dictid integer, " +
	        	"word text not null, " +
	        	"sect integer, " +
	        	"pos integer, " +
	        	"len integer, " +
	        	"level integer, " +
	            "iskey BOOLEAN DEFAULT 'FALSE' , " +
	            "time long, " +
	            "ltime long, " +
	            "visit integer );";

	private final Context mCtx;

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param ctx the Context within which to work
     */
    public ReciteDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }
    
    /**
     * Open the database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public ReciteDbAdapter open() throws SQLException {
        // A new helper is built on every open(), so calling open() twice replaces the earlier
        // helper without closing it.
        mDbHelper = new DatabaseCustomHelper(mCtx);
        db = mDbHelper.getWritableDatabase();
        
        return this;
    }
    
	// update: rebuild the table if it has no _id column
	public void update() {
		try {
			// Only success or failure matters here, so the cursor is closed right away; an
			// exception means the _id column is missing.
			db.rawQuery(ReciteDbAdapter.DB_CHECK_1_09, null).close();
		}
		catch (Exception e) {
			Log.e(TAG, "There is no _id in table, now change id: " + e.toString());

			backup();
		}
	}

	/**
	 * Runs a statement without bind arguments and logs failures instead of throwing, so backup()
	 * carries on after a failed DROP or CREATE.
	 */
	public void exeSql(String sql) {
		try {
			db.execSQL(sql, new String[]{});
		}
		catch (Exception e) {
			Log.e(TAG, "exeSql: " + e.toString());
		}
	}

	private void backup() {
		Cursor mCursor = null;
		try {
			// Column names are read explicitly, without _id, so this works on the old table that
			// has no _id column.
			mCursor = db.rawQuery("select word,pos,len,sect,dictid,level,iskey,time,ltime,visit from recite", null);

			if (mCursor != null ) {
				// The array is sized from the row count, and each row is stored at the cursor's
				// position, from 0 to count-1.
				Word[] wds = new Word[mCursor.getCount()];

				// read all rows of the recite table
				while (mCursor.moveToNext()) {

					wds[mCursor.getPosition()] = new Word();
					int index = mCursor.getPosition();
					wds[index].setWord(mCursor.getString(mCursor.getColumnIndex("word")));
					wds[index].setLevel(mCursor.getInt(mCursor.getColumnIndex("level")));
					wds[index].setTime(mCursor.getLong(mCursor.getColumnIndex("time")));
					wds[index].setLasttime(mCursor.getLong(mCursor.getColumnIndex("ltime")));
					wds[index].setVisit(mCursor.getInt(mCursor.getColumnIndex("visit")));
					wds[index].setSector(mCursor.getInt(mCursor.getColumnIndex("sect")));
					wds[index].setLength(mCursor.getInt(mCursor.getColumnIndex("len")));
					wds[index].setOffset(mCursor.getInt(mCursor.getColumnIndex("pos")));
					// Booleans are stored as integers 1/0 by ContentValues, so only 1 reads back
					// as marked.
					wds[index].setIsKey(mCursor.getInt(mCursor.getColumnIndex("iskey"))==1?true:false);
					Dict dc = new Dict();
					// Only the dictionary id is kept; insertWord later reads it back through
					// getDict().getRsId().
					dc.setRsId(mCursor.getInt(mCursor.getColumnIndex("dictid")));
					wds[index].setDict(dc);
				}

				// Every row is already held in wds, so the table can be dropped and recreated with
				// an autoincrement _id.
				exeSql("DROP TABLE "+DATABASE_TABLE+";");
				exeSql("create table recite (_id integer primary key autoincrement, " +
				        	"dictid integer, " +
				        	"word text not null, " +
				        	"sect integer, " +
				        	"pos integer, " +
				        	"len integer, " +
				        	"level integer, " +
				            "iskey BOOLEAN DEFAULT 'FALSE' , " +
				            "time long, " +
				            "ltime long, " +
				            "visit integer );");
				//re_insert to database
				for (int i = 0, ii=wds.length; i<ii; i++) {
					// Each word gets a new _id from autoincrement. insertWord stamps ltime with
					// the current time, so the ltime read above is written back afterwards.
					updateWordLastTime((int) insertWord(wds[i]), wds[i].getLasttime());
				}
			}
		} catch (Exception e) {
			// Any failure, including one during reinsertion, is logged, and the cursor is still
			// closed in finally.
			Log.v(TAG, "backup: " + e.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}
	}

	public void close() {
		try {
			// If open() was never called, mDbHelper is null and the resulting exception is
			// swallowed, so close() does nothing.
			mDbHelper.close();
		} catch (Exception e) {
			// NullPointerException
		}
	}

    /**
     * Insert a new word. If the word is successfully inserted return the new
     * rowId for it, otherwise return a -1 to indicate failure.
     * 
     * @param w the word to insert
     * @return rowId or -1 if failed
     */
    public long insertWord(Word w) {
        ContentValues initialValues = new ContentValues();
        
        // The word goes through the same formatting as the search methods, so exact and prefix
        // lookups match the stored form.
        initialValues.put(KEY_WORD, DictionaryFunc.formatKetWordForSQL(w.getWord()));
        initialValues.put(KEY_DICTID, w.getDict().getRsId());
        initialValues.put(KEY_POS, w.getOffset());
        initialValues.put(KEY_LEN, w.getLength());
        initialValues.put(KEY_SECTOR, w.getSector());
        initialValues.put(KEY_LEVEL, w.getLevel());
        initialValues.put(KEY_ISKEY, w.getIsKey());
        initialValues.put(KEY_TIME, w.getTime());
        // The last time is always set to the current time, not w.getLasttime(); backup()
        // overwrites it afterwards to keep the old value.
        initialValues.put(KEY_LASTTIME, System.currentTimeMillis());
        initialValues.put(KEY_VISIT, w.getVisit());
        
        // Returns the new autoincrement _id, or -1 if the insert fails.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Delete the word with the given rowId
     * 
     * @param rowId id of word to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteWord(long rowId) {
        // Returns true only if at least one row had this _id.
        return db.delete(DATABASE_TABLE, KEY_RSID + "=" + rowId, null) > 0;
    }

    /**
     * Return a Cursor over the list of all words in the database
     * 
     * @return Cursor over all words
     */
    public Cursor fetchAllNotes() {
    	String[] s = {
    			KEY_RSID, 
    			KEY_WORD,
    			KEY_POS,
    			KEY_LEN,
    			KEY_SECTOR,
    			KEY_DICTID,
    			KEY_LEVEL,
    			KEY_ISKEY,
    			KEY_TIME,
    			KEY_LASTTIME,
    			KEY_VISIT			
    	};
        // No selection, grouping or order, so every row comes back in the table's natural order.
        return db.query(DATABASE_TABLE, s, null, null, null, null, null);
    }

	/**
	 * Looks for a row with the same formatted word, dictionary, position and length, and returns
	 * its _id, or 0 when there is none. Autoincrement ids start at 1, so 0 cannot be a real id.
	 */
	public int hasSameData(Word w) throws SQLException {
		int id = 0;
		// The word is a bound argument, while the numeric values are inlined as quoted literals.
		Cursor mCursor = db.query(true, ReciteDbAdapter.DATABASE_TABLE,
				new String[] {ReciteDbAdapter.KEY_RSID},
						ReciteDbAdapter.KEY_WORD + "=? AND " + 
						ReciteDbAdapter.KEY_DICTID + "='" + w.getDict().getRsId() + "' AND " +
				ReciteDbAdapter.KEY_POS + "='" + w.getOffset() + "' AND " + 
				ReciteDbAdapter.KEY_LEN + "='" + w.getLength() +"'", 
				new String[] {DictionaryFunc.formatKetWordForSQL(w.getWord())}, null, null, null, null);

		if (mCursor == null) {
		} else if(mCursor.getCount()>0) {
			// Only the first match is read; if several rows are duplicates, the others are
			// ignored.
			mCursor.moveToNext();

			id = mCursor.getInt(mCursor.getColumnIndex(ReciteDbAdapter.KEY_RSID));
			closeCursor(mCursor);
		} else {
			closeCursor(mCursor);
		}
		
		return id;
	}

    /**
     * Return a Cursor positioned at the word that matches the given rsId
     * 
     * @param rsId id of word to retrieve
     * @return Cursor positioned to matching word, if found
     * @throws SQLException if word could not be found/retrieved
     */
    public Cursor fetchWord(long rsId) throws SQLException {

        Cursor mCursor =
            db.query(true,
            			DATABASE_TABLE, 
            			new String[] { 
            					KEY_RSID, 
		                		KEY_WORD,
		                		KEY_POS,
		                		KEY_LEN,
		                		KEY_DICTID,
		                		KEY_LEVEL,
		                		KEY_ISKEY,
		                		KEY_TIME,
		                		KEY_LASTTIME,
		                		KEY_VISIT
            			}, 
            			KEY_RSID + "=" + rsId, null, null, null, null, null
            		);
		// The cursor is moved to the first row so callers can read columns at once; when there is
		// no match, moveToFirst leaves it with no current row.
		if (mCursor != null) {
			if (mCursor.getCount() == 0)
				Log.v(TAG, "fetchWord no result: " + mCursor.getCount());
			mCursor.moveToFirst();
		}
        return mCursor;

    }

    /**
     * Return a Cursor containing all words that match the given search
     * criteria.
     * 
     * @param searchString the text to find
     * @param amount maximum number of rows
     * @param dict_ids comma separated dictionary ids
     * @return Cursor containing all matching word
     */
    public Cursor fetchWord(String searchString, int amount, String dict_ids) {
    	// The text is formatted before the empty check, so the check applies to the formatted
    	// string.
    	searchString = DictionaryFunc.formatKetWordForSQL(searchString);
    	Cursor mCursor = null;
    	// An empty search returns words from the given dictionaries without text filtering, one
    	// row per distinct word because KEY_WORD is the group-by argument, up to amount rows.
    	if (searchString.equals("")) {
            mCursor =
	            db.query(true, DATABASE_TABLE,
	            		new String[] {
	            				KEY_RSID, 
	            				KEY_WORD, 
	            				KEY_POS,
	            				KEY_LEN,
	            				KEY_SECTOR,
	            				KEY_DICTID,
	            				KEY_LEVEL,
	            				KEY_ISKEY,
	            				KEY_TIME,
	            				KEY_LASTTIME,
	            				KEY_VISIT	
	            		},
	            		KEY_DICTID + (dict_ids.equals("") ? " = ''" : " in (" + dict_ids + ") "),
	            		null, KEY_WORD, null, null, amount + ""
	            	);
        } else {
    	// Both bound arguments are the search text with a trailing %, so "ab" becomes "ab%" and
    	// matches "abc" or "ABD" through lower() on both sides; results are grouped by word and
    	// capped at amount.
    	mCursor =
            db.query(true, DATABASE_TABLE,
            		new String[] {
            				KEY_RSID, 
            				KEY_WORD, 
            				KEY_POS,
            				KEY_LEN,
            				KEY_SECTOR,
            				KEY_DICTID,
            				KEY_LEVEL,
            				KEY_ISKEY,
            				KEY_TIME,
            				KEY_LASTTIME,
            				KEY_VISIT	
            		},
            		" lower(" + KEY_WORD + ") " + " = lower(?) " + 
            		" OR lower(" + KEY_WORD + ") " +
            		"like lower(?) " + 
            		(dict_ids.equals("") ? " AND " + KEY_DICTID + " = ''" : " AND " + KEY_DICTID + " in (" + dict_ids + ") "),
            		new String[] { searchString + "%", searchString + "%" }, KEY_WORD, null, null, amount + ""
            	);
        }
		if (mCursor != null) {
			if (mCursor.getCount() == 0)
				Log.v(TAG, "fetchWord no result");
		}
    	return mCursor;
    }

	public Cursor fetchAllMarkedDataTime(boolean asc, String dict_ids) {
		// Returns marked rows (iskey = 1) from the comma-separated dict_ids, sorted by last-visit
		// time; dict_ids is pasted straight into IN (...).
		return db.rawQuery("select _id,word,pos,len,sect," +
				"dictid,level,iskey,time,ltime,visit from recite where iskey= 1 " +
				" AND " + KEY_DICTID + " IN (" + dict_ids + ") " +
				" order by " + KEY_LASTTIME + (asc ? " DESC" : " ASC"), null);
	}

	public Cursor fetchAllMarkedDataAlpha(boolean asc, String dict_ids) {
		// Same marked-row selection, sorted by word text in the direction asc asks for.
		return db.rawQuery("select _id,word,pos,len,sect," +
				"dictid,level,iskey,time,ltime,visit from recite where iskey= 1 " +
				" AND " + KEY_DICTID + " IN (" + dict_ids + ") " +
				" order by " + KEY_WORD + (asc ? " ASC" : " DESC"), null);
	}
	
	public Cursor fetchAllMarkedDataLevel(boolean asc, String dict_ids) {
		// Same marked-row selection, sorted by level, ascending when asc is true.
		return db.rawQuery("select _id,word,pos,len,sect," +
				"dictid,level,iskey,time,ltime,visit from recite where iskey= 1 " +
				" AND " + KEY_DICTID + " IN (" + dict_ids + ") " +
				" order by " + KEY_LEVEL + (asc ? " ASC" : " DESC"), null);
	}

	/**
	 * mark_query is used as the raw WHERE clause, and a blank or whitespace-only value drops the
	 * clause; order must be a column expression, followed by ASC when AZ is true and DESC
	 * otherwise.
	 */
	public Cursor fetchWords(boolean AZ, String mark_query, String order) {
		return db.rawQuery("select _id,word,pos,len,sect,dictid,level,iskey,time,ltime,visit from recite" + 
				(mark_query.trim().equals("") ? " " : " where " + mark_query) + " order by " + order + (AZ ? " ASC" : " DESC"), null);
	}

	// picks rows starting at a random _id between the min and max _id of the given dictionaries
	public Cursor fetchWordRandom(int amount, String dict_ids) {
		// The float is inlined into the SQL text and scales the span between the smallest and
		// largest _id of the chosen dictionaries.
		float rand = CommonFunc.getRandomFloatInRange();
		
		// The subquery computes start = ROUND(rand*(max-min)+min); with min 10, max 110 and rand
		// 0.25 that gives 35, and rows with _id >= 35 are returned in _id order, at most amount of
		// them. A start near max can return fewer rows than amount.
		String sql = "SELECT _id,word,pos,len,sect,dictid,level,iskey,time,ltime,visit FROM recite AS t1" +
					" JOIN (SELECT ROUND(" + rand + " * ((SELECT MAX(_id) FROM recite WHERE " + KEY_DICTID + " in (" + dict_ids + "))-(SELECT MIN(_id) FROM recite WHERE " + KEY_DICTID + " in (" + dict_ids + ")))+(SELECT MIN(_id) FROM recite WHERE " + KEY_DICTID + " in (" + dict_ids + "))) AS id1" +
					") AS t2 WHERE t1._id >= t2.id1 " +
					"ORDER BY t1._id " +
					"LIMIT " + amount;

		Cursor mCursor =
			db.rawQuery(sql, null);

		if (mCursor != null) {
			if (mCursor.getCount() == 0)
				Log.v(TAG, "fetchWordRandom no result");
		}
		return mCursor;
	}

	public Cursor fetchWordExact(String wd, String dict_ids) {
		// Formats the word, then lowercases the bound value, so the comparison with lower(word)
		// ignores case but still needs a whole-word match.
		wd = DictionaryFunc.formatKetWordForSQL(wd);
		Cursor mCursor =
			db.query(true, DATABASE_TABLE,
					new String[] { 
					KEY_RSID, 
	        		KEY_WORD,
	        		KEY_POS,
	        		KEY_LEN,
					KEY_SECTOR,
	        		KEY_DICTID,
	        		KEY_LEVEL,
	        		KEY_ISKEY,
	        		KEY_TIME,
	        		KEY_LASTTIME,
	        		KEY_VISIT}, 
					" lower(" + KEY_WORD + ") " + 
					" = ?" +
					(dict_ids.equals("") ? " AND " + KEY_DICTID + " = ''" : " AND " + KEY_DICTID + " in (" + dict_ids + ") "),
					new String[] { wd.toLowerCase() }, null, null, null, null);
		if (mCursor != null) {
			if (mCursor.getCount() == 0)
				Log.v(TAG, "fetchWordExact no result");
			// Positioned on the first match, as in fetchWord(long).
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public Cursor fetchWordExactWithDictInfo(String wd, String dict_ids) {
		wd = DictionaryFunc.formatKetWordForSQL(wd);

		// Joins each matching recite row to its dictmanager entry to add that dictionary's color,
		// file, type and name. A row whose dictid has no dictmanager entry drops out because this
		// is an inner join.
		String sql =
			"SELECT " + 
			"t1." + KEY_RSID + ", " +
			"t1." + KEY_WORD + ", " + 
			"t1." + KEY_POS + ", " +
			"t1." + KEY_LEN + ", " +
			"t1." + KEY_SECTOR + ", " +
			"t1." + KEY_DICTID + ", " +
			"t2.color, " +
			"t2.file, " +
			"t2.type, " +
			"t2.name " +
			"FROM " + DATABASE_TABLE + " AS t1 " + 
			" JOIN dictmanager AS t2 " +
			" ON " + "( t1." + KEY_DICTID + " = t2._id)" +
			" WHERE " +
			" lower(" + "t1." + KEY_WORD + ") " + 
			" = ?" +
			(dict_ids.equals("") ? " AND " + "t1." + KEY_DICTID + " = ''" : " AND " + "t1." +KEY_DICTID + " in (" + dict_ids + ") ");

 		// Unlike fetchWordExact, this cursor is not moved, so callers must move it before reading.
 		Cursor mCursor = db.rawQuery(sql, new String[] { wd.toLowerCase() });
		if (mCursor != null) {
			if (mCursor.getCount() == 0)
				Log.v(TAG, "fetchWordExactWithDictInfo no result");
		}
		return mCursor;
	}
    
	public Cursor getReciteStatistic(int dict_id) {
        // Returns one row: recitecount is the dictionary's total word count, markcount its marked
        // words, and level0count to level5count the words at each level from 0 to 5.
        return db.rawQuery("SELECT " +
                        "count(_id) AS recitecount, " +
                        "(SELECT count(_id) from recite where iskey = 1 and dictid = ?) AS markcount, " +
                        " (SELECT count(_id) from recite where level = 0 and dictid = ?) AS level0count, " +
                        " (SELECT count(_id) from recite where level = 1 and dictid = ?) AS level1count, " +
                        " (SELECT count(_id) from recite where level = 2 and dictid = ?) AS level2count, " +
                        " (SELECT count(_id) from recite where level = 3 and dictid = ?) AS level3count, " +
                        " (SELECT count(_id) from recite where level = 4 and dictid = ?) AS level4count, " +
                        " (SELECT count(_id) from recite where level = 5 and dictid = ?) AS level5count " +
                        " from recite " +
                        "WHERE dictid = " + dict_id + 
                        
                        "", 
                        java.util.Collections.nCopies(7, String.valueOf(dict_id)).toArray(new String[7]));
		}

    /**
     * Update the word using the details provided. The row to be updated is
     * specified by the word's rsId.
     * 
     * @param w word holding the new values
     * @return true if the word was successfully updated, false otherwise
     */
    public boolean updateWord(Word w) {
        // KEY_TIME is not written, so an update keeps the stored time value while replacing the
        // other fields, including ltime from w.getLasttime().
        ContentValues args = new ContentValues();

        args.put(KEY_WORD, DictionaryFunc.formatKetWordForSQL(w.getWord()));
        args.put(KEY_DICTID, w.getDict().getRsId());
        args.put(KEY_POS, w.getOffset());
        args.put(KEY_LEN, w.getLength());
        args.put(KEY_SECTOR, w.getSector());
        args.put(KEY_LEVEL, w.getLevel());
        args.put(KEY_ISKEY, w.getIsKey());
        args.put(KEY_LASTTIME, w.getLasttime());
        args.put(KEY_VISIT, w.getVisit());
        
        // The row is chosen by w.getRsId(); returns false when no row has that id.
        return db.update(DATABASE_TABLE, args, KEY_RSID + "=" + w.getRsId(), null) > 0;
    }
    
    public boolean updateWordLastTime(int rsid, long lasttime) {
        ContentValues args = new ContentValues();

        args.put(KEY_LASTTIME, lasttime);
        
        // Changes only ltime; backup() uses this to restore the time that insertWord replaced.
        return db.update(DATABASE_TABLE, args, KEY_RSID + "=" + rsid, null) > 0;
    }
    
    public boolean updateWordLevel(int rsid, int level) {
        ContentValues args = new ContentValues();

        args.put(KEY_LEVEL, level);
        
        return db.update(DATABASE_TABLE, args, KEY_RSID + "=" + rsid, null) > 0;
    }
    
    /**
     * Sets or clears the marked flag that the fetchAllMarkedData methods and markcount filter on.
     */
    public boolean updateWordKey(long rsid, boolean iskey) {
        ContentValues args = new ContentValues();

        args.put(KEY_ISKEY, iskey);
        
        return db.update(DATABASE_TABLE, args, KEY_RSID + "=" + rsid, null) > 0;
    }
    
    public boolean updateWordVisit(long rsid, int visit) {
        ContentValues args = new ContentValues();

        // The caller passes the current count and the stored value becomes count + 1, so visit 3
        // is written as 4, and ltime is set to now.
        args.put(KEY_VISIT, visit + 1);
        args.put(KEY_LASTTIME, System.currentTimeMillis());
        
        return db.update(DATABASE_TABLE, args, KEY_RSID + "=" + rsid, null) > 0;
    }

	public boolean dropDict(long dictid) {
		try {
			// Removes every recite row of one dictionary; returns false only if the statement
			// throws.
			db.execSQL("delete from " + DATABASE_TABLE + " where " + KEY_DICTID + "=" + dictid);
			return true;
		}
		catch (Exception e) {
			Log.e(TAG, "dropDict: " + e.toString());
			return false;
		}
	}
	
	public boolean empty() {
		try {
			// Autoincrement ids are positive, so "_id <> 0" matches every row and empties the
			// table.
			db.execSQL("delete from " + DATABASE_TABLE + " where " + KEY_RSID + " <> 0");
			return true;
		}
		catch (Exception e) {
			Log.e(TAG, "empty: " + e.toString());
			return false;
		}
	}

	public int getRecordsCount(int dict_id) {
		Cursor mCursor = null;
		try {
			// Counts by fetching every _id for the dictionary and taking the cursor's row count;
			// returns 0 on any error, and the cursor is closed in finally either way.
			mCursor = db.rawQuery("select " + KEY_RSID + " from " + DATABASE_TABLE + " WHERE " +
					KEY_DICTID + " = " + dict_id, null);
			return mCursor.getCount();
		}
		catch (Exception e) {
			Log.e(TAG, "getRecordsCount: " + e.toString());
			return 0;
		}
		finally {
			closeCursor(mCursor);
		}
	}
	
	/**
	 * Accepts null and logs close failures instead of throwing, so it can be used in finally
	 * blocks and after partial setup.
	 */
	public static void closeCursor(Cursor c) {
		if (c != null)
			try {
				c.close();
				c = null;
			}
			catch (Exception ex) {
				Log.e(TAG, "closeCursor: " + ex.toString());
			}
	}
}
