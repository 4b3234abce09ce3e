package net.dallafen.momemofree.data;

import android.util.Log;

public class Param {
	private static String TAG = "Param";
	
	
	private String value = "";
	private boolean isExclude = false;
	
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	public boolean getIsExclude(){
		return this.isExclude;
	}
	
	public void setIsExclude(boolean value){
		this.isExclude = value;
	}
	
	
    /*
     *  Append function 
     */
     public static Param[] appendArray (Param [] oldarray, Param newelement) {

       try {
   		 	Param[] newarray = new Param[] {newelement};
   		 	return appendArray(oldarray, newarray);
		} catch (Exception e) {
			Log.e(TAG, "E appendArray: " + e.getMessage());
			return oldarray;
		}
     }


     /**
      * Follows the same rules as the single-element form: a null argument or an empty newarray
      * returns oldarray itself, otherwise a fresh array holding both.
      */
     public static Param[] appendArray (Param [] oldarray, Param[] newarray) {

    	 Param[] last = null; // Code for 'null' array.
		
    	 try {
			if (newarray!=null && oldarray!=null) {				  
			    int oldlen = oldarray.length;
			    int newlen = newarray.length;
				if (newlen == 0){
					last = oldarray;
				}else{ // If the adding array has element.					
				    last = new Param[oldlen+newlen];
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
     
     /*
      *  Replace function 
      */
      public static Param[] setElementAt(Param[] oldarray, Param newelement, int number) throws Exception{
   		
    	// Writes into oldarray in place and returns that same instance. A negative number passes
    	// the check, throws on the write, is caught, and leaves the array unchanged.
    	Param[] last = oldarray;
      
      	if(number > oldarray.length-1) 
			throw new Exception("IndexOutOfBoundary");
      	
     	try {
    		 oldarray[number]= newelement;
		} catch (Exception e) {
			Log.e(TAG, "E in setElementItemAt: " + e.getMessage());
			last = oldarray;
		}
		return last;
      }
     
      /**
       * Valid numbers are 0 to length-1, so an empty array always throws and the end position
       * cannot be used. For example, [a,b,c] with number 1 gives [a,new,b,c].
       */
      public static Param[] insertElementAt (Param [] oldarray, Param newelement, int number) throws Exception {
    	  
    	 	// Check if the number is in array boundary.
    		if(number > oldarray.length-1) 
    			throw new Exception("IndexOutOfBoundary");
    		
    		
    	  	Param[] last = null; // Code for 'null' array.

    	  	try {
    			// Create an array with one element more.
	  			last = new Param[oldarray.length+1];
	  			
	  			// Copy the old array to the new array.	
	    		System.arraycopy(oldarray, 0, last, 0, number); // Copy the first part.
	    		// Shifts the tail one slot right, leaving slot number free for the new element.
	    		System.arraycopy(oldarray, number, last, number+1, oldarray.length-number); // Copy the last part.
			
	    		// Insert the element.
	    		last[number]=newelement;
    		} catch (Exception e) {
				Log.e(TAG, "E in insertElementAt: " + e.getMessage());
				last = oldarray;
			}
			return last;
      }
      
      /**
       * For example, [a,b,c] with number 1 gives [a,c]. An empty array always throws, and any copy
       * failure returns oldarray unchanged.
       */
      public static Param[] removeElementAt(Param[] oldarray, int number) throws Exception{
    	
    	// Check if the number is in array boundary.
  		if(number > oldarray.length-1) 
  			throw new Exception("IndexOutOfBoundary");
  		
    	Param[] last = null; // Code for 'null' array.
  		try {
  			// Create an array with one element less.
  			last = new Param[oldarray.length-1];
  			
  			// Copy the old array to the new array.	
    		System.arraycopy(oldarray, 0, last, 0, number); // Copy the first part.
    		// The tail starts after the removed slot, so its length is length-number-1.
    		System.arraycopy(oldarray, number+1, last, number, oldarray.length-number-1); // Copy the last part.
			
		} catch (Exception e) {
			Log.e(TAG, "E in removeElementAt: " + e.getMessage());
			last = oldarray;
		}
		return last;
    }
}
