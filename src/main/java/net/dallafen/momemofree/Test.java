/*
 * Runs a vocabulary test over a group of words from the active dictionary, in a
 * fill-in-the-letters mode or a multiple-choice mode chosen by the test config. onResume rereads
 * the config, checks for an active dictionary and either reuses the word list cached in
 * DataExchange or loads the group on a worker thread; both routes post CODE_SUC_TO_LOADWORDSGROUP
 * to mHandler, which clamps currentWordPointer and calls loadWord. loadWord shows the current
 * word, records it as learned, then either cuts a gap for fill mode or starts a thread that builds
 * distractors and posts CODE_SUC_TO_LOADCHOICES. checkAnswer writes each word's test status when
 * the fill gap is full, an option is checked, Next is pressed or the result button is pressed, and
 * showResult turns the right statuses into a percentage toast. The testing flag in the
 * DataExchange singleton decides which layouts and navigation buttons show, while the static
 * quitTest and the cached list carry state between instances.
 */
package net.dallafen.momemofree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import net.dallafen.momemofree.data.ConfigTest;
import net.dallafen.momemofree.data.DataExchange;
import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.data.Word;
import net.dallafen.momemofree.model.AlertFactory;
import net.dallafen.momemofree.model.CommonFunc;
import net.dallafen.momemofree.model.DictionaryFunc;
import net.dallafen.momemofree.model.IPAHelper;
import net.dallafen.momemofree.model.LearnFunc;
import net.dallafen.momemofree.model.SpeechHelper;

/**
 * Also serves as the rating listener for the level dialog's rating bar and as the single click
 * listener for the mark, speech, back, next, start and result buttons, which onClick tells apart
 * by reference.
 */
public class Test extends Activity implements RatingBar.OnRatingBarChangeListener, View.OnClickListener {

	public static String TAG = "Test";
	
	/**
	 * Ids passed to showDialog; onCreateDialog builds the matching dialog and onPrepareDialog
	 * refreshes the level dialog each time it is shown.
	 */
	private final static int DIALOG_LOADING 				= 0;
	private final static int DIALOG_LEVELRATING 			= 1;
	private final static int DIALOG_TESTNOTEND_ASKQUIT 		= 2;
	
	/**
	 * Values of msg.what for mHandler: the first is sent once the word list is ready, the second
	 * once the choices for the current word are built.
	 */
	private final static int CODE_SUC_TO_LOADWORDSGROUP  = 0;
	private final static int CODE_SUC_TO_LOADCHOICES = 1;
	
	// Activity data
	public static String TEMDATA_WORDPOINTER= "TEMDATA_WORDPOINTER";
	/**
	 * Being static, it is read by whichever Test instance resumes next and reset to false there,
	 * so one request closes one screen.
	 */
	public static boolean quitTest = false;	// 置为true时，onResume会关闭测试窗口
	
	// widgets
	ProgressBar progressBar;
	Button btnTestStart;
	Button btnMark;
	Button btnShowResult;
	RatingBar levelinfoRatingBar;
	Button btnSpeech;
	ProgressBar statusbar;
	RadioGroup choicelist = null;
	EditText wordFill = null;
	Button btn3Back;
	Button btn3Next;
	Button btn3First;
	Button btn3Last;
	private TextView tvWord = null;
	private TextView tvIpa = null;
	private TextView tvTranslation = null;
	private TextView  answer = null;	// 用户应该给出的答案
	private TextView wordFillStart = null;
	private TextView wordFillEnd = null;
	/**
	 * One radio button per answer letter A to E; mHandler writes option i into eles[i], so at most
	 * five choices can be shown.
	 */
	RadioButton eles[] = new RadioButton[5];

	// Variables
	Context context = null;
	/**
	 * Replaced by the active dictionary in checkDictionary. For selected words, loadWord and the
	 * choice thread both point it at a word by setting offset, length and sector, which is why
	 * choice loads hold a lock.
	 */
	Dict dict = new Dict();
	/**
	 * Written by the choice thread and read by mHandler on the main thread once
	 * CODE_SUC_TO_LOADCHOICES arrives.
	 */
	Word keyword;
	String output = "";
	ProgressDialog mProgressDialog = null;
	/**
	 * Letters put before each option label and shown as the right answer when a choice is wrong,
	 * indexed by option position.
	 */
	String[] answerMarker = new String[] { "A", "B", "C", "D", "E"};
	/**
	 * Also used as an index into R.array.recitelevel by the level dialog, so it has to stay inside
	 * that array's range.
	 */
	int levelRate = 0;
	int dictid;
	/**
	 * Mirrors the current word's key flag; loadWordInfo sets it from the stored word and btnMark
	 * toggles it.
	 */
	boolean isMarked = false;
	
	/**
	 * Starts empty so the length checks in loadWord, initSpeech, playSpeech, the mark button and
	 * the rating dialog return before a group loads.
	 */
	Word[] words = new Word[0];	// 当前测试的单词
	/**
	 * Index into words. Back and Next step it before loadWord, so it can briefly be -1 or
	 * words.length until loadWord clamps it back into range. It is saved and restored with the
	 * instance state.
	 */
	int currentWordPointer = 0;
	/**
	 * Number of characters the user must type; it is both the LengthFilter cap on wordFill and the
	 * length at which the watcher starts grading.
	 */
	int fillLength = 0;
	/**
	 * The cut-out characters the typed text is compared with, ignoring case.
	 */
	String wordFillCharsRight = "";
	
	// layouts
	LinearLayout layoutmode0 = null;
	LinearLayout layoutmode1 = null;
	LinearLayout layoutmode2 = null;
	LinearLayout layoutmode3 = null;
	/**
	 * Shown in both test modes; only switchMode's fallback branch hides it.
	 */
	LinearLayout layoutmode3menubar = null;
	LinearLayout layoutanswer = null;

