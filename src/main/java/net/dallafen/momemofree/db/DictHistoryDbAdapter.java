/*
 * Stores lookup history in the history table of the user database and reads it back as cursors.
 * open() creates a DatabaseCustomHelper and keeps its handle, so it must run before any other
 * call, and close() releases that handle through the helper. insertData caps the table at a
 * caller-given size by overwriting the row with the oldest time. The fetch methods return cursors
 * the caller must close, and closeCursor is the shared null-tolerant way to close them.
 * DatabaseCustomHelper also uses DATABASE_CREATE and DATABASE_TABLE to build and drop this table.
 */
package net.dallafen.momemofree.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.dallafen.momemofree.data.Word;

public class DictHistoryDbAdapter {

	private static final String TAG = "DictHistoryDbAdapter";

	public static final String KEY_WORD = "word";
	public static final String KEY_TRANS = "trans";
	public static final String KEY_TIME = "time";
	public static final String KEY_COUNT = "count";
	public static final String KEY_ISLOCAL = "islocal";
	public static final String KEY_ROWID = "_id";

	private DatabaseCustomHelper mDbHelper;
	private SQLiteDatabase db;
	private final Context mCtx;

	public static final String DATABASE_TABLE = "history";
	/**
	 * DatabaseCustomHelper also runs this when it creates the user database, so a column change
	 * here only reaches newly created files.
	 */
	public static final String DATABASE_CREATE = "create table "
			+ DATABASE_TABLE + " (" + KEY_ROWID
			+ " integer primary key autoincrement, " + KEY_WORD
			+ " text not null, " + KEY_TRANS + " text not null, " + KEY_TIME
			+ " long, " + KEY_ISLOCAL + " BOOLEAN DEFAULT 'FALSE' " + ");";

	public DictHistoryDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Each call replaces mDbHelper and db with a fresh helper and its handle.
	 */
	public DictHistoryDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseCustomHelper(mCtx);
		db = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Returns the new row id when a row is inserted, but the count of updated rows when the oldest
	 * row is overwritten, so callers can't read the result as an id in both cases.
	 */
	public long insertData(Word data, int limit) {
		int no_data = 0;
		int old_id = 0;

		// Limit the maximum of entry

		try {
			// Ids come back ordered by time ascending, so the first row is the oldest entry, and
			// the row count is how many entries exist now.
			Cursor mCursor = db.query(DictHistoryDbAdapter.DATABASE_TABLE,
					new String[] { KEY_ROWID }, null, null, null, null, KEY_TIME);
			if (mCursor != null) {
				no_data = mCursor.getCount();
				if (no_data > 0) {
					mCursor.moveToNext();
					old_id = mCursor.getInt(mCursor
							.getColumnIndex(DictHistoryDbAdapter.KEY_ROWID));
				}
			}
			closeCursor(mCursor);
		} catch (Exception ex) {
			// If the query throws before the count is read, no_data stays 0, and for a positive
			// limit a new row is inserted.
			Log.e(TAG, "insertData Check oldest id " + old_id);
		}

		// Reach maximum of entry, overwrite the oldest
		if (no_data >= limit) {
			data.setRsId(old_id);
			return updateOldData(data);
		}
		// Insert new data
		else {
			ContentValues initialValues = new ContentValues();
			initialValues.put(DictHistoryDbAdapter.KEY_WORD, data.getWord());
			initialValues.put(DictHistoryDbAdapter.KEY_TRANS, data.getTrans());
			initialValues.put(DictHistoryDbAdapter.KEY_TIME, data.getTime());
			initialValues.put(DictHistoryDbAdapter.KEY_ISLOCAL,
					data.getIsLocal());

			return db.insert(DictHistoryDbAdapter.DATABASE_TABLE, null,
					initialValues);
		}
	}

	public boolean deleteData(long rowId) {
		// True when at least one row with that id was removed.
		return db.delete(DictHistoryDbAdapter.DATABASE_TABLE, KEY_ROWID + "="
				+ rowId, null) > 0;
	}

	public boolean deleteData(String record) {
		// Removes every row whose word equals record, since one word can have several history
		// rows.
		return db.delete(DictHistoryDbAdapter.DATABASE_TABLE, KEY_WORD
				+ " = ?", new String[] { record }) > 0;
	}

