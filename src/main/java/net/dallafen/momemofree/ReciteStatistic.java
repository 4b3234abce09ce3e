/*
 * Shows recitation statistics for one dictionary. onCreate reads the total word count and the
 * dictionary id from the launching intent, shows the total right away, and then opens a loading
 * dialog while a worker thread asks LearnFunc for the per-state counts. mHandler dismisses the
 * dialog and, on success, fills in the learned, marked and level counts from the shared count
 * array.
 */
package net.dallafen.momemofree;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.data.DownloadDict;
import net.dallafen.momemofree.model.LearnFunc;

public class ReciteStatistic extends Activity {

	private static final int DIALOG_LOADING = 0;

	private static final int CODE_SUC_TO_LOAD_STATISTIC = 0;
	private static final int CODE_FAIL_TO_LOAD_STATISTIC = 1;

	ProgressDialog mProgressDialog = null;

	Context context = null;

	private TextView tvTotal;
	private TextView tvLearned;
	private TextView tvMarked;

	private TextView tvLevel0;
	private TextView tvLevel1;
	private TextView tvLevel2;
	private TextView tvLevel3;
	private TextView tvLevel4;
	private TextView tvLevel5;

	private Bundle mBundle;

	DownloadDict dict = new DownloadDict();

	/**
	 * Replaced by the array that LearnFunc returns. The handler reads index 0 as learned, 1 as
	 * marked, and 3 to 7 as levels 1 to 5.
	 */
	int[] count = new int[8];
	int totalcount = 0;
	int dictId = 0;

	public static String TAG = "ReciteStatistic";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.ac_recitestatistic);

		mProgressDialog = new ProgressDialog(this);
		mBundle = this.getIntent().getExtras();

		tvTotal = (TextView) findViewById(R.id.id_recitestatistic_totalcount);
		tvLearned = (TextView) findViewById(R.id.id_recitestatistic_learnedcount);
		tvMarked = (TextView) findViewById(R.id.id_recitestatistic_markcount);
		tvLevel0 = (TextView) findViewById(R.id.id_recitestatistic_level0count);
		tvLevel1 = (TextView) findViewById(R.id.id_recitestatistic_level1count);
		tvLevel2 = (TextView) findViewById(R.id.id_recitestatistic_level2count);
		tvLevel3 = (TextView) findViewById(R.id.id_recitestatistic_level3count);
		tvLevel4 = (TextView) findViewById(R.id.id_recitestatistic_level4count);
		tvLevel5 = (TextView) findViewById(R.id.id_recitestatistic_level5count);

		// Both values come from the intent's extras, so the activity must be started with a
		// non-null extras bundle.
		totalcount = mBundle.getInt("2131361898");
		dictId = mBundle.getInt(Dict.DICT_RSID);

		tvTotal.setText(Integer.toString(totalcount));
		// With nothing learned every word is new; the other counts keep the layout's 0.
		tvLevel0.setText(Integer.toString(totalcount));

		showDialog(DIALOG_LOADING);
		new Thread() {
			public void run() {
				count = LearnFunc.getReciteStatistic(context, dictId);
				// A learned count of 0 is treated as failure, which leaves the values set before
				// loading. For example, every word stays under level 0.
				if (count[0] != 0) {
					mHandler.sendEmptyMessage(CODE_SUC_TO_LOAD_STATISTIC);
				} else {
					mHandler.sendEmptyMessage(CODE_FAIL_TO_LOAD_STATISTIC);
				}
			};
		}.start();

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_LOADING:
			mProgressDialog
					.setTitle(getText(R.string.label_dialog_waiting));
			mProgressDialog.setMessage(getText(R.string.message_dict_searching));
			mProgressDialog.setIndeterminate(true);
			// The user can cancel the dialog, but the loader thread keeps running and the handler
			// still fills in the views.
			mProgressDialog.setCancelable(true);
			dialog = mProgressDialog;
			break;
		}

		return dialog;
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			switch (msg.what) {
			case CODE_SUC_TO_LOAD_STATISTIC:
				tvLearned.setText(String.valueOf(count[0]));
				tvMarked.setText(String.valueOf(count[1]));
				// Level 0 is the words not yet learned. For example, a total of 120 with 45
				// learned shows 75.
				tvLevel0.setText(String.valueOf(totalcount - count[0]));
				tvLevel1.setText(String.valueOf(count[3]));
				tvLevel2.setText(String.valueOf(count[4]));
				tvLevel3.setText(String.valueOf(count[5]));
				tvLevel4.setText(String.valueOf(count[6]));
				tvLevel5.setText(String.valueOf(count[7]));
				break;
			case CODE_FAIL_TO_LOAD_STATISTIC:
				break;

			}
		}
	};

}
