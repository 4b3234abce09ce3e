/*
 * Shows and edits the test settings: each widget is filled from the ConfigTest taken from Running,
 * and each change is written back through PreConfigTest right away. checkDictionary loads the
 * active dictionary into dict before the group-position bar reads it. switchMode shows the fill-in
 * or the multiple-choice panel for the chosen mode. While DataExchange reports a test in progress,
 * group position and random order cannot be changed, and the back key asks before ending the test.
 * configtest is fetched only once, in onCreate.
 */
package net.dallafen.momemofree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import net.dallafen.momemofree.data.ConfigTest;
import net.dallafen.momemofree.data.DataExchange;
import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.model.AlertFactory;
import net.dallafen.momemofree.model.DictionaryFunc;
import net.dallafen.momemofree.preference.PreConfigTest;

public class TestConfig extends Activity {
	public static String TAG = "TestConfig";

	/**
	 * These are compared with modelist positions, so the spinner's first entry is the fill-in mode
	 * and its second the choice mode; any other value hides both panels.
	 */
	public static int MODE_FILL = 0;
	public static int MODE_CHOICE = 1;

	private ConfigTest configtest;
	int dictid;

	private CheckBox showAnswer;
	private CheckBox useRandom;

	private Spinner modelist;

	private Spinner lanpairlist;

	private SeekBar groupposition;
	private SeekBar choicecutlength;

	private Spinner wordfillnum;
	private Spinner choicenumlist;
	private Spinner choicearea;

	private TextView labelgroupposition;
	private TextView labelchoicecutlength;
	private TextView labelchoicearea;

	Dict[] dicts = new Dict[0];
	Context context = null;

	/**
	 * layoutmode0 holds the fill-in settings and layoutmode1 the choice settings; only switchMode
	 * toggles them.
	 */
	LinearLayout layoutmode0 = null;
	LinearLayout layoutmode1 = null;

	LinearLayout layoutgrouppos = null;

