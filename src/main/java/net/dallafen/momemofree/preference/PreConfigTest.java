/*
 * Persists test settings in a private SharedPreferences file named PREFS_TESTCONFIG. getConfig
 * rebuilds a fresh ConfigTest from the stored values, falling back to defaults for missing keys,
 * and setConfig writes every field back in one edit. Each single-field setter changes the
 * ConfigTest held by Running.getInstance() and then saves that whole object. As a result, the
 * in-memory and stored settings move together, and any other unsaved changes in that object are
 * written at the same time.
 */
package net.dallafen.momemofree.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import net.dallafen.momemofree.data.ConfigTest;
import net.dallafen.momemofree.data.Running;

public class PreConfigTest {
	/**
	 * Log tag for failures in setConfig.
	 */
	public static String TAG="PreConfigTest";
	
	/**
	 * Each key falls back to its default when absent, so an empty preference file on first run
	 * yields a default config. The returned object is new and is not placed into Running.
	 */
	public static ConfigTest getConfig(Context ctx){
		ConfigTest config = new net.dallafen.momemofree.data.ConfigTest();
		SharedPreferences settings =  ctx.getSharedPreferences("PREFS_TESTCONFIG", Context.MODE_PRIVATE);
		// 从记录中恢复
		int testMode = settings.getInt(ConfigTest.KEY_TESTMODE, ConfigTest.TestMode_DEF);
		// Unlike the other integer settings, the language pair falls back to a literal 0 rather
		// than a named default.
		int lanPair=settings.getInt(ConfigTest.KEY_LANPAIR, 0);
		int choiceNum = settings.getInt(ConfigTest.KEY_CHOICENUM, ConfigTest.ChoiceNum_DEF);			
		int choiceArea = settings.getInt(ConfigTest.KEY_CHOICEAREA, ConfigTest.ChoiceArea_CurrentGroup);
		int wordfillNum = settings.getInt(ConfigTest.KEY_WORDFILLNUM, ConfigTest.WordfillNum_DEF);
		int choiceCutLength = settings.getInt(ConfigTest.KEY_CHOICECUTLENGTH, ConfigTest.ChoiceCutLength_DEF);		
		boolean useRandom =	 settings.getBoolean(ConfigTest.KEY_USERANDOM, false);
		boolean showAnswer =	 settings.getBoolean(ConfigTest.KEY_SHOWANSWER, false);
		
		config.setTestMode(testMode);
		config.setLanPair(lanPair);
		config.setChoiceNum(choiceNum);
		config.setChoiceArea(choiceArea);
		config.setChoiceCutLength(choiceCutLength);
		config.setWordfillNum(wordfillNum);
		config.setUseRandom(useRandom);
		config.setShowAnswer(showAnswer);

		return config;
	}
	
	/**
	 * Returns true when every put and the commit() call complete without throwing, and false if an
	 * exception is thrown. The boolean that commit() returns is not consulted, and any exception
	 * is logged rather than propagated.
	 */
	public static boolean setConfig(Context ctx, ConfigTest config ){
		
		boolean isSucceed = false;
		try{
			SharedPreferences settings = ctx.getSharedPreferences("PREFS_TESTCONFIG", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(ConfigTest.KEY_TESTMODE, config.getTestMode());		
			editor.putInt(ConfigTest.KEY_LANPAIR, config.getLanPair());		
			editor.putInt(ConfigTest.KEY_CHOICENUM, config.getChoiceNum());
			editor.putInt(ConfigTest.KEY_CHOICEAREA, config.getChoiceArea());
			editor.putInt(ConfigTest.KEY_WORDFILLNUM, config.getWordfillNum());
			editor.putInt(ConfigTest.KEY_CHOICECUTLENGTH, config.getChoiceCutLength());			
			editor.putBoolean(ConfigTest.KEY_USERANDOM, config.getUseRandom());
			editor.putBoolean(ConfigTest.KEY_SHOWANSWER, config.getShowAnswer());
			// commit() writes synchronously, so the values are stored by the time this method
			// returns.
			editor.commit();
			isSucceed = true;
		}
		catch(Exception e){
			Log.e(TAG, "setConfig: "+ e.toString());
		}
		return isSucceed;
	}	 
	
	/**
	 * Every setter below follows this pattern: change one field on the shared ConfigTest, then
	 * persist the whole object through setConfig and return its result.
	 */
	public static boolean setTestMode(Context ctx, int testMode){
		Running.getInstance().getConfigTest().setTestMode(testMode);
		return setConfig(ctx, Running.getInstance().getConfigTest());
	}
	
	public static boolean setLanPair(Context ctx, int lanPair){
		Running.getInstance().getConfigTest().setLanPair(lanPair);
		return setConfig(ctx, Running.getInstance().getConfigTest());
	}
	
	public static boolean setChoiceNum(Context ctx, int choiceNum){
		Running.getInstance().getConfigTest().setChoiceNum(choiceNum);
		return setConfig(ctx, Running.getInstance().getConfigTest());
	}
		
	public static boolean setChoiceArea(Context ctx, int choiceArea){
		Running.getInstance().getConfigTest().setChoiceArea(choiceArea);
		return setConfig(ctx, Running.getInstance().getConfigTest());
	}
	
	public static boolean setChoiceCutLength(Context ctx, int choiceCutLength){
		Running.getInstance().getConfigTest().setChoiceCutLength(choiceCutLength);
		return setConfig(ctx, Running.getInstance().getConfigTest());
	}
	public static boolean setWordfillNum(Context ctx, int wordfillNum){
		Running.getInstance().getConfigTest().setWordfillNum(wordfillNum);
		return setConfig(ctx, Running.getInstance().getConfigTest());
	}
	
	public static boolean setUseRandom(Context ctx, boolean useRandom){
		Running.getInstance().getConfigTest().setUseRandom(useRandom);
		return setConfig(ctx, Running.getInstance().getConfigTest());
	}	
	
	public static boolean setShowAnswer(Context ctx, boolean showAnswer){
		Running.getInstance().getConfigTest().setShowAnswer(showAnswer);
		return setConfig(ctx, Running.getInstance().getConfigTest());
	}		
	
}
