/*
 * Loads and saves the app-wide settings in the private SharedPreferences file "PREFS_CONFIG".
 * getConfig builds a new Config from stored values or Config defaults, and setConfig writes every
 * field back in one commit. Each single-value setter changes the Config held by Running and then
 * saves that whole object, so Running must already hold a loaded Config, and any other unsaved
 * change in it is written too. The registration flag is never stored; it is recomputed from the
 * stored validation text on each load.
 */
package net.dallafen.momemofree.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import net.dallafen.momemofree.data.Config;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.model.CommonFunc;

public class PreConfig {
	/**
	 * Created on the first getInstance call and reused afterwards; every other member is static
	 * and does not touch it.
	 */
	public static PreConfig instance = null;
	public static String TAG = "PreConfig";

	public static PreConfig getInstance() {
		if (instance == null)
			instance = new PreConfig();

		return instance;
	}

	public static Config getConfig(Context ctx) {
		Config config = new Config();
		SharedPreferences settings = ctx.getSharedPreferences(
				"PREFS_CONFIG", Context.MODE_PRIVATE);

		boolean usetips = settings.getBoolean(Config.KEY_USETIPS,
				Config.UseTips_DEF);
		int tipscount = settings.getInt(Config.KEY_TIPSCOUNT,
				Config.TipsCount_DEF);
		int historycount = settings.getInt(Config.KEY_HISTORYCOUNT,
				Config.HistoryCount_DEF);
		int inputinterval = settings.getInt(Config.KEY_INPUTINTERVAL,
				Config.InputInterval_DEF);
		// Both active dictionary ids default to 1 when nothing has been stored yet.
		int activeOnlineDictId = settings.getInt(Config.KEY_ACTIVEONLINEDICT, 1);
		int activeReciteDictId = settings.getInt(Config.KEY_ACTIVERECITEDICT, 1);
		// 0 means no version check has been recorded.
		long lastCheckVersionDate = settings.getLong(Config.KEY_LASTCHECKVERSION, 0);
		int edition = settings.getInt(Config.KEY_EDITION, Config.EDITION);
		int dictFontSize = settings.getInt(Config.KEY_DICTFONTSIZE, Config.DictFontSize_SMALL);	//Dict Font Size
		// True until setFirstTimeRunFlag saves false; nothing in this class sets it back to true.
		boolean isFirstTimeRun = settings.getBoolean(Config.KEY_FIRSTTIMERUN, true);	
		String regValidation = settings.getString(Config.KEY_REGVALIDATION, ""); 
		// Defaults to null; putString with a null value removes the key, so a cleared path reads
		// back as null.
		String speechPath = settings.getString(Config.KEY_SPEECH_PATH, null); 
		int skin = settings.getInt(Config.KEY_SKIN, 0); 
		
		config.setUseTips(usetips);
		config.setHistoryCount(historycount);
		config.setTipsCount(tipscount);
		config.setInputInterval(inputinterval);
		config.setActiveOnlineDictId(activeOnlineDictId);
		config.setActiveReciteDictId(activeReciteDictId);
		config.setLastCheckVersionDate(lastCheckVersionDate);
		config.setEdition(edition);
		config.setDictFontSize(dictFontSize);
		config.setFirstTimeRun(isFirstTimeRun);
		// Only the validation text is stored; the boolean set next is derived by
		// CommonFunc.isRegValidate from that text and the edition.
		config.setRegValidation(regValidation);
		//Registered
		if ( CommonFunc.isRegValidate(ctx, regValidation, edition))
			config.setRegValidate(true);
		else
			config.setRegValidate(false);
		config.setSpeechPath(speechPath);
		config.setSkin(skin);
		
		return config;
	}

	public static boolean setConfig(Context ctx, Config config) {
		boolean ret = true;

		// ret turns false only when an exception is thrown; the boolean returned by commit does
		// not change it.
		try {
			SharedPreferences settings = ctx.getSharedPreferences("PREFS_CONFIG", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			editor.putBoolean(Config.KEY_USETIPS, config.getUseTips());
			editor.putInt(Config.KEY_TIPSCOUNT, config.getTipsCount());
			editor.putInt(Config.KEY_HISTORYCOUNT, config.getHistoryCount());
			editor.putInt(Config.KEY_INPUTINTERVAL, config.getInputInterval());
			editor.putInt(Config.KEY_ACTIVEONLINEDICT, config.getActiveOnlineDictId());
			editor.putInt(Config.KEY_ACTIVERECITEDICT, config.getActiveReciteDictId());
			editor.putLong(Config.KEY_LASTCHECKVERSION, config.getLastCheckVersionDate());
			editor.putInt(Config.KEY_EDITION, config.getEdition());
			editor.putInt(Config.KEY_DICTFONTSIZE, config.getDictFontSize());
			editor.putBoolean(Config.KEY_FIRSTTIMERUN, config.getFirstTimeRun());
			editor.putString(Config.KEY_REGVALIDATION, config.getRegValidation());
			editor.putString(Config.KEY_SPEECH_PATH, config.getSpeechPath());
			editor.putInt(Config.KEY_SKIN, config.getSkin());
			
			// commit writes the file synchronously on the calling thread.
			editor.commit();
		} catch (Exception e) {
			ret = false;
			Log.e(TAG, "setConfig: " + e.toString());
		}

		return ret;
	}

	/**
	 * Every setter below follows one pattern: update Running's Config in memory first, then
	 * persist it, so the in-memory value changes even when saving fails.
	 */
	public static boolean setActiveOnlineDict(Context ctx, int activeOnlineDictId) {
		Running.getInstance().getConfig().setActiveOnlineDictId(activeOnlineDictId);
		return setConfig(ctx, Running.getInstance().getConfig());
	}
	
	public static boolean setActiveReciteDict(Context ctx, int activeReicteDictId) {
		Running.getInstance().getConfig().setActiveReciteDictId(activeReicteDictId);
		return setConfig(ctx, Running.getInstance().getConfig());
	}	
		
	public static boolean setLastCheckVersionDate(Context ctx, long lastCheckVersionDate) {
		Running.getInstance().getConfig().setLastCheckVersionDate(lastCheckVersionDate);
		return setConfig(ctx, Running.getInstance().getConfig());
	}	
	
	/**
	 * Edition, validation text and the in-memory flag are set together before saving; on the next
	 * load the flag is recomputed from the saved text.
	 */
	public static boolean setEditionRegistered(Context ctx) {
		Running.getInstance().getConfig().setEdition(Config.EDITION_REGISTERED);
		Running.getInstance().getConfig().setRegValidation(CommonFunc.getRegValidation(ctx));
		Running.getInstance().getConfig().setRegValidate(true);
		return setConfig(ctx, Running.getInstance().getConfig());
	}		
	
	public static boolean setFirstTimeRunFlag(Context ctx) {
		Running.getInstance().getConfig().setFirstTimeRun(false);
		return setConfig(ctx, Running.getInstance().getConfig());
	}		
	
	public static boolean setSpeechPath(Context ctx, String speechPath) {
		Running.getInstance().getConfig().setSpeechPath(speechPath);
		return setConfig(ctx, Running.getInstance().getConfig());
	}		
}
