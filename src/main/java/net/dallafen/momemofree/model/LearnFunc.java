/*
 * Static helpers that read and write a word's learning record through ReciteDbAdapter: loading
 * stored visit count, times, mark flag and level into a Word, adding or updating a record when a
 * word is studied, changing the mark or level, and counting records and per-level statistics for a
 * dictionary. Each method opens its own adapter and closes it in a finally block, so calls need no
 * setup or order and share no state beyond the database. Failures are logged, shown as a long
 * toast and turned into a default return (0, false or an all-zero array) rather than thrown.
 */
package net.dallafen.momemofree.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import net.dallafen.momemofree.data.Word;
import net.dallafen.momemofree.db.ReciteDbAdapter;

public class LearnFunc {
	private static String TAG = "LearnFunc";

	/**
	 * 获取单词的学习信息
	 *  
	 * 
	 */
	public static Word getWordInfo(final Word word, Context ctx){
		// Looks up the record by the Word's rsid and fills the same Word object that was passed
		// in, which is also what gets returned.
		ReciteDbAdapter mDBAdapter = null;
		Cursor mCursor = null;
		try {
			mDBAdapter = new ReciteDbAdapter(ctx);						
			mDBAdapter.open();
			//如果已学过，才更新单词学习信息
			mCursor = mDBAdapter.fetchWord(word.getRsId());
			// With no row the Word keeps whatever values it already had, and only a warning is
			// logged.
			if(mCursor != null && mCursor.getCount() > 0){
				word.setVisit(mCursor.getInt(mCursor.getColumnIndex("visit")));
				word.setTime(mCursor.getLong(mCursor.getColumnIndex("time")));
				word.setLasttime(mCursor.getLong(mCursor.getColumnIndex("ltime")));
				// iskey is stored as an integer; only 1 reads as marked, and any other value reads
				// as unmarked.
				word.setIsKey(mCursor.getInt(mCursor.getColumnIndex("iskey"))==1?true:false);
				word.setLevel(mCursor.getInt(mCursor.getColumnIndex("level")));
	        }else
	    		Log.w(TAG, "getWordInfo no rsid: " + word.getRsId());
		} catch (Exception e) {
			Log.e(TAG, "getWordInfo: " + e.toString());
			AlertFactory.ToastLong(ctx,"getWordInfo: " + e.toString());
		} finally {
        	// A null adapter throws inside this try, and the empty catch swallows it.
        	try{
        		if (mCursor != null) mCursor.close();
        		mDBAdapter.close();
        	}catch(Exception nce){}   		
		}
		return word;
	}
	
	/**
	 * 添加已学单词记录
	 *  
	 * 
	 */
	public static int addLearnedWord(final Word word, Context ctx){
		Log.v(TAG, "addLearnedWord word info: " + word.getDict().getRsId() + "/" + word.getOffset() + "/" + word.getLength());
		
		ReciteDbAdapter mDBAdapter = null;
		int ret = 0;
		try {
			mDBAdapter = new ReciteDbAdapter(ctx);						
			mDBAdapter.open();
			//如果已学过，只更新学习次数，否则添加记录
			ret = mDBAdapter.hasSameData(word);
			// An existing record only gets its visit count (read from the record) and last-seen
			// time updated, so its level and time stay as they are.
			if(ret != 0){
				// A fresh Word carrying only the stored id goes through getWordInfo, which opens a
				// second adapter of its own while this one is still open, to read the stored visit
				// count.
				Word stored = new Word();
				stored.setRsId(ret);
				mDBAdapter.updateWordVisit(ret, getWordInfo(stored, ctx).getVisit());
			}else{
				//初次学习单词，设置等级为1
				if(word.getLevel() == 0)
					word.setLevel(1);
				//当前时间
				word.setTime(System.currentTimeMillis());
				// A new word at level 0 is raised to level 1 and stamped with the current time
				// before the insert, e.g. level 0 with no record becomes an inserted row at level
				// 1; the insert's long result is narrowed to int and returned as the record id.
				ret = (int) mDBAdapter.insertWord(word);
			}
		} catch (Exception e) {
			// 0 is also what hasSameData gives for no record, so any exception reads to the caller
			// as 0.
			ret = 0;
			Log.e(TAG, "addLearnedWord: " + e.toString());
			AlertFactory.ToastLong(ctx,"addLearnedWord: " + e.toString());
		} finally {
        	try {
				mDBAdapter.close();
			} catch (Exception e) {}
		}
		return ret;
	}
	
