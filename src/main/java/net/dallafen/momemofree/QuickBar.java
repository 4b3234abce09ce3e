/*
 * Looks up words typed into an autocomplete field across the active dictionaries, shows one
 * dictionary's translation at a time, and lets the user cycle through them with a button or by
 * shaking the device. Typing schedules a delayed tip request on a Timer, and mHandler turns that
 * request into createTips. createTips fills wordResultList and wordResultStringList on a worker
 * thread and posts back so the dropdown can be shown. Picking an entry runs getTranslation on
 * another thread, which loads the translations into words and records a history entry; the handler
 * then reveals the add button and calls switchTrans. All view updates go through mHandler on the
 * UI thread, while the worker threads write the shared arrays and indexes.
 */
package net.dallafen.momemofree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.data.Word;
import net.dallafen.momemofree.db.DictManagerDbAdapter;
import net.dallafen.momemofree.model.AlertFactory;
import net.dallafen.momemofree.model.ColorFunc;
import net.dallafen.momemofree.model.CommonFunc;
import net.dallafen.momemofree.model.DictionaryFunc;

public class QuickBar extends Activity implements SensorEventListener {

	private String TAG = "QuickBar";

	/**
	 * Message codes posted to mHandler. Codes 1 to 3 have no case in the handler, so for them it
	 * only hides the progress spinner.
	 */
	private static final int CODE_SUC_TO_LISTWORD = 0;
	private static final int CODE_FAIL_TO_LISTWORD = 1;
	private static final int CODE_FAIL_TO_FINDWORD = 2;
	private static final int CODE_FAIL_TO_NOWORD = 3;
	private static final int CODE_SUC_TO_CALLTIP = 4;
	private static final int CODE_SUC_TO_FINDTRANSLATION = 5;
	private static final int CODE_FAIL_TO_FINDTRANSLATION = 6;
	private static final int CODE_FAIL_TO_NORESULT = 7;

	private Button btnSearch = null;
	private Button btnHome = null;
	private Button btnSwitch = null;
	private Button btnAdd = null;

	private TextView dictname;

	private TextView result = null;

	AutoCompleteTextView etKeyWord = null;

	ArrayAdapter<String> adapter = null;

	private Context context;

	// manage the dict
	private Dict[] dicts = new Dict[0];
	/**
	 * Tip entries from the last createTips call. They have the same positions as
	 * wordResultStringList, so a dropdown position indexes this array directly.
	 */
	private Word[] wordResultList = new Word[0];

	// word in the currently selected dict
	Word[] words = new Word[0];
	// this var is used to know which word will be viewed
	int wordPointer = 0;

	// which item has been selected
	int currentSelectedIndex = 0;

	// store current word info
	Word word = new Word();
	// word for output, only use the strings
	static String[] wordResultStringList = new String[0];

	/**
	 * Cleared for 1.5 s after a dropdown pick, because the selection rewrites the field's text;
	 * afterTextChanged and createTips both check it so that rewrite does not start another tip
	 * search.
	 */
	private boolean showPopup = true;

	// for shaking switch
	private SensorManager sensorManager;
	private Sensor sensor;
	private List<Sensor> sensors;

	/**
	 * Compared with the scaled force computed in onSensorChanged, not with raw accelerometer
	 * values.
	 */
	private static final int FORCE_THRESHOLD = 150 * 6;

	private long lastUpdate = -1;
	private long currentTime = -1;

	private final int DATA_X = SensorManager.DATA_X;
	private final int DATA_Y = SensorManager.DATA_Y;
	private final int DATA_Z = SensorManager.DATA_Z;

	private float last_x, last_y, last_z;
	private float current_x, current_y, current_z, currenForce;

	// for search
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be requested before setContentView; it enables the title-bar spinner that
		// setProgressBarIndeterminateVisibility toggles.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.quickbar);

		context = this;

		btnSearch = (Button) findViewById(R.id.id_quickbar_btn_search);
		btnSearch.setOnClickListener(listenerSearch);
		btnHome = (Button) findViewById(R.id.id_quickbar_btn_home);
		btnHome.setOnClickListener(listenerHome);
		btnSwitch = (Button) findViewById(R.id.id_quickbar_btn_switch);
		btnSwitch.setOnClickListener(listenerSwitch);
		btnAdd = (Button) findViewById(R.id.id_quickbar_btn_add);
		btnAdd.setOnClickListener(listenerAdd);
		// Stays hidden until a translation is found; it is hidden again after a successful add or
		// when the text changes.
		btnAdd.setVisibility(View.GONE);

