/*
 * Describes one dictionary: its name, file, type code, languages, grouping, speech path and
 * validity, with the DICT_* strings as keys for storing those values. Besides plain accessors it
 * offers two static helpers. appendArray builds a longer array from an old one plus new entries.
 * copyDict makes a new Dict with every field taken from another.
 */
package net.dallafen.momemofree.data;

import android.util.Log;

public class Dict {

	/**
	 * The initial value of groupSize below.
	 */
	public static final int GROUPSIZE_DEFAULT = 30;

	// dict types
	public static final int TYPE_STARDICT = 0;
	/**
	 * Together with TYPE_STARDICT above, these are thirteen type codes, 0 to 12, for the type
	 * field.
	 */
	public static final int TYPE_PDB = 1;
	public static final int TYPE_MDICT = 2;
	public static final int TYPE_TAB = 3;
	public static final int TYPE_MDT = 4;
	public static final int TYPE_GDS = 5;
	public static final int TYPE_SDB = 6;
	public static final int TYPE_DAT = 7;
	public static final int TYPE_WRD = 8;
	public static final int TYPE_KM = 9;
	public static final int TYPE_LIB = 10;
	public static final int TYPE_TXT = 11;
	public static final int TYPE_CSV = 12;
	
	// pdb sub type
	public static final int PDB_COMPRESS_LZSS = 1;
	public static final int PDB_COMPRESS_ZLIB = 2;
	
	// PREFERENCE KEYS
	public static String DICT_NAME = "DICT_NAME";  // dict name
	/**
	 * Like DICT_NAME above, these are storage keys whose text equals their field name.
	 */
	public static String DICT_DESC = "DICT_DESC";  // dict description
	public static String DICT_LAN = "DICT_LAN";    // source language
	public static String DICT_LANTO = "DICT_LANTO"; //destination language
	public static String DICT_RSID = "DICT_RSID";
	public static String DICT_SERVERID = "DICT_SERVERID"; // dict id at server
	public static String DICT_HIDE = "DICT_HIDE";  // hide this dict in history view
	public static String DICT_ACTIVE4DICT = "DICT_ACTIVE4DICT";  // active for dictionary query
	public static String DICT_ORDER = "DICT_ORDER"; // display order in  dict list
	public static String DICT_ENCODE = "DICT_ENCODE";
	public static String DICT_TYPE = "DICT_TYPE";  // dictionary type
	public static String DICT_FILE = "DICT_FILE";  // dictionary file
	public static String DICT_COUNT = "DICT_COUNT";
	public static String DICT_GROUPSIZE = "DICT_GROUPSIZE";
	public static String DICT_GROUPPOS = "DICT_GROUPPOS";
	public static String DICT_IPA = "DICT_IPA";    // international phonetic alphabet
	public static String DICT_SPEECH = "DICT_SPEECH";  // speech files path

	private static String TAG = "Dict";
	
	private String name = "";
	private String desc = "";        // description
	/**
	 * Starts as an empty array, not null.
	 */
	private byte[] nameByte = {};    // name as bytes
	private String color = "959595";
	private String file = "";        // file path
	private boolean active = false;  // selected / active
	private int lanFrom = 0;         // source language of dict
	private int lanTo = 0;           // destination language of dict
	private boolean hide = false;    // hide dict from history
	private int order = 0;           // order in dict list
	private String encode = "";      // encode format
	/**
	 * It has no initializer, so a new Dict reports 0, which is TYPE_STARDICT, until setType is
	 * called.
	 */
	private int type;                // dict file type
	private int rsId;
	private int serverId;            // dict id at server
	private int wordOffset;
	private int wordLength;
	private int wordSector;
	private boolean active4dict = true;
	/**
	 * count (int) and wordCount (long) are separate fields, and neither is derived from the other
	 * here.
	 */
	private int count;
	private long wordCount;
	/**
	 * groupCount starts at 0 and is never computed from wordCount and groupSize in this class; it
	 * holds only what setGroupCount stores.
	 */
	private int groupCount = 0;
	private int groupSize = GROUPSIZE_DEFAULT;
	private int groupPos;
	private int ipa = 0;
	/**
	 * A new Dict counts as valid, with an empty invalidMessage, until the setters say otherwise.
	 */
	private boolean isValidDict = true;
	private String speechPath = "";
	private String invalidMessage = "";
	
		
	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	
	public long getWordCount() {
		return wordCount;
	}

	public void setWordCount(long wordCount) {
		this.wordCount = wordCount;
	}

	public boolean getIsValidDict() {
		return isValidDict;
	}