	/**
	 * 标记/取消标记单词
	 *  
	 * 
	 */
	public static boolean markWord(final Word word, Context ctx){
		// Writes the Word's current isKey flag for its rsid, so the caller sets the flag first and
		// this one call both marks and unmarks.
		ReciteDbAdapter mDBAdapter = null;
		boolean ret = false;
		try {
			
			mDBAdapter = new ReciteDbAdapter(ctx);						
			mDBAdapter.open();
			//更新单词的标记
			ret = mDBAdapter.updateWordKey(word.getRsId(), word.getIsKey());
		} catch (Exception e) {
			Log.e(TAG, "markWord: " + e.toString());
			AlertFactory.ToastLong(ctx,"markWord: " + e.toString());
		} finally {
        	try {
				mDBAdapter.close();
			} catch (Exception e) {}
		}
		return ret;
	}
	
	/**
	 * 设置当前单词的学习级别
	 *  
	 * 
	 */
	public static boolean setWordLevel(Word word, int level, Context ctx){
		// A Word whose rsid is 0 or less skips the update and returns false, e.g. rsid 0 leaves
		// the database untouched.
		ReciteDbAdapter mDBAdapter = null;
		boolean ret = false;
		try {			
			mDBAdapter = new ReciteDbAdapter(ctx);						
			mDBAdapter.open();
			//只有已有记录的单词才更新等级
			if(word.getRsId()>0)
				ret = mDBAdapter.updateWordLevel(word.getRsId(), level);
		} catch (Exception e) {
			Log.e(TAG, "setWordLevel: " + e.toString());
			AlertFactory.ToastLong(ctx,"setWordLevel: " + e.toString());
		} finally {
        	try {
				mDBAdapter.close();
			} catch (Exception e) {}
		}
		return ret;
	}
	
	/**
	 * 获取某词典的学习记录数
	 *  
	 * 
	 */
	public static int getRecordsCount(Context ctx, int rsid){
		// Returns the adapter's record count for the given dictionary id, or 0 if opening or
		// querying throws.
		ReciteDbAdapter mDBAdapter = null;
		int ret = 0;
		try {
			mDBAdapter = new ReciteDbAdapter(ctx);						
			mDBAdapter.open();
			//得到单词的条数
			ret = mDBAdapter.getRecordsCount(rsid);
		} catch (Exception e) {
			Log.e(TAG, "markWord: " + e.toString());
			AlertFactory.ToastLong(ctx,"markWord: " + e.toString());
		} finally {
        	try {
				mDBAdapter.close();
			} catch (Exception e) {}
		}
		return ret;
	}

	/**
	 * 得到词典的等级统计数据
	 *  
	 * 
	 */

	/* 0.总学习条数，整个词库的学习记录统计
	 * 1.标记条数
	 * 2.未学习条数
	 * 3.一级 
	 * 4.二级
	 * 5.三级 
	 * 6.四级
	 * 7.五级
	 * */
	public static int[] getReciteStatistic(Context ctx, int rsid){
		ReciteDbAdapter mDBAdapter = null;
		// Java zero-fills the array, so an empty cursor or an exception yields eight zeros rather
		// than null.
		int[] ret = new int[8];
		Cursor mCursor = null;
		try {
			mDBAdapter = new ReciteDbAdapter(ctx);						
			mDBAdapter.open();

			mCursor = mDBAdapter.getReciteStatistic(rsid);
			if(mCursor != null && mCursor.getCount() > 0){
				// The counts come back as columns of a single row, so only the first row is read,
				// mapped to indices 0 to 7 as listed above.
				mCursor.moveToFirst();
				ret[0] = mCursor.getInt(mCursor.getColumnIndex("recitecount"));
				ret[1] = mCursor.getInt(mCursor.getColumnIndex("markcount"));
				ret[2] = mCursor.getInt(mCursor.getColumnIndex("level0count"));
				ret[3] = mCursor.getInt(mCursor.getColumnIndex("level1count"));
				ret[4] = mCursor.getInt(mCursor.getColumnIndex("level2count"));
				ret[5] = mCursor.getInt(mCursor.getColumnIndex("level3count"));
				ret[6] = mCursor.getInt(mCursor.getColumnIndex("level4count"));
				ret[7] = mCursor.getInt(mCursor.getColumnIndex("level5count"));
			}
		} catch (Exception e) {
			Log.e(TAG, "getReciteStatistic: " + e.toString());
			AlertFactory.ToastLong(ctx,"getReciteStatistic: " + e.toString());
		} finally {
        	try {
        		mDBAdapter.close();
        		mCursor.close();
			} catch (Exception e) {}
		}

		return ret;
	}

}
