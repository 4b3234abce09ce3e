/*
 * Shows the dictionary entries for the word that DataExchange marks as active, in one of four
 * modes (search, history, notebook, marked word) chosen by an intent extra. onCreate sets up the
 * views, buttons and menu state for the mode and then calls initThread. initThread looks the word
 * up on a background thread and posts a result code to mHandler, with the rows to show as the
 * message object. In history mode, and after a cross-reference link is tapped, loadWords instead
 * searches one active dictionary per call at dictPointer. The handler then advances dictPointer
 * and calls loadWords again, appending rows until the dictionaries run out. Previous/next buttons
 * and horizontal flings move to another word from the test word list or the shared mCursor and
 * rerun initThread, so word, words and dictPointer are shared between worker threads and the UI
 * thread.
 */
package net.dallafen.momemofree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.RandomAccessFile;

import net.dallafen.momemofree.data.DataExchange;
import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.data.Setting;
import net.dallafen.momemofree.data.Word;
import net.dallafen.momemofree.db.DictNotebookDbAdapter;
import net.dallafen.momemofree.db.ReciteDbAdapter;
import net.dallafen.momemofree.model.AlertFactory;
import net.dallafen.momemofree.model.ColorFunc;
import net.dallafen.momemofree.model.CommonFunc;
import net.dallafen.momemofree.model.DictionaryFunc;
import net.dallafen.momemofree.model.IPAHelper;
import net.dallafen.momemofree.model.LearnFunc;
import net.dallafen.momemofree.model.SpeechHelper;
import net.dallafen.momemofree.widget.LinkEnabledTextView;
import net.dallafen.momemofree.widget.TextLinkClickListener;

/**
 * Shows the dictionary results for a word.
 * 
 */
