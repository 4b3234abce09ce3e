/*
 * Compares strings for sorting, either by codes built from each character's GB2312 bytes or by the
 * China-locale Collator.
 */
package net.dallafen.momemofree.model;

import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class UnicodeFunc {
	/**
	 * Folds up to the first three GB2312 bytes into a base-100 number; bytes are signed, so high
	 * bytes add negative values. For "A" the single byte 65 gives 0*100+65 = 65; null or ""
	 * returns -1.
	 */
	public static int getCharCode(String str)
	{
		byte[] b;
		int cc = 0;
		if ( str == null || str.equals("") )
			return -1;
		else
			b = null;
		
		try 
		{
			b = str.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {}
		
		for (int i = 0; i < b.length; i++)
		{
			if ( i > 2 )
				break;
			cc *= 100;
			cc += (int)b[i];
		}
		return cc;
	}
	
	/**
	 * The first character pair whose codes differ decides the order; if every pair matches, the
	 * shorter string sorts first, so "ab" against "abc" gives -1.
	 */
	public static int unicodeCompareTo(String s1, String s2) {
        int len1 = s1.length();
        int len2 = s2.length();
        int n = Math.min(len1, len2);
        for (int i = 0; i < n; i++) {
        	String sst1 = s1.charAt(i)+"";
        	String sst2 = s2.charAt(i)+"";
        	int cd1 = getCharCode(sst1);
        	int cd2 = getCharCode(sst2);
        	if (cd1 != cd2) {
        		return cd1 - cd2;
        	  }
        } 
        return len1 - len2;	
	}
	
	/**
	 * Sorting the two-element array with the collator and checking which string lands first maps
	 * the result to -1 or 1; Arrays.sort is stable, so distinct strings the collator ranks equal
	 * still return -1.
	 */
	public static int compareToChinese(String s1, String s2) {
		if ( s1.equals(s2))
			return 0;
		
		Comparator cmp = Collator.getInstance(Locale.CHINA);  
		String[] ss = new String[]{s1,s2};  
		Arrays.sort(ss,cmp);
		
		if ( ss[0].equals(s1))
			return -1;
		else
			return 1 ;
	
	}	
}
