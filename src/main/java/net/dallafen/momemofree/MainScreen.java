/*
 * Sets up the launcher screen for the app. It shows an icon grid that opens each feature screen,
 * and it loads the three stored configurations into the shared Running singleton. Depending on
 * CommonFunc.showAd(), it either hides the ad area or sets it up. It also checks for external
 * storage. When storage is present, it creates the data folder and posts a status-bar
 * notification. When it is absent, it shows a quit dialog. Every onResume reloads the dictionary
 * list from the database into Running, so feature screens read current dictionaries when control
 * returns here. Quitting, by dialog or by destroy, kills the whole process rather than only
 * finishing this activity.
 */
package net.dallafen.momemofree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import net.dallafen.momemofree.data.Config;
import net.dallafen.momemofree.data.ConfigLearn;
import net.dallafen.momemofree.data.ConfigTest;
import net.dallafen.momemofree.data.DataExchange;
import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.data.Setting;
import net.dallafen.momemofree.db.DictManagerDbAdapter;
import net.dallafen.momemofree.model.CommonFunc;
import net.dallafen.momemofree.model.DictionaryFunc;
import net.dallafen.momemofree.preference.PreConfig;
import net.dallafen.momemofree.preference.PreConfigLearn;
import net.dallafen.momemofree.preference.PreConfigTest;
import net.youmi.android.AdManager;
import net.youmi.android.AdView;

public class MainScreen extends Activity {
	private static String TAG = "MainScreen";

	// main menu icons and labels
	public static Integer[] mThumbIds = { R.drawable.icon_dict,
			R.drawable.icon_learn, R.drawable.icon_test,
			R.drawable.icon_dictmanager, R.drawable.icon_wordbook,
			R.drawable.icon_configuration, R.drawable.icon_help,
			R.drawable.icon_about };

	/**
	 * Indexed by grid position alongside mThumbIds, so both arrays must keep the same order and
	 * length; getCount uses mThumbIds.length, and a shorter label array would throw in getView.
	 */
	public static Integer[] mLabelIds = { R.string.label_dictsearch,
			R.string.label_learn, R.string.label_test,
			R.string.label_dictmanagerabr,
			R.string.label_listnotebook,
			R.string.label_config, R.string.label_help, R.string.label_about };

	// notification variables
	private NotificationManager mNotificationManager;

	// global variables
	private DictManagerDbAdapter dictmanagerDbHelper = null;
	/**
	 * Starts true and is cleared once storage is found missing; the adapter then binds no click
	 * listeners, so the icons stay inert behind the quit dialog.
	 */
	boolean isSDCardPresent = true;
	Context context = null;
	private int YOURAPP_NOTIFICATION_ID = 2131070976;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is attached before the storage check runs, but getView is called at layout
		// time after onCreate returns, so it already sees the final isSDCardPresent value.
		setContentView(R.layout.mainmenu);

		GridView g = (GridView) findViewById(R.id.mainMenu);
		g.setAdapter(new ImageAdapter(this));

		context = this;

		// read config
		Config config = PreConfig.getConfig(this);
		
		// The configurations are stored before the ad and storage branches, so they are in Running
		// even when the activity goes on to quit.
		Running.getInstance().setConfig(config);
		ConfigLearn configlearn = PreConfigLearn.getConfig(this);
		Running.getInstance().setConfigLearn(configlearn);
		ConfigTest configtest = PreConfigTest.getConfig(this);
		Running.getInstance().setConfigTest(configtest);

		// init ad
		if (!CommonFunc.showAd()) {
			ViewGroup layout = (ViewGroup) findViewById(R.id.id_ad);
			layout.setVisibility(View.GONE);
		} else {
			// init
			AdManager.init("YOUR_AD_APP_ID", "YOUR_AD_APP_SECRET", 30, false);
			// set width
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Both ad view types are tried against the same view id. Whichever cast does not match
			// the inflated view throws ClassCastException and sets its flag.
			boolean failyoumi = false,failadmob = false;
			// show youmi ad
			try {
				AdView adview = (AdView) findViewById(R.id.id_ad);
				// set width
				adview.setLayoutParams(params);
				// show right away
				adview.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				failyoumi = true;
			}
			// show admob view
			try {
				com.google.ads.AdView adview = (com.google.ads.AdView)findViewById(R.id.id_ad);
				// view
				adview.setLayoutParams(params);
				// show right away
				adview.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				failadmob = true;
			}
			// Only when neither cast works does the screen close the app.
			if (failyoumi && failadmob) {
				close();
			}
		}