public class WordResult extends Activity implements RatingBar.OnRatingBarChangeListener,
		TextLinkClickListener {
	/**
	 * Result codes that the worker threads send to mHandler; CODE_SUC_TO_FINDTRANSLATION (0) is
	 * also the code each worker starts with before anything fails.
	 */
	private static final int CODE_FAIL_TO_FINDTRANSLATION = 1;
	private static final int CODE_FAIL_TO_NORESULT = 2;
	private static final int CODE_FAIL_TO_FINDTRANSLATION_USERS = 3;
	private static final int CODE_SUC_TO_FINDWORD_CONTINUE = 4;
	private static final int CODE_FAIL_TO_FINDWORD_CONTINUE = 5;
	private static final int CODE_SUC_TO_FINDTRANSLATION = 0;
	private static String TAG = "WordResult";
	/**
	 * Intent extra naming the row of mCursor to open on in marked-word mode.
	 */
	public static final String KEY_CURSOR_POSITION = "KEY_CURSOR_POSITION";
	/**
	 * Screen modes, read from the Setting.WORD_RESULT_TYPE extra; they decide which lookup
	 * initThread runs, which bars and buttons are shown and which menu items remain.
	 */
	public static int WORD_RESULT_TYPE_SEARCH = 0;
	public static int WORD_RESULT_TYPE_HISTORY = 1;
	public static int WORD_RESULT_TYPE_NOTEBOOK = 2;
	public static int WORD_RESULT_TYPE_MARKEDWORD = 3;
	private static ReciteDbAdapter dictDbHelper = null;
	/**
	 * Opened by the notebook lookup in initThread and closed only in onDestroy, because the cursor
	 * it returns is handed to the activity to manage.
	 */
	private DictNotebookDbAdapter daNotebook = null;
	private int screen_type = WORD_RESULT_TYPE_SEARCH;
	RandomAccessFile isIdx = null;
	RandomAccessFile isDict = null;
	/**
	 * Active dictionaries taken from Running in onCreate; dictPointer is the index of the one
	 * loadWords searches next.
	 */
	Dict[] dicts = new Dict[0];
	int dictPointer = 0;
	/**
	 * Backing array of the result list: the adapter's count and every row come from it, so it is
	 * replaced as a whole rather than edited in place.
	 */
	Word[] words = new Word[0];
	/**
	 * The word on screen; it starts as DataExchange's active word and is replaced by loadWords
	 * with the lookup result, and by moveWord with the next test word.
	 */
	Word word = null;
	Cursor dictsCursor = null;
	Context context = null;
	TextView tv_word = null;
	TextView levelInfo = null;
	LinearLayout layoutTitle = null;
	LinearLayout layoutRating = null;
	LinearLayout layoutToolbar = null;

	// cfg for user marked words
	public static String CFG_FROM_TEST_RESULTLIST = "CFG_FROM_TEST_RESULTLIST";
	public static String CFG_TEST_RESULTLIST_POSITION = "CFG_TEST_RESULTLIST_POSITION";
	/**
	 * Static cursor of marked words, filled by whoever opens this screen; moveWord steps through
	 * it and copies its columns onto word.
	 */
	public static Cursor mCursor = null;

	Button btnMark;
	Button btnNext;
	Button btnPrevious;
	Button btnSpeech;

	/**
	 * Mirrors word.getIsKey() and picks the mark button's icon.
	 */
	boolean isMarked = true;
	RatingBar levelRatingbar;

	ListView lvResultList = null;
	WordResultsListAdapter resultAdapter = null;

	private boolean fromTestResultList = false;
	private int testResultListPointer = -1;

	/**
	 * Built with the activity on the main thread, so handleMessage runs on that thread and may
	 * touch views; the workers only post messages to it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message ends one worker, so this turns off the title-bar spinner that
			// initThread or loadWords turned on.
			WordResult.this.setProgressBarIndeterminateVisibility(false);
			// The words a worker found come with its message and are set here, next to
			// notifyDataSetChanged, so a layout pass never sees a count the list was not told of.
			if (msg.obj != null)
				words = (Word[]) msg.obj;
			switch (msg.what) {
			// One dictionary gave entries, and words already holds the appended array. The first
			// hit sets up the speech button from the looked-up word, then the chain moves on. With
			// 3 dictionaries, hits at 0, 1 and 2 leave dictPointer at 3. loadWords then skips the
			// lookup and sends CODE_FAIL_TO_FINDWORD_CONTINUE, which stops because 3 is not below
			// 2.
			case CODE_SUC_TO_FINDWORD_CONTINUE:
				if (dictPointer == 0) {
					initSpeech();
				}
				dictPointer++;
				resultAdapter.notifyDataSetChanged();
				loadWords();
				break;
			case CODE_SUC_TO_FINDTRANSLATION:
				initSpeech();
				resultAdapter.notifyDataSetChanged();
				break;
			case CODE_FAIL_TO_NORESULT:
				AlertFactory.ToastLong(
						context,
						getString(R.string.message_dict_cannotfindword));
				break;
			// A worker exception and an empty search both end in the same toast, and words is left
			// as it was.
			case CODE_FAIL_TO_FINDTRANSLATION:
				AlertFactory.ToastLong(
						context,
						getString(R.string.message_dict_cannotfindword));
				break;
			// A marked word with no dictionary entry: the single placeholder row is shown without
			// a toast or speech setup.
			case CODE_FAIL_TO_FINDTRANSLATION_USERS:
				resultAdapter.notifyDataSetChanged();
				break;
			// No entry in the dictionary at dictPointer. With 2 dictionaries, a miss at 0 moves on
			// because 0 < 1, and a miss at 1 stops. With no active dictionaries, 0 < -1 is false,
			// so the chain stops at once.
			case CODE_FAIL_TO_FINDWORD_CONTINUE:
				if ((dictPointer < dicts.length - 1)) {
					if (dictPointer == 0) {
						initSpeech();
					}
					dictPointer++;
					resultAdapter.notifyDataSetChanged();
					loadWords();
				} else {
					// Only when no dictionary gave anything: the word itself becomes the one row,
					// under a dictionary named with the editable-translation label.
					if (words.length == 0) {
						words = new Word[1];
						words[0] = word;
						Dict newdict = new Dict();
						newdict.setName(getString(R.string.label_trans_edit));
						words[0].setDict(newdict);
						resultAdapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	// Handle all the click for buttons.
	private View.OnClickListener clickListener = new View.OnClickListener() {
		// The mark button toggles and stores the key flag, swaps its icon and copies the change
		// into the test word list. The other buttons play speech or move with moveWord codes 0
		// (previous) and 1 (next).
		public void onClick(View v) {
			if (v == btnMark) {
				isMarked = !isMarked;
				word.setIsKey(isMarked);
				LearnFunc.markWord(word, WordResult.this.context);
				if (isMarked) {
					btnMark.setBackgroundResource(R.drawable.favorite);
				} else {
					btnMark.setBackgroundResource(R.drawable.favoritein);
				}
				resetWordInDataExchangeList();
			} else if (v == btnSpeech) {
				playSpeech();
			} else if (v == btnPrevious) {
				moveWord(0);
			} else if (v == btnNext) {
				moveWord(1);
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonFunc.applyTheme(this);
		// Must be requested before setContentView; it enables the title-bar spinner that the
		// workers turn on and mHandler turns off.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		context = this;
		setContentView(R.layout.word_result);
		// The ad container is hidden when CommonFunc.showAd() is false.
		if(!CommonFunc.showAd()){
			ViewGroup adinc = (ViewGroup) findViewById(R.id.id_ad);
			adinc.setVisibility(View.GONE);
		}
		// The caller must set an active word first, because it is used immediately for the title.
		word = DataExchange.getInstance().getActiveWord();
		setTitle(word.getWord());
		tv_word = (TextView) findViewById(R.id.id_result_item_word);
		tv_word.setText(word.getWord());
		CommonFunc.setTextViewFontSize(tv_word, context);
		// The word view is kept invisible; the window title shows the word instead.
		tv_word.setVisibility(TextView.INVISIBLE);
		layoutTitle = (LinearLayout) findViewById(R.id.id_result_ll_title);
		layoutRating = (LinearLayout) findViewById(R.id.id_result_ll_rating);
		layoutToolbar = (LinearLayout) findViewById(R.id.id_wordresult_toolbar);

		dicts = Running.getInstance().getDictsActive();
		screen_type = getIntent().getIntExtra(Setting.WORD_RESULT_TYPE,
				WORD_RESULT_TYPE_SEARCH);
		fromTestResultList = getIntent().getBooleanExtra(
				CFG_FROM_TEST_RESULTLIST, false);
		testResultListPointer = getIntent().getIntExtra(
				CFG_TEST_RESULTLIST_POSITION, -1);
		Log.v(TAG, "====test pointer: " + testResultListPointer);

		// prepare buttons.
		btnMark = (Button) findViewById(R.id.id_result_markaskey);
		btnSpeech = (Button) findViewById(R.id.id_result_speech);

		levelInfo = (TextView) findViewById(R.id.id_result_ratingbar_info);
		levelRatingbar = (RatingBar) findViewById(R.id.id_result_ratingbar);
		btnSpeech.setOnClickListener(clickListener);

		btnPrevious = (Button) findViewById(R.id.id_wordresult_back);
		btnPrevious.setOnClickListener(clickListener);
		btnNext = (Button) findViewById(R.id.id_wordresult_next);
		btnNext.setOnClickListener(clickListener);

		// Prepare for the list.
		lvResultList = (ListView) findViewById(R.id.id_wordresult_list);
		resultAdapter = new WordResultsListAdapter(context);
		lvResultList.setAdapter(resultAdapter);

		// skin 1 is the light skin
		if (Running.getInstance().getConfig().getSkin() == 1) {
			lvResultList
					.setSelector(R.drawable.list_selector_background_light);
			lvResultList.setBackgroundResource(R.drawable.bg_white);
			layoutTitle.setBackgroundResource(R.drawable.bg_white);
			layoutRating.setBackgroundResource(R.drawable.bg_white);
			layoutToolbar.setBackgroundResource(R.drawable.bg_white);
		}

		// Marked-word mode positions the shared cursor on the requested row, when it has that many
		// rows, so that moveWord steps from there. It also shows the mark button and the rating
		// bar.
		if (screen_type == WORD_RESULT_TYPE_MARKEDWORD) {
			int position = getIntent().getIntExtra(KEY_CURSOR_POSITION, 0);
			if (mCursor != null && mCursor.getCount() > position)
				mCursor.moveToPosition(position);

			btnMark.setVisibility(Button.VISIBLE);
			btnMark.setOnClickListener(clickListener);
			isMarked = word.getIsKey();
			if (isMarked) {
				btnMark.setBackgroundResource(R.drawable.favorite);
			} else {
				btnMark.setBackgroundResource(R.drawable.favoritein);
			}
			levelRatingbar.setOnRatingBarChangeListener(this);
			// The word level is both the star count and an index into the recitelevel array, so it
			// must stay within that array's bounds.
			levelRatingbar.setRating(word.getLevel());
			levelInfo.setText(getResources().getStringArray(R.array.recitelevel)[word
					.getLevel()]);
			layoutRating.setVisibility(View.VISIBLE);
		}

		else if (screen_type == WORD_RESULT_TYPE_HISTORY) {
			// Add the word to learned word list show its information.
			int wordid = LearnFunc.addLearnedWord(word, context);
			word.setRsId(wordid);
			LearnFunc.getWordInfo(word, context);
			btnMark.setVisibility(Button.VISIBLE);
			btnMark.setOnClickListener(clickListener);

			isMarked = word.getIsKey();
			if (isMarked) {
				btnMark.setBackgroundResource(R.drawable.favorite);
			} else {
				btnMark.setBackgroundResource(R.drawable.favoritein);
			}
			levelRatingbar.setOnRatingBarChangeListener(this);
			levelRatingbar.setRating(word.getLevel());
			levelInfo.setText(getResources().getStringArray(R.array.recitelevel)[word
					.getLevel()]);
			layoutRating.setVisibility(View.VISIBLE);
			layoutToolbar.setVisibility(View.GONE);
		}

		else {
			btnMark.setVisibility(Button.GONE);
			layoutRating.setVisibility(View.GONE);
			layoutTitle.setVisibility(View.GONE);
			layoutToolbar.setVisibility(View.GONE);
		}

		// Only search and marked-word modes page between words, by toolbar buttons or by flinging
		// across the list.
		if (screen_type == WORD_RESULT_TYPE_SEARCH
				|| screen_type == WORD_RESULT_TYPE_MARKEDWORD) {
			layoutToolbar.setVisibility(View.VISIBLE);
			gestureDetector = new GestureDetector(new MyGestureDetector());
			gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			};
			lvResultList.setOnTouchListener(gestureListener);
		}

		// Started last, because the worker's messages touch the adapter and the buttons created
		// above.
		initThread();
	}

	/**
	 * Runs the lookup for the current mode on a new thread and reports through mHandler. Any
	 * non-success code goes as an empty message, so words keeps its rows. Successful lookups send
	 * the rows to show as the message object.
	 */
	private void initThread() {
		WordResult.this
				.setProgressBarIndeterminateVisibility(true);
		new Thread() {
			public void run() {
				// count becomes the number of dictionaries holding the word; zero turns into a
				// no-result or placeholder path below.
				int code = CODE_SUC_TO_FINDTRANSLATION;
				int count = 0;
				Word looked = null;
				try {
					if (screen_type == WORD_RESULT_TYPE_SEARCH) {
						// Search mode relies on the word's dictionary list being filled before the
						// screen opens; a word not marked local counts as no result.
						if (word.getIsLocal()) {
							count = word.getDictList().size();
							Log.v(TAG, "count: " + count);
							if (count == 0) {
								code = CODE_FAIL_TO_NORESULT;
							}
						} else {
							// not found in local dictionary.
							code = CODE_FAIL_TO_NORESULT;
						}
					} else if (screen_type == WORD_RESULT_TYPE_HISTORY) {
						// History hands off to loadWords's per-dictionary chain; the return still
						// runs the finally block but sends no message from this thread.
						loadWords();
						return;
					} else if (screen_type == WORD_RESULT_TYPE_NOTEBOOK) {
						// The notebook row is fetched by the word's stored id. The loop copies
						// word, translation and id from each row onto word, so with several rows
						// the last one wins.
						daNotebook = new DictNotebookDbAdapter(context);
						daNotebook.open();
						dictsCursor = daNotebook.fetchDataExact(word.getRsId());
						if (null != dictsCursor) {
							if (dictsCursor.getCount() == 0)
								code = CODE_FAIL_TO_NORESULT;
							else {
								startManagingCursor(dictsCursor);
								count = dictsCursor.getCount();
								while (dictsCursor.moveToNext()) {
									word.setWord(dictsCursor.getString(dictsCursor
											.getColumnIndex("word")));
									word.setTrans(dictsCursor.getString(dictsCursor
											.getColumnIndex("trans")));
									word.setRsId(Integer.parseInt(dictsCursor.getString(dictsCursor.getColumnIndex("_id"))));
								}
							}
						} else {
							code = CODE_FAIL_TO_NORESULT;
						}
					} 
					else if (screen_type == WORD_RESULT_TYPE_MARKEDWORD) {
						// Marked words are looked up across every active dictionary at once. A
						// null result leaves count at 0, which leads to the placeholder row.
						Word wd = DictionaryFunc.fetchWordExactWithDictInfo(
								word.getWord(), dicts, context);
						if (wd != null) {
							// word stays the screen's own Word, which a test's word list may hold, so
							// only the lookup's dictionaries are used: for the entries shown, and for
							// speech on a word-book word.
							looked = wd;
							if (!fromTestResultList)
								word.setDictList(wd.getDictList());
							count = wd.getDictList().size();
						}
					}
				} catch (Exception ex) {
					Log.e(TAG, "load data: " + ex.toString());
					code = CODE_FAIL_TO_FINDTRANSLATION;
				} finally {
					// Cursor and helper are closed for every mode except notebook, whose cursor
					// the activity manages and whose adapter stays open until onDestroy.
					if (screen_type == WORD_RESULT_TYPE_HISTORY
							|| screen_type == WORD_RESULT_TYPE_SEARCH
							|| screen_type == WORD_RESULT_TYPE_MARKEDWORD) {
						if (dictsCursor != null)
							dictsCursor.close();
						if (dictDbHelper != null)
							dictDbHelper.close();
					}
				}
				if (code != CODE_SUC_TO_FINDTRANSLATION) {
					mHandler.sendEmptyMessage(code);
				} else if (screen_type == WORD_RESULT_TYPE_HISTORY) {
					return;
				} else if (screen_type == WORD_RESULT_TYPE_NOTEBOOK) {
					// A notebook entry is shown as the word itself in one row, labelled as an
					// editable translation.
					Word[] found = { word };
					Dict newdict = new Dict();
					newdict.setName(getString(R.string.label_trans_edit));
					found[0].setDict(newdict);
					code = CODE_SUC_TO_FINDTRANSLATION;
					mHandler.obtainMessage(code, found).sendToTarget();
				} else {
					if (screen_type == WORD_RESULT_TYPE_SEARCH) {
						if (count > 0) {
							// Search reads every entry for the word from the dictionary files and
							// posts them first. Then, on this worker thread, it records the word
							// with the current time in history. It copies the first entry's
							// translation onto word, and stores that entry as a learned key word.
							Word[] found = DictionaryFunc.getWordsFromFile(
									word.getWord(), word,
									WordResult.this.context);
							code = CODE_SUC_TO_FINDTRANSLATION;
							mHandler.obtainMessage(code, found).sendToTarget();

							if (found.length > 0) {
								// add into history
								Word temp = new Word();
								temp.setWord(found[0].getWord());
								temp.setTime(System.currentTimeMillis());
								DictionaryFunc.addWordIntoHistory(temp,
										WordResult.this.context);

								word.setTrans(found[0].getTrans());
								found[0].setIsKey(true);
								LearnFunc.addLearnedWord(found[0], context);
							}
						}
					} else if (screen_type == WORD_RESULT_TYPE_MARKEDWORD) {
						if (count == 0) {
							Word[] found = { word };
							Dict newdict = new Dict();
							newdict.setName(getString(R.string.label_trans_edit));
							found[0].setDict(newdict);
							code = CODE_FAIL_TO_FINDTRANSLATION_USERS;
							mHandler.obtainMessage(code, found).sendToTarget();
						} else {
							// Entries are read through looked, the lookup result, so the word's
							// own dictionary list is not needed to show them.
							code = CODE_SUC_TO_FINDTRANSLATION;
							mHandler.obtainMessage(code, DictionaryFunc.getWordsFromFile(
									word.getWord(), looked,
									WordResult.this.context)).sendToTarget();
						}
					}
				}
			}
		}.start();
	}

	// Load words from dicts. No user dict.
	private void loadWords() {
		setProgressBarIndeterminateVisibility(true);
		new Thread() {
			public void run() {
				int count = 0;
				int code = CODE_SUC_TO_FINDTRANSLATION;
				try {
					// With no active dictionaries the list is emptied and count stays 0, so the
					// handler shows the placeholder row.
					if (dicts.length == 0) {
						dictPointer = 0;
						words = new Word[0];
					}
					// The lookup runs only for local words with the pointer in range; once
					// dictPointer passes the last dictionary count stays 0, which ends the chain.
					if (word.getIsLocal() && dicts.length > 0
							&& dictPointer < dicts.length) {
						Log.v(TAG,
								"loadWords: " + dictPointer + "/"
										+ word.getDict().getFile());
						Dict[] tempd = new Dict[1];
						tempd[0] = dicts[dictPointer];
						Word wd = DictionaryFunc.fetchWordExactWithDictInfo(
								word.getWord(), tempd, context);
						if (wd != null) {
							// keep user's info and the dictionary set on the word (a cross-reference's),
							// with the word's entry there, as a search result carries it.
							wd.setCount(word.getCount());
							wd.setRsId(word.getRsId());
							wd.setDict(word.getDict());
							// The lookup searched a single dictionary, so the first entry of its
							// list is that dictionary's. Its offset, length and sector are used
							// only when it is the same dictionary as the word's; otherwise the
							// word's own position data is kept.
							Dict entry = wd.getDictList().get(0);
							boolean inWordsDict = entry.getRsId() == word.getDict().getRsId();
							wd.setOffset(inWordsDict ? entry.getWordOffset() : word.getOffset());
							wd.setLength(inWordsDict ? entry.getWordLength() : word.getLength());
							wd.setSector(inWordsDict ? entry.getWordSector() : word.getSector());
							word = wd;
							count = wd.getDictList().size();
							Log.v(TAG, "History word's dict size: " + count);
						}
					}
				} catch (Exception ex) {
					// locate failed
					Log.e(TAG, "loadWords: " + ex.toString());
				}
				// A miss, an exception or a pointer past the end all send the continue-failure
				// code, so the handler moves to the next dictionary or stops.
				if (count == 0) {
					code = CODE_FAIL_TO_FINDWORD_CONTINUE;
					mHandler.sendEmptyMessage(code);
				} else {
					Word[] tempwords;
					tempwords = DictionaryFunc
							.getWordsFromFile(word.getWord(), word,
									WordResult.this.context);
					code = CODE_SUC_TO_FINDWORD_CONTINUE;
					// words is read here on the worker thread and the combined array is assigned
					// by the handler, as the handler's own comment requires.
					mHandler.obtainMessage(code, Word.appendArray(words, tempwords)).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * hasVoice returns a non-null source only when the word's dictionaries offer sound for it;
	 * otherwise the speech button is disabled and hidden.
	 */
	private void initSpeech() {
		String speech = SpeechHelper.hasVoice(word.getWord(), word.getDictList());
		if (speech != null) {
			SpeechHelper.activeButton(btnSpeech, true);
			btnSpeech.setVisibility(TextView.VISIBLE);
		} else {
			SpeechHelper.activeButton(btnSpeech, false);
			btnSpeech.setVisibility(TextView.GONE);
		}
	}

	/**
	 * Repeats the hasVoice check, because the word may have changed since initSpeech last ran.
	 */
	private void playSpeech() {
		String speech = SpeechHelper.hasVoice(word.getWord(), word.getDictList());
		if (speech != null)
			SpeechHelper.playVoice(word.getWord(), speech);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The notebook adapter stays open while the screen manages its cursor.
		if (daNotebook != null)
			daNotebook.close();
	}

	/**
	 * Notebook mode re-reads the active word and rebuilds its single placeholder row; failures are
	 * only logged. Every mode then takes the active word again and redraws the list.
	 */
	protected void onResume() {
		super.onResume();

		// Reset word
		if (screen_type == WORD_RESULT_TYPE_NOTEBOOK) {
			try {
				word = DataExchange.getInstance().getActiveWord();
				tv_word.setText(word.getWord());
				words = new Word[1];
				words[0] = word;
				Dict newdict = new Dict();
				newdict.setName(getString(R.string.label_trans_edit));
				words[0].setDict(newdict);
			} catch (Exception ex) {
				Log.e(TAG, "onResume: " + ex.toString());
			}
		}
		word = DataExchange.getInstance().getActiveWord();
		resultAdapter.notifyDataSetChanged();
	}

	/**
	 * Menu items left per mode: search keeps add, history keeps delete, and notebook keeps new,
	 * edit and delete. Marked-word mode removes all four.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_wordresult, menu);
		if (screen_type == WORD_RESULT_TYPE_SEARCH) {
			menu.removeItem(R.id.doCompileNewWord);
			menu.removeItem(R.id.doEditWord);
			menu.removeItem(R.id.doDelWord);
		} else if (screen_type == WORD_RESULT_TYPE_HISTORY) {
			menu.removeItem(R.id.doCompileNewWord);
			menu.removeItem(R.id.doAddWord);
			menu.removeItem(R.id.doEditWord);
		} else if (screen_type == WORD_RESULT_TYPE_NOTEBOOK) {
			menu.removeItem(R.id.doAddWord);
		}
		if (screen_type == WORD_RESULT_TYPE_MARKEDWORD) {
			menu.removeItem(R.id.doAddWord);
			menu.removeItem(R.id.doCompileNewWord);
			menu.removeItem(R.id.doEditWord);
			menu.removeItem(R.id.doDelWord);
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case (R.id.doAddWord):
			doAddWord();
			break;
		case (R.id.doCompileNewWord):
			doCompileNewWord();
			break;
		case (R.id.doEditWord):
			doEditWord();
			break;
		case (R.id.doDelWord):
			doDelWord(screen_type);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// Add a word into notebook list
	private void doAddWord() {
		if (screen_type == WORD_RESULT_TYPE_SEARCH) {
			int wordid = LearnFunc.addLearnedWord(word, context);
			if (wordid != 0) {
				word.setRsId(wordid);
				word.setIsKey(true);
				LearnFunc.markWord(word, context);
				AlertFactory.ToastLong(this,
						getText(R.string.message_dict_hasaddedwordintonotebook)
								.toString());
			} else {
				AlertFactory.ToastLong(
						this,
						getText(
								R.string.message_dict_failtoaddwordintonotebook)
								.toString());
			}
		}
	}

	// Create a new word
	private void doCompileNewWord() {
		Intent intent = new Intent();
		intent.setClass(this, WordEdit.class);
		startActivity(intent);
	}

	// Edit current word
	private void doEditWord() {
		Intent intent = new Intent();
		intent.setClass(this, WordEdit.class);
		Bundle bundle = new Bundle();
		bundle.putString(Word.WORD_KEYWORD, word.getWord());
		bundle.putString(Word.WORD_TRANS, word.getTrans());
		bundle.putInt(Word.WORD_RSID, word.getRsId());
		intent.putExtras(bundle);

		startActivity(intent);
	}

	/**
	 * The parameter shadows the screen_type field; only history and notebook words can be deleted,
	 * and the screen closes once deletion succeeds.
	 */
	private void doDelWord(int screen_type) {
		if (screen_type == WORD_RESULT_TYPE_HISTORY) {
			if (DictionaryFunc.deleteWordInHistory(word, WordResult.this)) {
				AlertFactory.ToastLong(this,
						getText(R.string.message_dict_hasdeletewordfromhistory)
								.toString());
				finish();
			} else
				AlertFactory.ToastLong(
						this,
						getText(
								R.string.message_dict_cannotdeletewordfromhistory)
								.toString());
		} else if (screen_type == WORD_RESULT_TYPE_NOTEBOOK) {
			if (DictionaryFunc.deleteWordInNotebook(word, WordResult.this)) {
				AlertFactory.ToastLong(this,
						getText(R.string.message_dict_hasdeletewordfromnotebook)
								.toString());
				finish();
			} else
				AlertFactory.ToastLong(
						this,
						getText(
								R.string.message_dict_cannotdeletewordfromnotebook)
								.toString());
		}
	}

	/**
	 * Fling limits in pixels and pixels per second. For example, x going from 400 to 100 (300 >
	 * 250) with 50 of vertical drift and a velocity of -800 moves to the next word; 200 of drift
	 * (over 120) is ignored.
	 */
	private static final int SWIPE_MIN_DISTANCE = 250;
	private static final int SWIPE_MAX_OFF_PATH = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// The down event can be null, so such flings are not handled.
			if (e1 == null)
				return false;
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;
			// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if (screen_type == WORD_RESULT_TYPE_MARKEDWORD
						|| screen_type == WORD_RESULT_TYPE_SEARCH)
					moveWord(1);
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if (screen_type == WORD_RESULT_TYPE_MARKEDWORD
						|| screen_type == WORD_RESULT_TYPE_SEARCH)
					moveWord(0);
			}
			// Every fling within the vertical limit returns true, even one too short or slow to
			// move.
			return true;
		}
	}

	// type: 0 moves to the previous word, 1 to the next one
	private void moveWord(int type) {
		if (screen_type == WORD_RESULT_TYPE_MARKEDWORD) {
			if (fromTestResultList) {
				if (type == 0) {
					if (testResultListPointer <= 0)
						return;
					else
						testResultListPointer--;
				} else if (testResultListPointer >= DataExchange.getInstance()
						.getTestWordList().length - 1)
					return;
				else
					testResultListPointer++;

				word = DataExchange.getInstance().getTestWordList()[testResultListPointer];
				DataExchange.getInstance().setActiveWord(word);
				refreshUIAfterLoadNewWord();
			} else {
				if (mCursor != null && mCursor.getCount() > 0) {
					if (type == 0) {
						// At the first or last row the move is ignored, so paging never wraps
						// around.
						if (mCursor.getPosition() <= 0)
							return;
						else
							mCursor.moveToPrevious();
					} else if (type == 1) {
						if (mCursor.getPosition() >= mCursor.getCount() - 1)
							return;
						else
							mCursor.moveToNext();
					}

					// update word data
					if (mCursor != null) {
						word.setRsId(mCursor.getInt(mCursor
								.getColumnIndex("_id")));
						word.setWord(mCursor.getString(mCursor
								.getColumnIndex("word")));
						word.setLevel(mCursor.getInt(mCursor
								.getColumnIndex("level")));
						word.setTime(mCursor.getLong(mCursor
								.getColumnIndex("time")));
						word.setLasttime(mCursor.getLong(mCursor
								.getColumnIndex("ltime")));
						word.setVisit(mCursor.getInt(mCursor
								.getColumnIndex("visit")));
						word.setSector(mCursor.getInt(mCursor
								.getColumnIndex("sect")));
						word.setLength(mCursor.getInt(mCursor
								.getColumnIndex("len")));
						word.setOffset(mCursor.getInt(mCursor
								.getColumnIndex("pos")));
						word.setIsKey(mCursor.getInt(mCursor
								.getColumnIndex("iskey")) == 1);
						refreshUIAfterLoadNewWord();
					}
				} else
					Log.w(TAG, "moveWord: " + word.getRsId());
			}
		} else if (screen_type == WORD_RESULT_TYPE_SEARCH) {
			if (type == 0) {
				// Search starts from the extra's index, -1 by default. Previous then does nothing,
				// and next goes to 0 when the list has at least one word.
				if (testResultListPointer <= 0)
					return;
				else
					testResultListPointer--;
			} else if (testResultListPointer >= DataExchange.getInstance()
					.getTestWordList().length - 1)
				return;
			else
				testResultListPointer++;

			word = DataExchange.getInstance().getTestWordList()[testResultListPointer];
			DataExchange.getInstance().setActiveWord(word);
			refreshUIAfterLoadNewWord();
		}
	}

	/**
	 * Resets title, mark icon and rating from the new word, then runs initThread to look it up
	 * again.
	 */
	private void refreshUIAfterLoadNewWord() {
		setTitle(word.getWord());
		isMarked = word.getIsKey();
		if (isMarked)
			btnMark.setBackgroundResource(R.drawable.favorite);
		else
			btnMark.setBackgroundResource(R.drawable.favoritein);
		levelRatingbar.setOnRatingBarChangeListener(this);
		// The listener is already attached, so a rating that changes here also goes through
		// onRatingChanged, which stores the level.
		levelRatingbar.setRating(word.getLevel());
		levelInfo.setText(getResources().getStringArray(R.array.recitelevel)[word
				.getLevel()]);
		initThread();
	}

	/* Adjust word level. */
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		word.setLevel((int) rating);
		levelInfo.setText(getResources().getStringArray(R.array.recitelevel)[(int) rating]);
		LearnFunc.setWordLevel(word, (int) rating, context);
		resetWordInDataExchangeList();
	}

	/**
	 * Only for a screen opened from a test's result list: the word becomes the active word when
	 * the index is in range, and is then written back at testResultListPointer.
	 */
	private void resetWordInDataExchangeList() {
		// when we enter from result list, reset the data
		if (fromTestResultList) {
			if (DataExchange.getInstance().getTestWordList() != null
					&& DataExchange.getInstance().getTestWordList().length > testResultListPointer
					&& testResultListPointer != -1) {
				DataExchange.getInstance().setActiveWord(word);
			}
			Word words[] = DataExchange.getInstance().getTestWordList();
			words[testResultListPointer] = word;
			DataExchange.getInstance().setTestWordList(words);
		}
	}

	// implements the UI update
	@Override
	public void onTextLinkClick(View textView, String clickedString, Word curWord) {
		if (clickedString.indexOf("@") == 0
				&& clickedString.substring(1).length() > 0) {
			word.setWord(clickedString.substring(1));
			word.setDict(curWord.getDict());
			// The chain sets the new word's entry in that dictionary; the old word's is dropped.
			word.setOffset(0);
			word.setLength(0);
			word.setSector(0);
			words = new Word[0];
			dictPointer = 0;
			setTitle(word.getWord());
			loadWords();
		}
	}

	/**
	 * Rows come straight from words; every row is disabled, so the list never selects or clicks a
	 * row, and only the dictionary name inside a row responds.
	 */
	private class WordResultsListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public WordResultsListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		@Override
        public boolean isEnabled(int position) {
            return false;
        }

		@Override
		public int getCount() {
			return words.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows build an ItemView holder stored in the tag; reused rows take the holder
			// back and rebind it to the new position, text, colors and hidden state.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_wordresult, null);

				convertView.setTag(new ItemView(mContext, convertView,
						words[position], position));
			} else {
				ItemView iv = (ItemView) convertView.getTag();
				iv.mPosition = position;
				iv.setWord(words[position].getWord());
				iv.setDictName(words[position].getDict().getName());
				iv.setTranslation(words[position]);
				iv.setExpanded(words[position].getDict().getHide());
				iv.setColor(words[position]);
			}
			return convertView;
		}

		/**
		 * Flips the hidden flag of the row's dictionary; any exception, such as a position past
		 * the end, is swallowed.
		 */
		public void toggle(int position) {
			try {
				words[position].getDict().setHide(!words[position].getDict().getHide());
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Holds the views of one result row. The dictionary name bar and the four border containers
	 * take the dictionary's color, and tapping the name folds the entry, stores the fold and
	 * redraws it.
	 */
	private class ItemView {
		private TextView mDictName;
		private TextView mWord;
		private TextView mIpa;
		private LinkEnabledTextView mTranslation;
		private LinearLayout layoutTop;
		private LinearLayout layoutBottom;
		private LinearLayout layoutLeft;
		private LinearLayout layoutRight;
		/**
		 * The row's position in words, which getView sets again when it reuses the row.
		 */
		private int mPosition;

		public ItemView(final Context context, View convertview, final Word word,
				final int position) {
			mPosition = position;

			mDictName = (TextView) convertview
					.findViewById(R.id.id_wordresult_list_dictname);
			mDictName.setText(word.getDict().getName());
			// Name text uses ColorFunc.getConverseRGB of the dictionary color, while its
			// background, the word and the borders use the color itself.
			int[] rgb = ColorFunc.getRGBIntFromHex(word.getDict().getColor());
			int[] crgb = ColorFunc.getConverseRGB(rgb);
			mDictName.setTextColor(Color.rgb(crgb[0], crgb[1], crgb[2]));
			mDictName.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));

			mDictName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Uses mPosition, not the constructor's position, so a reused row toggles the
					// entry it now shows.
					resultAdapter.toggle(mPosition);
					setExpanded(words[mPosition].getDict().getHide());
					DictionaryFunc.updateDictHide(context, words[mPosition].getDict()
							.getRsId(), words[mPosition].getDict().getHide());
				}
			});

			mWord = (TextView) convertview
					.findViewById(R.id.id_wordresult_list_word);
			mWord.setText(word.getWord());
			CommonFunc.setTextViewFontSize(mWord, context);
			mWord.setTextColor(Color.rgb(rgb[0], rgb[1], rgb[2]));

			mIpa = (TextView) convertview
					.findViewById(R.id.id_wordresult_list_ipa);
			CommonFunc.setTextViewFontSize(mIpa, context);
			IPAHelper.setFont(mIpa, context);
			mIpa.setTextColor(getResources().getColor(R.color.green));
			// The first element goes to the IPA view and the second is formatted into the
			// translation; an empty first element hides the IPA view.
			String[] ipas = IPAHelper.getIPA(word.getTrans(), word.getDict()
					.getIpa());
			mIpa.setText(ipas[0]);
			if (ipas[0].length() == 0)
				mIpa.setVisibility(View.GONE);
			else
				mIpa.setVisibility(View.VISIBLE);

			mTranslation = (LinkEnabledTextView) convertview
					.findViewById(R.id.id_wordresult_list_translation);
			// Updates the UI when click
			mTranslation.setOnTextLinkClickListener((WordResult) context, word);
			mTranslation.gatherLinksForText(DictionaryFunc.formatOutputSpecs(
					ipas[1], word.getDict()));
			CommonFunc.setTextViewFontSize(mTranslation, context);
			MovementMethod m = mTranslation.getMovementMethod();
			// Sets LinkMovementMethod only when links are clickable and it is not already set, so
			// taps on links reach onTextLinkClick.
			if ((m == null || !(m instanceof LinkMovementMethod))) {
				if (mTranslation.getLinksClickable())
					mTranslation.setMovementMethod(LinkMovementMethod
							.getInstance());
			}
			
			if(Running.getInstance().getConfig().getSkin() == 1)
				mTranslation.setTextColor(Color.BLACK);

			// Lookup and coloring of the border containers are guarded; a failure is logged and
			// the row still shows.
			try {
				layoutTop = (LinearLayout) convertview
						.findViewById(R.id.id_wordresult_list_top_container);
				layoutBottom = (LinearLayout) convertview
						.findViewById(R.id.id_wordresult_list_bottom_container);
				layoutLeft = (LinearLayout) convertview
						.findViewById(R.id.id_wordresult_list_left_container);
				layoutRight = (LinearLayout) convertview
						.findViewById(R.id.id_wordresult_list_right_container);
				layoutTop.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
				layoutBottom.setBackgroundColor(Color.rgb(rgb[0], rgb[1],
						rgb[2]));
				layoutLeft
						.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
				layoutRight.setBackgroundColor(Color.rgb(rgb[0], rgb[1],
						rgb[2]));
			} catch (Exception ex) {
				Log.e(TAG, "layoutTop: " + ex.toString());
			}
			setExpanded(word.getDict().getHide());
		}

		public void setColor(Word word) {
			int[] rgb = ColorFunc.getRGBIntFromHex(word.getDict().getColor());
			int[] crgb = ColorFunc.getConverseRGB(rgb);
			mDictName.setTextColor(Color.rgb(crgb[0], crgb[1], crgb[2]));
			mDictName.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));

			layoutTop.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
			layoutBottom.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
			layoutLeft.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
			layoutRight.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
		}

		public void setWord(String title) {
			mWord.setText(title);
		}

		public void setDictName(String dictname) {
			mDictName.setText(dictname);
		}

		/**
		 * Rebinds the link listener to the row's word, so a tapped link passes the dictionary of
		 * the entry it came from.
		 */
		public void setTranslation(Word word) {
			String[] ipas = IPAHelper.getIPA(word.getTrans(), word.getDict()
					.getIpa());
			mIpa.setText(ipas[0]);
			if (ipas[0].length() == 0)
				mIpa.setVisibility(View.GONE);
			else
				mIpa.setVisibility(View.VISIBLE);
			mTranslation.setOnTextLinkClickListener(WordResult.this, word);
			mTranslation.gatherLinksForText(DictionaryFunc.formatOutputSpecs(ipas[1], word.getDict()));
		}

		/**
		 * true hides the translation, and the IPA too; when showing, the IPA returns only when it
		 * has text.
		 */
		public void setExpanded(boolean hide) {
			if (mIpa.getText().toString().length() > 0)
				mIpa.setVisibility(hide ? View.GONE : View.VISIBLE);
			mTranslation.setVisibility(hide ? View.GONE : View.VISIBLE);
		}
	}
}
