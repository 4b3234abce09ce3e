/*
 * Gathers the application settings. Static fields give the string key for each stored setting, the
 * edition codes, and the default, minimum and maximum of each adjustable number. A Config instance
 * then holds one value per setting, reached through a plain getter and setter. Instance fields
 * start at the _DEF values, so a new object already describes the default setup before anything is
 * loaded into it. None of the setters checks a range or reads or writes storage.
 */
package net.dallafen.momemofree.data;

public class Config {
	// attributes
	
	// edition values
	public static int EDITION_FREE = 0;
	/**
	 * Together with EDITION_FREE above, these are four distinct edition codes, 0 to 3, for
	 * comparison with the static EDITION and with getEdition.
	 */
	public static int EDITION_UNREGISTERED = 1;
	public static int EDITION_REGISTERED = 2;
	public static int EDITION_FULL = 3;
	
	// The edition
	public static int EDITION = EDITION_FREE;
	public static boolean useAd = true;
	public static boolean allowMarketUpdate = true;
	
	// storage keys
	public static String KEY_EDITION = "KEY_EDITION";

	/**
	 * As with KEY_EDITION, each key's text equals its field name.
	 */
	public static String KEY_USETIPS = "KEY_USETIPS";
	public static String KEY_TIPSCOUNT = "KEY_TIPSCOUNT";
	public static String KEY_HISTORYCOUNT = "KEY_HISTORYCOUNT";
	public static String KEY_INPUTINTERVAL = "KEY_INPUTINTERVAL";
	public static String KEY_ACTIVEONLINEDICT = "KEY_ACTIVEONLINEDICT";
	public static String KEY_ACTIVERECITEDICT = "KEY_ACTIVERECITEDICT";
	public static String KEY_LASTCHECKVERSION = "KEY_LASTCHECKVERSION";
	public static String KEY_DICTFONTSIZE = "KEY_DICTFONTSIZE";
	public static String KEY_FIRSTTIMERUN = "KEY_FIRSTTIMERUN";
	public static String KEY_REGVALIDATION = "KEY_REGVALIDATION";
	public static String KEY_SPEECH_PATH = "KEY_SPEECH_PATH";
	
	// skin
    public static String KEY_SKIN = "KEY_SKIN";
    
	// default values
	public static boolean UseTips_DEF = true;
	/**
	 * Each adjustable number has a _DEF start value inside a _MIN.._MAX range, for example tips 5
	 * <= 10 <= 30, history 20 <= 50 <= 500 and input interval 500 <= 1500 <= 2000.
	 */
	public static int TipsCount_DEF = 10;
	public static int TipsCount_MIN = 5;
	public static int TipsCount_MAX = 30;
	public static int HistoryCount_DEF = 50;
	public static int HistoryCount_MIN = 20;
	public static int HistoryCount_MAX = 500;
	public static int InputInterval_DEF = 1500;
	public static int InputInterval_MIN = 500;
	public static int InputInterval_MAX = 2000;
	
	// dictionaries
	public static int LIMIT_DICT_COUNT = 5;				//max 5 dictionaries
	public static int LIMIT_ONLINEDICT_COUNT = 5;		//max 5 online dictionaries
	
	// tips
	public static int LIMIT_TIPS_COUNT = 10;			//max 10 tips
	
	// history
	public static int LIMIT_HISTORY_COUNT = 50;

	// dict font size
	final public static int DictFontSize_SMALL = 0;
	final public static int DictFontSize_MEDIUM = 1;
	final public static int DictFontSize_LARGE = 2;

	// Data Storage
	final public static int SD_AVAILABLE = 0x200000;	
	
	// properties
	
	// Tips
	private boolean useTips = UseTips_DEF;
	private int tipsCount = TipsCount_DEF;
	private int historyCount  = HistoryCount_DEF;
	private int inputInterval  = InputInterval_DEF;
	/**
	 * Both active dictionary ids start at 1, not 0.
	 */
	private int activeOnlineDictId = 1;
	private int activeReciteDictId = 1;

	
	// other config
	private long lastCheckVersionDate = 0L;
	/**
	 * It has no initializer, so it starts at 0. It is separate from the static EDITION, which took
	 * EDITION_FREE's value once when the class was initialised, and setEdition leaves that static
	 * untouched.
	 */
	private int edition;
	private int dictFontSize = DictFontSize_SMALL;
	private boolean firstTimeRun = true;
	/**
	 * regValidation and regValidate are independent, so setting either one leaves the other as it
	 * was.
	 */
	private String regValidation = "";
	private boolean regValidate = false;
	/**
	 * Unlike the other strings here, this starts as null, and getSpeechPath returns null until
	 * setSpeechPath runs.
	 */
	private String speechPath = null;
	private int skin = 0;