	// to display marker image
	ImageView iconRight = null;
	/**
	 * Both icons are hidden by refreshAnswerStatus and shown by checkAnswer only when the config
	 * asks to show answers.
	 */
	ImageView iconWrong = null;

	// config
	private ConfigTest config;

	/**
	 * Binds every view once and wires the listeners; no words are loaded here, since that starts
	 * from onResume through checkDictionary.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created up front because onCreateDialog hands out this same instance for DIALOG_LOADING,
		// and mHandler dismisses it on every message, even when it was never shown.
		mProgressDialog = new ProgressDialog(Test.this);
		setContentView(R.layout.ac_test);
		context = this;
		if (!CommonFunc.showAd()) ((ViewGroup)findViewById(R.id.id_ad)).setVisibility(View.GONE);
		// Read again in onResume, so config changes made on other screens take effect when the
		// test comes back to the front.
		this.config = Running.getInstance().getConfigTest();

		// layouts
		progressBar = (ProgressBar) findViewById(R.id.id_test_item_progressbar);
		tvWord = (TextView) findViewById(R.id.id_test_word);
		tvIpa = (TextView) findViewById(R.id.id_test_ipa);
		tvTranslation = (TextView) findViewById(R.id.id_test_translation);
		CommonFunc.setTextViewFontSize(tvWord, context);
		CommonFunc.setTextViewFontSize(tvTranslation, context);
		
		tvTranslation.setMovementMethod(new ScrollingMovementMethod());
		statusbar = (ProgressBar) findViewById(R.id.id_test_statusbar);
		// words is still empty here, so the maximum is 0 until mHandler sets it from the loaded
		// list.
		statusbar.setMax(words.length);
		btnMark = (Button) findViewById(R.id.id_test_markaskey);
		btnMark.setOnClickListener(this);
		// In a fresh instance isMarked is false, so the unmarked image shows; loadWordInfo updates
		// it for each word.
		if (isMarked) {
			btnMark.setBackgroundResource(R.drawable.favorite);
		} else {
			btnMark.setBackgroundResource(R.drawable.favoritein);
		}
		levelinfoRatingBar = (RatingBar) findViewById(R.id.id_test_ratingbar);
		// A touch listener is used instead of a change listener, so touching the bar opens the
		// level dialog; onTouch returns false, so the bar still receives the event.
		levelinfoRatingBar.setOnTouchListener(listenerLevelRating);
		levelinfoRatingBar.setRating(levelRate);

		btnSpeech = (Button) findViewById(R.id.id_test_speech);
		btnSpeech.setOnClickListener(this);
		
		layoutmode0 = (LinearLayout)findViewById(R.id.id_test_layout_mode0);
		layoutmode1 = (LinearLayout)findViewById(R.id.id_test_layout_mode1);
		layoutanswer = (LinearLayout)findViewById(R.id.id_test_layout_mode_answer);
		iconRight = (ImageView) findViewById(R.id.id_test_item_right);
		iconWrong = (ImageView) findViewById(R.id.id_test_item_wrong);
		answer = (TextView) findViewById(R.id.id_test_item_answer);
		
		layoutmode2 = (LinearLayout)findViewById(R.id.id_test_layout_mode2);
		wordFillStart = (TextView) findViewById(R.id.id_test_item_wordfillstart);
		wordFill = (EditText) findViewById(R.id.id_test_item_wordfill);
		wordFillEnd = (TextView) findViewById(R.id.id_test_item_wordfillend);
		// Grades automatically once the typed text reaches fillLength.
		wordFill.addTextChangedListener(new TextChangedListener());
		
		layoutmode3 = (LinearLayout)findViewById(R.id.id_test_layout_mode3);
		layoutmode3menubar = (LinearLayout)findViewById(R.id.id_test_layout_mode3_menubar);
		choicelist = (RadioGroup) findViewById(R.id.id_test_choicelist);
		// Grades as soon as an option is checked; clearing the group reports -1, which the
		// listener ignores.
		choicelist.setOnCheckedChangeListener(listenerCheckAnswer);
		eles[0] = (RadioButton) findViewById(R.id.id_test_choicelist_ele0);
		eles[1] = (RadioButton) findViewById(R.id.id_test_choicelist_ele1);
		eles[2] = (RadioButton) findViewById(R.id.id_test_choicelist_ele2);
		eles[3] = (RadioButton) findViewById(R.id.id_test_choicelist_ele3);
		eles[4] = (RadioButton) findViewById(R.id.id_test_choicelist_ele4);
		btn3Back = (Button) findViewById(R.id.id_test_3back);
		btn3Next = (Button) findViewById(R.id.id_test_3next);
		btn3Back.setOnClickListener(this);
		btn3Next.setOnClickListener(this);
		// Hidden until a test is running; switchMode and the start button set their visibility
		// from the testing flag.
		btn3Back.setVisibility(View.INVISIBLE);
		btn3Next.setVisibility(View.INVISIBLE);
		btn3Back.setBackgroundResource(R.drawable.learn_backin);
		btn3Next.setBackgroundResource(R.drawable.learn_next);
		
		btnTestStart = (Button) findViewById(R.id.id_test_btnstart);
		btnTestStart.setOnClickListener(this);
		
		btnShowResult = (Button) findViewById(R.id.id_test_showresult);
		btnShowResult.setOnClickListener(this);
		
		if (CommonFunc.getScreenOrientation(this) != 1) {
			CommonFunc.getScreenOrientation(this);
		}

		// Clears the right and wrong icons and the answer text before any word is shown.
		refreshAnswerStatus();

		// The layouts still depend on the testing flag kept in DataExchange from earlier screens.
		switchMode(config.getTestMode());
		
		
		// Setting styles
		CommonFunc.setTextViewFontSize(tvWord, context);
		CommonFunc.setTextViewFontSize(tvIpa, context);
		IPAHelper.setFont(tvIpa, context);
		tvIpa.setTextColor(getResources().getColor(R.color.green));
		CommonFunc.setTextViewFontSize(tvTranslation, context);
		
		CommonFunc.setTextViewFontSize(answer, context);
		CommonFunc.setTextViewFontSize(wordFillStart, context);
		CommonFunc.setTextViewFontSize(wordFillEnd, context);

		CommonFunc.setTextViewFontSize(tvWord, context);
		// Applies the font size to all five option buttons, including those switchMode hides.
		for (int i=0, j=eles.length; i<j; i++) {
			CommonFunc.setTextViewFontSize(eles[i], context);
		}
		
	}

	/**
	 * Each resume rereads the config, reselects the mode and goes through checkDictionary, so
	 * coming back from another screen reuses or reloads the word list and redraws the current
	 * word.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// finish does not stop this method, so the testing flags are cleared and the method
		// returns before any loading starts.
		if (quitTest) {
			finish();
			quitTest = false;
			DataExchange.getInstance().setIsTesting(false);
			DataExchange.getInstance().setIsTestingWithSelectedWords(false);
			return;
		}

		this.config = Running.getInstance().getConfigTest();
		switchMode(config.getTestMode());
		
		checkDictionary();
		
		// checkDictionary only posts the load message, and mHandler runs after onResume returns,
		// so resetting the pointer here still decides which word is shown first. Either branch
		// consumes the begin flag; the wrong-words flag itself stays set, and that is what makes
		// loadWord skip words already answered right.
		if (DataExchange.getInstance().getIsTestingWithWrong() 
				&& DataExchange.getInstance().getIsTestingWithWrongBegin()) {
			DataExchange.getInstance().setIsTestingWithWrongBegin(false);
			currentWordPointer = 0; 
			btn3Next.setBackgroundResource(R.drawable.learn_next);
		} else if (DataExchange.getInstance().getIsTestingWithWrongBegin()) {
			DataExchange.getInstance().setIsTestingWithWrongBegin(false);
			currentWordPointer = 0; 
			btn3Next.setBackgroundResource(R.drawable.learn_next);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Clamps the pointer and then draws words[currentWordPointer]: speech button, result button,
	 * status bar, dictionary data for selected words, the learned-word record, the mark and level,
	 * and finally the question of the current mode. Example: with 10 words, Next on the last word
	 * sets the pointer to 10, which is clamped back to 9.
	 */
	private void loadWord() {
		// Also keeps the indexing below away from the empty array used before a group loads.
		if (words.length == 0) return;
		
		if (currentWordPointer > words.length-1) {
			// 指针超出末尾时，停在最后一个单词
			currentWordPointer = words.length-1;
		} else {
			if (currentWordPointer < 0) {
				// 指针超出开头时，停在第一个单词
				currentWordPointer = 0;
			} else {
				// In a wrong-words retest, a word already answered right is skipped by recursing
				// forward. On the last word the result screen is opened, the score is shown and the
				// retest ends, so a reload shows that word instead of opening the result again.
				if (DataExchange.getInstance().getIsTestingWithWrong() && words[currentWordPointer].getTestStatus() == Word.TestStatus_RIGHT) {
					if(currentWordPointer == words.length -1) {
						DataExchange.getInstance().setIsTestingWithWrong(false);
						Intent intent = new Intent();
		        		intent.setClass(this, TestResult.class);
		        		startActivity(intent);
						
						// The score toast is worked out here from the statuses while the result
						// screen opens.
						showResult();
					} else {
						// Each word already right costs one recursive call. Example: with words 0
						// to 3, words 1 and 2 right and word 3 wrong, a call at pointer 1 goes on
						// to 2 and then 3, and shows word 3.
						currentWordPointer++;	
						loadWord();
					}
					return;
				}
					
				// 当开始切换word和group时，这两个状态要被重置
				tvIpa.setText("");
				initSpeech();

				// show button, layout...
				if (currentWordPointer == words.length-1) {
					// The result button is offered only on the last word of the group.
					btnShowResult.setVisibility(View.VISIBLE);
				} else {
					btnShowResult.setVisibility(View.GONE);
				}

				// Updating status bar
				statusbar.setProgress(currentWordPointer+1);

				// Selected words come from the word book without their dictionary and translation.
				if (DataExchange.getInstance().getIsTestingWithSelectedWords()) {
					// The shared dict is pointed at this word before the translation lookup,
					// because selected words arrive without their dictionary data.
					dict.setWordOffset(words[currentWordPointer].getOffset());
					dict.setWordLength(words[currentWordPointer].getLength());
					dict.setWordSector(words[currentWordPointer].getSector());
					words[currentWordPointer].setDict(dict);
					words[currentWordPointer].insertDict(dict);
					words[currentWordPointer].setTrans(DictionaryFunc.getWordTranslation(words[currentWordPointer], context).getTrans());
				}

				// Updating learn count static
				int rsId = LearnFunc.addLearnedWord(words[currentWordPointer], context);
				words[currentWordPointer].setRsId(rsId);

				// 获得word的一些信息
				loadWordInfo();

				// show word with style
				if (config.getTestMode() == TestConfig.MODE_FILL) {
					// Element 0 of the result is shown as the pronunciation, and the line is
					// hidden when it is empty; element 1 goes into the prompt text.
					String[] ipas = IPAHelper.getIPA(words[currentWordPointer].getTrans(), dict.getIpa());
					tvIpa.setText(ipas[0]);
					if (ipas[0].length() == 0) {
						tvIpa.setVisibility(View.GONE);
					} else {
						tvIpa.setVisibility(View.VISIBLE);
					}
					tvWord.setText(Html.fromHtml(CommonFunc.getShortDesc(ipas[1], words[currentWordPointer].getWord(), config.getChoiceCutLength())));
					processWordFill();
					
				} else if (config.getTestMode() == TestConfig.MODE_CHOICE){
					// Clearing the check first reports -1 to the listener, so it does not grade
					// the new word with the old selection.
					choicelist.clearCheck();
					refreshAnswerStatus();
					
					// When the group has fewer words than the configured choice count, no choice
					// thread starts and only the toast appears.
					if (words.length < config.getChoiceNum()) {
						AlertFactory.ToastLong(this, getText(R.string.message_learn_notenoughwordsingroup).toString());
					} else {
					    // 异步加载, 完成后更新
						progressBar.setVisibility(View.VISIBLE);
						// Choices are built on a worker thread. keyword and choicewords are
						// written here and read in mHandler, which runs on the main thread after
						// CODE_SUC_TO_LOADCHOICES arrives. Loads run one at a time, as each points
						// the shared dict at its own words, so a load left behind by Next can't
						// mix its choices into the next word's.
						new Thread() {
					        public void run() {
					            synchronized (Test.class) {
						            keyword = words[currentWordPointer];
						            // The range is set on a word of its own, so the test's words keep
						            // theirs (words[0] holds the group's).
						            Word range = new Word();
						            range.setWord(keyword.getWord());
					            
						            // 进行数据准备，获得堪用choicewords
						            if (config.getChoiceArea() == ConfigTest.ChoiceArea_CurrentGroup) {
						            	// 在当前组范围内选择候选words范围时，根据第一个word的offset获得整个组的范围要素
						            	range.setStartMoindexPos(words[0].getStartMoindexPos());
										range.setEndMoindexPos(words[0].getEndMoindexPos());
						            } else {
						            	// 在整个词库范围内选择候选words
										range.setStartMoindexPos(0);
										// dictIdxMaxOffset is filled by prepareWords' loading
										// thread.
										range.setEndMoindexPos(dictIdxMaxOffset);
						            }
									// For selected words the keyword is first resolved in the
									// dictionary and translated; with the current-group area the
									// distractors then come from the overload given the test's own
									// word array and pointer, not an index range.
									if (DataExchange.getInstance().getIsTestingWithSelectedWords()) {
										dict.setWordOffset(keyword.getOffset());
										dict.setWordLength(keyword.getLength());
										dict.setWordSector(keyword.getSector());
										keyword.setDict(dict);
										keyword.insertDict(dict);
										keyword = DictionaryFunc.getWordTranslation(keyword, context);
							            if (config.getChoiceArea() == ConfigTest.ChoiceArea_CurrentGroup) {
							            	// One fewer than the choice count, since the keyword
							            	// is inserted later; a choice count of 4 asks for 3
							            	// distractors.
							            	choicewords = DictionaryFunc.getRandomWords(context, config.getChoiceNum()-1, dict, keyword, words, currentWordPointer);
							            } else {
							            	choicewords = DictionaryFunc.getRandomWords(config.getChoiceNum()-1, dict, context, range);
							            }
									} else {
										choicewords = DictionaryFunc.getRandomWords(config.getChoiceNum()-1, dict, context, range);
									}
					            
						            // mHandler checks that exactly choiceNum-1 distractors came
						            // back before showing any option.
						            mHandler.sendEmptyMessage(CODE_SUC_TO_LOADCHOICES);
					            }
					        }
					    }.start();
					}
				}
			}
		}
	}
	
