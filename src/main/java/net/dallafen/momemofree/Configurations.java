/*
 * Settings screen that loads the Config held by Running, shows its tips flag, tips count, input
 * interval, history count, font size and skin in widgets, and writes the edited values back. The
 * progress bars and spinners hold the pending values; plus and minus buttons step the bars and
 * refresh the matching labels through the update methods. On save, saveConfig copies the widget
 * state into config and persists it through PreConfig on a worker thread. The worker reports
 * success or failure to mHandler, which shows a toast and closes the screen on success. Every
 * widget field is assigned in onCreate, and the listeners and update methods rely on that.
 */
package net.dallafen.momemofree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import net.dallafen.momemofree.data.Config;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.model.AlertFactory;
import net.dallafen.momemofree.model.CommonFunc;
import net.dallafen.momemofree.model.InfoDialog;
import net.dallafen.momemofree.preference.PreConfig;

public class Configurations extends Activity {
	// dialog
	private static final int DIALOG_INFO = 0;
	private static final int DIALOG_NOT_COMPLETE = 1;

	// this class name
	public static String TAG = "Configurations";
	// switch to other view, use bundle to transfer condition
	private Bundle mBundle;

	// app context use in other thread
	Context context = null;

	// dialog
	private InfoDialog infoDialog = null;

	// result data node
	private TextView labelInputInterval = null;
	/**
	 * Each label is rebuilt from its progress bar by the matching update method, so the text never
	 * holds state of its own.
	 */
	private TextView labelTipsCount = null;
	private TextView labelHistoryCount = null;

	// input nodes
	private CheckBox tips;
	/**
	 * These bars are the working copy of the numeric settings: saveConfig reads their progress,
	 * not config, when storing.
	 */
	ProgressBar progressInputinterval, progressTipsCount, progressHistoryCount;
	Spinner dictFontSize = null;
	Spinner skin = null;

	// control nodes
	private Button saveButton;
	private Button cancelButton;

	// Progress Dialog
	private ProgressDialog pd;

	// message code
	private static final int CODE_SUC_TO_SAVE = 0;
	/**
	 * Sent as Message.what from the save thread and dispatched in mHandler.handleMessage.
	 */
	private static final int CODE_FAIL_TO_SAVE = 1;

	// current config info
	private Config config = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		/** Init the view element */
		super.onCreate(savedInstanceState);
		// The layout must be inflated before any findViewById call below, otherwise those lookups
		// return null.
		setContentView(R.layout.configuration);
		// get a app context for use in other thread
		context = this;
		// current config info
       config = Running.getInstance().getConfig();
		/** Get comeback data bundle */
		mBundle = this.getIntent().getExtras();
		/** Show progress bar */
		setProgressBarVisibility(true);
		
		// ad view
		if(!CommonFunc.showAd()) {
			// The ad container is removed from the layout entirely (GONE, not INVISIBLE) when ads
			// are not to be shown.
			ViewGroup ad = (ViewGroup)findViewById(R.id.id_ad);
			ad.setVisibility(View.GONE);
		} // if
		
		// tips
		tips = (CheckBox) this.findViewById(R.id.id_cfg_item_tip);
		if (config.getUseTips())
			tips.setChecked(true);
		else
			tips.setChecked(false);
		
