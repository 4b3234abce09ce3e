package net.dallafen.momemofree;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.TabHost;

import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.data.Setting;

/**
 * Pairs the learning screen with its settings screen in two icon-only tabs.
 */
public class Tabs_Learn extends TabActivity{
	
	private static final String TAG = "Tabs_OnlineSearch";

	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // A window feature must be requested before any content is added, so this call has to
		 // stay ahead of the inflate below.
		 requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		 setProgressBarIndeterminateVisibility(true);
		 
		 Resources res = getResources(); // Resource object to get Drawables
	     TabHost tabHost = getTabHost();  // The activity TabHost

	     // 调用另一个布局文件。
	     LayoutInflater.from(this).inflate(R.layout.tabs_learn, tabHost.getTabContentView(), true);

	     // 配置第1个tab
	    tabHost.addTab(tabHost.newTabSpec("tab_learn") // Create a new TabSpec using tab host
		      .setIndicator("",res.getDrawable(R.drawable.menu_learn)) // Set the Tab name and icon
		      .setContent(new Intent(this, Learn.class))); // Set the Intent (Activity) to launch for this Tab
	    
	    // 配置第2个tab
	    Intent intent1 = new Intent();
	    intent1.setClass( this,LearnConfig.class);
	    Bundle b1 = new Bundle();
	    // The dictionary ids are read once, when this tab is built. LearnConfig gets them as they
	    // stood then, not as they change later.
	    b1.putString(Setting.DICT_IDS, Running.getInstance().getDictIds());
        
        intent1.putExtras(b1); 
	    tabHost.addTab(tabHost.newTabSpec("tab_learnconfig") 
		      .setIndicator("",res.getDrawable(R.drawable.menu_config)) 
		      .setContent(intent1)); 
	 }
}
