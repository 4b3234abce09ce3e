/*
 * Keeps state shared across the app in one lazily created object: the word in use, flags for the
 * current test run, and an optional array of words to test. Callers reach the object through
 * getInstance and read or replace each value with its accessor. No method here ties the flags to
 * one another.
 */
package net.dallafen.momemofree.data;

public class DataExchange {
	// shared data
	
	//singleton
	private static DataExchange instance = null;
	
	// active word
	private Word activeWord = new Word();
	private boolean isTesting = false;
	private boolean isTestingWithWrong = false;
	private boolean isTestingWithWrongBegin = false;
	private boolean isTestingWithSelectedWords = false;
	/**
	 * Null until set; getTestWordList returns this same array, not a copy, so changes to its
	 * elements are seen by every caller.
	 */
	private Word testWordList[] = null;
	
	//singleton getter
	public static DataExchange getInstance() {
		// The first call finds instance null, then creates the object and stores it; every later
		// call returns that same object.
		if (instance == null)
			return instance = new DataExchange();
		else
			return instance;
	}
	
	/**
	 * The field starts as an empty Word, and resetActiveWord puts a fresh empty one back, so this
	 * returns null only after setActiveWord(null).
	 */
	public Word getActiveWord() {
		return activeWord;
	}
	
	public void setActiveWord(Word word) {
		activeWord = word;
	}
	
	public void resetActiveWord() {
		activeWord = new Word();
	}

	public boolean getIsTesting() {
		return isTesting;
	}

	public void setIsTesting(boolean isTesting) {
		this.isTesting = isTesting;
	}

	public boolean getIsTestingWithWrong() {
		return isTestingWithWrong;
	}

	public void setIsTestingWithWrong(boolean isTestingWithWrong) {
		this.isTestingWithWrong = isTestingWithWrong;
	}

	public boolean getIsTestingWithWrongBegin() {
		return isTestingWithWrongBegin;
	}

	public void setIsTestingWithWrongBegin(boolean isTestingWithWrongBegin) {
		this.isTestingWithWrongBegin = isTestingWithWrongBegin;
	}
	
	public boolean getIsTestingWithSelectedWords() {
		return isTestingWithSelectedWords;
	}
	
	public void setIsTestingWithSelectedWords(boolean isTestingWithSelectedWords) {
		this.isTestingWithSelectedWords = isTestingWithSelectedWords;
	}

	public Word[] getTestWordList() {
		return testWordList;
	}
	
	public void setTestWordList(Word[] testWordList) {
		this.testWordList = testWordList;
	}
}
