/*
 * Lets the user adjust learning settings for four modes and move the active dictionary's group
 * position. onCreate reads the current values from the ConfigLearn held by the Running singleton,
 * sets each spinner, seek bar and check box to them, and attaches listeners that write every
 * change through PreConfigLearn, or through DictionaryFunc for the group position. The mode
 * spinner's position is stored as is and passed to switchMode, which shows the layout block for
 * that mode. checkDictionary loads the active dictionary into the dict field, and the code after
 * it reads that field, so the call order in onCreate matters.
 */
package net.dallafen.momemofree;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

import net.dallafen.momemofree.data.ConfigLearn;
import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.model.AlertFactory;
import net.dallafen.momemofree.model.DictionaryFunc;
import net.dallafen.momemofree.preference.PreConfigLearn;

public class LearnConfig extends Activity {
    public static String TAG = "LearnConfig";
    /**
     * These values equal the mode spinner positions, since onItemSelected stores and switches on
     * the raw position; the spinner's entries must stay in this order.
     */
    public static int MODE_BROWSER = 0;
    public static int MODE_AUTOPLAY = 1;
    public static int MODE_FILL = 2;
    public static int MODE_CHOICE = 3;
    private ConfigLearn configlearn;
	Dict[] dicts = {};
	Context context = null;
	int dictid;
	LinearLayout layoutmode0 = null;
	LinearLayout layoutmode1 = null;
	LinearLayout layoutmode2 = null;
	LinearLayout layoutmode3 = null;
	private Spinner modelist;
	private Spinner lanpairlist;
	private Spinner wordfillnum;
	private Spinner choicenumlist;
	private Spinner choicearea;
	private CheckBox speechauto;
	private SeekBar groupposition;
	private SeekBar transdelay;
	private SeekBar displayinterval;
	private SeekBar choicecutlength;
	private TextView labeltransdelay;
	private TextView labeldisplayinterval;
	private TextView labelgroupposition;
	private TextView labelchoicecutlength;
	/**
	 * Placeholder until checkDictionary replaces it with the active dictionary; the seek bar setup
	 * and the speech check read it after that.
	 */
	Dict dict = new Dict();