	// 获得当前单词的标记和等级信息
	private void loadWordInfo() {
		// Updating if word is aleady marked means key
		words[currentWordPointer] = LearnFunc.getWordInfo(words[currentWordPointer], context);
		isMarked = words[currentWordPointer].getIsKey();
		if (isMarked) {
			btnMark.setBackgroundResource(R.drawable.favorite);
		} else {
			btnMark.setBackgroundResource(R.drawable.favoritein);
		}

		// Updating if word is already set learn level
		levelRate = words[currentWordPointer].getLevel();
		levelinfoRatingBar.setRating(levelRate);
	
	}

	/**
	 * Splits the current word into a visible start, a gap of getWordfillNum characters and a
	 * visible end. Example: "apple" with a fill number of 2 gives a largest start of 3; a position
	 * of 1 gives start "a", answer "pp" and end "le". A word no longer than the fill number
	 * becomes one whole gap.
	 */
	@SuppressWarnings("null")
	private void processWordFill() {
		// Clears the previous word's parts before new ones are chosen.
		wordFillStart.setText("");
		wordFillEnd.setText("");
		wordFill.setText("");
		refreshAnswerStatus();
		
		try {
			// 随机选择要fill的部分
			int wordlength = words[currentWordPointer].getWord().length();
			int maxrandomval = wordlength-config.getWordfillNum();
			// Negative spans, for words shorter than the gap, become 0.
			maxrandomval = maxrandomval<=0?0:maxrandomval;
			wordFill_randomPosition = CommonFunc.getRandomIntInRange(0, maxrandomval);
			Log.v(Test.TAG, "wordFill_randomPosition: " + wordFill_randomPosition + "/" + (wordlength-config.getWordfillNum()));
			// Taken only when at least one character stays visible around the gap.
			if ((wordlength-config.getWordfillNum()) >= 1) {
				String startchars = words[currentWordPointer].getWord().substring(0, wordFill_randomPosition);
				String endchars = words[currentWordPointer].getWord().substring(wordFill_randomPosition+config.getWordfillNum(), wordlength);
				wordFillCharsRight = words[currentWordPointer].getWord().substring(wordFill_randomPosition, wordFill_randomPosition+config.getWordfillNum());
				// Drawing again puts a single-character gap on a letter rather than a separator.
				if (config.getWordfillNum()==1 && (wordFillCharsRight.equals(" ") || wordFillCharsRight.equals("-"))) {
					// 只挖一个字母且落在空格或连字符上时，重新选择位置
					processWordFill();
					return;
				} else {
					wordFillStart.setText(startchars);
					wordFillEnd.setText(endchars);
					fillLength = config.getWordfillNum();
				}
			} else {
				// The whole word becomes the answer, and start and end stay empty as cleared
				// above.
				if ((wordlength-config.getWordfillNum()) <= 0) {
					wordFillCharsRight = words[currentWordPointer].getWord();
					fillLength = words[currentWordPointer].getWord().length();
				}
			}
			// Capping input at fillLength means the watcher's equality test is met exactly when
			// the gap is full.
			InputFilter[] FilterArray = { new InputFilter.LengthFilter(fillLength) };
			wordFill.setFilters(FilterArray);
		} catch (Exception e) {
			Log.e(Test.TAG, "processWordFill: " + e.getMessage());
		}
	}
	
