/*
 * Holds the test settings in the same pattern as ConfigLearn: storage keys, static defaults and
 * ranges, and an instance whose fields start at those defaults. Each field has a plain getter and
 * a setter that stores its value unchecked.
 */
package net.dallafen.momemofree.data;

public class ConfigTest {
	
	// keys
	public static String KEY_TESTMODE = "KEY_TESTMODE";
	/**
	 * Same text as ConfigLearn.KEY_LANPAIR, and the keys below through KEY_WORDFILLNUM likewise
	 * match their ConfigLearn counterparts.
	 */
	public static String KEY_LANPAIR = "KEY_LANPAIR";
	public static String KEY_CHOICENUM = "KEY_CHOICENUM";
	public static String KEY_CHOICEAREA = "KEY_CHOICEAREA";
	public static String KEY_CHOICECUTLENGTH = "KEY_CHOICECUTLENGTH";
	public static String KEY_WORDFILLNUM = "KEY_WORDFILLNUM";
	public static String KEY_USERANDOM = "KEY_USERANDOM";
	public static String KEY_SHOWANSWER = "KEY_SHOWANSWER";
	
	// properties
	
	// default values
	public static int TestMode_DEF = 0;
	public static int WordfillNum_DEF = 1;					// used characters for wordfill
	/**
	 * These choice defaults repeat ConfigLearn's numbers (40 within 1..100, 4 choices, current
	 * group) but are separate fields, so changing one class's value leaves the other's unchanged.
	 */
	public static int ChoiceCutLength_DEF = 40;
	public static int ChoiceCutLength_MIN = 1;
	public static int ChoiceCutLength_MAX = 100;
	public static int ChoiceNum_DEF = 4;	// choice mode
	public static int ChoiceArea_CurrentGroup = 0;
	public static int ChoiceArea_AllGroups = 1;
	
	// attributes
	private int testMode = TestMode_DEF;
	private int wordfillNum = WordfillNum_DEF;
	private int choiceCutLength = ChoiceCutLength_DEF;
	private int choiceNum = ChoiceNum_DEF;
	private int choiceArea = ChoiceArea_CurrentGroup;
	
	private int lanPair = 0;								// language pair
	/**
	 * useRandom and showAnswer both start false until their setters run.
	 */
	private boolean useRandom = false;
	private boolean showAnswer = false;

	public int getTestMode() {
		return testMode;
	}

	public void setTestMode(int testMode) {
		this.testMode = testMode;
	}
	
	public int getLanPair() {
		return lanPair;
	}
	
	public void setLanPair(int lanPair) {
		this.lanPair = lanPair;
	}
	
	public int getWordfillNum() {
		return wordfillNum;
	}

	public void setWordfillNum(int wordfillNum) {
		this.wordfillNum = wordfillNum;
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
		// Kept as given; ChoiceCutLength_MIN and _MAX are not applied here.
		this.choiceCutLength = choiceCutLength;
	}
	
	public boolean getUseRandom() {
		return useRandom;
	}
	
	public void setUseRandom(boolean useRandom) {
		this.useRandom = useRandom;
	}
	
	public boolean getShowAnswer() {
		return showAnswer;
	}
	
	public void setShowAnswer(boolean showAnswer) {
		this.showAnswer = showAnswer;
	}
}
