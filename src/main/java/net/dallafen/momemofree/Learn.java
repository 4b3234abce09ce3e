/*
 * Drives a vocabulary study screen with four modes chosen from the shared ConfigLearn: timed
 * browsing, auto play, filling in hidden letters, and multiple choice. On resume checkDictionary
 * takes the active Dict, loads its word group on a background thread and posts
 * CODE_SUC_TO_LOADWORDSGROUP to mHandler, which calls loadWord on the main thread. loadWord clamps
 * currentWordPointer, passes the word to LearnFunc, refreshes its mark and level, then branches by
 * mode: startDelay shows one side and reveals the other after a timer, processWordFill blanks part
 * of the word, and choice mode fetches distractors on another thread before mHandler lays out the
 * options. Buttons, flings and the auto play timer change currentWordPointer and call loadWord
 * again, so that pointer and the words array are the state every path shares.
 */
package net.dallafen.momemofree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.dallafen.momemofree.data.ConfigLearn;
import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.data.Word;
import net.dallafen.momemofree.db.ReciteDbAdapter;
import net.dallafen.momemofree.model.AlertFactory;
import net.dallafen.momemofree.model.CommonFunc;
import net.dallafen.momemofree.model.DictionaryFunc;
import net.dallafen.momemofree.model.IPAHelper;
import net.dallafen.momemofree.model.LearnFunc;
import net.dallafen.momemofree.model.SpeechHelper;

/**
 * The activity is itself the listener for its buttons, the level dialog's rating bar and gestures,
 * so onClick, onRatingChanged and onFling dispatch on the sender view or on the current mode.
 */