	/**
	 * An rsId of 0 is taken as no active dictionary: marking and rating are hidden, switchMode(-1)
	 * hides every mode layout and no words load.
	 */
	private boolean checkDictionary() {
		// Checking if there is currently a dict hadn't been chosen
		boolean result = true;
		dict = Running.getInstance().getDictActive();
		if (dict.getRsId() == 0) {
			btnMark.setVisibility(View.INVISIBLE);
			levelinfoRatingBar.setVisibility(View.INVISIBLE);
			switchMode(-1);
			AlertFactory.ToastLong(context, (String) getText(R.string.message_dict_noactivedict));
			result = false;
		} else {
			prepareWords(true);
		}
		return result;
	}
	
	/**
	 * Static, so they remember which list and group position the last load produced across Test
	 * instances.
	 */
	static int lastGroupPosition = 0;
	static Word[] loadedWords = null;
	/**
	 * The cached list in DataExchange is reused when it holds selected words, or while it is still
	 * the list a test screen last loaded and the active group position equals the one it loaded.
	 */
	private void prepareWords(boolean testing) {
		// The only call in this file passes true; false would drop the cached list and go back to
		// the first word.
		if (testing) {
			// loadedWords is compared by reference, so a list put into DataExchange by other code
			// fails this test and forces a reload unless it holds selected words.
			if (DataExchange.getInstance().getTestWordList() != null && (DataExchange.getInstance().getIsTestingWithSelectedWords()
					|| DataExchange.getInstance().getTestWordList() == loadedWords && lastGroupPosition == dict.getGroupPos())) {
				words = DataExchange.getInstance().getTestWordList();
				// Even a cached list goes through mHandler, so both routes finish the same way,
				// after onResume returns.
				mHandler.sendEmptyMessage(CODE_SUC_TO_LOADWORDSGROUP);
			} else {
				// Dismissed by mHandler when the load message arrives.
				showDialog(DIALOG_LOADING);
				new Thread() {
					public void run() {
						dictIdxMaxOffset = DictionaryFunc.getDictIdxMaxOffset(dict, context);
						
						// A random pick of one group size from the whole dictionary, or the active
						// group in order.
						if (config.getUseRandom()) {
							words = DictionaryFunc.getRandomWords(dict.getGroupSize(), dict, context, null);
						} else {
							words = DictionaryFunc.getWordsInGroup(dict, context);
						}
						DataExchange.getInstance().setTestWordList(words);
						loadedWords = words;
						
						mHandler.sendEmptyMessage(CODE_SUC_TO_LOADWORDSGROUP);
						lastGroupPosition = dict.getGroupPos();
					}
				}.start();
			}
		} else {
			DataExchange.getInstance().setTestWordList(null);
			currentWordPointer = 0;
		}
	}