	public Cursor fetchAllData() {
		return db.query(DictHistoryDbAdapter.DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_WORD, KEY_TRANS, KEY_TIME, KEY_ISLOCAL }, null,
				null, null, null, null);
	}

	/**
	 * Rows are grouped by word, with count holding how many history rows share it. SQLite takes
	 * _id, trans and time for each group from one of its rows, and the time ordering uses that
	 * value. Example: three rows for one word with islocal 0 come back as one row with count 3
	 * when isLocal is false.
	 */
	public Cursor fetchAllDataTime(boolean isDESC, boolean isLocal) {
		String sOrder = "time";

		int valLocal = isLocal ? 1 : 0;

		String sql = "select " + DictHistoryDbAdapter.KEY_ROWID + ", "
				+ DictHistoryDbAdapter.KEY_WORD + ","
				+ DictHistoryDbAdapter.KEY_TRANS + ","
				+ DictHistoryDbAdapter.KEY_TIME + ","
				+ DictHistoryDbAdapter.KEY_ISLOCAL
				+ ", count(_id) AS count from history where islocal= "
				+ valLocal + " group by " + DictHistoryDbAdapter.KEY_WORD
				+ " order by " + sOrder + (isDESC ? " DESC" : " ASC");
		return db.rawQuery(sql, null);
	}

	/**
	 * Uses the same grouping as fetchAllDataTime but orders by word; here true means ascending,
	 * the opposite sense of fetchAllDataTime's flag.
	 */
	public Cursor fetchAllDataAlpha(boolean isASC, boolean isLocal) {
		String sOrder = "word";

		int valLocal = isLocal ? 1 : 0;

		String sql = "select " + DictHistoryDbAdapter.KEY_ROWID + ", "
				+ DictHistoryDbAdapter.KEY_WORD + ","
				+ DictHistoryDbAdapter.KEY_TRANS + ","
				+ DictHistoryDbAdapter.KEY_TIME + ","
				+ DictHistoryDbAdapter.KEY_ISLOCAL
				+ ", count(_id) AS count from history where islocal= "
				+ valLocal + " group by " + DictHistoryDbAdapter.KEY_WORD
				+ " order by " + sOrder + (isASC ? " ASC" : " DESC");
		return db.rawQuery(sql, null);
	}

	public Cursor fetchDataExact(long rowId) throws SQLException {

		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_WORD, KEY_TRANS, KEY_TIME, KEY_ISLOCAL }, KEY_ROWID
				+ "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			if (mCursor.getCount() == 0)
				Log.v(TAG, "fetchDataExact no result");
			// On an empty result the cursor stays before the first row, so callers check the count
			// before reading.
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor fetchData(String keyword) {
		// Prefix match: keyword "ab" finds "about" and "able", and a % or _ inside keyword also
		// acts as a LIKE wildcard.
		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_WORD, KEY_TRANS, KEY_TIME, KEY_ISLOCAL }, KEY_WORD
				+ " like ?", new String[] { keyword + "%" }, null, null, null, null);
		if (mCursor != null) {
			if (mCursor.getCount() == 0)
				Log.v(TAG, "fetchData no result");
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Overwrites the row whose id is data.getRsId(), returning false when no row has that id.
	 */
	public boolean updateData(Word data) {
		ContentValues args = new ContentValues();
		args.put(DictHistoryDbAdapter.KEY_WORD, data.getWord());
		args.put(DictHistoryDbAdapter.KEY_TRANS, data.getTrans());
		args.put(DictHistoryDbAdapter.KEY_TIME, data.getTime());
		args.put(DictHistoryDbAdapter.KEY_ISLOCAL, data.getIsLocal());
		long ret = db.update(DictHistoryDbAdapter.DATABASE_TABLE, args,
				DictHistoryDbAdapter.KEY_ROWID + "=" + data.getRsId(), null);

		return ret > 0;
	}

	/**
	 * Performs the same update as updateData, but returns the number of rows changed, which
	 * insertData passes back as its own result.
	 */
	public long updateOldData(Word data) {
		ContentValues args = new ContentValues();
		args.put(DictHistoryDbAdapter.KEY_WORD, data.getWord());
		args.put(DictHistoryDbAdapter.KEY_TRANS, data.getTrans());
		args.put(DictHistoryDbAdapter.KEY_TIME, data.getTime());
		args.put(DictHistoryDbAdapter.KEY_ISLOCAL, data.getIsLocal());
		return db.update(DictHistoryDbAdapter.DATABASE_TABLE, args,
				DictHistoryDbAdapter.KEY_ROWID + "=" + data.getRsId(), null);
	}

	public boolean clearData() throws SQLException {

		// Deletes every row whose _id is not 0; the method returns true whether or not any rows
		// were removed.
		db.delete(DictHistoryDbAdapter.DATABASE_TABLE, KEY_ROWID + " <> 0",
				null);

		return true;
	}

	/**
	 * Accepts null and logs any failure to close instead of throwing, which lets it run in cleanup
	 * code after other errors.
	 */
	public static void closeCursor(Cursor mCursor) {
		try {
			if (mCursor != null) {
				mCursor.close();
			}
		} catch (Exception ex) {
			Log.e(TAG, "closeCursor: " + ex.toString());
		}
	}
}
