package net.dallafen.momemofree;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.TabHost;

/**
 * Pairs the test screen with TestConfig in two icon-only tabs, using the same tab layout as the
 * learning tabs.
 */
public class Tabs_Test extends TabActivity{
	
	private static final String TAG = "Tabs_OnlineSearch";

	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		 setProgressBarIndeterminateVisibility(true);
		 
		 Resources res = getResources(); // Resource object to get Drawables
	     TabHost tabHost = getTabHost();  // The activity TabHost

	     // 调用另一个布局文件。
	     LayoutInflater.from(this).inflate(R.layout.tabs_learn, tabHost.getTabContentView(), true);

	     // 配置第1个tab
	    tabHost.addTab(tabHost.newTabSpec("tab_test") // Create a new TabSpec using tab host
		      .setIndicator("",res.getDrawable(R.drawable.menu_test)) // Set the Tab name and icon
		      .setContent(new Intent(this, Test.class))); // Set the Intent (Activity) to launch for this Tab
	    
	    // 配置第2个tab
	    Intent intent1 = new Intent();
	    // No extras are passed. TestConfig reads its settings from Running itself.
	    intent1.setClass( this,TestConfig.class);
	    tabHost.addTab(tabHost.newTabSpec("tab_testconfig") 
		      .setIndicator("",res.getDrawable(R.drawable.menu_config)) 
		      .setContent(intent1)); 
	 }
}