	/**
	 * Built during construction on the main thread, so messages sent from the worker threads are
	 * handled on the main thread, where views can be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed on every message, choice loads included; dismissing a dialog that is not
			// showing has no visible effect.
			mProgressDialog.dismiss();
			progressBar.setVisibility(View.INVISIBLE);
			switch (msg.what) {
			case CODE_SUC_TO_LOADWORDSGROUP:
				// 更新 status bar
				statusbar.setMax(words.length);
				if (words.length > 0) {
					// An out-of-range pointer, such as a restored 12 with only 10 words, restarts
					// at 0 instead of being clamped to the last word as in loadWord.
					if (currentWordPointer > words.length - 1
							|| currentWordPointer < 0) {
						currentWordPointer = 0;
					}
					loadWord();

					// Only the ends change the button images; a pointer in the middle leaves them
					// as they were.
					if (currentWordPointer >= words.length - 1) {
						btn3Back.setBackgroundResource(R.drawable.learn_back);
						btn3Next.setBackgroundResource(R.drawable.learn_nextin);
					} else {
						if (currentWordPointer <= 0) {
							btn3Back.setBackgroundResource(R.drawable.learn_backin);
							btn3Next.setBackgroundResource(R.drawable.learn_next);
						}
					}
				}
				break;
			case CODE_SUC_TO_LOADCHOICES:
				// With lanPair 0 the prompt is the keyword's spelling and each option is built by
				// getShortDesc; with lanPair 1 the prompt is built from the right choice and the
				// options are spellings.
				if (config.getLanPair() == 0) {
					tvWord.setText(keyword.getWord());
				}

				// 只有干扰选项数量足够时才显示
				if (choicewords.length == (config.getChoiceNum() - 1)) {
					// 将正确的选项插入到侯选里
					choiceRight = CommonFunc.getRandomIntInRange(0, config.getChoiceNum()-1);
					choicewords = Word.insertAt(choicewords, keyword,
							choiceRight);
					
					if (config.getLanPair() == 1) {
						String[] ipas = IPAHelper.getIPA(choicewords[choiceRight].getTrans(), dict.getIpa());
						tvWord.setText(Html.fromHtml(CommonFunc.getShortDesc(ipas[1], choicewords[choiceRight].getWord(), config.getChoiceCutLength())));
					}
	
					Log.v(Test.TAG, "mode3Right: " + choiceRight + "/" + choicewords.length);
					try {
						// 显示备选
						for (int i = 0, j = choicewords.length; i < j; i++) {
							if (config.getLanPair() == 0) {
								String[] ipas = IPAHelper.getIPA(choicewords[i].getTrans(), dict.getIpa());
								eles[i].setText(Html
										.fromHtml(answerMarker[i]
												+ ") "
												+ CommonFunc.getShortDesc(ipas[1], choicewords[i].getWord(), config.getChoiceCutLength())));
							} else {
								eles[i].setText(Html
										.fromHtml(answerMarker[i]
												+ ") "
												+ choicewords[i].getWord()));
							}
						}
					} catch (Exception e) {
						Log.v(Test.TAG, "failed to display chocies: " + e.getMessage());
					}
					// Clearing after relabelling makes sure no option starts checked; the -1 this
					// reports does not grade.
					choicelist.clearCheck();
				}
				break;
			default:
				break;
			}
		}
	};


	// Remember some temporal data
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(TEMDATA_WORDPOINTER, currentWordPointer);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs before onResume, so the restored pointer is in place when mHandler draws the word.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentWordPointer = savedInstanceState.getInt(TEMDATA_WORDPOINTER);
	}

	/**
	 * ******************************** Other functions
	 * ***********************************
	 */
	private void initSpeech() {
		// A format code of 0 is taken as no voice file, which disables the button.
		if (words.length == 0) return;

		int format = SpeechHelper.hasVoice(words[currentWordPointer].getWord(), dict.getSpeechPath());
		if (format != 0) {
			SpeechHelper.activeButton(btnSpeech, true);
		} else {
			SpeechHelper.activeButton(btnSpeech, false);
		}
	}

