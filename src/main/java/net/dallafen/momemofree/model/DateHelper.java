/*
 * Formats timestamps for display, either as a short date or as an elapsed-time phrase measured
 * against a "now" value that the caller passes in.
 */
package net.dallafen.momemofree.model;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.dallafen.momemofree.R;

public class DateHelper {

	private static final String TAG = "DateHelper";
	
	/**
	 * Get a date string from long date
	 * @param Long date
	 * @return String
	 */
	public static String getDateString(long date){
		SimpleDateFormat sf = new SimpleDateFormat("yyyy.MM.dd");
		// Keeps characters 2 to 9 of yyyy.MM.dd, which turns a four-digit year into yy.MM.dd.
		return sf.format(new Date(date)).substring(2, 10);
	}
	
	/**
	 * Get the seconds/minutes/hours/days/months passed in format, by calculating the diff with the now time
	 * @param Long date
	 * @return String
	 */
	public static String getReciteTime(long date, long datenow, Context context){
		
	     	// Converts milliseconds to whole seconds. A date later than datenow is clamped to 0
	     	// below, so it shows as zero in the seconds unit.
	     	long diff = (datenow-date)/1000;
	     	
	     	if (diff < 0){
	     		diff = 0;
	     	}
	     	 
			// Picks the largest unit whose threshold the seconds pass, and a boundary value stays
			// in the smaller unit: 60 reads as 60 seconds, 61 as 1 minute. The unit word comes
			// from index 0 to 5 of dateShow when the count is 1, and from dateShows otherwise.
			if (diff>=0 && diff<=60){
				int time = (int)diff;
				return time + " " +  (time == 1? context.getResources().getStringArray(R.array.dateShow)[0]: context.getResources().getStringArray(R.array.dateShows)[0]);
			}else if(diff>60 && diff<=3600){
				int time = (int)(diff/60);
				return time + " " +  (time == 1? context.getResources().getStringArray(R.array.dateShow)[1]: context.getResources().getStringArray(R.array.dateShows)[1]);
			}else if(diff>3600 && diff<=86400){
				int time = (int)(diff/3600);
				return time + " " +  (time == 1? context.getResources().getStringArray(R.array.dateShow)[2]: context.getResources().getStringArray(R.array.dateShows)[2]);
			}else if(diff>86400 && diff<=2592000){
				int time = (int)(diff/86400);
				return time + " " +  (time == 1? context.getResources().getStringArray(R.array.dateShow)[3]: context.getResources().getStringArray(R.array.dateShows)[3]);
			}else if(diff>2592000 && diff<=31536000){
				// A month counts as 30 days here and a year below counts as 365 days, so 40 days
				// (3456000 s) gives 1 month.
				int time = (int)(diff/(86400*30));
				return time + " " +  (time == 1? context.getResources().getStringArray(R.array.dateShow)[4]: context.getResources().getStringArray(R.array.dateShows)[4]);
			}else{
				int time = (int)(diff/(86400*365));
				return time + " " +  (time == 1? context.getResources().getStringArray(R.array.dateShow)[5]: context.getResources().getStringArray(R.array.dateShows)[5]); 
			}
			 
	}
	
	
}