	public boolean getUseTips() {
		return useTips;
	}
	public void setUseTips(boolean useTips) {
		this.useTips = useTips;
	}
	public int getTipsCount() {
		return tipsCount;
	}
	/**
	 * Kept as given; nothing compares it with TipsCount_MIN or TipsCount_MAX.
	 */
	public void setTipsCount(int tipsCount) {
		this.tipsCount = tipsCount;
	}
	public int getHistoryCount() {
		return historyCount;
	}
	public void setHistoryCount(int historyCount) {
		this.historyCount = historyCount;
	}
	
	public static int getHistoryCount_MIN() {
		return HistoryCount_MIN;
	}
	/**
	 * The bound fields are static and not final, so these static setters move the bounds for the
	 * whole process and for every Config object at once.
	 */
	public static void setHistoryCount_MIN(int historyCount_MIN) {
		HistoryCount_MIN = historyCount_MIN;
	}
	public static int getHistoryCount_MAX() {
		return HistoryCount_MAX;
	}
	public static void setHistoryCount_MAX(int historyCount_MAX) {
		HistoryCount_MAX = historyCount_MAX;
	}
	public int getInputInterval() {
		return inputInterval;
	}
	/**
	 * Stored without clamping, so 3000, for example, is kept although InputInterval_MAX is 2000.
	 */
	public void setInputInterval(int inputInterval) {
		this.inputInterval = inputInterval;
	}
	public static int getInputInterval_MIN() {
		return InputInterval_MIN;
	}
	public static void setInputInterval_MIN(int inputInterval_MIN) {
		InputInterval_MIN = inputInterval_MIN;
	}
	public static int getInputInterval_MAX() {
		return InputInterval_MAX;
	}
	public static void setInputInterval_MAX(int inputInterval_MAX) {
		InputInterval_MAX = inputInterval_MAX;
	}
	public int getActiveOnlineDictId() {
		return activeOnlineDictId;
	}
	public void setActiveOnlineDictId(int activeOnlineDictId) {
		this.activeOnlineDictId = activeOnlineDictId;
	}
	public int getActiveReciteDictId() {
		return activeReciteDictId;
	}
	public void setActiveReciteDictId(int activeReciteDictId) {
		this.activeReciteDictId = activeReciteDictId;
	}
	public long getLastCheckVersionDate() {
		return lastCheckVersionDate;
	}
	public void setLastCheckVersionDate(long lastCheckVersionDate) {
		this.lastCheckVersionDate = lastCheckVersionDate;
	}
	public int getEdition() {
		return edition;
	}
	public void setEdition(int edition) {
		this.edition = edition;
	}
	
	public int getDictFontSize() {
		return dictFontSize;
	}
	/**
	 * Meant for one of DictFontSize_SMALL, _MEDIUM or _LARGE, with SMALL as the start value, but
	 * any int is accepted.
	 */
	public void setDictFontSize(int dictFontSize) {
		this.dictFontSize = dictFontSize;
	}
	public int getSkin() {
		return skin;
	}
	public void setSkin(int skin) {
		this.skin = skin;
	}
	public boolean getFirstTimeRun() {
		return firstTimeRun;
	}
	public void setFirstTimeRun(boolean firstTimeRun) {
		this.firstTimeRun = firstTimeRun;
	}
	public String getRegValidation() {
		return regValidation;
	}
	public void setRegValidation(String regValidation) {
		this.regValidation = regValidation;
	}
	public boolean isRegValidate() {
		return regValidate;
	}
	public void setRegValidate(boolean regValidate) {
		this.regValidate = regValidate;
	}
	public String getSpeechPath() {
		return speechPath;
	}
	public void setSpeechPath(String speechPath) {
		this.speechPath = speechPath;
	}

}