	private void playSpeech() {
		if (words.length == 0) return;
		
		// The format found is passed on so playVoice plays the matching file.
		int format = SpeechHelper.hasVoice(words[currentWordPointer].getWord(), dict.getSpeechPath());
		if (format != 0) {
			SpeechHelper.playVoice(words[currentWordPointer].getWord(), dict.getSpeechPath(), format);
		}
	}

	/**
	 * Dispatches on the view reference, since one listener serves all buttons.
	 */
	public void onClick(View view) {
		if (view == btnMark) {
			if (words.length == 0) return;
			// Toggled locally and stored at once through LearnFunc.markWord.
			isMarked = !isMarked;
			words[currentWordPointer].setIsKey(isMarked);
			LearnFunc.markWord(words[currentWordPointer], context);
			if (isMarked) {
				btnMark.setBackgroundResource(R.drawable.favorite);
			} else {
				btnMark.setBackgroundResource(R.drawable.favoritein);
			}
		} else if (view == btnSpeech) {
			playSpeech();
		} else if (view == btn3Back) {
			// Back does not grade. From the first word the pointer becomes -1, and loadWord clamps
			// it back to 0.
			currentWordPointer = currentWordPointer - 1;
			loadWord();

			if (currentWordPointer == 0) {
				btn3Back.setBackgroundResource(R.drawable.learn_backin);
			} else {
				btn3Back.setBackgroundResource(R.drawable.learn_back);
				btn3Next.setBackgroundResource(R.drawable.learn_next);
			}
		} else if (view == btn3Next) {
			// Next grades first, so leaving a word unanswered records it as open before moving on.
			checkAnswer();
			currentWordPointer = currentWordPointer + 1;
			loadWord();

			// Compared after loadWord has clamped the pointer, so the last word dims the Next
			// image.
			if (currentWordPointer == words.length - 1) {
				btn3Next.setBackgroundResource(R.drawable.learn_nextin);
			} else {
				btn3Back.setBackgroundResource(R.drawable.learn_back);
				btn3Next.setBackgroundResource(R.drawable.learn_next);
			}
		} else if (view == btnTestStart) { // 开始或暂停测试
			// Toggles between paused and running: pausing hides the question and navigation,
			// starting shows Next and always restarts at the first word.
			if (config.getTestMode() == TestConfig.MODE_FILL) {
				if (DataExchange.getInstance().getIsTesting()) {
					layoutmode2.setVisibility(View.INVISIBLE);
				} else {
					layoutmode2.setVisibility(View.VISIBLE);
				}
			} else if (config.getTestMode() == TestConfig.MODE_CHOICE) {
				if (DataExchange.getInstance().getIsTesting()) {
					layoutmode3.setVisibility(View.INVISIBLE);
				} else {
					layoutmode3.setVisibility(View.VISIBLE);
				}
			}
			if (DataExchange.getInstance().getIsTesting()) {
				btn3Back.setVisibility(View.INVISIBLE);
				btn3Next.setVisibility(View.INVISIBLE);
				DataExchange.getInstance().setIsTesting(false);
				btnTestStart.setBackgroundResource(R.drawable.learn_1play);
				btnShowResult.setVisibility(View.GONE);
			} else {
				btn3Back.setVisibility(View.INVISIBLE);
				btn3Next.setVisibility(View.VISIBLE);
				btn3Next.setBackgroundResource(R.drawable.learn_next);
				DataExchange.getInstance().setIsTesting(true);
				btnTestStart.setBackgroundResource(R.drawable.learn_1pause);
				currentWordPointer = 0;
				loadWord();
			}
		} else if (view == btnShowResult) {
			// The word on screen is graded before the score is worked out.
			checkAnswer();
            
        	Intent intent = new Intent();
    		intent.setClass(this, TestResult.class);
    		startActivity(intent);
			
			showResult();
		}
	}

	/**
	 * Counts right statuses over all words and rounds the percentage down by integer division.
	 * Example: 7 right of 9 gives 700 / 9 = 77, which falls in the 71 to 80 band and picks
	 * motion_80.
	 */
	private void showResult() {
		int right = 0;
		for (int i=0, j=words.length; i<j; i++) {
			if (words[i].getTestStatus() == Word.TestStatus_RIGHT) {
				right++;
			}
		}
		int score = (right * 100) / words.length;

		int motionid = R.drawable.motion_10;

		// The bands are upper-inclusive: 10 picks motion_10, 11 picks motion_20.
		if (score >= 0 && score <= 10) {
			motionid = R.drawable.motion_10;
		} else if (score > 10 && score <= 20) {
			motionid = R.drawable.motion_20;
		} else if (score > 20 && score <= 30) {
			motionid = R.drawable.motion_30;
		} else if (score > 30 && score <= 40) {
			motionid = R.drawable.motion_40;
		} else if (score > 40 && score <= 50) {
			motionid = R.drawable.motion_50;
		} else if (score > 50 && score <= 60) {
			motionid = R.drawable.motion_60;
		} else if (score > 60 && score <= 70) {
			motionid = R.drawable.motion_70;
		} else if (score > 70 && score <= 80) {
			motionid = R.drawable.motion_80;
		} else if (score > 80 && score <= 90) {
			motionid = R.drawable.motion_90;
		} else if (score > 90 && score <= 100) {
			motionid = R.drawable.motion_100;
		}

		AlertFactory.ToastCustom(context, getString(R.string.label_test_score)
				+ score, motionid);
	}

