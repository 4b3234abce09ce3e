/*
 * Shows a splash screen with a licence label and the version number, then moves on to MainScreen
 * after a fixed delay. Loading the saved configuration into the Running singleton comes first,
 * because the licence label, and later code that calls Running.getInstance().getConfig(), read it
 * from there.
 */
package net.dallafen.momemofree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.dallafen.momemofree.data.Config;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.model.CommonFunc;
import net.dallafen.momemofree.preference.PreConfig;

public class Splash extends Activity {
	public static String TAG = "Splash";
	
	Context context = null;
	
    /**
     * Delay in milliseconds before MainScreen starts.
     */
    private final int SPLASH_DISPLAY_LENGHT = 2000;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.ac_splash);
        this.context = this;
        
 // Read configuration
 		Config config = PreConfig.getConfig(this);
 		// Must run before later activities call Running.getInstance().getConfig().
 		Running.getInstance().setConfig(config); // Sync to run once, can be referenced to configuration from then on
 		
		TextView version = (TextView) findViewById(R.id.id_splash_item_version);
		String vernum = CommonFunc.getVersionMain(context);
		// Config.EDITION picks the label. An unregistered build shows "registered" only when the
		// loaded configuration's edition says so.
		if (Config.EDITION == Config.EDITION_FREE){
			version.setText(getString(R.string.message_about_license_free)+"  "+ vernum);
		} else if (Config.EDITION == Config.EDITION_UNREGISTERED){
			if (Running.getInstance().getConfig().getEdition() != Config.EDITION_REGISTERED) 
				version.setText(getString(R.string.message_about_license_unregistered)+"  "+ vernum);
			else
				version.setText(getString(R.string.message_about_license_registered)+"  "+ vernum);
		} else {
			version.setText(getString(R.string.message_about_license_fullversion)+"  "+ vernum);	
		}
		
        // Posted on the UI thread's looper; calling finish keeps Back from returning to the
        // splash.
        new Handler().postDelayed(new Runnable() {
            public void run() {
               Intent mainIntent = new Intent(Splash.this,MainScreen.class);
               Splash.this.startActivity(mainIntent);
               Splash.this.finish();
            }
       }, SPLASH_DISPLAY_LENGHT);
	}
	
	@Override
	protected void onResume()
	{
	    super.onResume();
	}
	
	@Override
	protected void onPause()
	{
	    super.onPause();
	}	
	
	/**
	 * Under Android's rules, requestWindowFeature must be called before setContentView for these
	 * window features to apply.
	 */
	public void setFullscreen(){
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	}
	
	public void setNoTitle(){
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
	}	
}
