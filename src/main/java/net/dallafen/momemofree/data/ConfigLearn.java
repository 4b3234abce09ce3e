/*
 * Holds the learn settings: key strings for storing them, static defaults and ranges, and an
 * instance whose fields start at those defaults and are reached through plain accessors. The
 * setters keep what they are given, with no check against the _MIN/_MAX fields. Five keys,
 * KEY_LANPAIR, KEY_CHOICENUM, KEY_CHOICEAREA, KEY_CHOICECUTLENGTH and KEY_WORDFILLNUM, have the
 * same text as in ConfigTest, so the two sets name the same entry wherever they share a store.
 */
package net.dallafen.momemofree.data;

public class ConfigLearn {

	// keys
	public static String KEY_LEARNMODE = "KEY_LEARNMODE";
	public static String KEY_DESCDELAY = "KEY_DESCDELAY";
	public static String KEY_DISPLAYINTERVAL = "KEY_DISPLAYINTERVAL";
	public static String KEY_LANPAIR = "KEY_LANPAIR";
	public static String KEY_CHOICENUM = "KEY_CHOICENUM";
	public static String KEY_CHOICEAREA = "KEY_CHOICEAREA";
	public static String KEY_CHOICECUTLENGTH = "KEY_CHOICECUTLENGTH";
	public static String KEY_WORDFILLNUM = "KEY_WORDFILLNUM";
	public static String KEY_SPEECHAUTOPLAY = "KEY_SPEECHAUTOPLAY";
	public static String KEY_RECITE_DICTFILTER = "KEY_RECITE_DICTFILTER";
	
	// properties
	
	// default values
	public static int DescDelay_DEF = 2;
	/**
	 * Both lower bounds, for the description delay and the display interval, are 0, so zero is a
	 * valid setting rather than an unset one.
	 */
	public static int DescDelay_MIN = 0;
	public static int DescDelay_MAX = 10;
	public static int LearnMode_DEF = 0;
	public static int DisplayInterval_DEF = 3000;		// ms
	public static int DisplayInterval_MIN = 0;
	public static int DisplayInterval_MAX = 10000;
	public static int WordfillNum_DEF = 1;					// used characters for wordfill
	public static int ChoiceCutLength_DEF = 40;
	/**
	 * The choice cut length runs from 1 to 100, with 40 as the start value.
	 */
	public static int ChoiceCutLength_MIN = 1;
	public static int ChoiceCutLength_MAX = 100;
	public static int ChoiceNum_DEF = 4;	// choice mode
	/**
	 * Codes for choiceArea; the default, 0, selects the current group.
	 */
	public static int ChoiceArea_CurrentGroup = 0;
	public static int ChoiceArea_AllGroups = 1;
	
	// attributes
	private int descDelay = DescDelay_DEF;
	private int learnMode = LearnMode_DEF;
	private int displayInterval = DisplayInterval_DEF;
	private int wordfillNum = WordfillNum_DEF;
	private int choiceCutLength = ChoiceCutLength_DEF;
	private boolean speechAutoPlay = false;
	/**
	 * Starts as an empty string rather than null, so getReciteDictFilter returns null only if null
	 * is set.
	 */
	private String reciteDictFilter = "";
	
	// learn mode combobox
	private int choiceNum = ChoiceNum_DEF;
	private int choiceArea = ChoiceArea_CurrentGroup;
	
	/**
	 * Starts at 0; no constants for its values are declared here.
	 */
	private int lanPair = 0;								// language pair
	
	public int getWordfillNum() {
		return wordfillNum;
	}

	public void setWordfillNum(int wordfillNum) {
		this.wordfillNum = wordfillNum;
	}

	public int getDescDelay() {
		return descDelay;
	}

	public void setDescDelay(int descDelay) {
		this.descDelay = descDelay;
	}

	public int getLearnMode() {
		return learnMode;
	}

	public void setLearnMode(int learnMode) {
		this.learnMode = learnMode;
	}

	public int getDisplayInterval() {
		return displayInterval;
	}

	/**
	 * Stored as given, so 20000, for example, is kept although DisplayInterval_MAX is 10000.
	 */
	public void setDisplayInterval(int displayInterval) {
		this.displayInterval = displayInterval;
	}

	public int getLanPair() {
		return lanPair;
	}

	public void setLanPair(int lanPair) {
		this.lanPair = lanPair;
	}

	public int getChoiceNum() {
		return choiceNum;
	}

	public void setChoiceNum(int choiceNum) {
		this.choiceNum = choiceNum;
	}

	public int getChoiceArea() {
		return choiceArea;
	}

	public void setChoiceArea(int choiceArea) {
		this.choiceArea = choiceArea;
	}

	public int getChoiceCutLength() {
		return choiceCutLength;
	}

	public void setChoiceCutLength(int choiceCutLength) {
		this.choiceCutLength = choiceCutLength;
	}

	public boolean isSpeechAutoPlay() {
		return speechAutoPlay;
	}

	public void setSpeechAutoPlay(boolean speechAutoPlay) {
		this.speechAutoPlay = speechAutoPlay;
	}

	public String getReciteDictFilter() {
		return reciteDictFilter;
	}

	public void setReciteDictFilter(String reciteDictFilter) {
		this.reciteDictFilter = reciteDictFilter;
	}

}