public class Learn extends Activity implements RatingBar.OnRatingBarChangeListener, View.OnClickListener,
		GestureDetector.OnGestureListener {
	public static String TAG = "Learn";
	public static ReciteDbAdapter dictDbHelper = null;
	public static String TEMDATA_WORDPOINTER = "TEMDATA_WORDPOINTER";

	private static final int DIALOG_LOADING = 0;
	private static final int DIALOG_LEVELRATING = 1;

	/**
	 * Fling limits in pixels and pixels per second: a fling counts only if it travels more than
	 * 250 horizontally, drifts no more than 120 vertically and moves faster than 200 horizontally.
	 */
	private static final int SWIPE_MIN_DISTANCE = 250;
	private static final int SWIPE_MAX_OFF_PATH = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Message codes for mHandler; worker threads and timers post these so that every view update
	 * runs on the main thread.
	 */
	private static final int CODE_MODE0_DESCDELAY = 0;
	private static final int CODE_MODE1_DISPLAY = 1;
	private static final int CODE_SUC_TO_LOADWORDSGROUP = 2;
	private static final int CODE_SUC_TO_LOADCHOICES = 3;

	EditText wordFill = null; // mode 2
	private TextView tvWord = null; // word container
	private TextView tvIpa = null; // IPA
	private TextView tvTranslation = null; // translation
	private TextView answer = null; // answer container
	private TextView wordFillStart = null; // word start
	private TextView wordFillEnd = null; // word end
	/**
	 * One radio button per possible choice, matched by index to answerMarker; switchMode shows
	 * only the first getChoiceNum of them.
	 */
	RadioButton eles[] = new RadioButton[5];

	Context context = null;
	Dict dict = new Dict();
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;

	ProgressDialog mProgressDialog = null;
	String[] answerMarker = { "A", "B", "C", "D", "E" };// for choice mode
	/**
	 * Level of the current word, also used as an index into the recitelevel string array by the
	 * rating dialog.
	 */
	int levelRate = 0;
	boolean isMarked = false;

	/**
	 * Current word group, replaced whole by the loading thread; it stays empty until the first
	 * load finishes, which is why several methods return early on length 0.
	 */
	Word[] words = new Word[0];
	/**
	 * Index into words; navigation can push it one past either end, and loadWord or the handler
	 * clamps it back.
	 */
	int currentWordPointer = 0;
	/**
	 * Number of characters the fill box accepts; the answer is graded as soon as the input reaches
	 * this length.
	 */
	int fillLength = 0;
	/**
	 * The hidden part of the word that must be typed in fill mode.
	 */
	String wordFillCharsRight = "";

	LinearLayout layoutmode0 = null;
	LinearLayout layoutmode1 = null;
	LinearLayout layoutmode2 = null;
	LinearLayout layoutmode3 = null;
	LinearLayout layoutmode3menubar = null;
	LinearLayout layoutanswer = null;
	ImageView iconRight = null;
	ImageView iconWrong = null;

	/**
	 * True while auto play runs; flipped by the play button and cleared when playback reaches the
	 * last word.
	 */
	private boolean mode1Playing = false;

	/**
	 * Index in choicewords where the right word was inserted; it also indexes answerMarker for the
	 * letter shown on a wrong answer.
	 */
	int choiceRight = 0; // for choice mode
	Word[] choicewords = new Word[0];
	private int wordFill_randomPosition = 0;
	/**
	 * Upper bound placed on the keyword when choices are drawn from the whole dictionary; loaded
	 * together with the word group.
	 */
	long dictIdxMaxOffset = 0;

	/**
	 * Timer that reveals the hidden side of a word after the description delay; replaced for each
	 * word shown.
	 */
	private Timer delaytimer = null;
	private TimerTask delaytimertask = null;

	/**
	 * Timer behind auto play; pauseAutoPlay cancels it.
	 */
	private Timer playertimer = null;
	private TimerTask playertimertask = null;

	private ConfigLearn configlearn;

	/**
	 * Choice answers are graded the moment a row is checked. clearCheck also fires this listener
	 * with -1, which is skipped so that resetting the group does not grade an empty answer.
	 */
	private RadioGroup.OnCheckedChangeListener listenerCheckAnswer = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId != -1)
				checkAnswer();

		}
	};
	/**
	 * Touching the small rating bar opens the level dialog; returning false leaves the touch to
	 * the bar's own handling as well.
	 */
	private View.OnTouchListener listenerLevelRating = new View.OnTouchListener() {
		public boolean onTouch(View arg0, MotionEvent arg1) {
			showDialog(DIALOG_LEVELRATING);
			return false;
		}
	};

	/**
	 * Runs on the main thread for every message and first closes the loading dialog and hides the
	 * item progress bar, whichever task posted.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();// close waiting dialog
			progressBar.setVisibility(View.INVISIBLE);

			switch (msg.what) {
			// Reveal step after the description delay. Auto play may have moved the pointer past
			// the end, so it is clamped and playback stopped first. With language pair 0 the word
			// was shown and now the IPA and translation fade in; otherwise the translation was
			// shown and the word fades in.
			case CODE_MODE0_DESCDELAY:
				if (currentWordPointer > words.length - 1) {
					currentWordPointer = words.length - 1;
					if (configlearn.getLearnMode() == LearnConfig.MODE_AUTOPLAY)
						pauseAutoPlay();
					mode1Playing = false;
				}
				if (configlearn.getLanPair() == 0) {
					// The first element of getIPA's result feeds the IPA view, which is hidden
					// when it is empty, and the second feeds the translation.
					String[] ipas = IPAHelper.getIPA(words[currentWordPointer].getTrans(), dict.getIpa());
					tvIpa.setText(ipas[0]);
					if (ipas[0].length() == 0)
						tvIpa.setVisibility(View.GONE);
					else
						tvIpa.setVisibility(View.VISIBLE);
					tvTranslation.setText(Html.fromHtml(ipas[1]));
					tvTranslation.setAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
				} else {
					tvWord.setText(Html.fromHtml(words[currentWordPointer].getWord()));
					tvWord.setAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
				}
				break;
			// Auto play tick: one word forward, with the speech button reset before loadWord,
			// which clamps the pointer and stops playback at the end.
			case CODE_MODE1_DISPLAY:
				currentWordPointer++;
				SpeechHelper.activeButton(btnSpeech, false);
				loadWord();
				break;
			// Group loaded: the status bar range becomes the group size. A pointer kept or
			// restored from saved state survives if it still fits, otherwise it resets to 0; an
			// empty group leaves the screen as it was.
			case CODE_SUC_TO_LOADWORDSGROUP:
				statusbar.setMax(words.length);
				if (words.length > 0) {
					if (currentWordPointer > words.length - 1 || currentWordPointer < 0)
						currentWordPointer = 0;
					loadWord();
				}

				break;
			case CODE_SUC_TO_LOADCHOICES:
				if (configlearn.getLanPair() == 0)
					tvWord.setText(keyword.getWord());

				// The keyword is inserted and the rows filled only when the draw returned exactly
				// getChoiceNum minus one distractors. With 4 choices, 3 distractors come back, the
				// keyword goes in at index choiceRight, and the four rows read A) to D). Language
				// pair 0 shows shortened translations in the rows; otherwise the prompt shows the
				// right word's shortened translation and the rows show words.
				if (choicewords.length == configlearn.getChoiceNum() - 1) {
					choiceRight = CommonFunc.getRandomIntInRange(0, configlearn.getChoiceNum() - 1);
					choicewords = Word.insertAt(choicewords, keyword, choiceRight);
					if (configlearn.getLanPair() == 1) {
						String[] ipas = IPAHelper.getIPA(choicewords[choiceRight].getTrans(), dict.getIpa());
						tvWord.setText(Html.fromHtml(CommonFunc.getShortDesc(ipas[1], choicewords[choiceRight].getWord(),
								configlearn.getChoiceCutLength())));
					}

					Log.v(TAG, "mode3Right: " + choiceRight + "/" + choicewords.length);

					try {
						for (int i = 0; i < choicewords.length; i++) {

							if (configlearn.getLanPair() == 0) {
								String[] ipas = IPAHelper.getIPA(choicewords[i].getTrans(), dict.getIpa());
								eles[i].setText(Html.fromHtml(answerMarker[i]
										+ ") "
										+ CommonFunc.getShortDesc(ipas[1], choicewords[i].getWord(),
												configlearn.getChoiceCutLength())));
							} else
								eles[i].setText(Html.fromHtml(answerMarker[i] + ") " + choicewords[i].getWord()));
						}

					} catch (Exception e) {
						Log.v(TAG, "failed to display chocies: " + e.getMessage());
					}

					// Drops the previous word's pick so the new set starts unanswered.
					choicelist.clearCheck();
				}

				// Runs even when the rows were not refilled, so the speech buttons still follow
				// the current word.
				initSpeech();
				break;

			}
		}
	};

	Button btn0Back;
	Button btn0Next;
	Button btn0First;
	Button btn0Last;
	Button btn0PlayVoice;

	Button btn1open;
	Button btn1first;
	Button btn1previous;
	Button btn1next;
	Button btn1last;
	Button btn1play;
	Button btn1PlayVoice;

	Button btn3Back;
	Button btn3Next;
	Button btn3First;
	Button btn3Last;
	Button btn3PlayVoice;

	Button btnSpeech;
	RadioGroup choicelist;
	Button btnMark;

	ProgressBar progressBar;
	ProgressBar statusbar;
	RatingBar levelinfoRatingBar;// level rating information

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built here so that onCreateDialog and the handler share this one instance and the
		// handler's dismiss closes the loading dialog.
		mProgressDialog = new ProgressDialog(this);

		setContentView(R.layout.ac_learn);

		context = this;
		if (!CommonFunc.showAd())
			((ViewGroup) findViewById(R.id.id_ad)).setVisibility(View.GONE);

		// Read again in onResume, so settings changed on another screen take effect on return.
		configlearn = Running.getInstance().getConfigLearn();
		progressBar = (ProgressBar) findViewById(R.id.id_learn_item_progressbar);
		tvWord = (TextView) findViewById(R.id.id_learn_word);
		tvIpa = (TextView) findViewById(R.id.id_learn_ipa);
		tvTranslation = (TextView) findViewById(R.id.id_learn_translation);
		CommonFunc.setTextViewFontSize(tvWord, context);
		CommonFunc.setTextViewFontSize(tvTranslation, context);
		tvTranslation.setMovementMethod(new ScrollingMovementMethod());

		statusbar = (ProgressBar) findViewById(R.id.id_learn_statusbar);
		// words is still empty at this point; the real maximum is set when the group loads.
		statusbar.setMax(words.length);
		btnMark = (Button) findViewById(R.id.id_learn_markaskey);
		btnMark.setOnClickListener(this);
		if (isMarked)
			btnMark.setBackgroundResource(R.drawable.favorite);
		else
			btnMark.setBackgroundResource(R.drawable.favoritein);

		levelinfoRatingBar = (RatingBar) findViewById(R.id.id_learn_ratingbar);
		levelinfoRatingBar.setOnTouchListener(listenerLevelRating);
		levelinfoRatingBar.setRating(levelRate);

		btnSpeech = (Button) findViewById(R.id.id_learn_speech);
		btnSpeech.setOnClickListener(this);
		layoutmode0 = (LinearLayout) findViewById(R.id.id_learn_layout_mode0);

		btn0Back = (Button) findViewById(R.id.id_learn_back);
		btn0Next = (Button) findViewById(R.id.id_learn_next);
		btn0First = (Button) findViewById(R.id.id_learn_first);
		btn0Last = (Button) findViewById(R.id.id_learn_last);
		btn0PlayVoice = (Button) findViewById(R.id.id_learn_playvoice);
		btn0Back.setOnClickListener(this);
		btn0Next.setOnClickListener(this);
		btn0First.setOnClickListener(this);
		btn0Last.setOnClickListener(this);
		btn0PlayVoice.setOnClickListener(this);

		// The pointer starts at 0, so the first-word button starts in its at-the-start look.
		btn0First.setBackgroundResource(R.drawable.learn_firstin);

		layoutmode1 = (LinearLayout) findViewById(R.id.id_learn_layout_mode1);

		btn1open = (Button) findViewById(R.id.id_learn_1open);
		btn1first = (Button) findViewById(R.id.id_learn_1first);
		btn1previous = (Button) findViewById(R.id.id_learn_1previous);
		btn1play = (Button) findViewById(R.id.id_learn_1play);
		btn1next = (Button) findViewById(R.id.id_learn_1next);
		btn1last = (Button) findViewById(R.id.id_learn_1last);
		btn1PlayVoice = (Button) findViewById(R.id.id_learn_1playvoice);
		btn1open.setOnClickListener(this);
		btn1first.setOnClickListener(this);
		btn1previous.setOnClickListener(this);
		btn1play.setOnClickListener(this);
		btn1next.setOnClickListener(this);
		btn1last.setOnClickListener(this);
		btn1PlayVoice.setOnClickListener(this);

		layoutanswer = (LinearLayout) findViewById(R.id.id_learn_layout_mode_answer);
		iconRight = (ImageView) findViewById(R.id.id_learn_item_right);
		iconWrong = (ImageView) findViewById(R.id.id_learn_item_wrong);
		answer = (TextView) findViewById(R.id.id_learn_item_answer);

		layoutmode2 = (LinearLayout) findViewById(R.id.id_learn_layout_mode2);
		wordFillStart = (TextView) findViewById(R.id.id_learn_item_wordfillstart);
		wordFill = (EditText) findViewById(R.id.id_learn_item_wordfill);
		wordFillEnd = (TextView) findViewById(R.id.id_learn_item_wordfillend);
		// Grades the fill answer once the input reaches fillLength.
		wordFill.addTextChangedListener(new TextChangedListener());

		layoutmode3 = (LinearLayout) findViewById(R.id.id_learn_layout_mode3);
		layoutmode3menubar = (LinearLayout) findViewById(R.id.id_learn_layout_mode3_menubar);
		choicelist = (RadioGroup) findViewById(R.id.id_learn_choicelist);
		choicelist.setOnCheckedChangeListener(listenerCheckAnswer);
		eles[0] = (RadioButton) findViewById(R.id.id_learn_choicelist_ele0);
		eles[1] = (RadioButton) findViewById(R.id.id_learn_choicelist_ele1);
		eles[2] = (RadioButton) findViewById(R.id.id_learn_choicelist_ele2);
		eles[3] = (RadioButton) findViewById(R.id.id_learn_choicelist_ele3);
		eles[4] = (RadioButton) findViewById(R.id.id_learn_choicelist_ele4);

		btn3Back = (Button) findViewById(R.id.id_learn_3back);
		btn3Next = (Button) findViewById(R.id.id_learn_3next);
		btn3First = (Button) findViewById(R.id.id_learn_3first);
		btn3Last = (Button) findViewById(R.id.id_learn_3last);
		btn3PlayVoice = (Button) findViewById(R.id.id_learn_3playvoice);
		btn3Back.setOnClickListener(this);
		btn3Next.setOnClickListener(this);
		btn3First.setOnClickListener(this);
		btn3Last.setOnClickListener(this);
		btn3PlayVoice.setOnClickListener(this);

		btn3First.setBackgroundResource(R.drawable.learn_firstin);

		if (CommonFunc.getScreenOrientation(this) != 1)
			CommonFunc.getScreenOrientation(this);

		// Feedback starts hidden and the layout matches the configured mode before any word is
		// loaded.
		refreshAnswerStatus();
		switchMode(configlearn.getLearnMode());

		CommonFunc.setTextViewFontSize(tvWord, context);
		CommonFunc.setTextViewFontSize(tvIpa, context);
		IPAHelper.setFont(tvIpa, context);
		tvIpa.setTextColor(getResources().getColor(R.color.green));
		CommonFunc.setTextViewFontSize(tvTranslation, context);
		CommonFunc.setTextViewFontSize(answer, context);
		CommonFunc.setTextViewFontSize(wordFillStart, context);
		CommonFunc.setTextViewFontSize(wordFillEnd, context);
		CommonFunc.setTextViewFontSize(tvWord, context);
		int elesCount = eles.length;
		for (int i = 0; i < elesCount; i++)
			CommonFunc.setTextViewFontSize(eles[i], context);

		// add gesture controller
		gestureDetector = new GestureDetector(this);
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		tvTranslation.setOnClickListener(this);
		tvTranslation.setOnTouchListener(gestureListener);
	}

	/**
	 * Shows the word at currentWordPointer. An out-of-range pointer is only clamped and the screen
	 * keeps the previous word: in a group of 10 a pointer of 10 becomes 9 and auto play stops, and
	 * -1 becomes 0. An in-range pointer updates progress, stores the id returned by
	 * LearnFunc.addLearnedWord as the word's rsId, then runs the display for the current mode.
	 */
	private void loadWord() {
		if (words.length == 0)
			return;
		if (currentWordPointer > words.length - 1) {
			currentWordPointer = words.length - 1;
			if (configlearn.getLearnMode() == LearnConfig.MODE_AUTOPLAY)
				pauseAutoPlay();
			mode1Playing = false;
		} else if (currentWordPointer < 0) {
			currentWordPointer = 0;
		} else {
			// Progress is 1-based, so the last word fills the bar whose maximum is words.length.
			statusbar.setProgress(currentWordPointer + 1);
			tvIpa.setText("");
			int rsId = LearnFunc.addLearnedWord(words[currentWordPointer], context);
			words[currentWordPointer].setRsId(rsId);
			loadWordInfo();

			if (configlearn.getLearnMode() == LearnConfig.MODE_BROWSER || configlearn.getLearnMode() == LearnConfig.MODE_AUTOPLAY) {

				startDelay();
			} else if (configlearn.getLearnMode() == LearnConfig.MODE_FILL) {
				String[] ipas = IPAHelper.getIPA(words[currentWordPointer].getTrans(), dict.getIpa());
				tvIpa.setText(ipas[0]);
				if (ipas[0].length() == 0)
					tvIpa.setVisibility(View.GONE);
				else
					tvIpa.setVisibility(View.VISIBLE);

				tvWord.setText(Html.fromHtml(CommonFunc.getShortDesc(ipas[1], words[currentWordPointer].getWord(),
						configlearn.getChoiceCutLength())));

				processWordFill();
			} else if (configlearn.getLearnMode() == LearnConfig.MODE_CHOICE) {
				choicelist.clearCheck();
				refreshAnswerStatus();
				// Choice mode needs at least getChoiceNum words in the group; with fewer only a
				// toast is shown.
				if (words.length < configlearn.getChoiceNum()) {
					AlertFactory.ToastLong(this, getText(R.string.message_learn_notenoughwordsingroup).toString());
				} else {
					progressBar.setVisibility(View.VISIBLE);
					// Distractors are fetched off the main thread; the handler then receives
					// CODE_SUC_TO_LOADCHOICES and fills the rows.
					new Thread() {

						@Override
						public void run() {
							keyword = words[currentWordPointer];
							// The keyword carries the range handed to getRandomWords: the current
							// group's range taken from words[0], or 0 to dictIdxMaxOffset for the
							// whole dictionary.
							if (configlearn.getChoiceArea() == ConfigLearn.ChoiceArea_CurrentGroup) {
								keyword.setStartMoindexPos(words[0].getStartMoindexPos());
								keyword.setEndMoindexPos(words[0].getEndMoindexPos());
							} else {
								keyword.setStartMoindexPos(0);
								keyword.setEndMoindexPos(dictIdxMaxOffset);
							}
							choicewords = DictionaryFunc.getRandomWords(configlearn.getChoiceNum() - 1, dict, context, keyword);

							mHandler.sendEmptyMessage(CODE_SUC_TO_LOADCHOICES);

						}
					}.start();

				}
			}
		}

	}

	/**
	 * Replaces the current entry with the Word returned by LearnFunc.getWordInfo, then sets the
	 * mark icon and the level bar from it.
	 */
	private void loadWordInfo() {
		words[currentWordPointer] = LearnFunc.getWordInfo(words[currentWordPointer], context);
		isMarked = words[currentWordPointer].getIsKey();
		if (isMarked)
			btnMark.setBackgroundResource(R.drawable.favorite);
		else
			btnMark.setBackgroundResource(R.drawable.favoritein);
		levelRate = words[currentWordPointer].getLevel();
		levelinfoRatingBar.setRating(levelRate);
	}

	/**
	 * Hides getWordfillNum characters at a random position and shows the rest around the input
	 * box. For "apple" with 2 to fill, left is 3; a position of 1 shows "a", hides "pp" and shows
	 * "le". When the word is no longer than the fill count, the whole word must be typed.
	 * Exceptions are logged and speech is still set up.
	 */
	private void processWordFill() {
		wordFillStart.setText("");
		wordFillEnd.setText("");
		wordFill.setText("");
		refreshAnswerStatus();
		try {
			int wordlength = words[currentWordPointer].getWord().length();
			int left = wordlength - configlearn.getWordfillNum();
			int start = 0;
			int max = left;
			if (left <= 0)
				max = 0;
			wordFill_randomPosition = CommonFunc.getRandomIntInRange(0, max);

			Log.v(TAG, "wordFill_randomPosition: " + wordFill_randomPosition + "/" + left);
			if (left >= 1) {
				String startchars = words[currentWordPointer].getWord().substring(start, wordFill_randomPosition);
				String endchars = words[currentWordPointer].getWord().substring(wordFill_randomPosition + configlearn.getWordfillNum(),
						wordlength);

				wordFillCharsRight = words[currentWordPointer].getWord().substring(wordFill_randomPosition,
						wordFill_randomPosition + configlearn.getWordfillNum());

				// A single hidden space or hyphen would be an empty gap, so a new position is
				// drawn by calling the method again and this call stops.
				if (configlearn.getWordfillNum() == 1) {
					if (wordFillCharsRight.equals(" ") || wordFillCharsRight.equals("-")) {
						processWordFill();
						return;
					}
				}
				wordFillStart.setText(startchars);
				wordFillEnd.setText(endchars);

				fillLength = configlearn.getWordfillNum();

			} else if (left <= 0) {
				// whole word is needed to fill
				wordFillCharsRight = words[currentWordPointer].getWord();
				fillLength = words[currentWordPointer].getWord().length();

			}

			// The length filter stops typing beyond fillLength, so the watcher sees exactly that
			// length when the answer is complete.
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(fillLength);

			wordFill.setFilters(FilterArray);
		} catch (Exception e) {
			Log.e(TAG, "processWordFill: " + e.getMessage());
		}

		initSpeech();

	}

	/**
	 * Shows one side of the current word at once and schedules the reveal of the other: language
	 * pair 0 shows the word and blanks the translation, any other pair shows IPA and translation
	 * and blanks the word.
	 */
	private void startDelay() {
		if (configlearn.getLanPair() == 0) {
			tvIpa.setText("");
			tvWord.setText(words[currentWordPointer].getWord());
			tvTranslation.setText("");
		} else {

			String[] ipas = IPAHelper.getIPA(words[currentWordPointer].getTrans(), dict.getIpa());
			tvIpa.setText(ipas[0]);
			if (ipas[0].length() == 0)
				tvIpa.setVisibility(View.GONE);
			else
				tvIpa.setVisibility(View.VISIBLE);
			tvWord.setText("");
			tvTranslation.setText(ipas[1]);
		}

		initSpeech();

		// Earlier timers are cancelled so one started for a previous word cannot reveal the
		// current word before its full delay, since the reveal reads the pointer when it fires.
		if (delaytimertask != null)
			delaytimertask.cancel();
		delaytimertask = new TimerTask() {
			public void run() {
				mHandler.sendEmptyMessage(CODE_MODE0_DESCDELAY);
			}
		};
		if (delaytimer != null)
			delaytimer.cancel();
		delaytimer = new Timer();
		// getDescDelay is in seconds; a value of 3 schedules the reveal 3000 ms later.
		delaytimer.schedule(delaytimertask, configlearn.getDescDelay() * 1000);
	}

	/**
	 * Switches the play button to its pause look and restarts the periodic timer from scratch,
	 * cancelling any earlier one.
	 */
	private void startAutoPlay() {
		btn1play.setBackgroundResource(R.drawable.learn_1pause);

		if (playertimertask != null)
			playertimertask.cancel();

		playertimertask = new TimerTask() {
			public void run() {
				// Runs on the timer thread; the handler advances the pointer on the main thread, and
				// loadWord clamps it past the last word.
				mHandler.sendEmptyMessage(CODE_MODE1_DISPLAY);
			}
		};
		if (playertimer != null)
			playertimer.cancel();

		playertimer = new Timer();
		// The period in ms is displayInterval plus descDelay seconds times 1000, e.g. 2000 + 3 *
		// 1000 = 5000 ms per word. The first tick runs at once and already advances the pointer,
		// so playback starts with the next word. Timer.schedule rejects a period that is not
		// positive, so both delays at 0 give a period of 1 ms.
		playertimer.schedule(playertimertask, 0, Math.max(1, configlearn.getDisplayInterval() + configlearn.getDescDelay() * 1000));

	}

	/**
	 * Stops the auto play timer and restores the play icon; callers set mode1Playing themselves.
	 */
	private void pauseAutoPlay() {
		if (playertimertask != null)
			playertimertask.cancel();

		if (playertimer != null)
			playertimer.cancel();
		btn1play.setBackgroundResource(R.drawable.learn_1play);
	}

	/**
	 * With no active dictionary (rsId 0) it hides the mark and level controls and every mode view,
	 * shows a toast and returns false. Otherwise it shows the voice buttons only when the
	 * dictionary has a speech path, opens the loading dialog, starts the group load on a worker
	 * thread and returns true before that load ends.
	 */
	private boolean checkDictionary() {
		dict = Running.getInstance().getDictActive();
		if (dict.getRsId() == 0) {
			btnMark.setVisibility(View.INVISIBLE);
			levelinfoRatingBar.setVisibility(View.INVISIBLE);
			switchMode(-1);
			AlertFactory.ToastLong(context, (String) getText(R.string.message_dict_noactivedict));
			return false;
		} else {
			if (dict.getSpeechPath().equals(""))
			{
				btn0PlayVoice.setVisibility(View.INVISIBLE);
				btn1PlayVoice.setVisibility(View.INVISIBLE);
				btn3PlayVoice.setVisibility(View.INVISIBLE);
			}
			else
			{
				btn0PlayVoice.setVisibility(View.VISIBLE);
				btn1PlayVoice.setVisibility(View.VISIBLE);
				btn3PlayVoice.setVisibility(View.VISIBLE);
			}

			showDialog(DIALOG_LOADING);
			new Thread() {
				public void run() {
					dictIdxMaxOffset = DictionaryFunc.getDictIdxMaxOffset(dict, context);
					words = DictionaryFunc.getWordsInGroup(dict, context);
					mHandler.sendEmptyMessage(CODE_SUC_TO_LOADWORDSGROUP);
				}
			}.start();

			return true;
		}

	}

	/**
	 * Runs on every return to the screen, so the mode and the word group are reloaded each time;
	 * the pointer in the field survives the reload if it is still in range.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		configlearn = Running.getInstance().getConfigLearn();
		switchMode(configlearn.getLearnMode());
		checkDictionary();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timers and their queued ticks would go on advancing and recording words.
		pauseAutoPlay();
		if (delaytimer != null)
			delaytimer.cancel();
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Only the pointer is saved; the words themselves are reloaded in onResume.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(TEMDATA_WORDPOINTER, currentWordPointer);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentWordPointer = savedInstanceState.getInt(TEMDATA_WORDPOINTER);
	}

	/**
	 * hasVoice returns 0 when the word has no voice; any other value is the format passed on to
	 * playVoice. The speech and play buttons are enabled to match, and the voice plays at once
	 * when the config asks for it.
	 */
	private void initSpeech() {
		if (words.length == 0)
			return;
		int format = SpeechHelper.hasVoice(words[currentWordPointer].getWord(), dict.getSpeechPath());

		if (format != 0) {
			SpeechHelper.activeButton(btnSpeech, true);
			SpeechHelper.enbabelButton(btn0PlayVoice, true);
			SpeechHelper.enbabelButton(btn1PlayVoice, true);
			SpeechHelper.enbabelButton(btn3PlayVoice, true);
			if (configlearn.isSpeechAutoPlay())
				SpeechHelper.playVoice(words[currentWordPointer].getWord(), dict.getSpeechPath(), format);
		} else {
			SpeechHelper.activeButton(btnSpeech, false);
			SpeechHelper.enbabelButton(btn0PlayVoice, false);
			SpeechHelper.enbabelButton(btn1PlayVoice, false);
			SpeechHelper.enbabelButton(btn3PlayVoice, false);
		}
	}

	/**
	 * Plays on request, whatever the speech auto play setting.
	 */
	private void playSpeech() {
		if (words.length == 0)
			return;
		int format = SpeechHelper.hasVoice(words[currentWordPointer].getWord(), dict.getSpeechPath());
		if (format != 0)
			SpeechHelper.playVoice(words[currentWordPointer].getWord(), dict.getSpeechPath(), format);
	}

	public void onClick(View view) {
		if (view == btnMark) {
			if (words.length == 0)
				return;
			// The mark is flipped on the word, written through LearnFunc.markWord, and the icon
			// follows the new value.
			isMarked = !isMarked;
			words[currentWordPointer].setIsKey(isMarked);
			LearnFunc.markWord(words[currentWordPointer], context);
			if (isMarked)
				btnMark.setBackgroundResource(R.drawable.favorite);
			else
				btnMark.setBackgroundResource(R.drawable.favoritein);
		}

		else if (view == btnSpeech) {
			playSpeech();
		}

		else if (view == btn0Back) {
			// Back and next only shift the pointer; loadWord clamps it, and the first and last
			// buttons switch to their "in" look at the ends.
			currentWordPointer--;
			loadWord();
			if (currentWordPointer == 0)
				btn0First.setBackgroundResource(R.drawable.learn_firstin);
			else {
				btn0First.setBackgroundResource(R.drawable.learn_first);
				btn0Last.setBackgroundResource(R.drawable.learn_last);
			}
		} else if (view == btn0Next) {
			currentWordPointer++;
			loadWord();
			if (currentWordPointer == words.length - 1)
				btn0Last.setBackgroundResource(R.drawable.learn_lastin);
			else {
				btn0First.setBackgroundResource(R.drawable.learn_first);
				btn0Last.setBackgroundResource(R.drawable.learn_last);
			}
		} else if (view == btn0First) {
			currentWordPointer = 0;
			loadWord();
			btn0First.setBackgroundResource(R.drawable.learn_firstin);
			btn0Last.setBackgroundResource(R.drawable.learn_last);
		} else if (view == btn0Last) {
			currentWordPointer = words.length - 1;
			loadWord();
			btn0First.setBackgroundResource(R.drawable.learn_first);
			btn0Last.setBackgroundResource(R.drawable.learn_lastin);
		} else if (view == btn1open) {

		} else if (view == btn1first) {
			currentWordPointer = 0;
			loadWord();
		} else if (view == btn1previous) {
			currentWordPointer--;
			loadWord();
		} else if (view == btn1play) {
			if (mode1Playing)
				pauseAutoPlay();
			else
				startAutoPlay();

			// Flipped after the call, so the flag records the state just entered.
			mode1Playing = !mode1Playing;

		} else if (view == btn1next) {
			currentWordPointer++;
			loadWord();
		} else if (view == btn1last) {
			currentWordPointer = words.length - 1;
			loadWord();
		} else if (view == btn3Back) {
			currentWordPointer--;
			loadWord();
			if (currentWordPointer == 0)
				btn3First.setBackgroundResource(R.drawable.learn_firstin);
			else {
				btn3First.setBackgroundResource(R.drawable.learn_first);
				btn3Last.setBackgroundResource(R.drawable.learn_last);
			}
		} else if (view == btn3Next) {
			currentWordPointer++;
			loadWord();
			if (currentWordPointer == words.length - 1)
				btn3Last.setBackgroundResource(R.drawable.learn_lastin);
			else {
				btn3First.setBackgroundResource(R.drawable.learn_first);
				btn3Last.setBackgroundResource(R.drawable.learn_last);
			}
		} else if (view == btn3First) {
			currentWordPointer = 0;
			loadWord();
			btn3First.setBackgroundResource(R.drawable.learn_firstin);
			btn3Last.setBackgroundResource(R.drawable.learn_last);
		} else if (view == btn3Last) {
			currentWordPointer = words.length - 1;
			loadWord();
			btn3First.setBackgroundResource(R.drawable.learn_first);
			btn3Last.setBackgroundResource(R.drawable.learn_lastin);
		} else if (view == btn0PlayVoice || view == btn1PlayVoice || view == btn3PlayVoice) {
			playSpeech();
		}
	}

	/**
	 * Clears old feedback, then grades by mode: fill compares the typed text with
	 * wordFillCharsRight ignoring case, so "Apple" matches "apple"; choice finds the checked row
	 * and compares its index with choiceRight. A wrong answer shows the right text or letter.
	 */
	private void checkAnswer() {
		refreshAnswerStatus();
		if (configlearn.getLearnMode() == LearnConfig.MODE_FILL) {
			if ((wordFillCharsRight.equalsIgnoreCase(wordFill.getText().toString())))
				iconRight.setVisibility(View.VISIBLE);
			else {
				iconWrong.setVisibility(View.VISIBLE);
				answer.setVisibility(View.VISIBLE);
				answer.setText(getText(R.string.label_testresult_rightanswer) + wordFillCharsRight);
			}
		} else if (configlearn.getLearnMode() == LearnConfig.MODE_CHOICE) {
			int current = 0;
			int currentid = choicelist.getCheckedRadioButtonId();
			// If no row matches the checked id, current stays 0 and row A is the one graded.
			for (int i = 0; i < choicewords.length; i++) {
				if (currentid == eles[i].getId())
					current = i;
			}

			if (current == choiceRight)
				iconRight.setVisibility(View.VISIBLE);
			else {
				iconWrong.setVisibility(View.VISIBLE);
				answer.setVisibility(View.VISIBLE);
				answer.setText(getText(R.string.label_testresult_rightanswer) + answerMarker[choiceRight]);
			}
		}
	}

	/**
	 * showDialog reuses the dialog built once in onCreateDialog, so the rating and label are reset
	 * here to the current word's level each time it opens.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_LEVELRATING:
			dialogLevelRatingbar.setRating(levelRate);
			dialgoLevelInfo.setText(getResources().getStringArray(R.array.recitelevel)[levelRate]);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_LOADING:
			mProgressDialog.setTitle(getText(R.string.label_dialog_waiting));
			mProgressDialog.setMessage(getText(R.string.message_dict_searching));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			dialog = mProgressDialog;
			break;
		case DIALOG_LEVELRATING:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated views are kept in fields so onPrepareDialog, onRatingChanged and the OK
			// button can reach them later.
			View layout = inflater.inflate(R.layout.dialog_levelrating, (ViewGroup) findViewById(R.id.id_dialog_levelrating_layoutroot));
			dialgoLevelInfo = (TextView) layout.findViewById(R.id.id_dialoglearn_ratingbar_info);
			dialogLevelRatingbar = (RatingBar) layout.findViewById(R.id.id_dialoglearn_ratingbar);
			dialogLevelRatingbar.setOnRatingBarChangeListener(this);
			dialogLevelRatingbar.setRating(levelRate);
			dialgoLevelInfo.setText(getResources().getStringArray(R.array.recitelevel)[levelRate]);

			dialog = new AlertDialog.Builder(this).setView(layout).setIcon(R.drawable.ic_dialog_alert).setTitle(R.string.message_learn_setrecitelevel)
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (words.length == 0)
								return;
							// OK truncates the rating to an int, updates the small bar and stores
							// the level through LearnFunc.setWordLevel; Cancel changes nothing.
							levelRate = (int) dialogLevelRatingbar.getRating();
							levelinfoRatingBar.setRating(levelRate);
							LearnFunc.setWordLevel(words[currentWordPointer], levelRate, context);
						}
					}).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).create();
			break;
		default:
			break;
		}
		return dialog;
	}

	RatingBar dialogLevelRatingbar; // level setting ratingbar
	private TextView dialgoLevelInfo; // level description

	/**
	 * Keeps the level label in step while the rating moves; the rating is truncated to index
	 * recitelevel, so 2.0 selects entry 2.
	 */
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		dialgoLevelInfo.setText(getResources().getStringArray(R.array.recitelevel)[(int) rating]);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Shows the views for one mode and hides the others; any other index, such as the -1 used when
	 * no dictionary is active, hides every mode view. Only auto play keeps the screen on.
	 */
	private void switchMode(int index) {
		if (index == LearnConfig.MODE_BROWSER) {
			tvIpa.setVisibility(View.VISIBLE);
			tvTranslation.setVisibility(View.VISIBLE);
			layoutmode0.setVisibility(View.VISIBLE);
			layoutmode1.setVisibility(View.GONE);
			layoutmode2.setVisibility(View.GONE);
			layoutmode3.setVisibility(View.GONE);
			layoutmode3menubar.setVisibility(View.GONE);
			layoutanswer.setVisibility(View.GONE);
			layoutmode1.setKeepScreenOn(false);
		} else if (index == LearnConfig.MODE_AUTOPLAY) {
			tvIpa.setVisibility(View.VISIBLE);
			tvTranslation.setVisibility(View.VISIBLE);
			layoutmode0.setVisibility(View.GONE);
			layoutmode1.setVisibility(View.VISIBLE);
			layoutmode2.setVisibility(View.GONE);
			layoutmode3.setVisibility(View.GONE);
			layoutmode3menubar.setVisibility(View.GONE);
			layoutanswer.setVisibility(View.GONE);
			layoutmode1.setKeepScreenOn(true);
		} else if (index == LearnConfig.MODE_FILL) {
			tvIpa.setVisibility(View.VISIBLE);
			tvTranslation.setVisibility(View.GONE);
			layoutmode0.setVisibility(View.GONE);
			layoutmode1.setVisibility(View.GONE);
			layoutmode2.setVisibility(View.VISIBLE);
			layoutmode3.setVisibility(View.GONE);
			layoutmode3menubar.setVisibility(View.VISIBLE);
			layoutanswer.setVisibility(View.VISIBLE);
			layoutmode1.setKeepScreenOn(false);
		} else if (index == LearnConfig.MODE_CHOICE) {
			tvIpa.setVisibility(View.GONE);
			tvTranslation.setVisibility(View.GONE);
			layoutmode0.setVisibility(View.GONE);
			layoutmode1.setVisibility(View.GONE);
			layoutmode2.setVisibility(View.GONE);
			layoutmode3.setVisibility(View.VISIBLE);
			layoutanswer.setVisibility(View.VISIBLE);
			layoutmode3menubar.setVisibility(View.VISIBLE);

			// Shows the first getChoiceNum of the five rows; a value of 3 shows A to C and hides D
			// and E.
			for (int i = 0; i < 5; i++) {
				if (i < configlearn.getChoiceNum())
					eles[i].setVisibility(View.VISIBLE);
				else
					eles[i].setVisibility(View.GONE);
			}

			layoutmode1.setKeepScreenOn(false);
		} else {
			tvIpa.setVisibility(View.GONE);
			tvTranslation.setVisibility(View.GONE);
			layoutmode0.setVisibility(View.GONE);
			layoutmode1.setVisibility(View.GONE);
			layoutmode2.setVisibility(View.GONE);
			layoutmode3.setVisibility(View.GONE);
			layoutmode3menubar.setVisibility(View.GONE);
			layoutmode1.setKeepScreenOn(false);
		}

	}

	/**
	 * Hides the right and wrong icons and the answer text, so each new word or new attempt starts
	 * without feedback.
	 */
	private void refreshAnswerStatus() {
		iconRight.setVisibility(View.GONE);
		iconWrong.setVisibility(View.GONE);
		answer.setVisibility(View.GONE);
		answer.setText("");
	}

	/**
	 * Watches the fill box and grades only when the typed length equals fillLength, so partial
	 * input is never judged.
	 */
	class TextChangedListener implements TextWatcher {
		public void afterTextChanged(Editable s) {
			if (wordFill.getText().toString().length() == fillLength)
				checkAnswer();
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

	}// listener end

	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	/**
	 * A right-to-left swipe moves forward and a left-to-right swipe moves back: in browser mode
	 * directly, in auto play only while playing. Returns false only for a fling that drifts too
	 * far vertically, and true otherwise.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (Math.abs((e1.getY() - e2.getY())) > SWIPE_MAX_OFF_PATH)
			return false;
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			if (configlearn.getLearnMode() == LearnConfig.MODE_BROWSER) {
				currentWordPointer++;
				loadWord();
				if (currentWordPointer == words.length - 1)
					btn0Last.setBackgroundResource(R.drawable.learn_lastin);
				else {
					btn0First.setBackgroundResource(R.drawable.learn_first);
					btn0Last.setBackgroundResource(R.drawable.learn_last);
				}
			} else if (configlearn.getLearnMode() == LearnConfig.MODE_AUTOPLAY) {
				if (mode1Playing) {
					currentWordPointer++;
					loadWord();
				}
			} else if (configlearn.getLearnMode() == LearnConfig.MODE_FILL) {

			} else if (configlearn.getLearnMode() == LearnConfig.MODE_CHOICE) {

			}

		} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			if (configlearn.getLearnMode() == LearnConfig.MODE_BROWSER) {
				currentWordPointer--;
				loadWord();
				if (currentWordPointer == 0)
					btn0First.setBackgroundResource(R.drawable.learn_firstin);
				else {
					btn0First.setBackgroundResource(R.drawable.learn_first);
					btn0Last.setBackgroundResource(R.drawable.learn_last);
				}
			} else if (configlearn.getLearnMode() == LearnConfig.MODE_AUTOPLAY) {
				if (mode1Playing) {
					currentWordPointer--;
					loadWord();
				}
			} else if (configlearn.getLearnMode() == LearnConfig.MODE_FILL) {
				if (mode1Playing) {
					currentWordPointer--;
					loadWord();
				}
			} else if (configlearn.getLearnMode() == LearnConfig.MODE_CHOICE) {

			}
		}
		return true;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Word the choices are built around; set on the choice worker thread and read by the handler
	 * when the choices arrive.
	 */
	Word keyword;

}
