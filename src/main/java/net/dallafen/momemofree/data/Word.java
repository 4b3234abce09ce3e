/*
 * Describes one dictionary word for search, study and flashcard testing: its text and translation,
 * counters and timestamps, its position within a dictionary file, the dictionary it came from, and
 * for searches the lists of matching dictionaries and partial matches. Plain getters and setters
 * hold this state, and the static string constants act as keys for passing word data by name.
 * Static helpers build grown copies of Word arrays, either appending at the end or inserting at an
 * index.
 */
package net.dallafen.momemofree.data;

import android.util.Log;

import java.util.ArrayList;

public class Word {
	private static String TAG = "Word";

    /** The key word. */
    private String word = "";
    
    /** The translation. */
    private String trans = "";
   
    /** The word is local or not local. */
    private boolean isLocal = true;

    /** The key word for request. */
    public static String KEY_WORD = "KEY_WORD";
    
    /** The key word.
     * !!! Be careful about the changes of this key. */
    public static String WORD_KEYWORD = "WORD_KEYWORD";

    
    /** The translation. 
     * !!! Be careful about the changes of this key. */
    public static String WORD_TRANS = "WORD_TRANS";

    
    /** The resource id for display. */
	public static String WORD_RSID = "WORD_RSID";
	
	// !!! Be careful about the changes of this key.
	public static String WORD_ISLOCAL = "WORD_ISLOCAL";

	
	// Code for flashcard
	public static int TestStatus_OPEN = 0;
	/**
	 * Together with TestStatus_OPEN, these are the three flashcard states kept in testStatus, and
	 * every new Word starts as open (0).
	 */
	public static int TestStatus_RIGHT = 1;
	public static int TestStatus_WRONG = 2;
	
	// Count
	private int count;
	
	//Time
	private long time;
	private long lasttime;
	
	/** Position of word in the dictionary file. */
	private int rsId;
	private int offset;
	private int length;
	private int sector;
	private long indexOffset;
	private long startMoindexPos = 0; 
	private long endMoindexPos = 0;
	
	private String encode = "";
	
	// Mission list level
	private int level;
	
	// Type of result.
	private boolean isKey;
	
	// Trained number
	private int visit = 0;
	
	// There are three status for flashcard: open, right and wrong.
	private int testStatus = TestStatus_OPEN;
	
	// Keep the current dictionary that the word is searching.
	private Dict dict = new Dict();
	
	// Multi dictionaries
	private ArrayList<Dict> dictList = new ArrayList<Dict>();
	
	// Exact match
	private boolean exactMatch = false;
	
