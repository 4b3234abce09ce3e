package net.dallafen.momemofree;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TabHost;

/**
 * Hosts the dictionary list and the online dictionary download as two icon-only tabs, each running
 * its own activity.
 */
public class Tabs_DictManager extends TabActivity{
	
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setProgressBarIndeterminateVisibility(true);
		 
		 Resources res = getResources(); // Resource object to get Drawables
	     TabHost tabHost = getTabHost();  // The activity TabHost

	     // 调用另一个布局文件。
	     LayoutInflater.from(this).inflate(R.layout.tabs_dictdownload, tabHost.getTabContentView(), true);

	     
	    //配置第一个tab,辞典管理
	    tabHost.addTab(tabHost.newTabSpec("tab_dictmanager") // Create a new TabSpec using tab host
		      .setIndicator("",res.getDrawable(R.drawable.menu_dictmanager)) // Set the Tab name and icon
		      .setContent(new Intent(this, DictManager.class))); // Set the Intent (Activity) to launch for this Tab
	    
	// 配置第二个tab,在线辞典下载
	    Intent intent2 = new Intent();
	    intent2.setClass( this,DownloadDictManager.class); 
	    // The bundle is empty, so DownloadDictManager receives an extras bundle that holds no
	    // values.
	    Bundle b2 = new Bundle();   
        intent2.putExtras(b2); 
	    tabHost.addTab(tabHost.newTabSpec("tab_onlinedictmanager") 
		      .setIndicator("",res.getDrawable(R.drawable.menu_download)) 
		      .setContent(intent2)); 	    
	 }
}
