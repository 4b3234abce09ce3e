package net.dallafen.momemofree.model;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.dallafen.momemofree.data.Config;
import net.dallafen.momemofree.data.Running;

public class CommonFunc {
	
	private static final String TAG = "CommonFunc";

	public static String replaceAll(String originalWord, String toReplace, String replacement){
		int indexOf=originalWord.lastIndexOf(toReplace);
			  if(indexOf==-1){
			     return originalWord;//nothing to replace
			  }else{
			     StringBuffer sb=new StringBuffer(originalWord);
			     sb.replace(indexOf, indexOf+toReplace.length(), replacement);
			     indexOf=originalWord.lastIndexOf(toReplace, indexOf-1);
			     //the start-index must be at least 1 less than the last index we don't want to count twice
			     //if there is no toReplace away, newString.lastIndexOf-1 will return -1 and the loop would end
				 while(indexOf!=-1){
					 sb.replace(indexOf, indexOf+toReplace.length(), replacement);
					 indexOf=originalWord.lastIndexOf(toReplace, indexOf-1);
				 }
				 return sb.toString();  
			  }
	}
	
	/**
	 * appendArray, safe method.
	 * If old array is null, it returns null. If new array is null it will return old array.
	 * on error it will return old array.
	 * Yet, if old and new array is not null nor error happen, it returns appended array
	 * @param oldarray
	 * @param newelement
	 * @return old or appended array
	 */
	public static String[] appendArray(String[] oldarray,  String newelement){
		String[] last = null;
		try {
			String[] newnav = { newelement };
			last = CommonFunc.appendArray(oldarray, newnav);
			
		}  catch (Exception e) {
			System.out.println("E appendArray: " + e.getMessage());
			last = oldarray;
		}
		return last;
	}
	
	/**
	 * appendArray, safe method.
	 * If old array is null, it returns null. If new array is null it will return old array.
	 * on error it will return old array.
	 * Yet, if old and new array is not null nor error happen, it returns appended array
	 * @param oldarray
	 * @param newarray 
	 * @return old or appended array
	 */
	public static String[] appendArray(String[] oldarray, String[] newarray) {
		String[] last = null;
		if (newarray == null || oldarray == null)
			return oldarray;
		try {
			int oldlen = oldarray.length;
			int newlen = newarray.length;
			if (newlen == 0)
				return oldarray;
			last = new String[oldlen + newlen];
			System.arraycopy(oldarray, 0, last, 0, oldlen);
			System.arraycopy(newarray, 0, last, oldlen, newlen);
		} catch (Exception e) {
			System.out.println("E appendArray: " + e.getMessage());
			last = oldarray;
		}
		return last;
	}
	
	/**
	 * Generates a file name, using current date and time
	 * 
	 * @return String
	 */
	public static String getFileNameFromDate(){
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd-HHmm");
		return sf.format(new Date(System.currentTimeMillis()));
	}