		// tips count
		labelTipsCount = (TextView) this
			.findViewById(R.id.id_cfg_item_label_tipscount);
		progressTipsCount = (ProgressBar) this
			.findViewById(R.id.id_cfg_item_tipscount);
		// The upper bound depends on edition: the free edition gets LIMIT_TIPS_COUNT, the
		// unregistered edition gets it only while CommonFunc.isRegister() is false, and all others
		// get TipsCount_MAX. The max is set before setProgress because ProgressBar clamps progress
		// to max, so a stored count above the limit is shown and later saved as the limit.
		if(Config.EDITION == Config.EDITION_FREE)
			progressTipsCount.setMax(Config.LIMIT_TIPS_COUNT);
		else if(Config.EDITION == Config.EDITION_UNREGISTERED){
			if(!CommonFunc.isRegister()) progressTipsCount.setMax(Config.LIMIT_TIPS_COUNT);
			else progressTipsCount.setMax(Config.TipsCount_MAX);
		}
		else progressTipsCount.setMax(Config.TipsCount_MAX);
		// init progress bar (read from current configuration)
		progressTipsCount.setProgress(config.getTipsCount());
		// init the label
		updateTipsCountLabel();
		/** Get nodes */
		Button tipsCountIncreaseButton = (Button) this
			.findViewById(R.id.id_cfg_item_tipscount_increase);
		/** increase listen event */
		tipsCountIncreaseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// increment
				progressTipsCount.incrementProgressBy(5);
				updateTipsCountLabel();
			}
		});
		
		// tips count
		Button tipsCountDecreaseButton = (Button) this
			.findViewById(R.id.id_cfg_item_tipscount_decrease);
		// decrease listen event
		tipsCountDecreaseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored once progress is at or below TipsCount_MIN; otherwise it
				// drops by 5, and ProgressBar floors it at 0.
				if (progressTipsCount.getProgress() <= Config.TipsCount_MIN)
					return;
				// decrement
				progressTipsCount.incrementProgressBy(-5);
				updateTipsCountLabel();
			}
		});
		
		/** Input interval */
		// label
		labelInputInterval = (TextView) this
				.findViewById(R.id.id_cfg_item_label_inputinterval);
		// progress bar
		progressInputinterval = (ProgressBar) this
				.findViewById(R.id.id_cfg_item_inputinterval);
		// progress bar max
		progressInputinterval.setMax(Config.InputInterval_MAX);
		// init progress bar (read from current configuration)
		progressInputinterval.setProgress(config.getInputInterval());
		// init the label
		updateIntervalLabel();
		// increase 
		Button inputIntervalIncreaseButton = (Button) this
			.findViewById(R.id.id_cfg_item_inputinterval_increase);
		// increase listen event
		inputIntervalIncreaseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// increment
				progressInputinterval.incrementProgressBy(100);
				updateIntervalLabel();
			}
		});
		

		// decrease 
		Button inputIntervalDecreaseButton = (Button) this
			.findViewById(R.id.id_cfg_item_inputinterval_decrease);
		// decrease listen event
		inputIntervalDecreaseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same lower guard as the tips count, stepping down by 100 against
				// InputInterval_MIN.
				if (progressInputinterval.getProgress() <= Config.InputInterval_MIN)
					return;
				// decrement
				progressInputinterval.incrementProgressBy(-100);
				updateIntervalLabel();
			}
		});
		
		// history count
		labelHistoryCount = (TextView) this
			.findViewById(R.id.id_cfg_item_label_historycount);
		progressHistoryCount = (ProgressBar) this
			.findViewById(R.id.id_cfg_item_historycount);
		// Same edition rule as the tips count, using LIMIT_HISTORY_COUNT and HistoryCount_MAX.
		if(Config.EDITION == Config.EDITION_FREE)
			progressHistoryCount.setMax(Config.LIMIT_HISTORY_COUNT);
		else if(Config.EDITION == Config.EDITION_UNREGISTERED){
			if(!CommonFunc.isRegister()) progressHistoryCount.setMax(Config.LIMIT_HISTORY_COUNT);
			else progressHistoryCount.setMax(Config.HistoryCount_MAX);
		}
		else progressHistoryCount.setMax(Config.HistoryCount_MAX);
		// init progress bar (read from current configuration)
		progressHistoryCount.setProgress(config.getHistoryCount());
		// init the label
		updateHistoryCountLabel();
		/** Get nodes */
		Button historyCountIncreaseButton = (Button) this
			.findViewById(R.id.id_cfg_item_historycount_increase);
		/** increase listen event */
		historyCountIncreaseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// increment
				progressHistoryCount.incrementProgressBy(10);
				updateHistoryCountLabel();
			}
		});
		
		// history count
		Button historyCountDecreaseButton = (Button) this
			.findViewById(R.id.id_cfg_item_historycount_decrease);
		// decrease listen event
		historyCountDecreaseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored at or below HistoryCount_MIN, otherwise subtracts 10.
				if (progressHistoryCount.getProgress() <= Config.HistoryCount_MIN)
					return;
				// decrement
				progressHistoryCount.incrementProgressBy(-10);
				updateHistoryCountLabel();
			}
		});
		
		// font size
		dictFontSize = (Spinner)this.findViewById(R.id.id_cfg_item_dictfontsize);
		// Selects the entry whose index equals the stored font size; a stored value outside the
		// string array's range selects nothing, leaving the spinner's default.
		for(int i=0, max=getResources().getStringArray(R.array.dictfontsize).length; i<max; i++) {
			if(i==Running.getInstance().getConfig().getDictFontSize())
				dictFontSize.setSelection(i);
		
		}
		
		// skin
		skin = (Spinner)this.findViewById(R.id.id_cfg_item_skin);
		// Same index match as the font size, against the skin array.
		for(int i=0, max=getResources().getStringArray(R.array.skin).length; i<max; i++) {
			if(i==Running.getInstance().getConfig().getSkin())
				skin.setSelection(i);
		}

		/** Save button */
		saveButton = (Button) findViewById(R.id.id_button_cfg_save);
		// Save persists and closes only on success; cancel just finishes, discarding edits because
		// config has not been touched yet.
		saveButton.setOnClickListener(saveButtonListener);

		/** Cancel button */
		cancelButton = (Button) findViewById(R.id.id_button_cfg_cancel);
		cancelButton.setOnClickListener(cancelButtonListener);
	}

	/***************************************************************************
	 * update the label according to the progress bar
	 **************************************************************************/
	// update InputInterval
	private void updateIntervalLabel() {
		// Prefix, value in whole units, then postfix: a progress of 2300 renders the number as
		// 2.3.
		String label = getText(R.string.label_cfg_inputinterval).toString()
				+ (progressInputinterval.getProgress() / 1000.0)
				+ getText(R.string.label_cfg_inputinterval_postfix).toString();
		labelInputInterval.setText(label);
	}

	// update tipsCount
	private void updateTipsCountLabel() {
		// Count is shown as the raw progress integer between the prefix and postfix strings.
		String label = getText(R.string.label_cfg_tipscount).toString()
			+progressTipsCount.getProgress()
			+ getText(R.string.label_cfg_tipscount_postfix).toString();
		labelTipsCount.setText(label);
	}
	
	// update History Count
	private void updateHistoryCountLabel() {
		String label = getText(R.string.label_cfg_historycount).toString()
			+progressHistoryCount.getProgress()
			+ getText(R.string.label_cfg_historycount_postfix).toString();
		labelHistoryCount.setText(label);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Called by showDialog; an id not matched below returns null.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_INFO:
			// infoDialog is built by mHandler just before it calls showDialog(DIALOG_INFO), so
			// this returns that instance.
			return infoDialog;
		case DIALOG_NOT_COMPLETE:
			// Simple warning with a single OK button whose null listener just dismisses it.
			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.label_dialog_warning).setMessage(
					R.string.message_dict_plzfillallfields).setPositiveButton(
					R.string.button_ok, null).create();
			break;
		}
		return dialog;
	}

	/***************************************************************************
	 * Save button listener
	 **************************************************************************/
	private OnClickListener saveButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// save current config
			saveConfig();
		}
	};

	/***************************************************************************
	 * Save current config
	 **************************************************************************/
	private void saveConfig() {
		// Spinner positions are stored as plain indices, the same indices onCreate matches against
		// when restoring the selection.
		config.setUseTips(tips.isChecked());
		config.setTipsCount(progressTipsCount.getProgress());
		config.setInputInterval(progressInputinterval.getProgress());
		config.setHistoryCount(progressHistoryCount.getProgress());
		config.setDictFontSize(dictFontSize.getSelectedItemPosition());
		config.setSkin(skin.getSelectedItemPosition());

		// Shown on the UI thread before the worker starts, so pd is already assigned when the
		// worker dismisses it.
		pd = ProgressDialog.show(this,

		this.getText(R.string.label_dialog_waiting),

		this.getText(R.string.message_cfg_cfgsavingnow));

		// Persistence runs off the UI thread; the result returns via mHandler, created during
		// activity construction and so bound to the main thread's Looper.
		new Thread() {
			public void run() {
				int code = 0;
				// PreConfig.setConfig's boolean result picks the message code.
				if(PreConfig.setConfig(context, config)) code = CODE_SUC_TO_SAVE;
				else code = CODE_FAIL_TO_SAVE;
				pd.dismiss();
				// Only the code is sent, as msg.what; no data travels with the message.
				mHandler.sendEmptyMessage(code);
			}
		}.start();
	}

	/***************************************************************************
	 * Cancel button listener
	 **************************************************************************/
	private OnClickListener cancelButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// finish this activity
			finish();
		}
	};

	/***************************************************************************
	 * Message Handler
	 **************************************************************************/
	private Handler mHandler = new Handler() {
		/** Get message */
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so toasts, dialogs and finish() are called from the thread
			// that owns the UI.
			switch (msg.what) {
			case CODE_SUC_TO_SAVE:
				// inform
				Toast.makeText(Configurations.this,
						R.string.message_cfg_cfghasbeensave, Toast.LENGTH_LONG)
						.show();
				// finish this activity
				finish();
				// The activity is finished only on success; after a failure the screen stays open
				// with the user's edits so save can be pressed again.
				break;
			case CODE_FAIL_TO_SAVE:
				// inform
				Toast.makeText(Configurations.this,
						R.string.message_cfg_failtosavecfg, Toast.LENGTH_LONG)
						.show();
				break;
			// Any other code builds an info dialog with an empty message and stores it in
			// infoDialog before showDialog, which onCreateDialog then returns.
			default:
				// init dialog
				infoDialog = AlertFactory.getInfoDialog(Configurations.this, "");
				showDialog(DIALOG_INFO);
			}
		}
	};

}