	// Partial match
	private ArrayList<Word> matchList = new ArrayList<Word>();
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	public long getTime() {
		return time;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	
	public long getLasttime() {
		return lasttime;
	}
	
	public void setLasttime(long lasttime) {
		this.lasttime = lasttime;
	}
	
	public boolean getIsLocal() {
		return isLocal;
	}

	public void setIsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public int getRsId() {
		return rsId;
	}
	
	public void setRsId(int resId) {
		this.rsId = resId;
	}
	
	public String getWord() {
		return word;
	}
	
	public void setWord(String word) {
		this.word = word;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
	
	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
	
	public String getTrans() {
		return trans;
	}

	public void setTrans(String trans) {
		this.trans = trans;
	}
	
	public int getSector() {
		return sector;
	}

	public void setSector(int sector) {
		this.sector = sector;
	}
	
	public String getEncode() {
		return encode;
	}

	public void setEncode(String encode) {
		this.encode = encode;
	}
	
	public int getLevel() {
		return level;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public boolean getIsKey() {
		return isKey;
	}
	
	public void setIsKey(boolean isKey) {
		this.isKey = isKey;
	}	
	
	public Dict getDict() {
		return dict;
	}
	public void setDict(Dict dict) {
		this.dict = dict;
	}
		
	public long getIndexOffset() {
		return indexOffset;
	}

	public void setIndexOffset(long indexOffset) {
		this.indexOffset = indexOffset;
	}
	
	/**
	 * Returns the live list, so changes the caller makes appear in this word.
	 */
	public ArrayList<Dict> getDictList() {
		return dictList;
	}

	/**
	 * Replaces the list reference, so later insertDict calls add to the list passed in here.
	 */
	public void setDictList(ArrayList<Dict> dictList) {
		this.dictList = dictList;
	}
	
	/**
	 * Works without a prior setDictList because dictList starts as an empty list; duplicates are
	 * kept in insertion order.
	 */
	public void insertDict(Dict dict){
		dictList.add(dict);
	}
	
	public boolean getExactMatch() {
		return exactMatch;
	}

	public void setExactMatch(boolean exactMatch) {
		this.exactMatch = exactMatch;
	}
	

	/**
	 * Returns the live list that insertMatch appends to, so partial matches stay in insertion
	 * order.
	 */
	public ArrayList<Word> getMatchList() {
		return matchList;
	}

	public void setMatchList(ArrayList<Word> matchList) {
		this.matchList = matchList;
	}
	
	/**
	 * Needs no setup because matchList starts empty; the same Word may be added more than once.
	 */
	public void insertMatch(Word match){
		matchList.add(match);
	}
	
	public long getStartMoindexPos() {
		return startMoindexPos;
	}

	public void setStartMoindexPos(long startPos) {
		this.startMoindexPos = startPos;
	}
	
	public long getEndMoindexPos() {
		return endMoindexPos;
	}

	public void setEndMoindexPos(long endPos) {
		this.endMoindexPos = endPos;
	}
	
	
	public int getVisit() {
		return visit;
	}

	public void setVisit(int visit) {
		this.visit = visit;
	}
	
	
	
	public int getTestStatus() {
		return testStatus;
	}

	/**
	 * Meant to hold one of the TestStatus_ values, but any int is stored as given.
	 */
	public void setTestStatus(int testStatus) {
		this.testStatus = testStatus;
	}

	/*
     *  Append function 
     */
     public static Word[] appendArray (Word [] oldarray, Word newelement) {

       try {
   		 	// A null newelement is still wrapped, so it becomes a trailing null entry.
   		 	Word[] newarray = new Word[] {newelement};
   		 	return Word.appendArray(oldarray, newarray);
		} catch (Exception e) {
			Log.e(TAG, "E appendArray: " + e.getMessage());
			return oldarray;
		}
     }

     public static Word[] appendArray (Word [] oldarray, Word[] newarray) {

    	 Word[] last = null; // Code for 'null' array.
		
    	 try {
			// A null on either side returns oldarray itself, and so does an empty newarray; only a
			// non-empty append allocates a new array.
			if (newarray!=null && oldarray!=null) {				  
			    int oldlen = oldarray.length;
			    int newlen = newarray.length;
				if (newlen == 0){
					last = oldarray;
				}else{ // If the adding array has element.					
				    last = new Word[oldlen+newlen];
				    System.arraycopy(oldarray, 0, last, 0, oldlen);
				    System.arraycopy(newarray, 0, last, oldlen, newlen);
				}	
		    }else{
		    	last = oldarray;
		    }
		} catch (Exception e) {
			Log.e(TAG, "E appendArray: " + e.getMessage());
			last = oldarray;
		}
     	return last;
     }
     

     /**
      * idx may run from 0 to oldarray.length inclusive, and a value equal to the length appends at
      * the end. Example: inserting x into [a, b, c] at 1 copies a, places x at 1, then shifts b
      * and c to 2–3, giving [a, x, b, c].
      */
     public static Word[] insertAt (Word [] oldarray, Word newelement, int idx){
    	
    	 Word[] last = null;

    	 try {
 			// Check if the number is in array boundary.
 			if(idx > oldarray.length) 
 				throw new Exception("IndexOutOfBoundary");		
 			
 			last = new Word[oldarray.length+1];
 			// Inserting at 0 skips the leading copy.
 			if(idx > 0)
 				System.arraycopy(oldarray, 0, last, 0, idx);
 			
 			last[idx] = newelement;
 			
 			// When idx equals the length, this copies zero elements.
 			System.arraycopy(oldarray, idx, last, idx+1, oldarray.length-idx);

 		} catch (Exception e) {
 			// A negative idx or a null oldarray also ends here, and oldarray comes back unchanged
 			// (null for a null input).
 			Log.e(TAG, "E in insertAt: " + e.getMessage());
 			last = oldarray;
 		}
 		return last;
     }
   
   
}
