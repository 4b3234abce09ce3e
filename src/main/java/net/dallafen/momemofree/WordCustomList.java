/*
 * Shows one of three saved word lists (local history, remote history or the notebook), picked once
 * from an Intent extra in onCreate. The user can re-sort, clear or open entries, and can add
 * entries to the notebook. onResume and every sort or clear path go through fillList. fillList
 * opens the matching database adapter on first use, fetches a cursor in the requested order and
 * installs a new RCursorAdapter that binds each row. Tapping a row copies its columns into a Word
 * held by the DataExchange singleton and opens WordResult; the row position saved there restores
 * the scroll on the next fill.
 */
package net.dallafen.momemofree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import net.dallafen.momemofree.data.DataExchange;
import net.dallafen.momemofree.data.Setting;
import net.dallafen.momemofree.data.Word;
import net.dallafen.momemofree.db.DictHistoryDbAdapter;
import net.dallafen.momemofree.db.DictNotebookDbAdapter;
import net.dallafen.momemofree.model.AlertFactory;
import net.dallafen.momemofree.model.CommonFunc;
import net.dallafen.momemofree.model.DictionaryFunc;

public class WordCustomList extends ListActivity {
	/* activity control regions BEGIN */
	private static final String TAG = WordCustomList.class.getSimpleName();
	/* activity control regions END */
	
	/* word list related regions BEGIN */
	private static Context mCtx;
	/**
	 * These values arrive in the Setting.WORD_LIST_TYPE extra and also choose the fetch calls in
	 * fillList and the columns read in onListItemClick and bindView.
	 */
	public static int WORD_LIST_TYPE_HISTORY = 0; //列表内容为历史记录
	public static int WORD_LIST_TYPE_HISTORY_REMOTE = 1; //列表内容为远程历史记录
	public static int WORD_LIST_TYPE_NOTEBOOK = 2; //列表内容为本地单词簿
	
	/**
	 * Opened lazily by fillList. Only the adapter matching wordListType is ever created, which is
	 * why onDestroy checks the type before closing one.
	 */
	private DictHistoryDbAdapter dictHistoryAdapter = null;
	private DictNotebookDbAdapter dictNotebookAdapter = null;
	
	/**
	 * fillList checks the first three orderings by value; any other value falls to its last
	 * branch, alphabetical descending.
	 */
	public static int SORT_TYPE_TIME_ASC = 0; //按时间升序排序
	public static int SORT_TYPE_TIME_DESC = 1; //按时间降序排序
	public static int SORT_TYPE_ALPHA_ASC = 2; //按字母升序排序
	public static int SORT_TYPE_ALPHA_DESC = 3; //按字母降序排序
	
	/* word list related regions END */
	
	/* list view related region BEGIN */
	private ListView mListView;
	private static boolean mBusy = false;
	/**
	 * Replaced with a new instance on every fillList call, and onListItemClick reads rows through
	 * it, so it is always the adapter currently on screen.
	 */
	RCursorAdapter listAdapter;//列表所使用的Adapter
	/* list view related region END */
	
	/* dialog ids regions BEGIN */
	private static final int DIALOG_ASKTOCLEARALLHISTORY = 0;
	private static final int DIALOG_ASKTOCLEARALLHISTORY_REMOTE = 1;
	private static final int DIALOG_ASKTOCLEARALLNOTEBOOK = 2;
	/* dialog ids regions END */
	
	/* variable member regions BEGIN */
	private int wordListType = WORD_LIST_TYPE_HISTORY; //列表内容的种类；
	/**
	 * Changed only by the two sort menu items, which toggle it before each menu-driven fill.
	 */
	private int currentSortType = SORT_TYPE_TIME_ASC; //当前的排序类型
	/**
	 * Copied from currentSortType right after a menu-driven fill, so onResume and the clear
	 * dialogs refill in the order the user last picked.
	 */
	private int currentSortTypeOld = SORT_TYPE_TIME_ASC; //之前的排序类型，本activity被重新呈现时用它刷新列表
	/**
	 * Each cursor assigned here is passed to startManagingCursor, so the activity handles its
	 * lifecycle rather than this class closing it.
	 */
	Cursor mCursor = null; //列表游标
	private int currentPosition = 0; //记住在进入wordResult时列表的位置，在本activity被重新呈现时，在fillList()中启用；
	/* variable member regions END */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// mCtx is static and points at this activity; RCursorAdapter and the dialog handlers use
		// it as their Context.
		mCtx = this;
		
		// A missing extra means local history. An unknown value sets no title, and fillList then
		// installs no adapter.
		wordListType = getIntent().getIntExtra(Setting.WORD_LIST_TYPE, WORD_LIST_TYPE_HISTORY); //从Intent中获取列表内容的种类；
		
