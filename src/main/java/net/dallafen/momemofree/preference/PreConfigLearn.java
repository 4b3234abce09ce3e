/*
 * Loads and saves the learning settings in the private SharedPreferences file "PREFS_LEARNCONFIG",
 * kept apart from the main settings. getConfig returns a new ConfigLearn filled from stored values
 * or ConfigLearn defaults, and setConfig writes all ten fields in one commit. Each setter edits
 * the ConfigLearn held by Running and then saves that whole object, so Running must already hold
 * one, and other unsaved edits to it are saved as well.
 */
package net.dallafen.momemofree.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import net.dallafen.momemofree.data.ConfigLearn;
import net.dallafen.momemofree.data.Running;

public class PreConfigLearn {
	/**
	 * Tag for the error log written by setConfig.
	 */
	public static String TAG = "PreConfigLearn";

	public static ConfigLearn getConfig(Context ctx) {
		ConfigLearn config = new ConfigLearn();
		SharedPreferences settings = ctx.getSharedPreferences(
				"PREFS_LEARNCONFIG", Context.MODE_PRIVATE);

		int learnMode = settings.getInt(ConfigLearn.KEY_LEARNMODE,
				ConfigLearn.LearnMode_DEF);
		int descDelay = settings.getInt(ConfigLearn.KEY_DESCDELAY,
				ConfigLearn.DescDelay_DEF);
		int displayInterval = settings.getInt(ConfigLearn.KEY_DISPLAYINTERVAL,
				ConfigLearn.DisplayInterval_DEF);
		// lanPair defaults to 0 rather than to a named constant.
		int lanPair = settings.getInt(ConfigLearn.KEY_LANPAIR, 0);
		int choiceNum = settings.getInt(ConfigLearn.KEY_CHOICENUM,
				ConfigLearn.ChoiceNum_DEF);
		// With no stored value, choices are drawn from the current group.
		int choiceArea = settings.getInt(ConfigLearn.KEY_CHOICEAREA,
				ConfigLearn.ChoiceArea_CurrentGroup);
		int wordfillNum = settings.getInt(ConfigLearn.KEY_WORDFILLNUM,
				ConfigLearn.WordfillNum_DEF);
		int choiceCutLength = settings.getInt(ConfigLearn.KEY_CHOICECUTLENGTH,
				ConfigLearn.ChoiceCutLength_DEF);
		// Speech autoplay stays off and the recite dictionary filter stays empty until the user
		// sets them.
		boolean speechAutoPlay = settings.getBoolean(ConfigLearn.KEY_SPEECHAUTOPLAY, false);
		String reciteDictFilter = settings.getString(ConfigLearn.KEY_RECITE_DICTFILTER, "");

		config.setLearnMode(learnMode);
		config.setDescDelay(descDelay);
		config.setDisplayInterval(displayInterval);
		config.setLanPair(lanPair);
		config.setChoiceNum(choiceNum);
		config.setChoiceArea(choiceArea);
		config.setChoiceCutLength(choiceCutLength);
		config.setWordfillNum(wordfillNum);
		config.setSpeechAutoPlay(speechAutoPlay);
		config.setReciteDictFilter(reciteDictFilter);

		return config;
	}

	public static boolean setConfig(Context ctx, ConfigLearn config) {
		boolean ret = true;

		// Any exception while editing is logged and reported as false; the value returned by
		// commit is not checked.
		try {
			SharedPreferences settings = ctx.getSharedPreferences(
					"PREFS_LEARNCONFIG", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			// The write order differs from the read order in getConfig; each value has its own
			// key, so the order does not affect what is read back.
			editor.putInt(ConfigLearn.KEY_DESCDELAY, config.getDescDelay());
			editor.putInt(ConfigLearn.KEY_LEARNMODE, config.getLearnMode());
			editor.putInt(ConfigLearn.KEY_DISPLAYINTERVAL,
					config.getDisplayInterval());
			editor.putInt(ConfigLearn.KEY_LANPAIR, config.getLanPair());
			editor.putInt(ConfigLearn.KEY_CHOICENUM, config.getChoiceNum());
			editor.putInt(ConfigLearn.KEY_CHOICEAREA, config.getChoiceArea());
			editor.putInt(ConfigLearn.KEY_WORDFILLNUM, config.getWordfillNum());
			editor.putInt(ConfigLearn.KEY_CHOICECUTLENGTH, config.getChoiceCutLength());
			editor.putBoolean(ConfigLearn.KEY_SPEECHAUTOPLAY, config.isSpeechAutoPlay());
			editor.putString(ConfigLearn.KEY_RECITE_DICTFILTER, config.getReciteDictFilter());

			// The commit happens synchronously on the calling thread.
			editor.commit();
		} catch (Exception e) {
			ret = false;
			Log.e(TAG, "setConfig: " + e.toString());
		}

		return ret;
	}

	/**
	 * Like every setter below, this changes the in-memory value before saving, so a failed save
	 * still leaves Running updated and returns false.
	 */
	public static boolean setLearnMode(Context ctx, int learnMode) {
		Running.getInstance().getConfigLearn().setLearnMode(learnMode);
		return setConfig(ctx, Running.getInstance().getConfigLearn());
	}

	public static boolean setDescDelay(Context ctx, int descDelay) {
		Running.getInstance().getConfigLearn().setDescDelay(descDelay);
		return setConfig(ctx, Running.getInstance().getConfigLearn());
	}

	public static boolean setDisplayInterval(Context ctx, int displayInterval) {
		Running.getInstance().getConfigLearn()
				.setDisplayInterval(displayInterval);
		return setConfig(ctx, Running.getInstance().getConfigLearn());
	}

	public static boolean setLanPair(Context ctx, int lanPair) {
		Running.getInstance().getConfigLearn().setLanPair(lanPair);
		return setConfig(ctx, Running.getInstance().getConfigLearn());
	}

	public static boolean setChoiceNum(Context ctx, int choiceNum) {
		Running.getInstance().getConfigLearn().setChoiceNum(choiceNum);
		return setConfig(ctx, Running.getInstance().getConfigLearn());
	}

	public static boolean setChoiceArea(Context ctx, int choiceArea) {
		Running.getInstance().getConfigLearn().setChoiceArea(choiceArea);
		return setConfig(ctx, Running.getInstance().getConfigLearn());
	}
	
	public static boolean setChoiceCutLength(Context ctx, int choiceCutLength) {
		Running.getInstance().getConfigLearn().setChoiceCutLength(choiceCutLength);
		return setConfig(ctx, Running.getInstance().getConfigLearn());
	}		

	public static boolean setWordfillNum(Context ctx, int wordfillNum) {
		Running.getInstance().getConfigLearn().setWordfillNum(wordfillNum);
		return setConfig(ctx, Running.getInstance().getConfigLearn());
	}
	
	public static boolean setSpeechAutoPlay(Context ctx, boolean speechAutoPlay) {
		Running.getInstance().getConfigLearn().setSpeechAutoPlay(speechAutoPlay);
		return setConfig(ctx, Running.getInstance().getConfigLearn());
	}	
	
	/**
	 * The filter string is saved as given; an empty string reads back the same as the unset
	 * default.
	 */
	public static boolean setReciteDictFilter(Context ctx, String reciteDictFilter) {
		Running.getInstance().getConfigLearn().setReciteDictFilter(reciteDictFilter);
		return setConfig(ctx, Running.getInstance().getConfigLearn());
	}	
}