	/**
	 * Starts as an empty Dict so the field is never null; checkDictionary replaces it with the
	 * active dictionary, where a resource id of 0 means none is active.
	 */
	Dict dict = new Dict();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_testconfig); // 显示View
		context = this;

		configtest = Running.getInstance().getConfigTest();

		layoutmode0 = (LinearLayout) findViewById(R.id.id_testconfig_layout_mode0);
		layoutmode1 = (LinearLayout) findViewById(R.id.id_testconfig_layout_mode1);
		layoutgrouppos = (LinearLayout) findViewById(R.id.id_label_testconfig_grouppositionlayout);

		// 初始化语言对选择列表
		lanpairlist = (Spinner) findViewById(R.id.id_testconfig_lanpairlist);
		lanpairlist.setOnItemSelectedListener(switchLanpairItemSelectedListener);

		// switchMode calls lanpairlist.setEnabled, so it must come after the spinner is found
		// above; checkDictionary may later hide both panels again when no dictionary is active.
		switchMode(configtest.getTestMode());

		// 初始化模式列表
		modelist = (Spinner) findViewById(R.id.id_testconfig_testmodelist);
		modelist.setSelection(configtest.getTestMode());
		modelist.setOnItemSelectedListener(switchLearnModeItemSelectedListener);
		
		// 初始化单词填空数量
		wordfillnum = (Spinner) findViewById(R.id.id_testconfig_wordfillnum);
		// The spinner is zero-based while the stored count starts at 1: a stored count of 3
		// selects position 2, and the listener adds the 1 back.
		wordfillnum.setSelection(configtest.getWordfillNum() - 1);
		wordfillnum
				.setOnItemSelectedListener(switchWordfillNumItemSelectedListener);

		// 初始化选择多选选择
		choicenumlist = (Spinner) findViewById(R.id.id_testconfig_choicenumlist);
		// The choice count starts at 2, so position 0 means two choices; a stored 4 selects
		// position 2.
		choicenumlist.setSelection(configtest.getChoiceNum() - 2);
		choicenumlist
				.setOnItemSelectedListener(switchChoicenumItemSelectedListener);

		// 初始化选择范围
		labelchoicearea = (TextView) findViewById(R.id.id_label_testconfig_choicearea);
		choicearea = (Spinner) findViewById(R.id.id_testconfig_choicearea);
		choicearea.setSelection(configtest.getChoiceArea());
		choicearea
				.setOnItemSelectedListener(switchChoiceareaItemSelectedListener);

		// 检查当前辞典并初始化语言对列表
		checkDictionary();

		labelgroupposition = (TextView) findViewById(R.id.id_label_testconfig_groupposition);

		// Group positions are zero-based in the dictionary but shown from 1, so a stored position
		// 0 is shown as 1.
		labelgroupposition.setText(MessageFormat.format(
				getString(R.string.label_testconfig_groupposition),
				(dict.getGroupPos() + 1) + ""));

		// 显示滑动条
		groupposition = (SeekBar) findViewById(R.id.id_testconfig_groupposition);
		// The bar runs from 0 to the group count and its progress is the position plus one; the
		// listener treats progress 0 as 1, so with 5 groups the usable range 1 to 5 stands for
		// stored positions 0 to 4.
		groupposition.setMax(dict.getGroupCount());
		groupposition.setProgress(dict.getGroupPos() + 1);
		groupposition.setKeyProgressIncrement(1);
		groupposition.setOnSeekBarChangeListener(listenerSeekbar);

		// 显示按钮
		Button btnIncrease = (Button) findViewById(R.id.id_testconfig_groupposition_increase);
		// During a test the toast replaces the step; otherwise the bar itself stops at its
		// maximum.
		btnIncrease.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (DataExchange.getInstance().getIsTesting()) {
					AlertFactory.ToastLong(context,
							(String) getText(R.string.message_test_groupcannotbechangedduringtest));
				} else
					groupposition.incrementProgressBy(1);

			}
		});

		// 显示按钮
		Button btnDecrease = (Button) findViewById(R.id.id_testconfig_groupposition_decrease);
		// Stops at 1, so this button never moves the bar onto the unused 0.
		btnDecrease.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (DataExchange.getInstance().getIsTesting()) {
					AlertFactory.ToastLong(context,
							(String) getText(R.string.message_test_groupcannotbechangedduringtest));
				} else if (groupposition.getProgress() > 1)
					groupposition.incrementProgressBy(-1);
			}
		});

		// 显示Checkbox,随机顺序
		useRandom = (CheckBox) findViewById(R.id.id_testconfig_userandom);
		useRandom.setChecked(configtest.getUseRandom());
		useRandom.setOnCheckedChangeListener(checkListenerRandom);

		// Random order hides the group position and choice area controls; checkListenerRandom
		// applies the same rule, so the screen matches the stored flag from the start.
		if (useRandom.isChecked()) {
			layoutgrouppos.setVisibility(View.GONE);
			labelgroupposition.setVisibility(View.GONE);
			labelchoicearea.setVisibility(View.GONE);
			choicearea.setVisibility(View.GONE);
		} else {
			layoutgrouppos.setVisibility(View.VISIBLE);
			labelgroupposition.setVisibility(View.VISIBLE);
			labelchoicearea.setVisibility(View.VISIBLE);
			choicearea.setVisibility(View.VISIBLE);
		}

		// 显示Checkbox,显示答案
		showAnswer = (CheckBox) findViewById(R.id.id_testconfig_showanswer);
		showAnswer.setChecked(configtest.getShowAnswer());
		showAnswer.setOnCheckedChangeListener(checkListenerShowAnswer);

		// 初始化选择题截取长度
		labelchoicecutlength = (TextView) findViewById(R.id.id_label_testconfig_choicecutlength);
		labelchoicecutlength
				.setText(MessageFormat
						.format(getString(R.string.label_testconfig_choicecutlength),
								configtest.getChoiceCutLength() + ""));

		// 显示滑动条
		choicecutlength = (SeekBar) findViewById(R.id.id_testconfig_choicecutlength);
		// The cut length is saved as the raw progress, from 0 to ConfigTest.ChoiceCutLength_MAX.
		choicecutlength.setMax(ConfigTest.ChoiceCutLength_MAX);
		choicecutlength.setProgress(configtest.getChoiceCutLength());
		choicecutlength.setKeyProgressIncrement(1);
		choicecutlength.setOnSeekBarChangeListener(listenerSeekbar);

	}

	/**
	 * Runs each time the activity comes back to the front, so the bar's enabled state follows the
	 * test flag as it is then.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// 如果测试未结束，则设置不可选择
		if (DataExchange.getInstance().getIsTesting()) {
			groupposition.setEnabled(false);
		} else
			groupposition.setEnabled(true);

	}

	// 检查是否有可用的辞典
	private void checkDictionary() {
		dict = Running.getInstance().getDictActive();
		if (dict.getRsId() == 0) {
			// 如果没有发现辞典 提示无辞典
			AlertFactory.ToastLong(context,
					(String) getText(R.string.message_dict_noactivedict));
			// With no active dictionary both mode panels are hidden and the language spinner gets
			// no adapter.
			switchMode(-1);
		} else {
			// 设置列表中语言对
			List<String> pairList;
			pairList = new ArrayList<String>();
			// Both entries index R.array.languages with the dictionary's language codes: with from
			// 0 and to 2 the list holds languages[0] -> languages[2] and then the reverse, so
			// stored pair 0 is the dictionary's own direction and 1 the reversed one.
			String lanfromto = getResources().getStringArray(R.array.languages)[dict
					.getLanFrom()]
					+ " ->"
					+ getResources().getStringArray(R.array.languages)[dict
							.getLanTo()];
			String lantofrom = getResources().getStringArray(R.array.languages)[dict
					.getLanTo()]
					+ " ->"
					+ getResources().getStringArray(R.array.languages)[dict
							.getLanFrom()];
			pairList.add(lanfromto);
			pairList.add(lantofrom);
			ArrayAdapter<String> adapterdictlist = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, pairList);
			adapterdictlist
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			lanpairlist.setAdapter(adapterdictlist);
			lanpairlist.setSelection(configtest.getLanPair());

		}
	}

	/**
	 * Formats milliseconds as seconds with one decimal: 100 or less gives "0", 450 gives "0.4",
	 * and 2350 gives 23 tenths, cut into "2.3".
	 */
	private String getSeconds(int mili) {
		if (mili <= 100)
			return "0";
		else if (mili < 1000)
			return "0." + mili / 100;
		else
			return (mili / 100 + "").substring(0, 1) + "."
					+ (mili / 100 + "").substring(1, 2);
	}

	/**
	 * Index follows modelist positions; in the fill-in mode the language pair is fixed, so its
	 * spinner is disabled.
	 */
	private void switchMode(int index) {
		if (index == MODE_FILL) {
			layoutmode0.setVisibility(View.VISIBLE);
			layoutmode1.setVisibility(View.GONE);
			lanpairlist.setEnabled(false); // 拼写模式语言对是默认的
		} else if (index == MODE_CHOICE) {
			layoutmode0.setVisibility(View.GONE);
			layoutmode1.setVisibility(View.VISIBLE);
			lanpairlist.setEnabled(true);
		} else {
			// For any other index, as when no dictionary is active, both panels are hidden and the
			// language spinner's enabled state is left unchanged.
			layoutmode0.setVisibility(View.GONE);
			layoutmode1.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared by both bars and told apart by view id; each change is saved at once, not when
	 * tracking stops.
	 */
	private SeekBar.OnSeekBarChangeListener listenerSeekbar = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			if (seekBar.getId() == R.id.id_testconfig_choicecutlength) {

				labelchoicecutlength.setText(MessageFormat.format(
						getString(R.string.label_testconfig_choicecutlength),
						progress + ""));

				PreConfigTest.setChoiceCutLength(context, progress);
			}

			else if (seekBar.getId() == R.id.id_testconfig_groupposition) {

				// During a test the bar is pushed back to the dictionary's position plus one; if
				// that differs from the current value, setProgress re-enters this listener with
				// the restored value.
				if (DataExchange.getInstance().getIsTesting()) {
					groupposition
							.setProgress(dict.getGroupPos() + 1);
					AlertFactory.ToastLong(context,
							(String) getText(R.string.message_test_groupcannotbechangedduringtest));
				} else {
					// Progress 0 is lifted to 1 before use, then saved as progress minus one:
					// progress 3 stores group index 2.
					if (progress == 0)
						progress = 1;
					labelgroupposition.setText(MessageFormat.format(
							getString(R.string.label_testconfig_groupposition),
							progress + ""));
					// Written to the dictionary record found by its resource id, not to
					// PreConfigTest.
					DictionaryFunc.updateDictGroupPos(context,
							dict.getRsId(), progress - 1);
				}
			}

		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	/**
	 * A spinner also reports its selection once after layout, so this runs when the screen opens
	 * and saves the stored mode again.
	 */
	private OnItemSelectedListener switchLearnModeItemSelectedListener = new OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			PreConfigTest.setTestMode(context, position);
			// The mode is saved before the layouts are switched, so the stored mode follows every
			// selection. Without an active dictionary both layouts stay hidden, as checkDictionary
			// left them.
			switchMode(dict.getRsId() == 0 ? -1 : position);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	};

	private CheckBox.OnCheckedChangeListener checkListenerRandom = new CheckBox.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// Puts the box back to the stored value; if that differs from the current state,
			// setChecked calls this listener again, which takes the same branch.
			if (DataExchange.getInstance().getIsTesting()) {
				useRandom.setChecked(configtest.getUseRandom());
				AlertFactory.ToastLong(context,
						(String) getText(R.string.message_test_groupcannotbechangedduringtest));
			} else {

				if (isChecked) {
					layoutgrouppos.setVisibility(View.GONE);
					labelgroupposition.setVisibility(View.GONE);
					labelchoicearea.setVisibility(View.GONE);
					choicearea.setVisibility(View.GONE);
				} else {
					layoutgrouppos.setVisibility(View.VISIBLE);
					labelgroupposition.setVisibility(View.VISIBLE);
					labelchoicearea.setVisibility(View.VISIBLE);
					choicearea.setVisibility(View.VISIBLE);
				}

				PreConfigTest.setUseRandom(context, isChecked);
				// Drops the cached test words, so the test loads words in the new order.
				DataExchange.getInstance().setTestWordList(null);
			}
		}

	};
	
	/**
	 * Unlike random order, this flag may be changed during a test.
	 */
	private CheckBox.OnCheckedChangeListener checkListenerShowAnswer = new CheckBox.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			PreConfigTest.setShowAnswer(context, isChecked);
		}

	};

	private OnItemSelectedListener switchLanpairItemSelectedListener = new OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 is the dictionary's own direction and 1 the reversed one, matching the
			// order in checkDictionary.
			PreConfigTest.setLanPair(context, position);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	};

	private OnItemSelectedListener switchWordfillNumItemSelectedListener = new OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Adds back the 1 removed in onCreate: position 0 saves one blank.
			PreConfigTest.setWordfillNum(context, position + 1);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	};

	private OnItemSelectedListener switchChoicenumItemSelectedListener = new OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Adds back the 2 removed in onCreate: position 0 saves two choices.
			PreConfigTest.setChoiceNum(context, position + 2);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	};

	private OnItemSelectedListener switchChoiceareaItemSelectedListener = new OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			PreConfigTest.setChoiceArea(context, position);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	};

	/**
	 * Id for the dialog built in onCreateDialog and shown by showDialog from onKeyDown.
	 */
	private static final int DIALOG_TESTNOTEND_ASKQUIT = 0;

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert = null;
		switch (id) {
		case DIALOG_TESTNOTEND_ASKQUIT:
			// OK clears both test flags before finish, so the rest of the program sees no test
			// running; Cancel only closes the dialog.
			alert = new AlertDialog.Builder(TestConfig.this)
					.setIcon(R.drawable.ic_dialog_alert)
					.setTitle(R.string.label_dialog_quittest)
					.setMessage(R.string.message_test_testnotyetfinishaskquit)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									DataExchange.getInstance()
											.setIsTesting(false);
									DataExchange.getInstance().setIsTestingWithSelectedWords(false);
									finish();
								}
							})
					.setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* User clicked Cancel */
								}
							}).create();
			break;
		default:
			alert = null;
		}
		return alert;
	}

	/**
	 * Back during a test is consumed and opens the quit dialog; otherwise it returns false,
	 * leaving the key unhandled here, while every other key goes to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (DataExchange.getInstance().getIsTesting()) {
				showDialog(DIALOG_TESTNOTEND_ASKQUIT);
				return true;
			} else {
				return false;
			}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