		if(wordListType == WORD_LIST_TYPE_HISTORY || wordListType == WORD_LIST_TYPE_HISTORY_REMOTE){//为历史记录列表设置title；
			setTitle(R.string.label_listhistory);
		} else if (wordListType == WORD_LIST_TYPE_NOTEBOOK){//为单词簿列表设置title;
			setTitle(R.string.label_listnotebook);
		}	
		
		//初始化列表；
		mListView = getListView();
		
	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so this call is the first fill too. It reuses
		// the last chosen order, so edits made in WordResult or WordEdit appear on return.
		super.onResume();
		//每次回到该activity时都刷新列表；
		fillList(currentSortTypeOld, false);
	}
	
	@Override
	protected void onDestroy() {
		// Only the adapter that fillList opened for this list type is closed.
		super.onDestroy();
		
		//关闭使用到的数据库操作类对象；
		if(wordListType == WORD_LIST_TYPE_HISTORY || wordListType == WORD_LIST_TYPE_HISTORY_REMOTE){
			dictHistoryAdapter.close();
		} else if (wordListType == WORD_LIST_TYPE_NOTEBOOK){
			dictNotebookAdapter.close();
		}	
	}
	
	/**
	 * 列表填充函数
	 * @param type
	 * @param changeSort
	 */
	private void fillList(int type, boolean changeSort){
		// The two history branches differ only in the second boolean passed to the fetch calls:
		// true for the local list and false for the remote one.
		try {
			//根据传入的类型决定逻辑
			if(wordListType == WORD_LIST_TYPE_HISTORY){
				// The first fill opens this list's adapter and later fills reuse it; onDestroy
				// closes it.
				if (dictHistoryAdapter == null) {
					dictHistoryAdapter = new DictHistoryDbAdapter(this);
					dictHistoryAdapter.open();
				}
				
				// In every branch the first boolean is true for the ascending constant. For
				// example, type 1 (time descending) on the notebook list calls
				// fetchAllDataTime(false).
				if (type == SORT_TYPE_TIME_ASC){
					mCursor = dictHistoryAdapter.fetchAllDataTime(true, true);
				} else if (type == SORT_TYPE_TIME_DESC){
					mCursor = dictHistoryAdapter.fetchAllDataTime(false, true);
				} else if (type == SORT_TYPE_ALPHA_ASC){
					mCursor = dictHistoryAdapter.fetchAllDataAlpha(true, true);
				} else {
					mCursor = dictHistoryAdapter.fetchAllDataAlpha(false, true);
				}
			} else if(wordListType == WORD_LIST_TYPE_HISTORY_REMOTE){
				if (dictHistoryAdapter == null) {
					dictHistoryAdapter = new DictHistoryDbAdapter(this);
					dictHistoryAdapter.open();
				}
				
				if (type == SORT_TYPE_TIME_ASC){
					mCursor = dictHistoryAdapter.fetchAllDataTime(true, false);
				} else if (type == SORT_TYPE_TIME_DESC){
					mCursor = dictHistoryAdapter.fetchAllDataTime(false, false);
				} else if (type == SORT_TYPE_ALPHA_ASC){
					mCursor = dictHistoryAdapter.fetchAllDataAlpha(true, false);
				} else {
					mCursor = dictHistoryAdapter.fetchAllDataAlpha(false, false);
				}
			} else if (wordListType == WORD_LIST_TYPE_NOTEBOOK){
				if (dictNotebookAdapter == null) {
					dictNotebookAdapter = new DictNotebookDbAdapter(this);
					dictNotebookAdapter.open();
				}
				
				if (type == SORT_TYPE_TIME_ASC){
					mCursor = dictNotebookAdapter.fetchAllDataTime(true);
				} else if (type == SORT_TYPE_TIME_DESC){
					mCursor = dictNotebookAdapter.fetchAllDataTime(false);
				} else if (type == SORT_TYPE_ALPHA_ASC){
					mCursor = dictNotebookAdapter.fetchAllDataAlpha(true);
				} else {
					mCursor = dictNotebookAdapter.fetchAllDataAlpha(false);
				}
			}
			// If the fetch returned null, the adapter already shown stays in place.
			if( mCursor != null ){
				startManagingCursor( mCursor );
				// A new adapter is built around the new cursor each time, and setSelection then
				// scrolls back to the row last tapped.
				listAdapter = new RCursorAdapter(mCtx, mCursor, wordListType);
				setListAdapter(listAdapter);
				listAdapter.notifyDataSetChanged();
				//设置列表位置；
				mListView.setSelection(currentPosition);
			}
		} catch (Exception e) {
			// Any failure here, including opening the database, is logged and shown as a long
			// toast instead of ending the activity.
			Log.e(TAG, "fillList: " + e.toString());
			AlertFactory.ToastLong(this, "fillList: " + e.toString());
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_wordlistcustom, menu);
		// With the item removed for both history types, the doCompileNewWord case can only be
		// reached from the notebook list.
		if(wordListType == WORD_LIST_TYPE_HISTORY || wordListType == WORD_LIST_TYPE_HISTORY_REMOTE){//新建单词只针对单词簿列表；
			menu.removeItem(R.id.doCompileNewWord);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.doCompileNewWord: //该菜单只针对单词簿列表有效；
			doCompileNewWord();
			break;
		case R.id.doSortByAlpha:
			// Pressing alpha sort toggles between ascending and descending; coming from either
			// time order it starts at ascending. For example: time asc (0) to alpha asc (2) to
			// alpha desc (3) to alpha asc (2).
			if(currentSortType == SORT_TYPE_ALPHA_ASC){
				currentSortType = SORT_TYPE_ALPHA_DESC;
			} else if(currentSortType == SORT_TYPE_ALPHA_DESC){
				currentSortType = SORT_TYPE_ALPHA_ASC;
			} else {
				currentSortType = SORT_TYPE_ALPHA_ASC;
			}
			fillList(currentSortType, true);
			// Stored only after the fill, so onResume and the clear dialogs keep this order.
			currentSortTypeOld = currentSortType;
			break;
		case R.id.doSortByTime:
			// Same toggle as the alphabetical case: from either alphabetical order the first press
			// gives time ascending.
			if(currentSortType == SORT_TYPE_TIME_ASC){
				currentSortType = SORT_TYPE_TIME_DESC;
			} else if(currentSortType == SORT_TYPE_TIME_DESC){
				currentSortType = SORT_TYPE_TIME_ASC;
			} else {
				currentSortType = SORT_TYPE_TIME_ASC;
			}
			fillList(currentSortType, true);
			currentSortTypeOld = currentSortType;
			break;
		case R.id.doClearAll:
			if(wordListType == WORD_LIST_TYPE_HISTORY){
				showDialog(DIALOG_ASKTOCLEARALLHISTORY);
			} else if(wordListType == WORD_LIST_TYPE_HISTORY_REMOTE){
				showDialog(DIALOG_ASKTOCLEARALLHISTORY_REMOTE);
			} else if(wordListType == WORD_LIST_TYPE_NOTEBOOK){
				showDialog(DIALOG_ASKTOCLEARALLNOTEBOOK);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 该函数是在WordCustomList中启用对于单词簿记录的直接添加数据的功能；
	 * 该功能通过转发至WordEdit以实现。
	 */
	private void doCompileNewWord() {
		Intent i = new Intent();
		i.setClass(this, WordEdit.class);
		startActivity(i);
	}
	
	/* list view related regions BEGIN */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Remembered so that the fill run by onResume on return scrolls back to this row.
		currentPosition = position;
		Intent intent = new Intent();
		intent.setClass(this, WordResult.class);
		
		// The active word is reset before the new one is built, so WordResult reads only the
		// tapped row's data.
		DataExchange.getInstance().resetActiveWord();
		Word nextWord = new Word();
		
		/*
		 * 从点击的列表项中获取目标Word对象所需要的字段；
		 */
		Cursor mCursor = (Cursor) listAdapter.getItem(position);
		if(wordListType == WORD_LIST_TYPE_HISTORY || wordListType == WORD_LIST_TYPE_HISTORY_REMOTE){
			nextWord.setWord(mCursor.getString(mCursor.getColumnIndex("word")));
			nextWord.setTrans(mCursor.getString(mCursor.getColumnIndex("trans")));
			nextWord.setRsId(mCursor.getInt(mCursor.getColumnIndex("_id")));
			// islocal is read as text and counts as local only when it equals "1".
			nextWord.setIsLocal(mCursor.getString(mCursor.getColumnIndex("islocal")).equals("1"));
			nextWord.setCount(mCursor.getInt(mCursor.getColumnIndex("count")));
		} else if(wordListType == WORD_LIST_TYPE_NOTEBOOK){
			nextWord.setRsId(mCursor.getInt(mCursor.getColumnIndex("_id")));
			nextWord.setWord(mCursor.getString(mCursor.getColumnIndex("word")));
			nextWord.setTrans(mCursor.getString(mCursor.getColumnIndex("trans")));
			nextWord.setTime(mCursor.getLong(mCursor.getColumnIndex("time")));
			nextWord.setIsLocal(mCursor.getString(mCursor.getColumnIndex("islocal")).equals("1"));
			nextWord.setWord(mCursor.getString(mCursor.getColumnIndex("word")));
			nextWord.setTrans(mCursor.getString(mCursor.getColumnIndex("trans")));
			nextWord.setRsId(mCursor.getInt(mCursor.getColumnIndex("_id")));
			nextWord.setIsLocal(mCursor.getString(mCursor.getColumnIndex("islocal")).equals("1"));
		}
		
		DataExchange.getInstance().setActiveWord(nextWord);
		
		//设置关于该list item的判断是来自历史记录的列表还是单词簿列表；
		Bundle mBundle = new Bundle();
		// The flag tells WordResult which table the word came from; both history lists map to the
		// same history type.
		if(wordListType == WORD_LIST_TYPE_HISTORY || wordListType == WORD_LIST_TYPE_HISTORY_REMOTE){
			mBundle.putInt(Setting.WORD_RESULT_TYPE, WordResult.WORD_RESULT_TYPE_HISTORY);
		} else if (wordListType == WORD_LIST_TYPE_NOTEBOOK){
			mBundle.putInt(Setting.WORD_RESULT_TYPE, WordResult.WORD_RESULT_TYPE_NOTEBOOK);
		}
		intent.putExtras(mBundle);
		
		startActivity(intent);
	}

	/* list view related regions END */

	/* dialog related regions BEGIN */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch(id){
		// Both history dialogs show the same message and clear through
		// DictionaryFunc.clearHistory.
		case DIALOG_ASKTOCLEARALLHISTORY:
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.ic_dialog_alert)
			.setTitle(R.string.label_dialog_ask)
			.setMessage(R.string.message_dict_asktoclearallhistory)
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
					// clearHistory returns a boolean; on false the list is left as it was.
					if (DictionaryFunc.clearHistory(mCtx)) {
						// Refill the list from the emptied table after the delete succeeded
						fillList(currentSortTypeOld, false);
					}
				}
			})
			.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener(){
				// The empty handler is enough, because the dialog closes by itself when a button
				// is pressed.
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}
			})
			.create();
			break;
		case DIALOG_ASKTOCLEARALLHISTORY_REMOTE:
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.ic_dialog_alert)
			.setTitle(R.string.label_dialog_ask)
			.setMessage(R.string.message_dict_asktoclearallhistory)
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
					if (DictionaryFunc.clearHistory(mCtx)) {
						// Refill the list from the emptied table after the delete succeeded
						fillList(currentSortTypeOld, false);
					}
				}
			})
			.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}
			})
			.create();
			break;
		case DIALOG_ASKTOCLEARALLNOTEBOOK:
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.ic_dialog_alert)
			.setTitle(R.string.label_dialog_ask)
			.setMessage(R.string.message_dict_asktoclearallnotebook)
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
					if (DictionaryFunc.clearNotebook(mCtx)) {
						// Refill the list from the emptied table after the delete succeeded
						fillList(currentSortTypeOld, false);
					}
				}
			})
			.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}
			})
			.create();
			break;
		}
		
		// Unknown ids return null. The activity keeps each dialog after its first creation and
		// reuses it for later showDialog calls.
		return dialog;
	}
	/* dialog related regions END */

    private class RCursorAdapter extends ResourceCursorAdapter {
    	/**
    	 * Holds its own copy of the list type, used to choose which columns bindView reads.
    	 */
    	private int wordListType;
    	
    	public RCursorAdapter(Context context, Cursor cur, int listType) {
            // newView inflates the same list_words layout with attachToRoot false, so the parent's
            // layout parameters apply without the view being added twice.
            super(context, R.layout.list_words, cur);
			this.wordListType = listType;
        }

        @Override
        public View newView(Context context, Cursor cur, ViewGroup parent) {
        	// create a new view
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return li.inflate(R.layout.list_words, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cur) {
        	// bind values
        	TextView wordTV = (TextView)view.findViewById(R.id.word_item_name);
            TextView countTV = (TextView)view.findViewById(R.id.word_item_count);
            
            int count = 0;
            
            // History rows show the word and its lookup count, so a count of 3 shows "(3)".
            // Notebook rows clear the count text, because a reused row view could still hold an
            // earlier value.
            if(wordListType == WordCustomList.WORD_LIST_TYPE_HISTORY || wordListType == WordCustomList.WORD_LIST_TYPE_HISTORY_REMOTE){
            	wordTV.setText(cur.getString(cur.getColumnIndex("word")));
            	count = cur.getInt(cur.getColumnIndex("count"));
	        	countTV.setText("(" + count + ")");
            } else if (wordListType == WordCustomList.WORD_LIST_TYPE_NOTEBOOK){
            	wordTV.setText(cur.getString(cur.getColumnIndex("word")));
            	countTV.setText("");
            }

        	//设置字号；
        	CommonFunc.setTextViewFontSize(wordTV, mCtx);
        	CommonFunc.setTextViewFontSize(countTV, mCtx);
        }
    }
    
}
