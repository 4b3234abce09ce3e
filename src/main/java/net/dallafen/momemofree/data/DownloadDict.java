/*
 * Holds the descriptive record of one dictionary data file: its name, word count, byte size,
 * description, preview text, the two language codes with their display values, and a file name.
 * Each field starts at 0 or the empty string, so an unset record never returns null. Two static
 * appendArray overloads build a longer DownloadDict array; the single-element form wraps its
 * argument and delegates to the array form.
 */
package net.dallafen.momemofree.data;

import android.util.Log;

public class DownloadDict {
	private static String TAG = DownloadDict.class.getName();
	
	// Variables
	private int id = 0;
	private String name = "";			// name of the data file
	private int count = 0; 				// the number of words.
	private int size = 0;				// Byte
	private String desc = "";   		// description of the data file.
	private String preview = ""; 		// the words for display.
	private int lanFrom = 0;		// language of definition word
	private int lanTo = 0;			// language of translation word
	private String lanFromValue = "";
	private String lanToValue = "";
	private String filename = ""; 		// the file name
	
	public int getId(){
		return this.id;
	}
	public void setId(int value){
		this.id = value;
	}	
	public String getName(){
		return this.name;
	}	
	public void setName(String value){
		this.name = value;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getPreview() {
		return preview;
	}
	public void setPreview(String preview) {
		this.preview = preview;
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
	public String getLanFromValue() {
		return lanFromValue;
	}
	public void setLanFromValue(String lanFromValue) {
		this.lanFromValue = lanFromValue;
	}
	public String getLanToValue() {
		return lanToValue;
	}
	public void setLanToValue(String lanToValue) {
		this.lanToValue = lanToValue;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}   

    /*
     *  Append function 
     */
     public static DownloadDict[] appendArray (DownloadDict [] oldarray, DownloadDict newelement) {

       try {
   		 	// A null newelement is still wrapped, so it ends up as a null entry at the end of the
   		 	// result.
   		 	DownloadDict[] newarray = new DownloadDict[] {newelement};
   		 	return appendArray(oldarray, newarray);
		} catch (Exception e) {
			Log.e(TAG, "E appendArray: " + e.getMessage());
			return oldarray;
		}
     }

     public static DownloadDict[] appendArray (DownloadDict [] oldarray, DownloadDict[] newarray) {

    	 DownloadDict[] last = null; // Code for 'null' array.
		
    	 try {
			// If either array is null, the old array comes back unchanged, as the same reference
			// rather than a copy.
			if (newarray!=null && oldarray!=null) {				  
			    int oldlen = oldarray.length;
			    int newlen = newarray.length;
				// An empty newarray also returns the old reference, so callers cannot count on
				// getting a fresh array.
				if (newlen == 0){
					last = oldarray;
				}else{ // If the adding array has element.					
				    // Example: an old length of 2 and a new length of 3 give a length-5 array,
				    // with old entries at 0–1 and new ones at 2–4.
				    last = new DownloadDict[oldlen+newlen];
				    System.arraycopy(oldarray, 0, last, 0, oldlen);
				    System.arraycopy(newarray, 0, last, oldlen, newlen);
				}	
		    }else{
		    	last = oldarray;
		    }
		} catch (Exception e) {
			// Any failure is logged and falls back to the old array.
			Log.e(TAG, "E appendArray: " + e.getMessage());
			last = oldarray;
		}
     	return last;
     }


}