	/**
	 * Generate a random number between 0 and 1
	 * 
	 * @return float
	 */
	public static float getRandomFloatInRange(){
		float min = 0;
		float max = 1;
		
		float rawRandomNumber = (float) (Math.random() * (max-min)) + min;
		
		if (rawRandomNumber > 1){ // takes number after decimal if > 1
			int intRandomNumber = (int) rawRandomNumber;
			rawRandomNumber = rawRandomNumber - intRandomNumber;
			rawRandomNumber = Math.abs(rawRandomNumber);
		}
		
		return rawRandomNumber;
	}
	
	
	/**
	 * Generates a random interger in a certain range
	 * 
	 * @param min
	 * @param max
	 * @return Integer
	 */
	public static int getRandomIntInRange(int min, int max){
				
		if (min==0 && max==0)
			return 0;
		
		return (int) (Math.random() * ((max-min) + 1)) + min;
		
	}
	
	
	/**
	 * Generates a random interger in a certain range, except a number
	 * 
	 * @param min
	 * @param max
	 * @param except
	 * @return Integer
	 */
	public static int getRandomIntInRange(int min, int max, int except){
				
		if (min==0 && max==0)
			return 0;
		
		int rawRandomNumber = (int) (Math.random() * ((max-min) + 1)) + min;
		
		if (rawRandomNumber == except)
			return getRandomIntInRange(min, max, except);
		else
			return rawRandomNumber;
		
	}
	
	
	/**
	 * Generates a random long in a certain range
	 * @param min
	 * @param max
	 * @return Long
	 */
	public static long getRandomLongInRange(long min, long max){
		return (long) (Math.random() * ((max-min) + 1)) + min;
	}
	
	
	/**
	 * Restricts a string to length
	 * 
	 * @param String desc to restrict
	 * @param String word to replace with "..."
	 * @param int length to restrict
	 * @return String
	 */
	public static String getShortDesc(String desc, String word, int length){
		
		if (desc.indexOf(word)>=0)
			desc = replaceAll(desc,word,"...");
		
		if (desc.length() > length)
			desc = desc.substring(0, length) +"...";
		
		return desc;
	}
	
	
	/**
	 * Check whether there is a sdcard inserted, whether it is available
	 * 
	 * @return boolean
	 */
	public static boolean isSDCardPresent(){
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
		        return true;
		}else{
			return false;
		}
	}
	
	
	/**
	 * Gets the version from a context, return the string like <major>.<minor>.<patch>
	 * 
	 * @param Context
	 * @return String
	 */
	public static String getVersion(Context context) {
		String version = "0.0.0";
		try {
		    ComponentName comp = new ComponentName(context, CommonFunc.class);
		    PackageInfo pinfo;
			pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return version;
	}
	
	
	/**
	 * Gets the version from a context
	 * 
	 * @param Context
	 * @return String version
	 */
	public static String getVersionMain(Context context) {
		return CommonFunc.getVersion(context);
	}
	
	
	/**
	 * Change the font size of a textview depending on the font size setting on the config
	 * 
	 * @param tv textview to set the font size
	 * @param ctx the context
	 */
	public static void setTextViewFontSize(TextView tv, Context ctx){
		
		int fontsize = Running.getInstance().getConfig().getDictFontSize();
		switch (fontsize)
		{
		case Config.DictFontSize_SMALL:
			tv.setTextAppearance(ctx, android.R.style.TextAppearance_Small);
			break;
		case Config.DictFontSize_MEDIUM:
			tv.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
			break;
		case Config.DictFontSize_LARGE:
			tv.setTextAppearance(ctx, android.R.style.TextAppearance_Large);
			break;
		}

	}
	
	/**
	 * Change theme of Context
	 */
	public static void applyTheme(Context ctx)
	{	
		int skin = Running.getInstance().getConfig().getSkin();
		if( skin == 0)
			ctx.setTheme(android.R.style.Theme);
		else
			ctx.setTheme(android.R.style.Theme_Light);
	}
	
	
	/**
	 * Change the font size of a radiobutton depending on the font size setting on the config
	 * 
	 * @param r radiobutton to set the font size
	 * @param ctx the context
	 */
	public static void setTextViewFontSize(RadioButton r, Context ctx){
		
		int fontsize = Running.getInstance().getConfig().getDictFontSize();
		switch (fontsize)
		{
		case Config.DictFontSize_SMALL:
			r.setTextAppearance(ctx, android.R.style.TextAppearance_Small);
			break;
		case Config.DictFontSize_MEDIUM:
			r.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
			break;
		case Config.DictFontSize_LARGE:
			r.setTextAppearance(ctx, android.R.style.TextAppearance_Large);
			break;
		}

	}
	
	/**
	 * Obtain current orientation
	 * @param act context
	 * @return int	current orientation
	 */
	public static int getScreenOrientation(Activity act)
	{
	     Display getOrient = act.getWindowManager().getDefaultDisplay();
	     int orientation = 0;
	     
	     if (orientation == 0) 
	     {
	    	 Configuration config = act.getResources().getConfiguration();
	    	 orientation = config.orientation;

	    	 if (orientation == 0) 
	    	 { 
	    		 if (getOrient.getWidth() == getOrient.getHeight()) 
	    		 {
		    		 orientation = Configuration.ORIENTATION_SQUARE;
	    		 }
	    		 else 
	    		 { 
	    			 if(getOrient.getWidth() < getOrient.getHeight()) 
	    			 {
	    				 orientation = Configuration.ORIENTATION_PORTRAIT;
	    			 }
	    			 else 
	    			 {
	    				 orientation = Configuration.ORIENTATION_LANDSCAPE;
	    			 }
	    		 }
	    	 }
	     }
	     return orientation;
	}
	
	/**
	 * Get IMEI of the system to be used as unique ID
	 */
	public static String getSystemIMEI(Context ctx)
	{
		//fall back to a generated id when the device id is empty or all zeros
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		if(TextUtils.isEmpty(imei) || isIMEIZero(imei))
			imei = getUniqueID(ctx,imei);
		return imei;
	}
	
	private static boolean isIMEIZero(String imei)
	{
		boolean ret = true;
		char[] all = imei.toCharArray();
		for(char c:all)
		{
			if((int)c != 48)
			{
				ret = false;
				break;
			}
		}
		
		return ret;
	}
	
	private static String convertChar(String id)
	{
		char[] all = id.toCharArray();
		for(int i=0,j=all.length;i<j;i++)
		{
			if((int)all[i] == 'A')
				all[i]='5';
			if((int)all[i] == 'B')
				all[i]='4';
			if((int)all[i] == 'C')
				all[i]='8';
			if((int)all[i] == 'D')
				all[i]='3';
			if((int)all[i] == 'E')
				all[i]='7';
			if((int)all[i] == 'F')
				all[i]='9';
		}
		return new String(all);
	}
	/**
	 * use imei,deviceinfo and display resolution to generate unique id
	 */
	public static String getUniqueID(Context ctx,String imei)
	{
		StringBuffer sysinfo = new StringBuffer();
		sysinfo.append(imei + Build.DEVICE + "-" + Build.PRODUCT + "-" + Build.MODEL +"-");//append rom's info
		Display mDisplay = ((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		sysinfo.append(Math.min(mDisplay.getWidth(), mDisplay.getHeight())+"-"+Math.max(mDisplay.getWidth(), mDisplay.getHeight()));//append width and height
		
		String valueAfterMD5 = "";
		try {
			//get md5 of info
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(sysinfo.toString().getBytes());
			byte[] array = md5.digest();
			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < array.length; ++j) {
				int b = array[j] & 0xFF;
				if (b < 0x10)
					sb.append('0');
				sb.append(Integer.toHexString(b));
			}
			
			valueAfterMD5 = sb.toString();
			
			
			StringBuffer sb1 = new StringBuffer();
			String raw = valueAfterMD5.toUpperCase();
			sb1.append(raw.substring(12, 16));
			sb1.append(raw.substring(0, 4));
			sb1.append(raw.substring(8, 12));
			sb1.append(raw.substring(16, 19));
			valueAfterMD5 = sb1.toString();
			
		} catch (Exception e) {
			//no md5 and will not throw io exception
			Log.e(TAG, "E getUniqueID: " + e.getMessage());
		}
		
		//map hex letters to digits
		return convertChar(valueAfterMD5);
	}
	
	/**
	 * generate Reg-validation
	 */
	public static String getRegValidation(Context ctx)
	{
		String valueAfterMD5 = "";
		String imei = getSystemIMEI(ctx);
		MessageDigest md5 = null;
		StringBuffer sbValueBeforeMD5 = new StringBuffer();//reg validation
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "E getRegValidation: " + e.getMessage());
		}
		
		try {
			sbValueBeforeMD5.append(imei+"-true-"+"reg");
			md5.update(sbValueBeforeMD5.toString().getBytes());
			byte[] array = md5.digest();
			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < array.length; ++j) {
				int b = array[j] & 0xFF;
				if (b < 0x10)
					sb.append('0');
				sb.append(Integer.toHexString(b));
			}
			
			valueAfterMD5 = sb.toString();
			
			
			StringBuffer sb1 = new StringBuffer();
			String raw = valueAfterMD5.toUpperCase();
			sb1.append(raw.substring(12, 16));
			sb1.append("-");
			sb1.append(raw.substring(0, 8));
			sb1.append("-");
			sb1.append(raw.substring(8, 12));
			sb1.append("-");
			sb1.append(raw.substring(16,20));
			sb1.append("-");
			sb1.append(raw.substring(20));
			valueAfterMD5 = sb1.toString();
			
		} catch (Exception e) {
			//no md5 and will not throw io exception
			Log.e(TAG, "E getRegValidation: " + e.getMessage());
		}
		
		return valueAfterMD5;
	}

	/**
	 * Check whether the Activation info equals to local result
	 */
	public static boolean isRegValidate(Context ctx,String act_info,int edition){
		
		if((getRegValidation(ctx).equals(act_info) && !act_info.equals("")) 
				|| (Build.MODEL.toUpperCase().contains("XT800") && !act_info.equals("") && edition==Config.EDITION_REGISTERED)
				|| Build.MODEL.toUpperCase().contains("T720-WIFI") && !act_info.equals("") && edition==Config.EDITION_REGISTERED)
			return true;
		else
			return false;
	}

	public static boolean isRegister(){
	
		if(Config.EDITION == Config.EDITION_UNREGISTERED)//only for unregister
		{
			return Running.getInstance().getConfig().getEdition()==Config.EDITION_REGISTERED && Running.getInstance().getConfig().isRegValidate();
		}
		else
		if(Config.EDITION == Config.EDITION_FULL)//only for full
		{
			return true;
		}
		else
		if(Config.EDITION == Config.EDITION_FREE) //only for free
		{
			return false;
		}
		else
			return false;
	}

	//show ad
	public static boolean showAd(){
		if(Config.EDITION == Config.EDITION_FULL)//full edition shows no ads
			return false;
		else
		if(Config.EDITION == Config.EDITION_UNREGISTERED)//only for unregister
			return !isRegister();
		else
		if(Config.EDITION == Config.EDITION_FREE) //only for free
			return Config.useAd;
		else
			return false;
	}

}
