package net.dallafen.momemofree;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.TabHost;

import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.data.Setting;

/**
 * MoMemo - dictionary search, history and notebook tabs
 *
 */
public class Tabs_Dict extends TabActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Show Progress Bar if press the word in word list
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);    
	    setProgressBarIndeterminateVisibility(true);
	    
		TabHost tabHost = getTabHost();
		
	    LayoutInflater.from(this).inflate(R.layout.tabs_dictsearch, tabHost.getTabContentView(), true);

		// Tab for Search
	    tabHost.addTab(tabHost.newTabSpec("tab_search")
	            .setIndicator("", getResources().getDrawable(R.drawable.menu_search))
	            .setContent(new Intent(this, Search.class)));	    
		
		// Intent for Search History
		Intent intent = new Intent();
		intent.setClass(this, WordCustomList.class);
		Bundle bundle = new Bundle();
		bundle.putString(Setting.DICT_IDS,
				Running.getInstance().getDictIds());
		bundle.putInt(Setting.WORD_LIST_TYPE,
				WordCustomList.WORD_LIST_TYPE_HISTORY);
		intent.putExtras(bundle);		
		
		// Tab for Search History
	    tabHost.addTab(tabHost.newTabSpec("tab_history")
	            .setIndicator("", getResources().getDrawable(R.drawable.menu_book))
	            .setContent(intent));

		// Tab for the notebook (words the user wrote or added)
	    tabHost.addTab(tabHost.newTabSpec("tab_notebook")
	            .setIndicator("", getResources().getDrawable(R.drawable.icon_wordbook))
	            .setContent(new Intent(this, WordCustomList.class).putExtra(Setting.WORD_LIST_TYPE,
	            		WordCustomList.WORD_LIST_TYPE_NOTEBOOK)));
	}
}