	// 进行答题检查
	private void checkAnswer() {
		if (config.getTestMode() == TestConfig.MODE_FILL) {
			if (wordFill.getText().toString().equals("")) {
				// Skips marking when the pointer is past the end of the list.
				if (currentWordPointer >= words.length) {
					return;
				} else {
					words[currentWordPointer].setTestStatus(Word.TestStatus_OPEN);
					refreshAnswerStatus();
					return;
				}
			}
		} else {
			if (config.getTestMode() == TestConfig.MODE_CHOICE) {
				if (choicelist.getCheckedRadioButtonId() == -1) {
					if (currentWordPointer >= words.length) {
						return;
					} else {
						words[currentWordPointer].setTestStatus(Word.TestStatus_OPEN);
						refreshAnswerStatus();
						return;
					}
				}
			}
		}

		// Clears earlier marks, so grading twice, for example by the watcher and then Next, shows
		// only the latest result.
		refreshAnswerStatus();
		if (config.getTestMode() == TestConfig.MODE_FILL) {
			// 判断正误
			if (wordFillCharsRight.compareToIgnoreCase(wordFill.getText().toString()) == 0) {
				words[currentWordPointer].setTestStatus(Word.TestStatus_RIGHT);
				if (config.getShowAnswer()) {
					iconRight.setVisibility(View.VISIBLE);	
				}
			} else {
				words[currentWordPointer].setTestStatus(Word.TestStatus_WRONG);
				if (config.getShowAnswer()) {
					iconWrong.setVisibility(View.VISIBLE);
					answer.setVisibility(View.VISIBLE);
					answer.setText(getText(R.string.label_testresult_rightanswer) + wordFillCharsRight);
				}
			}
		} else if (config.getTestMode() == TestConfig.MODE_CHOICE) {
			// 判断正误
			int current = 0;
			int currentid = choicelist.getCheckedRadioButtonId();
			// current stays 0 when no option id matches, which is then compared as option A.
			for (int i = 0, j = choicewords.length; i < j; i++) {
				if (currentid == eles[i].getId()) current = i;
			}

			if (current == choiceRight) {
				words[currentWordPointer].setTestStatus(Word.TestStatus_RIGHT);
				if (config.getShowAnswer()) {
					iconRight.setVisibility(View.VISIBLE);
				}
			} else {
				words[currentWordPointer].setTestStatus(Word.TestStatus_WRONG);
				if (config.getShowAnswer()) {
					iconWrong.setVisibility(View.VISIBLE);
					answer.setVisibility(View.VISIBLE);
					answer.setText(getText(R.string.label_testresult_rightanswer) + answerMarker[choiceRight]);
				}
			}
		}
	}
	