		// check folder
		if (CommonFunc.isSDCardPresent()) {
			checkDBFolder();
			// The first-run flag is cleared only after the data folder has been checked, so a run
			// without storage keeps the first-run state.
			if (config.getFirstTimeRun()) {
				// first time run
				PreConfig.setFirstTimeRunFlag(this);
			}
			initNotification();
		} else {
			isSDCardPresent = false;
			this.showDialog(DIALOG_NOSDCARD_QUIT);
		}
	}

	/**
	 * Rebuilds the dictionary state in Running: it refreshes the manager table, fetches every
	 * dictionary, and derives the active set and the single active dictionary with DictionaryFunc.
	 * Any exception is only logged, so Running keeps whatever it held before.
	 */
	private void checkDictionary() {
		// check dictionary
		if (CommonFunc.isSDCardPresent()) {
			try {
				dictmanagerDbHelper = new DictManagerDbAdapter(this);
				dictmanagerDbHelper.open();
				dictmanagerDbHelper.update();
				Dict[] dicts = dictmanagerDbHelper.fetchAll();
				Running.getInstance().setDicts(dicts);
				Dict[] dictsActive = DictionaryFunc.getActiveDicts(dicts);
				Dict dictActive = DictionaryFunc.getActiveDict(dicts);
				Running.getInstance().setDictsActive(dictsActive);
				Running.getInstance().setDictActive(dictActive);
			} catch (Exception e) {
				Log.e(TAG, "onCreate " + e.toString());
			} finally
			{
				// Closing in finally releases the database even when update or fetch fails
				// partway.
				dictmanagerDbHelper.close();
			}
		} else {
			// Called from onResume only after the same storage check, so this branch runs only if
			// storage goes away between the two checks.
			isSDCardPresent = false;
			this.showDialog(DIALOG_NOSDCARD_QUIT);
		}
	}

	private void initNotification() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// A fixed notification id is used, so each call replaces the earlier notification instead
		// of adding another.
		showNotification(R.drawable.iconbar, R.string.app_name_free, R.string.message_help_search, false);
	}

	private void showNotification(int statusBarIconID,
			int statusBarTextID, int detailedTextID, boolean showIconOnly) {

		Intent contentIntent = new Intent(this, QuickBar.class);
		// Tapping the notification opens QuickBar.
		PendingIntent appIntent = PendingIntent.getActivity(this, 0, contentIntent, 0);

		// Display a status notification
		String s = showIconOnly ? null : this.getString(statusBarTextID);
		// A null ticker text gives a notification with no scrolling status-bar text when
		// showIconOnly is true.
		Notification nt = new Notification(R.drawable.iconbar, s, System.currentTimeMillis());

		nt.setLatestEventInfo(context, getText(statusBarTextID),
				getText(detailedTextID), appIntent);

		mNotificationManager.notify(YOURAPP_NOTIFICATION_ID, nt);
	}

	/* Adapter */
	public class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ImageAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(c);
		}

		public int getCount() {
			return mThumbIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled cells through the ViewHolder stored in the view tag, so findViewById
		 * runs only when a cell is first inflated. The listener is attached to the icon only, so
		 * tapping the label does nothing.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.mainmenu_icons, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.mainmenu_item_icon);
				holder.text = (TextView) convertView.findViewById(R.id.mainmenu_item_label);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// fill data
			holder.text.setText(mLabelIds[position]);
			holder.icon.setImageResource(mThumbIds[position]);

			// control sdcard
			if (isSDCardPresent) {

				// Positions 0 to 7 map one to one onto the icon order in mThumbIds; any other
				// position falls back to dictionary search.
				switch (position) {
				case 0:
					holder.icon.setOnClickListener(oclistenerSub0);
					break;
				case 1:
					holder.icon.setOnClickListener(oclistenerSub1);
					break;
				case 2:
					holder.icon.setOnClickListener(oclistenerSub2);
					break;
				case 3:
					holder.icon.setOnClickListener(oclistenerSub3);
					break;
				case 4:
					holder.icon.setOnClickListener(oclistenerSub4);
					break;
				case 5:
					holder.icon.setOnClickListener(oclistenerSub5);
					break;
				case 6:
					holder.icon.setOnClickListener(oclistenerSub6);
					break;
				case 7:
					holder.icon.setOnClickListener(oclistenerSub7);
					break;
				default:
					holder.icon.setOnClickListener(oclistenerSub0);
				}
			}

			return convertView;
		}

		private View.OnClickListener oclistenerSub0 = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainScreen.this, Tabs_Dict.class);
				startActivity(intent);
			}
		};

		private View.OnClickListener oclistenerSub1 = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainScreen.this, Tabs_Learn.class);
				startActivity(intent);
			}
		};

		/**
		 * Clears the three DataExchange testing flags before starting, so the test screen begins a
		 * plain test rather than the wrong-answer or selected-words mode.
		 */
		private View.OnClickListener oclistenerSub2 = new View.OnClickListener() {
			public void onClick(View v) {
				// setup running flags
				DataExchange.getInstance().setIsTestingWithWrong(false);
				DataExchange.getInstance().setIsTestingWithWrongBegin(false);
				DataExchange.getInstance().setIsTestingWithSelectedWords(false);
				// starting testing
				Intent intent = new Intent();
				intent.setClass(MainScreen.this, Tabs_Test.class);
				startActivity(intent);
			}
		};

		private View.OnClickListener oclistenerSub3 = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainScreen.this, Tabs_DictManager.class);
				startActivity(intent);
			}
		};

		private View.OnClickListener oclistenerSub4 = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainScreen.this, WordReciteList.class);
				startActivity(intent);
			}
		};

		private View.OnClickListener oclistenerSub5 = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainScreen.this, Configurations.class);
				startActivity(intent);
			}
		};

		private View.OnClickListener oclistenerSub6 = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainScreen.this, Help.class);
				startActivity(intent);
			}
		};

		private View.OnClickListener oclistenerSub7 = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainScreen.this, About.class);
				startActivity(intent);
			}
		};

		class ViewHolder {
			ImageView icon;
			TextView text;
		}

		private Context mContext;
	}

	/* dialogs */
	private static final int DIALOG_CLOSE = 0;
	private static final int DIALOG_NOSDCARD_QUIT = 1;

	/**
	 * Editions other than the free and unregistered ones get the full title. In the unregistered
	 * edition, the title also depends on CommonFunc.isRegister().
	 */
	private void switchTitle() {
		if (Config.EDITION == Config.EDITION_FREE) {
			// set title
			this.setTitle(this.getString(R.string.app_name_free));
		} else if (Config.EDITION == Config.EDITION_UNREGISTERED) {
			// are you registered?
			if (!CommonFunc.isRegister()) {
				this.setTitle(this.getString(R.string.app_name_unregistered));
			} else {
				this.setTitle(this.getString(R.string.app_name));
			}
		} else {
			// set title
			this.setTitle(this.getString(R.string.app_name));
		}
	}

	/* handlers */
	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so a registration made on another screen shows in the title when
		// the user comes back.
		switchTitle();

		// update dictionary
		if (CommonFunc.isSDCardPresent())
			checkDictionary();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroying this screen ends the whole process, including activities started from it.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void checkDBFolder() {
		// Only a single directory is created under the external storage root. A failure is just
		// logged, and later database code must cope with the missing folder.
		File sdcard = Environment.getExternalStorageDirectory();

		File destination = new File(sdcard, Setting.CFG_DATAFOLDER);
		if (!destination.exists()) {
			if (destination.mkdir()) {
				Log.v(TAG, "made directory");
			} else {
				Log.e(TAG, "could not mkdir");
			}
		}
	}

	/**
	 * Handles showDialog ids. The Activity caches each built dialog, so these builders run once
	 * per id; unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_CLOSE:
			dialog = new AlertDialog.Builder(MainScreen.this)
					.setIcon(R.drawable.ic_dialog_alert).setTitle(
							R.string.label_dialog_quitdialog)
					.setMessage(R.string.message_quitdialog).setPositiveButton(
							R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// Confirming ends the app through close(), not just this
									// activity.
									MainScreen.this.close();
								}
							}).setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		case DIALOG_NOSDCARD_QUIT:
			dialog = new AlertDialog.Builder(MainScreen.this).setIcon(
					R.drawable.ic_dialog_alert)
					.setTitle(R.string.label_dialog_ask).setMessage(
							R.string.message_nosdcard_quitdialog)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// This dialog has only an OK button, so without storage the
									// only way forward is to quit.
									MainScreen.this.close();
								}
							}).create();
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Consuming Back here stops the default finish; the app exits only if the user
			// confirms the dialog.
			this.showDialog(DIALOG_CLOSE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/* functions */
	private void close() {
		// Calls finish before killing the process, so the activity is marked finishing; nothing
		// after the kill call runs.
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
