/*
 * Finds and plays pronunciation clips for dictionary words, and switches the look of the speech
 * button. A word's clip lives at <speech path>/<first character>/<word>.mp3 or .wav, and every
 * lookup tries the .mp3 first. hasVoice with a single path reports which format exists.
 * getAudioPath and hasVoice with a dictionary list turn that into a full path; the list version
 * tries each dictionary's path in order, then the default path in the Config held by Running.
 * Either playVoice loads the clip into a fresh MediaPlayer that releases itself when playback
 * ends.
 */
package net.dallafen.momemofree.model;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.dallafen.momemofree.R;
import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.data.Running;

public class SpeechHelper {
	/**
	 * Format codes returned by hasVoice with a single path; NONE also means no clip was found.
	 */
	public static final int VOICE_FORMAT_NONE = 0;
	public static final int VOICE_FORMAT_MP3 = 1;
	public static final int VOICE_FORMAT_WAV = 2;
	
	/**
	 * Tag passed to every Log call in this class.
	 */
	public static String TAG = "SpeechHelper";

	// A clip's player is released once it has played.
	private static final MediaPlayer.OnCompletionListener RELEASE_ON_COMPLETION = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};
	   
    // Get Audio Full Path
    private static String getAudioPath(String dictWord, String speechPath)
    {
		String audiopath = null;
		// hasVoice has already checked the file, so the switch below only rebuilds the same
		// relative name; for "apple" with an .mp3 present it gives a/apple.mp3 under speechPath.
		int voiceformat = hasVoice(dictWord, speechPath);
		if ( voiceformat != VOICE_FORMAT_NONE)
		{
			String filename = "";
			switch(voiceformat)
			{
				case VOICE_FORMAT_MP3:
				  filename = dictWord.substring(0,1)+"/"+dictWord+".mp3";
				  break;
				case VOICE_FORMAT_WAV:
				  filename = dictWord.substring(0,1)+"/"+dictWord+".wav";
				  break;
			}	
			audiopath = new File(speechPath, filename).getPath();
		}
		return audiopath;
    }     
	
    /**
     * Search in ArrayList
     * @param dictWord
     * @param dicts
     * @return
     */
    public static String hasVoice(String dictWord, ArrayList<Dict> dicts)
    {	
    	String audiopath = null;
    	
    	// Dictionaries are tried in list order and the first one holding a clip wins; its path is
    	// built the same way as in getAudioPath.
    	for(Dict dict : dicts) {
    		int voiceformat = hasVoice(dictWord, dict.getSpeechPath());
    		if ( voiceformat != VOICE_FORMAT_NONE)
    		{
    			String filename = "";
    			switch(voiceformat)
    			{
    				case VOICE_FORMAT_MP3:
    				  filename = dictWord.substring(0,1)+"/"+dictWord+".mp3";
    				  break;
    				case VOICE_FORMAT_WAV:
    				  filename = dictWord.substring(0,1)+"/"+dictWord+".wav";
    				  break;
    			}	
    			audiopath = new File(dict.getSpeechPath(), filename).getPath();
    			
    			return audiopath;
    		}
    	}
	 
		// Search default speech path
		String defaultPath = Running.getInstance().getConfig().getSpeechPath();
		// The default speech path is skipped when it is null, empty or the text "null" in any
		// case, so such a setting falls through to the null result.
		if ( defaultPath != null && !defaultPath.equals("") && ! defaultPath.equalsIgnoreCase("null"))
		{	// Not Null
			audiopath = getAudioPath(dictWord, defaultPath);
			Log.v(TAG, "audiopath: " + audiopath);
			if ( audiopath != null)
				return audiopath;	// Return Default Speech Path
		}
		
		// Reached when neither a dictionary path nor the default path has a clip, so callers must
		// treat null as no voice.
		audiopath = null;
		return audiopath;
    } 
    
    /**
     * Only Search in defined path
     *
     * @param dictWord
     * @param dictPath
     * @return
     */
    public static int hasVoice(String dictWord, String dictPath)
    {
    	int ret = VOICE_FORMAT_NONE;
    	// A null or empty word or path returns NONE before substring(0,1) could run on an empty
    	// word.
    	if (dictWord == null || dictWord.length() == 0 || dictPath == null || dictPath.length() == 0 )
    		return ret;
    	
		// The .mp3 is checked first, so when both files exist MP3 wins; the .wav is tried only if
		// the .mp3 is missing.
		String filename = dictWord.substring(0,1)+"/"+dictWord+".mp3";
		File f = new File(dictPath, filename);
	    if (!f.exists())
	    {
			filename = dictWord.substring(0,1)+"/"+dictWord+".wav";
			f = new File(dictPath, filename);
			if (!f.exists())  
			  return ret;
			else
			  ret = VOICE_FORMAT_WAV;
	    }
	    else
	      ret = VOICE_FORMAT_MP3;
	    
	    return ret;
    }
    
    // Play voice, no check file exists
    static public void playVoice(String dictWord, String speechPath, int voiceformat)
    {
		// The path is joined with "/" and never checked, so voiceformat must match a file on disk;
		// a value other than MP3 or WAV leaves filename empty.
		String filename = "";
		switch(voiceformat)
		{
			case VOICE_FORMAT_MP3:
			  filename = dictWord.substring(0,1)+"/"+dictWord+".mp3";
			  break;
			case VOICE_FORMAT_WAV:
			  filename = dictWord.substring(0,1)+"/"+dictWord+".wav";
			  break;
		}
	    // A new player is made on each call, so overlapping calls play at the same time; the
	    // completion listener frees each one.
	    MediaPlayer mp = new MediaPlayer();
		try
		{
			mp.setDataSource(speechPath + "/" + filename);
			// prepare() is synchronous, so the calling thread blocks until the file is loaded.
			// Errors are only logged (the player is released) and the caller gets no signal.
			mp.prepare();
			mp.setOnCompletionListener(RELEASE_ON_COMPLETION);
			mp.start();
		}
		catch (IllegalArgumentException e)
		{
			mp.release();
			Log.e(TAG, "playVoice: " + e.toString());
		}
		catch (IllegalStateException e)
		{
			mp.release();
			Log.e(TAG, "playVoice: " + e.toString());			
		}
		catch (IOException e)
		{
			mp.release();
			Log.e(TAG, "playVoice: " + e.toString());
		}    	
    }
    
    // Play the file at the given full path; the word itself is not used
    static public void playVoice(String dictWord, String audiopath)
    {
	    // audiopath is used as given, such as the full path returned by hasVoice with a dictionary
	    // list; failures release the player and are logged as in the other playVoice.
	    MediaPlayer mp = new MediaPlayer();
		try
		{
			mp.setDataSource(audiopath);
			mp.prepare();
			mp.setOnCompletionListener(RELEASE_ON_COMPLETION);
			mp.start();
		}
		catch (IllegalArgumentException e)
		{
			mp.release();
			Log.e(TAG, "playVoice: " + e.toString());
		}
		catch (IllegalStateException e)
		{
			mp.release();
			Log.e(TAG, "playVoice: " + e.toString());			
		}
		catch (IOException e)
		{
			mp.release();
			Log.e(TAG, "playVoice: " + e.toString());
		}    	
    } 
    
    /**
     * GONE hides the button and also frees its layout space, unlike INVISIBLE.
     */
    static public void  activeButton(Button btn, boolean isActive)
    {
    	if ( isActive)
    	{
    		btn.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		btn.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Only the background drawable changes; visibility and enabled state stay as they are whatever
     * the flag.
     */
    static public void enbabelButton(Button btn, boolean isSpeech)
    {
    	if ( isSpeech)
    	{
    		btn.setBackgroundResource(R.drawable.button_speech);
    	}
    	else
    	{
    		btn.setBackgroundResource(R.drawable.button_speechin);
    	}
    }    
    
}