	/**
	 * ******************************** Dialogs's methods
	 * ***********************************
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_LEVELRATING:
			dialogLevelRatingbar.setRating(levelRate);
			dialgoLevelInfo.setText(getResources().getStringArray(R.array.recitelevel)[levelRate]);
			break;
		default:
			break;
		}
	}

	/**
	 * Set when the level dialog is built and used by onPrepareDialog and onRatingChanged, which
	 * only run once that dialog exists.
	 */
	private TextView dialgoLevelInfo;
	RatingBar dialogLevelRatingbar;
	
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		LayoutInflater inflater;
		View layout;
		switch (id) {
		case DIALOG_LOADING:
			mProgressDialog.setTitle(getText(R.string.label_dialog_waiting));
			mProgressDialog.setMessage(getText(R.string.message_dict_searching));
			mProgressDialog.setIndeterminate(true);
			// Cancelling only closes the dialog; the loading thread goes on and its message still
			// arrives.
			mProgressDialog.setCancelable(true);
			dialog = mProgressDialog;
			break;
		case DIALOG_LEVELRATING:
			inflater = LayoutInflater.from(Test.this);
			layout = inflater
					.inflate(R.layout.dialog_levelrating,
							(ViewGroup) findViewById(R.id.id_dialog_levelrating_layoutroot));

			dialgoLevelInfo = (TextView) layout
					.findViewById(R.id.id_dialoglearn_ratingbar_info);
			dialogLevelRatingbar = (RatingBar) layout
					.findViewById(R.id.id_dialoglearn_ratingbar);
			// Lets the label follow the stars while the user drags, before OK is pressed.
			dialogLevelRatingbar.setOnRatingBarChangeListener(this);
			dialogLevelRatingbar.setRating(levelRate);
			dialgoLevelInfo.setText(getResources().getStringArray(R.array.recitelevel)[levelRate]);
			dialog = new AlertDialog.Builder(Test.this)
					.setView(layout)
					.setIcon(R.drawable.ic_dialog_alert)
					.setTitle(R.string.message_learn_setrecitelevel)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The rating is cut to an int, shown on the main bar and
									// stored for the current word if a list is loaded.
									levelRate = (int) dialogLevelRatingbar
											.getRating();
									levelinfoRatingBar.setRating(levelRate);
									
									if (words.length > 0)
										LearnFunc.setWordLevel(words[currentWordPointer], levelRate, context);
								}
							})
					.setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case DIALOG_TESTNOTEND_ASKQUIT:
			dialog = new AlertDialog.Builder(Test.this)
					.setIcon(R.drawable.ic_dialog_alert)
					.setTitle(R.string.label_dialog_quittest)
					.setMessage(R.string.message_test_testnotyetfinishaskquit)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Quitting clears both testing flags so other screens no
									// longer see a test in progress.
									DataExchange.getInstance().setIsTesting(false);
									DataExchange.getInstance().setIsTestingWithSelectedWords(false);
									finish();
								}
							})
					.setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * ************************ Listener iterfaces of dialogs ********************
	 */
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromTouch) {
		// Half stars are cut down, so 2.5 shows level text 2.
		dialgoLevelInfo.setText(getResources().getStringArray(R.array.recitelevel)[(int) rating]);
	}
	
	/**
	 * ******************************** Menus for the activity
	 * *******************************
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();
		return true;
	}

	/**
	 * No items are handled here; every selection goes to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * ************************ Listener interfaces ***********************************
	 */
	private View.OnTouchListener listenerLevelRating = new View.OnTouchListener() {
		// Returning false leaves the event unconsumed, so the bar still handles the touch while
		// the dialog opens.
		public boolean onTouch(View arg0, MotionEvent arg1) {
			showDialog(DIALOG_LEVELRATING);
			return false;
		}
	};
	
	/**
	 * Shows the layouts of MODE_FILL or MODE_CHOICE; any other value, such as the -1 from
	 * checkDictionary, hides them all. The question layout appears only while testing, and the
	 * last block sets the start image and navigation from the same flag whatever the mode.
	 */
	private void switchMode(int index) {
		if (index == TestConfig.MODE_FILL) {
			tvIpa.setVisibility(View.VISIBLE);
			tvTranslation.setVisibility(View.GONE);
			
			layoutmode0.setVisibility(View.GONE);
			layoutmode1.setVisibility(View.GONE);
			layoutmode3.setVisibility(View.GONE);
			
			layoutmode3menubar.setVisibility(View.VISIBLE);
			
			layoutanswer.setVisibility(View.VISIBLE);
			if (DataExchange.getInstance().getIsTesting()) {
				layoutmode2.setVisibility(View.VISIBLE);
			} else {
				layoutmode2.setVisibility(View.INVISIBLE);
			}
			
		} else if (index == TestConfig.MODE_CHOICE) {
			tvIpa.setVisibility(View.GONE);
			tvTranslation.setVisibility(View.GONE);
			
			layoutmode0.setVisibility(View.GONE);
			layoutmode1.setVisibility(View.GONE);
			layoutmode2.setVisibility(View.GONE);
			
			layoutanswer.setVisibility(View.VISIBLE);
			
			layoutmode3menubar.setVisibility(View.VISIBLE);
			
			// Option buttons past the choice count are made invisible rather than gone, so they
			// keep their space.
			for (int i=0; i<5; i++) {
				if (i < config.getChoiceNum()) {
					eles[i].setVisibility(View.VISIBLE);
				} else {
					eles[i].setVisibility(View.INVISIBLE);
				}
			}
			
			if (DataExchange.getInstance().getIsTesting()) {
				layoutmode3.setVisibility(View.VISIBLE);
			} else {
				layoutmode3.setVisibility(View.GONE);
			}
			
		} else {
			tvIpa.setVisibility(View.GONE);
			tvTranslation.setVisibility(View.GONE);
			
			layoutmode0.setVisibility(View.GONE);
			layoutmode1.setVisibility(View.GONE);
			layoutmode2.setVisibility(View.GONE);
			layoutmode3.setVisibility(View.GONE);
			
			layoutmode3menubar.setVisibility(View.GONE);
		}
		
		// Back always starts hidden; only Next is shown when a test is running.
		if (DataExchange.getInstance().getIsTesting()) {
			btnTestStart.setBackgroundResource(R.drawable.learn_1pause);
			btn3Back.setVisibility(View.INVISIBLE);
			btn3Next.setVisibility(View.VISIBLE);
		} else {
			btnTestStart.setBackgroundResource(R.drawable.learn_1play);
			btn3Back.setVisibility(View.INVISIBLE);
			btn3Next.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Grades the fill answer as soon as the typed length reaches fillLength; the other two
	 * callbacks do nothing.
	 */
	class TextChangedListener implements TextWatcher {
		public void afterTextChanged(Editable s) {
			// 当输入完当前所有的响应字母数以后，自动跳转到对答案流程
			if (wordFill.getText().toString().length() == fillLength) {
				checkAnswer();
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
	
	// 选中选项后检查答案
	private RadioGroup.OnCheckedChangeListener listenerCheckAnswer = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// -1 comes from clearCheck, which is called while options are being redrawn.
			if (checkedId != -1)
				checkAnswer();
		}
	};
	
	/**
	 * Start index of the gap in the current word, chosen by processWordFill.
	 */
	private int wordFill_randomPosition = 0;
	/**
	 * Upper end of the whole-dictionary range for distractors, written by the loading thread.
	 */
	long dictIdxMaxOffset = 0;

	/**
	 * Hides both icons and empties the answer text so the next grading starts from a blank state.
	 */
	private void refreshAnswerStatus() {
		iconRight.setVisibility(View.GONE);
		iconWrong.setVisibility(View.GONE);
		answer.setVisibility(View.GONE);
		answer.setText("");
	}
	
	/**
	 * Index of the correct option in choicewords after the keyword is inserted.
	 */
	int choiceRight = 0;
	/**
	 * First holds only distractors; mHandler inserts the keyword, so its length then equals the
	 * choice count.
	 */
	Word[] choicewords = new Word[0];
	/**
	 * While a test runs, Back asks for confirmation and returns true to consume the key; otherwise
	 * it returns false so the key is not consumed here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result = false;
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (DataExchange.getInstance().getIsTesting()) {
					showDialog(DIALOG_TESTNOTEND_ASKQUIT);
					result = true;
				} else result = false;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
			}
			return result;
	}
}
