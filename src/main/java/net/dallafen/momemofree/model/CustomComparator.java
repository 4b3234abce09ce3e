/*
 * Comparators that order dictionaries by their order value and words alphabetically.
 * dict_order_comparator ranks lists of Dict by their first elements only, so every list it sees
 * must be non-empty. The word comparators compare upper-cased text first and use a case-sensitive
 * comparison only when two words differ just in case, so "apple" comes before "Banana" and "Apple"
 * comes before "apple".
 */
package net.dallafen.momemofree.model;

import java.util.Comparator;
import java.util.List;

import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.data.Word;

public class CustomComparator {

	public static  final Comparator<List<Dict>> dict_order_comparator = new Comparator<List<Dict>>(){
		
		public int compare(List<Dict> o1, List<Dict> o2) {
			
			Dict b = o1.get(0);
            int orderThis = b.getOrder(); 
            
            Dict a = o2.get(0);
            int orderThat = a.getOrder(); 
            
            return orderThis - orderThat;
		
		}
	
	};
	
	
	/**
	 * This is a non-static inner class, so creating one needs an enclosing CustomComparator
	 * object, unlike the static fields.
	 */
	public class dict_order_comparatorc implements Comparator<Dict>{

		public int compare(Dict o1, Dict o2) {
			int orderThis = o1.getOrder(); 
            int orderThat = o2.getOrder(); 
            return orderThis - orderThat;
		
		}
	
	};

	
	public class word_alphabit_comparatorc implements Comparator<Word>{

		public int compare(Word a, Word b) {
			
			String wordThis = a.getWord(); 
			String wordThat = b.getWord(); 
			
			if(!wordThis.toUpperCase().equals(wordThat.toUpperCase()))
				return wordThis.toUpperCase().compareTo(wordThat.toUpperCase());
			else
				return wordThis.compareTo(wordThat);
		}
	
	};
	
	
	public static  final Comparator<Word> word_alphabit_comparator = new Comparator<Word>(){
		
		public int compare(Word a, Word b) {
			
			String wordThis = a.getWord(); 
			String wordThat = b.getWord(); 
			
			if(!wordThis.toUpperCase().equals(wordThat.toUpperCase()))
				return wordThis.toUpperCase().compareTo(wordThat.toUpperCase());
			else
				return wordThis.compareTo(wordThat);
		}
	
	};
	
	

}