	public void setIsValidDict(boolean isValidDict) {
		this.isValidDict = isValidDict;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRsId() {
		return rsId;
	}

	public void setRsId(int rsId) {
		this.rsId = rsId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public byte[] getNameByte() {
		return nameByte;
	}

	/**
	 * Stores the reference it is given, so copyDict, which goes through this setter, leaves the
	 * original and the copy sharing one array.
	 */
	public void setNameByte(byte[] nameByte) {
		this.nameByte = nameByte;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public boolean getActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getLanFrom() {
		return lanFrom;
	}

	public void setLanFrom(int lanFrom) {
		this.lanFrom = lanFrom;
	}

	public int getLanTo() {
		return lanTo;
	}

	public void setLanTo(int lanTo) {
		this.lanTo = lanTo;
	}
	
	public boolean getHide() {
		return hide;
	}
	
	public void setHide(boolean hide) {
		this.hide = hide;
	}
	
	public int getOrder() {
		return order;
	}
	
	public void setOrder(int order) {
		this.order = order;
	}

	public String getEncode() {
		return encode;
	}

	public void setEncode(String encode) {
		this.encode = encode;
	}
	
	/**
	 * Wraps newelement in a one-element array and delegates to the array overload, so a 3-element
	 * array, for example, becomes a new 4-element one with newelement at index 3. A null
	 * newelement is still appended as a null entry, and a null oldarray comes back as null.
	 */
	public static Dict[] appendArray(Dict oldarray[], Dict newelement) {
		Dict[] last = oldarray;		// return oldarray if error occurred
		try {
			Dict newarray[] = new Dict[]{newelement};
			last = appendArray(oldarray, newarray);
		} catch (Exception e) {
			Log.e(TAG, "E appendArray: " + e.getMessage());
		}
		return last;
	}
	
	/**
	 * Returns a new array holding oldarray's entries followed by newarray's, so [A, B] plus [C]
	 * gives [A, B, C]; the Dict objects themselves are shared, not copied. If either argument is
	 * null, or newarray is empty, the result is oldarray itself, so callers cannot count on
	 * getting a fresh array.
	 */
	public static Dict[] appendArray(Dict oldarray[], Dict newarray[]) {
		Dict[] last = oldarray;		// return oldarray if error occurred
		
		if (!(newarray == null || oldarray == null)) {
			try {
				int oldlen = oldarray.length;
				int newlen = newarray.length;
				if (newlen == 0)
					last = oldarray;
				else {
					// The length is the sum of both lengths: old entries fill indexes 0..oldlen-1,
					// and new ones start at oldlen.
					last = new Dict[oldlen + newlen];
					System.arraycopy(oldarray, 0, last, 0, oldlen);
					System.arraycopy(newarray, 0, last, oldlen, newlen);
				}
			} catch (Exception e) {
				// On any exception the error is logged and the unchanged oldarray is returned.
				Log.e(TAG, "E appendArray: " + e.getMessage());
				last = oldarray;
			}
		}
		
		return last;
	}

	public int getWordOffset() {
		return wordOffset;
	}

	public void setWordOffset(int wordOffset) {
		this.wordOffset = wordOffset;
	}

	public int getWordLength() {
		return wordLength;
	}

	public void setWordLength(int wordLength) {
		this.wordLength = wordLength;
	}

	public int getWordSector() {
		return wordSector;
	}

	public void setWordSector(int wordSector) {
		this.wordSector = wordSector;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public boolean getActive4dict() {
		return active4dict;
	}

	public void setActive4dict(boolean active4dict) {
		this.active4dict = active4dict;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getGroupSize() {
		return groupSize;
	}

	/**
	 * Accepts any int, including 0, and nothing here recomputes groupCount from it.
	 */
	public void setGroupSize(int groupSize) {
		this.groupSize = groupSize;
	}

	public int getGroupCount() {
		return groupCount;
	}

	public void setGroupCount(int groupCount) {
		this.groupCount = groupCount;
	}

	public int getGroupPos() {
		return groupPos;
	}

	public void setGroupPos(int groupPos) {
		this.groupPos = groupPos;
	}

	public int getIpa() {
		return ipa;
	}

	public void setIpa(int ipa) {
		this.ipa = ipa;
	}

	public String getSpeechPath() {
		return speechPath;
	}

	public void setSpeechPath(String speechPath) {
		this.speechPath = speechPath;
	}

	public String getInvalidMessage() {
		return invalidMessage;
	}

	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}

	/**
	 * Builds a new Dict and sets each instance field from org through the getters and setters. A
	 * field added to the class therefore stays at its default in the copy unless a matching line
	 * is added here. A null org throws NullPointerException at the first getter.
	 */
	public static Dict copyDict(Dict org) {
		Dict out = new Dict();
		out.setActive(org.getActive());
		out.setActive4dict(org.getActive4dict());
		out.setServerId(org.getServerId());
		out.setColor(org.getColor());
		out.setDesc(org.getDesc());
		out.setEncode(org.getEncode());
		out.setFile(org.getFile());
		out.setHide(org.getHide());
		out.setIsValidDict(org.getIsValidDict());
		out.setLanFrom(org.getLanFrom());
		out.setLanTo(org.getLanTo());
		out.setName(org.getName());
		// Passes the same byte array, so both Dicts share it and a change to its bytes through one
		// is seen by the other.
		out.setNameByte(org.getNameByte());
		out.setOrder(org.getOrder());
		out.setRsId(org.getRsId());
		out.setType(org.getType());
		out.setWordCount(org.getWordCount());
		out.setWordLength(org.getWordLength());
		out.setWordOffset(org.getWordOffset());
		out.setWordSector(org.getWordSector());
		out.setIpa(org.getIpa());
		out.setCount(org.getCount());
		out.setGroupCount(org.getGroupCount());
		out.setGroupPos(org.getGroupPos());
		out.setGroupSize(org.getGroupSize());
		out.setSpeechPath(org.getSpeechPath());
		out.setInvalidMessage(org.getInvalidMessage());
		return out;
	}
	
}
