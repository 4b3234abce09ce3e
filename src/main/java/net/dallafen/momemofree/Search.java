/*
 * Searches the active dictionaries for words matching a typed keyword and lists them; tapping a
 * word opens WordResult. With tips enabled, TextChangedListener throttles keystrokes with a Timer
 * and posts CODE_SUC_TO_CALLTIP to mHandler, which calls createTips; otherwise the search button
 * or the keyboard's search action calls it directly. createTips queries
 * DictionaryFunc.fetchWordsTip on a worker thread and returns the words to mHandler, which swaps
 * them into the static wordResultList that the static adapter reads. The dictionaries are loaded
 * on the first onResume, and results survive a configuration change through
 * onRetainNonConfigurationInstance.
 */
package net.dallafen.momemofree;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.dallafen.momemofree.data.DataExchange;
import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.data.Setting;
import net.dallafen.momemofree.data.Word;
import net.dallafen.momemofree.model.AlertFactory;
import net.dallafen.momemofree.model.CommonFunc;
import net.dallafen.momemofree.model.DictionaryFunc;

/**
 * Activity for searching out the words, and suggesting the related words
 */
public class Search extends Activity {
	public static String TAG = "Search";
	
	/**
	 * Message codes for mHandler: 0 to 3 report a search outcome from the worker, and 4 asks for a
	 * search to run.
	 */
	private static final int CODE_SUC_TO_LISTWORD = 0;
	private static final int CODE_FAIL_TO_LISTWORD = 1;
	private static final int CODE_FAIL_TO_FINDWORD = 2;
	private static final int CODE_FAIL_TO_NOWORD = 3;
	
	private static final int CODE_SUC_TO_CALLTIP = 4;

	private static final int DIALOG_LOADING = 0;
	
	/**
	 * Shared with the static adapter and replaced only in mHandler on the UI thread, so the
	 * adapter's count changes just before it is notified; starting empty gives a count of 0.
	 */
	private static Word[] 	wordResultList = new Word[0];

	/**
	 * Static so the static adapter can reach it in getView for the font size; set in onCreate.
	 */
	static Context context = null;
	private static WordResultsListAdapter listAdapter = null;
	
	private View mFooterView;
	TextView mEmtpyText;
	private TextView mInfoText;
	private ProgressBar mProgressBar;
	
	/**
	 * Makes onResume load the dictionaries only once per activity instance.
	 */
	private boolean firstTimeRun = true;

	private EditText etKeyWord = null;
	private String keyword;
	ImageButton btnSearch = null;
	ImageButton btnClear = null;

	private String[] wordResultStringList = new String[0];
	ListView lvWordList = null;
	
	/**
	 * Active dictionaries, filled by checkDictionary on the first onResume; createTips searches
	 * only these.
	 */
	private Dict[] dicts = null;

	ProgressDialog mProgressDialog = null;
	

	/**
	 * True while the list is being dragged or flung, false once it is idle.
	 */
	private boolean mBusy = false;

	/**
     * Clear the keyword
     */
	private View.OnClickListener listenerClear = new View.OnClickListener() {
		public void onClick(View view) {
			etKeyWord.setText("");
		}
	};

    /**
     * Search for the keyword
     */
	private View.OnClickListener listenerSearch = new View.OnClickListener() {
		public void onClick(View view) {
			keyword = etKeyWord.getText().toString().trim();
			// A blank keyword starts no search.
			if (!keyword.equals("")) {
				createTips(keyword);
			}
		}
	};

