package net.dallafen.momemofree.data;

public class Setting {
	/**
	 * This holds CFG_DATAFOLDER between slashes, so rename both together.
	 */
	public static String CFG_DATAPATH = "/momemo/";
	public static String CFG_DATAFOLDER = "momemo";
	public static final String DICT_MDT = "mdt";
	public static final String DICT_RDX = "mordx";
	public static final String DICT_IDX = "moidx";
	public static final int DICT_MDT_HEADER_LENGTH = 290;
	public static final int MDT_MIN_VERSION = 1;
	
	// Setting for key of word search result.	
	public static String WORD_RESULT_TYPE = "WORD_RESULT_TYPE";
	/**
	 * Keys without final can be reassigned at runtime; each holds its own name as its value.
	 */
	public static String WORD_LIST_TYPE = "WORD_LIST_TYPE";
	
	// Setting for preference
	public static final String PREFS_CONFIG = "PREFS_CONFIG";
	public static final String PREFS_LEARNCONFIG = "PREFS_LEARNCONFIG";
	public static final String PREFS_TESTCONFIG = "PREFS_TESTCONFIG";
	
	// Setting for key of located dictionary ids.	
	public static String DICT_IDS = "DICT_IDS";
}