	private SeekBar.OnSeekBarChangeListener listenerSeekbar = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			int id = seekBar.getId();
			// One listener serves all four seek bars and tells them apart by view id; each branch
			// refreshes that bar's label and stores the new value at once, on every step of a
			// drag.
			if (id == R.id.id_learnconfig_descdelay) {
				labeltransdelay.setText(MessageFormat.format(
						getString(R.string.label_learnconfig_transdelay), 
						Integer.toString(progress)));
				PreConfigLearn.setDescDelay(context, progress);
			} else if (id == R.id.id_learnconfig_displayinterval) {
				// Display interval progress is in milliseconds, so the label shows the seconds
				// string from getSeconds.
				labeldisplayinterval.setText(MessageFormat.format(
						getString(R.string.label_learnconfig_displayinterval),
						getSeconds(progress)));
				PreConfigLearn.setDisplayInterval(context, progress);
			} else if (id == R.id.id_learnconfig_choicecutlength) {
				labelchoicecutlength.setText(MessageFormat.format(
						getString(R.string.label_learnconfig_choicecutlength),
						Integer.toString(progress)));
				PreConfigLearn.setChoiceCutLength(context, progress);				
			} else if (id == R.id.id_learnconfig_groupposition) {
				// The bar runs from 0 to the group count, but groups are shown 1-based; a progress
				// of 0 is treated as 1 for the label and the stored value, while the bar itself
				// stays at 0.
				if (progress == 0) {
					progress = 1;
				}
				labelgroupposition.setText(MessageFormat.format(
						getString(R.string.label_learnconfig_groupposition),
						Integer.toString(progress)));
				// The stored position is 0-based: progress 3 shows "3" and saves group position 2.
				DictionaryFunc.updateDictGroupPos(context, dict.getRsId(),
						progress - 1);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
	
	private AdapterView.OnItemSelectedListener switchLearnModeItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected( 
				AdapterView<?> parent,
				View view, int position, long id) {
			PreConfigLearn.setLearnMode(context,position);
			switchMode(position);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {	
		}
	};
	
	private AdapterView.OnItemSelectedListener switchLanpairItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(
				AdapterView<?> parent,
				View view, int position, long id) {
			PreConfigLearn.setLanPair(context,position);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {	
		}
	};
	
	private AdapterView.OnItemSelectedListener switchWordfillNumItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(
				AdapterView<?> parent,
				View view, int position, long id) {
			// The spinner's first entry means one word, so position 0 stores 1; onCreate subtracts
			// 1 again when it restores the selection.
			PreConfigLearn.setWordfillNum(context,position+1);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {	
		}
	};
	
	private AdapterView.OnItemSelectedListener switchChoicenumItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(
				AdapterView<?> parent,
				View view, int position, long id) {
			// Choice counts start at 2: position 0 stores 2 and position 2 stores 4, mirrored by
			// the -2 in onCreate.
			PreConfigLearn.setChoiceNum(context,position+2);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {	
		}
	};
	private AdapterView.OnItemSelectedListener switchChoiceareaItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(
				AdapterView<?> parent,
				View view, int position, long id) {
			PreConfigLearn.setChoiceArea(context,position);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {	
		}
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_learnconfig);
		context = this;

		configlearn = Running
				.getInstance().getConfigLearn();

		layoutmode0 = (LinearLayout) findViewById(R.id.id_learnconfig_layout_mode0);
		layoutmode1 = (LinearLayout) findViewById(R.id.id_learnconfig_layout_mode1);
		layoutmode2 = (LinearLayout) findViewById(R.id.id_learnconfig_layout_mode2);
		layoutmode3 = (LinearLayout) findViewById(R.id.id_learnconfig_layout_mode3);

		// lanpairlist must be looked up before switchMode and checkDictionary run, because both
		// call methods on it.
		lanpairlist = (Spinner) findViewById(R.id.id_learnconfig_lanpairlist);
		lanpairlist.setOnItemSelectedListener(switchLanpairItemSelectedListener);
		// Shows the block for the saved mode before the mode spinner is set up; checkDictionary
		// later hides every block if no dictionary is active.
		switchMode(configlearn.getLearnMode());
		
		modelist = (Spinner) findViewById(R.id.id_learnconfig_learnmodelist);
		modelist.setSelection(configlearn.getLearnMode());
		modelist.setOnItemSelectedListener(switchLearnModeItemSelectedListener);
		
		wordfillnum = (Spinner) findViewById(R.id.id_learnconfig_wordfillnum);
		wordfillnum.setSelection(configlearn.getWordfillNum()-1);
		wordfillnum.setOnItemSelectedListener(switchWordfillNumItemSelectedListener);
		
		choicenumlist  = (Spinner) findViewById(R.id.id_learnconfig_choicenumlist);
		choicenumlist.setSelection(configlearn.getChoiceNum()-2);
		choicenumlist.setOnItemSelectedListener(switchChoicenumItemSelectedListener);
		
		choicearea  = (Spinner) findViewById(R.id.id_learnconfig_choicearea);
		choicearea.setSelection(configlearn.getChoiceArea());
		choicearea.setOnItemSelectedListener(switchChoiceareaItemSelectedListener);
		
		// Must run before the group position and speech setup below, which read dict.
		checkDictionary();

		labelgroupposition = ((TextView) findViewById(R.id.id_label_learnconfig_groupposition));
		labelgroupposition.setText(MessageFormat.format(
				getString(R.string.label_learnconfig_groupposition),
				Integer.toString(dict.getGroupPos() + 1)));
		groupposition = (SeekBar) findViewById(R.id.id_learnconfig_groupposition);
		// Progress is 1-based against a 0-based stored position, so a dictionary with groupPos 0
		// starts the bar at 1, and the maximum equals the group count.
		groupposition.setMax(dict.getGroupCount());
		groupposition.setProgress(dict.getGroupPos() + 1);
		groupposition.setKeyProgressIncrement(1);
		// Attached after setProgress, so the initial value does not pass through the listener and
		// is not written back.
		groupposition.setOnSeekBarChangeListener(listenerSeekbar);

		speechauto = (CheckBox) findViewById(R.id.id_learnconfig_speechautoplay);
		// The listener is attached before setChecked, so restoring the saved state can fire it and
		// store the same value again.
		speechauto
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						PreConfigLearn.setSpeechAutoPlay(context, isChecked);
					}
				});
		if (configlearn.isSpeechAutoPlay()) {
			speechauto.setChecked(true);
		} else {
			speechauto.setChecked(false);
		}
		// Autoplay can be toggled only when an active dictionary exists (rsId not 0) and that
		// dictionary has a non-empty speech path; the saved preference is shown either way.
		if (dict.getRsId() == 0) {
			speechauto.setEnabled(false);
		} else {
			if (dict.getSpeechPath().equals("")) {
				speechauto.setEnabled(false);
			} else {
				speechauto.setEnabled(true);
			}
		}

		Button increaseButton = (Button) findViewById(R.id.id_learnconfig_groupposition_increase);
		increaseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// SeekBar clamps progress at its maximum, so the upper bound needs no check here.
				groupposition.incrementProgressBy(1);
			}
		});
		Button decreaseButton = (Button) findViewById(R.id.id_learnconfig_groupposition_decrease);
		decreaseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The guard keeps the button from going below 1, the first group; dragging can
				// still reach 0, which the listener treats as 1.
				if (groupposition.getProgress() > 1)
					groupposition.incrementProgressBy(-1);
			}
		});

		labeltransdelay = ((TextView) findViewById(R.id.id_label_learnconfig_transdelay));
		labeltransdelay.setText(MessageFormat.format(
				getString(R.string.label_learnconfig_transdelay),
				Integer.toString(configlearn.getDescDelay())));
		transdelay = (SeekBar) findViewById(R.id.id_learnconfig_descdelay);
		transdelay.setMax(ConfigLearn.DescDelay_MAX);
		transdelay.setProgress(configlearn.getDescDelay());
		transdelay.setKeyProgressIncrement(1);
		transdelay.setOnSeekBarChangeListener(listenerSeekbar);

		labeldisplayinterval = ((TextView) findViewById(R.id.id_label_learnconfig_displayinterval));
		labeldisplayinterval.setText(MessageFormat.format(
				getString(R.string.label_learnconfig_displayinterval),
				getSeconds(configlearn.getDisplayInterval())));
		displayinterval = (SeekBar) findViewById(R.id.id_learnconfig_displayinterval);
		displayinterval.setMax(ConfigLearn.DisplayInterval_MAX);
		displayinterval.setProgress(configlearn.getDisplayInterval());
		// Keyboard steps move the interval by 500 ms, against 1 for the other bars.
		displayinterval.setKeyProgressIncrement(500);
		displayinterval.setOnSeekBarChangeListener(listenerSeekbar);
		
		labelchoicecutlength = ((TextView) findViewById(R.id.id_label_learnconfig_choicecutlength));
		labelchoicecutlength.setText(MessageFormat.format(
				getString(R.string.label_learnconfig_choicecutlength),
				Integer.toString(configlearn.getChoiceCutLength())));
		choicecutlength = (SeekBar) findViewById(R.id.id_learnconfig_choicecutlength);
		choicecutlength.setMax(ConfigLearn.ChoiceCutLength_MAX);
		choicecutlength.setProgress(configlearn.getChoiceCutLength());
		choicecutlength.setKeyProgressIncrement(1);
		choicecutlength.setOnSeekBarChangeListener(listenerSeekbar);
		
	}

	private void checkDictionary() {

		// An rsId of 0 means no dictionary is active; that case shows a toast and hides every mode
		// block through switchMode(-1).
		dict = Running.getInstance().getDictActive();
		if (dict.getRsId() == 0) {
			AlertFactory.ToastLong(context,
					(String) getText(R.string.message_dict_noactivedict));
			switchMode(-1);
		} else {
			ArrayList<String> pairList = new ArrayList<String>();
            // Both labels index R.array.languages by the dictionary's language codes; item 0 is
            // from->to and item 1 is to->from, matching the lanPair value the listener stores.
            String lanfromto = getResources().getStringArray(R.array.languages)[dict.getLanFrom()]+" ->"+
            		getResources().getStringArray(R.array.languages)[dict.getLanTo()];
            String lantofrom = getResources().getStringArray(R.array.languages)[dict.getLanTo()]+" ->"+
            		getResources().getStringArray(R.array.languages)[dict.getLanFrom()];
            pairList.add(lanfromto);
            pairList.add(lantofrom);
			
			ArrayAdapter<String> adapterdictlist = new ArrayAdapter<String>(
					 this, android.R.layout.simple_spinner_item, pairList);
			adapterdictlist.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			lanpairlist.setAdapter(adapterdictlist);
			// The selection is set after setAdapter, because the spinner has no items to select
			// before it.
			lanpairlist.setSelection(configlearn.getLanPair());
		}
	}

	// Formats milliseconds as seconds with one decimal digit
	private String getSeconds(int mili) {
		// Digits are truncated, not rounded: 100 or less gives "0", 450 gives "0.4" (450/100 = 4),
		// 2750 gives "27", which is split into "2.7", and 1990 gives "1.9".
		if (mili <= 100) {
			return "0";
		} else if (mili < 1000) {
			return "0." + mili / 100;
		} else {
			String strseconds = Integer.toString(mili / 100);
			return strseconds.substring(0, 1) + "."
					+ strseconds.substring(1, 2);
		}
	}

	/**
	 * For a known mode, shows exactly one of the four layout blocks; any other index, such as -1,
	 * hides all of them. The fill mode also disables the language pair spinner, and the fallback
	 * branch leaves that spinner's enabled state as it was.
	 */
	private void switchMode(int index) {
		if (index == MODE_BROWSER) {
			layoutmode0.setVisibility(View.VISIBLE);
			layoutmode1.setVisibility(View.GONE);
			layoutmode2.setVisibility(View.GONE);
			layoutmode3.setVisibility(View.GONE);
			lanpairlist.setEnabled(true);
		} else if (index == MODE_AUTOPLAY) {
			layoutmode0.setVisibility(View.GONE);
			layoutmode1.setVisibility(View.VISIBLE);
			layoutmode2.setVisibility(View.GONE);
			layoutmode3.setVisibility(View.GONE);
			lanpairlist.setEnabled(true);
		} else if (index == MODE_FILL) {
			layoutmode0.setVisibility(View.GONE);
			layoutmode1.setVisibility(View.GONE);
			layoutmode2.setVisibility(View.VISIBLE);
			layoutmode3.setVisibility(View.GONE);
			lanpairlist.setEnabled(false);
		} else if (index == MODE_CHOICE) {
			layoutmode0.setVisibility(View.GONE);
			layoutmode1.setVisibility(View.GONE);
			layoutmode2.setVisibility(View.GONE);
			layoutmode3.setVisibility(View.VISIBLE);
			lanpairlist.setEnabled(true);
		} else {
			layoutmode0.setVisibility(View.GONE);
			layoutmode1.setVisibility(View.GONE);
			layoutmode2.setVisibility(View.GONE);
			layoutmode3.setVisibility(View.GONE);
		}
	}
}