    /**
     * Handler after searching the words
     */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress indicator belongs to the hosting tab activity; it is cleared for every
			// message, and a CODE_SUC_TO_CALLTIP message sets it again through createTips.
			getParent().setProgressBarIndeterminateVisibility(false);
			// Only worker results carry an array; timer messages have a null obj and leave the
			// list as it was.
			if (msg.obj != null) {
				wordResultList = (Word[]) msg.obj;
				listAdapter.notifyDataSetChanged();
			}
			switch (msg.what) {
			case CODE_SUC_TO_LISTWORD:
				// Removing the empty view keeps the no-results text from reappearing over the
				// filled list.
				lvWordList.setEmptyView(null);
				mEmtpyText.setVisibility(View.GONE);

				listAdapter.notifyDataSetChanged();

				break;

			case CODE_FAIL_TO_FINDWORD:
				lvWordList.setEmptyView(mEmtpyText);
				mEmtpyText.setVisibility(View.VISIBLE);
				break;

			case CODE_FAIL_TO_LISTWORD:
				lvWordList.setEmptyView(mEmtpyText);
				mEmtpyText.setVisibility(View.VISIBLE);
				break;

			case CODE_FAIL_TO_NOWORD:
				lvWordList.setEmptyView(mEmtpyText);
				mEmtpyText.setVisibility(View.VISIBLE);
				break;

			case CODE_SUC_TO_CALLTIP:
				// Uses the keyword field that afterTextChanged last set, so the search covers any
				// characters typed after the timer was scheduled.
				createTips(keyword);
				break;
			}
		}
	};

    /**
     * Goto word list of the results after clicking the word
     */
	private AdapterView.OnItemClickListener listenerWordList = new AdapterView.OnItemClickListener() {
		// Position and result type travel in the Bundle, while the tapped word and the whole list
		// go through the DataExchange singleton, which must be filled before startActivity.
		public void onItemClick(AdapterView<?> av, View v, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(Search.this, WordResult.class);
			
			Bundle bundle = new Bundle();
			bundle.putInt(Setting.WORD_RESULT_TYPE, WordResult.WORD_RESULT_TYPE_SEARCH);			
			// Define resultType
			
			bundle.putInt(WordResult.CFG_TEST_RESULTLIST_POSITION, position);
			intent.putExtras(bundle);
			DataExchange.getInstance().resetActiveWord();
			
			// The tapped word is flagged local and stamped with the current time before it is
			// handed on.
			wordResultList[position].setIsLocal(true);
			wordResultList[position].setTime(System.currentTimeMillis());
			
			DataExchange.getInstance().setActiveWord(wordResultList[position]);
			DataExchange.getInstance().setTestWordList(wordResultList);
			
			Log.v(TAG, "org word info: " + keyword + "/" + wordResultList[position].getDict().getWordOffset()+"/"+wordResultList[position].getDict().getWordLength());
			startActivity(intent);
		}
	};

	/**
	 * Listener for scrolling the list
	 */
	private AbsListView.OnScrollListener listenerScroll = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				mBusy = false;
				view.getFirstVisiblePosition();
				int count = view.getChildCount();
				for (int i = 0; i < count; i++) {
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mBusy = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				mBusy = true;
				break;
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		mProgressDialog = new ProgressDialog(this);
		setContentView(R.layout.search);
		
		this.context = this;

		// Edittext for keyword
		etKeyWord = (EditText) findViewById(R.id.et_keyword);
		// Set text change listener
		etKeyWord.addTextChangedListener(new TextChangedListener());
		// User search button for enter key event.
		etKeyWord.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
	                // && binds tighter than ||, so the event is examined only when actionId is
	                // neither SEARCH nor DONE, and a null event then fails. Returning false leaves
	                // the default editor handling in place.
	                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
	                        actionId == EditorInfo.IME_ACTION_DONE ||
	                        event != null &&
	                        event.getAction() == KeyEvent.ACTION_DOWN &&
	                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
	                		// No blank check here; createTips itself ignores a blank keyword.
	                		keyword = etKeyWord.getText().toString().trim();
	            			createTips(keyword);
	                    }
	                return false;
            
			}
		});
		
		// Button to Clear the words
		btnClear = (ImageButton) findViewById(R.id.btn_clear);
		btnClear.setOnClickListener(listenerClear);
		
		// Button to search the words
		btnSearch = (ImageButton) findViewById(R.id.id_w2tmain_btn_search);
		btnSearch.setOnClickListener(listenerSearch);
		
		// Hide Clear/Search button
		if (Running.getInstance().getConfig().getUseTips()) {
			btnClear.setVisibility(View.VISIBLE);
			btnSearch.setVisibility(View.GONE);			
		} else {
			btnClear.setVisibility(View.GONE);
			btnSearch.setVisibility(View.VISIBLE);			
		}
		
		// Initiate Footer view
        mFooterView = View.inflate(this, R.layout.list_words_footer, null);
        mProgressBar = (ProgressBar) mFooterView.findViewById(R.id.id_listwordsfooter_loading_progress);
        mInfoText = (TextView) mFooterView.findViewById(R.id.id_listwordsfooter_info_text);
        
        // List view for all the related words
		lvWordList = (ListView) findViewById(R.id.lv_list);
		listAdapter = new WordResultsListAdapter(context);
		lvWordList.setAdapter(listAdapter);

		// Listener for item clicking
		lvWordList.setOnItemClickListener(listenerWordList);
		lvWordList.setOnScrollListener(listenerScroll);
		
		// Initiate the select-words empty view
		mEmtpyText = (TextView)findViewById(R.id.id_search_empty);
		
		// Restores results kept across a configuration change before the first onResume.
		reloadTipList();
	}
	
	@Override
	protected void onResume() {
		// When resume the word window again.
		super.onResume();

		if (firstTimeRun) {
			checkDictionary();
		}
		
		Running.getInstance().getConfig().getUseTips();
		
		if (firstTimeRun) {
			// Flips only once, so later resumes skip checkDictionary.
			firstTimeRun = !firstTimeRun;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The next instance reads this array back in reloadTipList.
		return wordResultList;
	}

	private void reloadTipList() {
		// Null on a fresh start; the else branch then sets an empty array so getCount returns 0
		// instead of failing.
		wordResultList = (Word[]) getLastNonConfigurationInstance();
		if (wordResultList != null) {
			wordResultStringList = DictionaryFunc
					.getWordsStringList(wordResultList);
			listAdapter.notifyDataSetChanged();
		} else {
			wordResultList = new Word[0];
		}
	}

	/**
	 * Check dictionary
	 * 
	 */
	private void checkDictionary() {
		// Get all the dictionary
		Dict[] dictsall = DictionaryFunc.getAllDicts(context);
		// Keep this value
		Running.getInstance().setDicts(dictsall);
		// Search by active dictionary
		dicts = DictionaryFunc.getActiveDicts(dictsall);
		// Kept in Running for other screens; dicts keeps the same array for createTips.
		Running.getInstance().setDictsActive(dicts);
		
		Log.v(TAG,"dicts length "+dicts.length);
		// With no active dictionary, every later createTips call also shows this toast instead of
		// searching.
		if (dicts.length == 0){
			AlertFactory.ToastLong(context, (String)getText(R.string.message_dict_noactivedict));
		}
	}
	
	/**
	 * Searches off the UI thread and reports through mHandler: a message with the found words and
	 * a code for success, no match or error.
	 */
	private void createTips(final String keyword) {
		try {
			if (!keyword.trim().equals("")) {
				// Reached only for a non-blank keyword.
				if (dicts.length == 0) {
					AlertFactory.ToastLong(context, (String)getText(R.string.message_dict_noactivedict));
				} else {
					// Indicator the action
					getParent().setProgressBarIndeterminateVisibility(true);		
					new Thread() {
						public void run() {
							int code;
							// The handler puts the words in the list's array on the UI thread, so the
							// list's count never changes before the list is told.
							Word[] found = null;
							try {
								// The configured tips count and tips flag are read afresh for each
								// search.
								found = DictionaryFunc.fetchWordsTip(keyword.trim(),
										dicts,
										Running.getInstance().getConfig().getTipsCount(),
										Running.getInstance().getConfig().getUseTips(),
										context);
								// Written from the worker thread; only its length is used here to
								// choose the code.
								wordResultStringList = DictionaryFunc.getWordsStringList(found);
								if (wordResultStringList.length > 0) {
									code = CODE_SUC_TO_LISTWORD;
								} else {
									// findWord goes here
									code = CODE_FAIL_TO_FINDWORD;
								}
							} catch (Exception ex) {
								Log.e(TAG, "query data: " + ex.toString());
								// After an exception found can still be null, so mHandler keeps
								// the previous array.
								code = CODE_FAIL_TO_LISTWORD;
							}
							// The array rides in msg.obj so the swap happens on the UI thread.
							mHandler.obtainMessage(code, found).sendToTarget();
						}
					}.start();
				}
			}
		} catch (Exception e) {
			Log.e(TAG,"createTips: "+e.toString());
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_LOADING:
			mProgressDialog.setTitle(getText(R.string.label_dialog_waiting));
			mProgressDialog.setMessage(getText(R.string.message_dict_loading));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			return mProgressDialog;
		}
		return null;
	}

	/**
	 * Throttles searching while typing. For example, with a 500 ms interval, a first change at
	 * t=1000 schedules a search for t=1500. A change at t=1200 is only 200 ms later and schedules
	 * nothing, so the 1500 search runs with the newer text. A change at t=1800 is 600 ms after the
	 * last one and schedules a search for t=2300.
	 */
	class TextChangedListener implements TextWatcher {
		long lastChangedTime = 0;
		long currentTime;
		private Timer keytimer = null;
		private TimerTask keytimertask = null;
		int code = 0;

		public void afterTextChanged(Editable s) {
			keyword = etKeyWord.getText().toString();

			// Get new keyword time
			currentTime = System.currentTimeMillis();

			if (lastChangedTime == 0
					|| currentTime - lastChangedTime >= Running.getInstance()
							.getConfig().getInputInterval()) {
				// only if can useTip or input interval is large
				if (Running.getInstance().getConfig().getUseTips()) {
					try {
						// start tips timer after input interval
						if (keytimertask != null) {
							keytimertask.cancel();
						}
						keytimertask = new TimerTask() {
							public void run() {
								// Runs on the Timer's own thread, so it only posts to mHandler,
								// which calls createTips on the UI thread.
								code = CODE_SUC_TO_CALLTIP;
								mHandler.sendEmptyMessage(code);
							}
						};

						if (keytimer != null) {
							// The old Timer and its thread are cancelled, so at most one scheduled
							// search is pending.
							keytimer.cancel();
						}
						keytimer = new Timer();
						keytimer.schedule(keytimertask,
								Running.getInstance().getConfig()
										.getInputInterval());
					} catch (Exception e) {
						// fall back to calling the tips directly
						Log.e(TAG,"afterTextChanged: "+e.toString());
						// If scheduling throws, the search is requested at once instead.
						code = CODE_SUC_TO_CALLTIP;
						mHandler.sendEmptyMessage(code);
					}
				}
			}
			// Updated on every change, even when nothing was scheduled, so the gap is always
			// measured from the previous keystroke.
			lastChangedTime = currentTime;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	/**
	 * Adapter for list view
	 */
	public static class WordResultsListAdapter extends BaseAdapter {
		/**
		 * Reads the static wordResultList directly; getItem returns the position, not the Word.
		 */
		private LayoutInflater mInflater;

		public WordResultsListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return wordResultList.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are inflated once and then recycled, with the TextView cached in a holder
			// stored as the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_search,
						null);
				holder = new ViewHolder();
				holder.word = (TextView) convertView
						.findViewById(R.id.id_list_searchitem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Skips filling the row if the position is beyond the current array.
			if (position < wordResultList.length) {
				CommonFunc.setTextViewFontSize(
						holder.word, context);
				holder.word.setText(wordResultList[position]
						.getWord());
			}
			return convertView;
		}

		static class ViewHolder {
			TextView word;
		}
	}
}