		dictname = (TextView) findViewById(R.id.id_label_quickbar_item_dictname);
		result = (TextView) findViewById(R.id.id_quickbar_result);

		etKeyWord = (AutoCompleteTextView) findViewById(R.id.id_quickbar_searchtextfield);
		// Starts with the static, initially empty list; after each tip search mHandler builds a
		// new adapter instead of changing this one.
		adapter = new ArrayAdapter<String>(QuickBar.this,
				android.R.layout.simple_dropdown_item_1line, wordResultStringList);
		etKeyWord.setAdapter(adapter);
		etKeyWord.addTextChangedListener(new TextChangedListener());
		etKeyWord.setOnItemClickListener(clickListener);

		// Dictionaries must be loaded before any search, because the search button, the text
		// watcher and createTips all do nothing while dicts is empty.
		checkDictionary();

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer, sensor stays null and start() registers nothing, so shaking
		// has no effect.
		if (sensors.size() > 0) {
			sensor = sensors.get(0);
		}
		start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		start();
	}

	/**
	 * Registration is repeated in onResume to match the unregistering done in onPause, onStop and
	 * onDestroy.
	 */
	public void start() {
		if (sensor != null) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stop();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stop();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// get type
		int sensorType = event.sensor.getType();
		float[] values = event.values;

		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			if (values.length >= 3) {
				currentTime = System.currentTimeMillis();
				// Samples closer than 100 ms are skipped, so diffTime is always over 100 in the
				// force formula. On the first event lastUpdate is -1 and last_* are 0, so the huge
				// diffTime makes the force tiny.
				if ((currentTime - lastUpdate) > 100) {
					long diffTime = (currentTime - lastUpdate);
					lastUpdate = currentTime;

					current_x = event.values[DATA_X];
					current_y = event.values[DATA_Y];
					current_z = event.values[DATA_Z];

					// The change in the sum of the three axes per millisecond, times 10000. For
					// example, a sum change of 10 over 110 ms gives about 909, which is above 900
					// and counts as a shake.
					currenForce = Math.abs(current_x + current_y + current_z
							- last_x - last_y - last_z)
							/ diffTime * 10000;

					if (currenForce > FORCE_THRESHOLD) {
						Log.v(TAG, "====Shaking====");
						// switchTrans indexes words[wordPointer], so it needs at least one loaded
						// translation.
						if (words.length > 0) {
							switchTrans();
						}
					}
					last_x = current_x;
					last_y = current_y;
					last_z = current_z;
				}
			}
		}
	}

	/**
	 * Runs only when an SD card is present; otherwise dicts stays an empty array and searching
	 * stays disabled. It stores all dictionaries and the active ones in the Running singleton.
	 */
	private void checkDictionary() {
		if (CommonFunc.isSDCardPresent()) {
			DictManagerDbAdapter dbAdapter = null;
			try {
				dbAdapter = new DictManagerDbAdapter(this);
				dbAdapter.open();
				Dict[] dictsSum = dbAdapter.fetchAll();
				Running.getInstance().setDicts(dictsSum);

				Dict[] dicts = DictionaryFunc
						.getActiveDicts(dictsSum);
				Running.getInstance().setDictsActive(dicts);

			} catch (Exception e) {
				Log.e(TAG, "onCreate " + e.toString());
			} finally {
				dbAdapter.close();
			}

			// The value is read back from Running rather than from the local array, so if the
			// database step threw, dicts takes whatever Running already held.
			dicts = Running.getInstance().getDictsActive();
			Log.v(TAG, "dicts length " + dicts.length);
			if (dicts.length == 0) {
				AlertFactory.ToastLong(context, (String) getText(R.string.message_dict_noactivedict));
			}
		}
	}

	/** 添加单词到数据库 */
	private void doAddWord() {
		// Saves the word that switchTrans last filled in. On success the button hides, so the same
		// lookup cannot be added again from this screen.
		boolean result = DictionaryFunc.addWordIntoNotebook(word, this);
		if (result) {
			btnAdd.setVisibility(View.GONE);
			AlertFactory.ToastLong(this, getText(R.string.message_dict_hasaddedwordintonotebook)
					.toString());
		} else {
			AlertFactory.ToastLong(this, getText(R.string.message_dict_failtoaddwordintonotebook)
					.toString());
		}
	}

	/**
	 * do the search
	 * 
	 * @param keyword
	 */
	private void createTips(final String keyword) {
		// Does nothing while the popup is suppressed or no dictionary is active. The worker thread
		// writes both result arrays before posting, so the handler's adapter rebuild sees the new
		// strings.
		Log.v(TAG, "call createTips");
		try {
			if (showPopup && dicts.length != 0) {
				setProgressBarIndeterminateVisibility(true);
				new Thread() {
					public void run() {
						int code = CODE_FAIL_TO_LISTWORD;
						try {
							wordResultList = DictionaryFunc.fetchWordsTip(
									keyword, dicts, Running.getInstance()
											.getConfig().getTipsCount(),
									Running.getInstance().getConfig()
											.getUseTips(), context);
							wordResultStringList = DictionaryFunc
									.getWordsStringList(wordResultList);

							if (wordResultStringList.length > 0) {
								code = CODE_SUC_TO_LISTWORD;
							} else {
								code = CODE_FAIL_TO_FINDWORD;
							}

						} catch (Exception e) {
							code = CODE_FAIL_TO_LISTWORD;
							Log.e(TAG, "query data: " + e.toString());
						}
						mHandler.sendEmptyMessage(code);
					}
				}.start();
			}
		} catch (Exception ex) {
			Log.e(TAG, "createTips: " + ex.toString());
		}
	}

	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View textView,
				final int position, long id) {
			Log.v(TAG, "selected: " + wordResultStringList[position]);
			currentSelectedIndex = position;
			showPopup = false;

			// keep the popup suppressed for a while after a selection
			new Thread() {
				public void run() {
					long endTicks = System.currentTimeMillis()
							+ 1500;
					while (System.currentTimeMillis() < endTicks)
						;

					showPopup = true;
				};
			}.start();

			// The selected display string is also used as the lookup keyword.
			getTranslation(wordResultStringList[position]);
		}
	};

	/**
	 * code 0 means no failure so far. The entry is read at currentSelectedIndex, which the click
	 * listener sets before calling this; an entry with no dictionaries gives NORESULT, and a
	 * lookup exception gives FINDTRANSLATION failure.
	 */
	private void getTranslation(final String keyword) {
		this.keyword = keyword;
		setProgressBarIndeterminateVisibility(true);
		new Thread() {
			public void run() {
				int code = 0;
				int count = 0;

				try {
					count = wordResultList[currentSelectedIndex].getDictList()
							.size();
					
					Log.v(TAG, "count: " + count);
					
					if (count == 0) {
						code = CODE_FAIL_TO_NORESULT;
					}
				} catch (Exception ex) {
					Log.e(TAG, "load data: " + ex.toString());
					code = CODE_FAIL_TO_FINDTRANSLATION;
				}

				if (code != 0) {
					// if fail
					mHandler.sendEmptyMessage(code);
				} else {
					// if successul
					if (count > 0) {
						// Reset so that the first switchTrans shows words[0].
						wordPointer = 0;
						words = DictionaryFunc.getWordsFromFile(keyword,
								wordResultList[currentSelectedIndex], context);
						// switchTrans needs at least one loaded translation.
						code = words.length > 0 ? CODE_SUC_TO_FINDTRANSLATION : CODE_FAIL_TO_NORESULT;
						// The message is posted before the history write, so the translation shows
						// without waiting for it. The history entry joins all dictionaries'
						// translations into one.
						mHandler.sendEmptyMessage(code);
						if (words.length > 0) {
							Word temp = new Word();
							temp.setWord(words[0].getWord());
							temp.setTrans(DictionaryFunc.getherWordTrans(words));
							temp.setTime(System.currentTimeMillis());
							DictionaryFunc.addWordIntoHistory(temp, context);
						}
					}
				}
			};
		}.start();
	}

	/**
	 * Runs the same tip search as typing, but without the delay; createTips still needs showPopup
	 * to be true.
	 */
	private OnClickListener listenerSearch = new OnClickListener() {
		public void onClick(View v) {
			if (dicts.length != 0) {
				createTips(etKeyWord.getText().toString());
			}
		}
	};

	/**
	 * Opens MainScreen without finishing this activity.
	 */
	private OnClickListener listenerHome = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent();
			i.setClass(QuickBar.this, MainScreen.class);
			startActivity(i);
		}
	};

	/**
	 * Shows words[wordPointer] with its dictionary's name and color, copies its translation into
	 * word for doAddWord, then advances the pointer in a cycle. For example, with 3 words and
	 * pointer 2 it shows words[2], and the pointer becomes 3, which wraps to 0. Callers must make
	 * sure words is not empty.
	 */
	private void switchTrans() {
		int[] rgb = ColorFunc.getRGBIntFromHex(words[wordPointer].getDict()
				.getColor());
		dictname.setText(words[wordPointer].getDict().getName());
		dictname.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
		result
				.setText(Html.fromHtml(DictionaryFunc.formatOutput(words[wordPointer]
						.getTrans())));
		// keyword is the field that getTranslation set; afterTextChanged also overwrites it while
		// the user types.
		word.setWord(keyword);
		word.setTime(System.currentTimeMillis());
		word.setIsLocal(true);
		word.setTrans(words[wordPointer].getTrans());
		wordPointer++;
		if (wordPointer >= words.length) {
			wordPointer = 0;
		}
	}

	private OnClickListener listenerSwitch = new OnClickListener() {
		public void onClick(View v) {
			if (words.length != 0) {
				switchTrans();
			}
		}
	};

	private OnClickListener listenerAdd = new OnClickListener() {
		public void onClick(View v) {
			if (words.length != 0) {
				doAddWord();
			}
		}
	};

	/**
	 * Limits tip searches while typing. A tip is scheduled only on the first change or when at
	 * least the input interval has passed since the previous change. With a 500 ms interval,
	 * changes at 0 and 200 ms schedule one tip for 500 ms; because keyword is updated at 200, that
	 * tip searches the newer text. A change at 900 cancels any pending tip and schedules a new
	 * one.
	 */
	class TextChangedListener implements TextWatcher {
		long lastChangedTime = 0;
		long currentTime;
		private Timer keytimer = null;
		private TimerTask keytimertask = null;
		int code = 0;

		public void afterTextChanged(Editable s) {

			if (showPopup) {
				// Any edit drops the earlier translation's add button and resets the switch icon.
				if (btnAdd.getVisibility() == View.VISIBLE) {
					btnSwitch.setBackgroundResource(R.drawable.button_switch);
					btnAdd.setVisibility(View.GONE);
				}

				if (dicts.length != 0) {
					keyword = etKeyWord.getText().toString();
					currentTime = System.currentTimeMillis();

					if (lastChangedTime == 0
							|| currentTime - lastChangedTime >= Running.getInstance().getConfig()
									.getInputInterval()) {
						if (Running.getInstance().getConfig().getUseTips()) {

							try {
								// Cancelling the old task and timer leaves at most one pending tip
								// request.
								if (keytimertask != null) {
									keytimertask.cancel();
								}
								keytimertask = new TimerTask() {
									public void run() {
										code = CODE_SUC_TO_CALLTIP;
										mHandler.sendEmptyMessage(code);
									}
								};
								if (keytimer != null) {
									keytimer.cancel();
								}
								keytimer = new Timer();
								keytimer.schedule(keytimertask, Running.getInstance().getConfig()
										.getInputInterval());
							} catch (Exception e) {
								Log.e(TAG, "afterTextChanged: " + e.toString());
								code = CODE_SUC_TO_CALLTIP;
								mHandler.sendEmptyMessage(code);
							}

						}
					}
					// Updated on every change, even when no tip was scheduled, so the interval is
					// measured from the last edit.
					lastChangedTime = currentTime;
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * Hides the progress spinner for every message, including codes that have no case below.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			setProgressBarIndeterminateVisibility(false);
			switch (msg.what) {
			case CODE_SUC_TO_LISTWORD:
				adapter = new ArrayAdapter<String>(context,
						android.R.layout.simple_dropdown_item_1line,
						wordResultStringList);
				etKeyWord.setAdapter(adapter);
				etKeyWord.setListSelection(0);
				etKeyWord.showDropDown();
				break;

			case CODE_SUC_TO_CALLTIP:
				createTips(keyword);
				break;
			case CODE_SUC_TO_FINDTRANSLATION:
				btnAdd.setVisibility(View.VISIBLE);
				// The switch icon is highlighted only when there is more than one dictionary's
				// translation to cycle through.
				if (words.length > 1) {
					btnSwitch.setBackgroundResource(R.drawable.button_switch_on);
				}

				switchTrans();

				break;
			case CODE_FAIL_TO_FINDTRANSLATION:
				result.setText(getString(R.string.message_dict_cannotfindword));
				break;
			case CODE_FAIL_TO_NORESULT:
				result.setText(getString(R.string.message_dict_cannotfindword));
				break;
			}
		}
	};
}
