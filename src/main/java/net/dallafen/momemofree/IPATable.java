/*
 * Displays ipa.html, a page bundled in the app's assets, inside the WebView of its layout; the
 * resume and pause hooks only defer to the superclass.
 */
package net.dallafen.momemofree;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

public class IPATable extends Activity {
    public static String TAG = "IPATable";
    WebView browser;
    Context context=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_ipahelp);
		context=this;
		
	    browser = (WebView) findViewById(R.id.id_ipatable_webkit);
	    browser.loadUrl("file:///android_asset/ipa.html");		
		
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
}
