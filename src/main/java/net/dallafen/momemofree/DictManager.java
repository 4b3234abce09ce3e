/*
 * Shows the imported dictionaries as a list, lets the user import, recolor, reorder and delete
 * them, and lets the user choose the one active recite dictionary. fillList reads every database
 * row into the static array dicts, which the nested adapter, the static helpers and the dialog
 * callbacks all share. It then makes sure one dictionary is active and hands the array to the
 * Running singleton. Row views pass actions back to the activity: the color icon goes through
 * ColorPicker to changeDictColor, a label long-press opens a menu that acts on currentPosition,
 * and the check button leads to a confirmation and then setActiveDict. Deletion runs on a worker
 * thread, which reports back through mHandler on the main thread.
 */
package net.dallafen.momemofree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.MessageFormat;

import net.dallafen.momemofree.data.Config;
import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.db.DictManagerDbAdapter;
import net.dallafen.momemofree.model.AlertFactory;
import net.dallafen.momemofree.model.ColorFunc;
import net.dallafen.momemofree.model.CommonFunc;
import net.dallafen.momemofree.model.DictionaryFunc;
import net.dallafen.momemofree.model.FileBrowser;
import net.dallafen.momemofree.model.LearnFunc;
import net.dallafen.momemofree.preference.PreConfigLearn;

/**
 * Lists the imported dictionaries; the color icon changes a dictionary's
 * color, the check button marks the active recite dictionary.
 */
public class DictManager extends ListActivity implements OnClickListener,
		OnCheckedChangeListener, OnScrollListener {
	private final static String TAG = "DictManager";
	/**
	 * Request codes that tell onActivityResult which launched activity has returned.
	 */
	private static final int ACTIVITY_FINISH_IMPORT = 0;
	private static final int ACTIVITY_FINISH_COLORPICKER = 1;

	/**
	 * Raised while the list is dragged or flung and cleared when scrolling stops, in
	 * onScrollStateChanged.
	 */
	private static boolean mBusy = false;

	private ListView mListView;
	Button btnImport;
	private DictManagerDbAdapter dictmanagerDbHelper = null;
	private ProgressDialog pd;

	private EfficientAdapter listAdapter = null;

	/**
	 * Index into dicts of the row that a pending menu or dialog action applies to. A label
	 * long-press and onClick set it; the dialog callbacks and the delete thread read it later.
	 */
	static int currentPosition;
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int DIALOG_ASKTODELETEDICT = 0;
	private static final int DIALOG_CALL_MENU = 1;
	private static final int DIALOG_SET_ACTIVEDICT = 2;

	// code
	private static final int CODE_SUC_TO_DELETEDICT = 0;
	/**
	 * Both codes are the what values that the worker thread in dropDictionary sends to mHandler.
	 */
	private static final int CODE_FAIL_TO_DELETEDICT = 1;

	/**
	 * Starts empty, so the adapter reports zero rows until the first fillList. fillList replaces
	 * the whole array rather than filling it in place.
	 */
	static Dict[] dicts = new Dict[0];
	/**
	 * rsId of the active dictionary as last seen, where 0 means not known yet. onResume resets it,
	 * and getView sets it when it binds the active row.
	 */
	private static int oldActiveDictRsId = 0;

	/**
	 * Set in onCreate. The static helpers and the adapter start activities and show dialogs
	 * through it, so it must be set before any row is bound.
	 */
	public static Context mCtx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ac_dictmanager);
		DictManager.mCtx = this;

		// ListActivity shows this view in place of the list while the adapter has no rows.
		TextView empty = (TextView) findViewById(android.R.id.empty);
		empty.setText(R.string.message_dict_nodictplzimport);

		btnImport = (Button) this
				.findViewById(R.id.id_dictmanager_btnadd);
		btnImport.setVisibility(View.VISIBLE);
		btnImport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doImport();
			}
		});
		// The adapter keeps no data of its own and reads the static dicts, so rows appear only
		// after fillList fills the array and notifies it.
		listAdapter = new EfficientAdapter(this);
		this.setListAdapter(listAdapter);
		mListView = getListView();
		mListView.setTextFilterEnabled(true);
		mListView.setOnScrollListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared so that the next bind of the active row in getView records it again. Until then,
		// onCheckedChanged treats a change as a first choice and keeps the recite list.
		oldActiveDictRsId = 0;
		fillList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Makes sure that, whenever any dictionary is loaded, one is marked active and the recite
	 * filter is not empty. For example, with three dictionaries and none active, dicts[0] is set
	 * active in memory and in the database, and the filter becomes its rsId. With one active
	 * dictionary and an empty filter, the filter is set to that rsId; a filter that is not empty
	 * is kept.
	 */
	private void checkHasActive() {
		int count = dicts.length;
		boolean hasActive = false;
		for (int i = 0; i < count; i++) {
			if (dicts[i].getActive()) {
				hasActive = true;
				if (Running.getInstance().getConfigLearn().getReciteDictFilter()
						.equals(""))
					PreConfigLearn.setReciteDictFilter(this, ""
							+ dicts[i].getRsId());
			}
		}
		if (count > 0 && (!(hasActive))) {
			dicts[0].setActive(true);
			DictionaryFunc.updateDictActive(this, dicts[0].getRsId(), true);
			PreConfigLearn.setReciteDictFilter(this, "" + dicts[0].getRsId());
		}
	}

	/**
	 * Opens a new database adapter on each call, builds a new dicts array from every row, and
	 * closes the cursor and database in finally whether or not reading failed. Any exception is
	 * logged and shown as a long toast.
	 */
	private void fillList() {
		Cursor mCursor = null;
		try {
			dictmanagerDbHelper = new DictManagerDbAdapter(this);
			dictmanagerDbHelper.open();
			mCursor = dictmanagerDbHelper.fetchAllData();
			if (mCursor != null) {
				this.startManagingCursor(mCursor);

				int count = mCursor.getCount();
				Log.v(TAG, "dict count: " + count);

				// In the free edition, and in the unregistered edition when
				// CommonFunc.isRegister() is false, only the first LIMIT_DICT_COUNT rows are
				// loaded and a toast names the limit. For example, with a limit of 5 and 8 rows,
				// the array holds 5.
				if (Config.EDITION == Config.EDITION_FREE) {
					if (count > Config.LIMIT_DICT_COUNT) {
						AlertFactory.ToastLong(mCtx, MessageFormat.format(
								getString(R.string.message_editionlimit_dictlist),
								getString(R.string.message_about_license_free), ""
										+ Config.LIMIT_DICT_COUNT));
						count = Config.LIMIT_DICT_COUNT;
					}

				} else if (Config.EDITION == Config.EDITION_UNREGISTERED) {
					if (!CommonFunc.isRegister()) {
						if (count > Config.LIMIT_DICT_COUNT) {
							AlertFactory.ToastLong(mCtx, MessageFormat.format(
									getString(R.string.message_editionlimit_dictlist),
									getString(R.string.message_about_license_unregistered),
									"" + Config.LIMIT_DICT_COUNT));
							count = Config.LIMIT_DICT_COUNT;
						}
					}
				}
				dicts = new Dict[count];
				int pointer = 0;
				// The cursor starts before the first row, so the position after each moveToNext is
				// 0, 1, 2 and so on, matching pointer. pointer ends the loop once count rows have
				// been read, which matters when the edition limit has lowered count.
				while (mCursor.moveToNext()) {
					if (pointer >= count)
						break;
					int i = mCursor.getPosition();
					dicts[i] = new Dict();
					dicts[i].setName(mCursor.getString(mCursor
							.getColumnIndex("name")));
					// The active and activedict columns are read as text, and only the string "1"
					// counts as true; hide is read as an int compared with 1.
					dicts[i].setActive(mCursor
							.getString(
									mCursor.getColumnIndex("active"))
							.equals("1"));
					dicts[i].setActive4dict(mCursor.getString(
							mCursor.getColumnIndex("activedict"))
							.equals("1"));
					dicts[i].setDesc(mCursor.getString(mCursor
							.getColumnIndex("desc")));
					dicts[i].setFile(mCursor.getString(mCursor
							.getColumnIndex("file")));
					dicts[i].setRsId(mCursor.getInt(mCursor
							.getColumnIndex("_id")));
					dicts[i].setType(mCursor.getInt(mCursor
							.getColumnIndex("type")));
					dicts[i].setColor(mCursor.getString(mCursor
							.getColumnIndex("color")));
					dicts[i].setLanFrom(mCursor.getInt(mCursor
							.getColumnIndex("lan")));
					dicts[i].setLanTo(mCursor.getInt(mCursor
							.getColumnIndex("lanto")));
					dicts[i].setEncode(mCursor.getString(mCursor
							.getColumnIndex("encode")));
					dicts[i].setHide(mCursor.getInt(mCursor
							.getColumnIndex("hide")) == 1);
					dicts[i].setOrder(mCursor.getInt(mCursor
							.getColumnIndex("korder")));
					dicts[i].setCount(mCursor.getInt(mCursor
							.getColumnIndex("count")));
					dicts[i].setGroupSize(mCursor.getInt(mCursor
							.getColumnIndex("gpsize")));
					dicts[i].setGroupPos(mCursor.getInt(mCursor
							.getColumnIndex("gppos")));
					dicts[i].setIpa(mCursor.getInt(mCursor
							.getColumnIndex("ipa")));
					dicts[i].setSpeechPath(mCursor.getString(mCursor
							.getColumnIndex("speech")));
					pointer++;
				}

				// Runs only after the array is complete, because it may read dicts[0] and write to
				// the database.
				checkHasActive();

				listAdapter.notifyDataSetChanged();
				// Hands the freshly loaded array to the Running singleton for use outside this
				// screen.
				Running.getInstance().setDicts(dicts);
			}

		} catch (Exception e) {
			Log.e(TAG, "fillList: " + e.toString());
			AlertFactory.ToastLong(this, "fillList: " + e.toString());
		} finally {
			if (mCursor != null) {
				mCursor.moveToFirst();
				mCursor.close();
			}
			if (dictmanagerDbHelper != null)
				dictmanagerDbHelper.close();
		}

	}

	/**
	 * Refuses to import with a toast once the loaded count reaches the edition limit. Because
	 * dicts.length is the capped count, a limit of 5 blocks import at 5 loaded rows. Otherwise it
	 * opens FileBrowser in dictionary-import mode and waits for ACTIVITY_FINISH_IMPORT.
	 */
	private void doImport() {
		if (Config.EDITION == Config.EDITION_FREE) {
			if (dicts.length >= Config.LIMIT_DICT_COUNT) {
				AlertFactory.ToastLong(mCtx, MessageFormat.format(
						getString(R.string.message_editionlimit_dictimport),
						getString(R.string.message_about_license_free), ""
								+ Config.LIMIT_DICT_COUNT));

				return;
			}

		} else if (Config.EDITION == Config.EDITION_UNREGISTERED) {
			// 多于免费版字词
			if (!CommonFunc.isRegister()
					&& dicts.length >= Config.LIMIT_DICT_COUNT) {
				AlertFactory.ToastLong(mCtx, MessageFormat.format(
						getString(R.string.message_editionlimit_dictimport),
						getString(R.string.message_about_license_unregistered),
						"" + Config.LIMIT_DICT_COUNT));
				return;
			}
		}
		Intent it2Browser = new Intent();
		it2Browser.putExtra(FileBrowser.FLAG_FILEBROWER, FileBrowser.FLAG_DICT_IMPORT);

		it2Browser.setClass(this, FileBrowser.class);
		startActivityForResult(it2Browser, ACTIVITY_FINISH_IMPORT);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (requestCode) {

		case ACTIVITY_FINISH_IMPORT:// importion is finished.
			if (resultCode == RESULT_OK)
				mHandler.postDelayed(new Runnable() {
					public void run() {
						Log.v(TAG,
								"finished==================== ");
						fillList();
					}
				}, 100);
			break;
		case ACTIVITY_FINISH_COLORPICKER:
			if (resultCode == RESULT_OK) {
				// ColorPicker returns both the chosen color and the row position that
				// callChangeColor gave it. The color is therefore applied to that index of the
				// current dicts array.
				int color = intent.getExtras().getInt(ColorPicker.EXTRA_COLOR);
				int position = intent.getExtras().getInt(
						ColorPicker.EXTRA_DICTPOSITION);
				changeDictColor(color, position);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, intent);
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_dictmanager, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// After starting the import, the method still falls through to super and returns its
		// result.
		case R.id.doImport:
			doImport();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {

		default:
			return super.onMenuItemSelected(featureId, item);
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		default:
			return super.onContextItemSelected(item);
		}
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Log.v(TAG, "onListItemClick");
	}

	/**
	 * Only check buttons of inactive rows send clicks here, and getView set each button's id to
	 * its dictionary's rsId. The loop maps that id back to an index in currentPosition; if no row
	 * matches, currentPosition keeps its earlier value. The click then asks for confirmation.
	 */
	public void onClick(View v) {
		int j = dicts.length;
		for (int i = 0; i < j; i++) {
			if (dicts[i].getRsId() == v.getId()) {
				currentPosition = i;
			}
		}
		prepareSetActiveDict(v.getId());
	}

	/**
	 * When checked, marks the matching dictionary active and clears every other active one, both
	 * in memory and in the database. It then stores the new choice and reloads Running's list from
	 * the database. Switching away from a known, different dictionary empties the recite list:
	 * with an old id of 4 and a new id of 7, the list for 7 is emptied. With an old id of 0,
	 * nothing is emptied and 7 is recorded.
	 */
	public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
		if (btn.isChecked()) {
			Log.v(TAG, "status on " + btn.getId());
			int j = dicts.length;
			for (int i = 0; i < j; i++) {
				if (dicts[i].getRsId() == btn.getId()) {
					dicts[i].setActive(true);
					Running.getInstance().setDictActive(dicts[i]);
				} else {
					if (dicts[i].getActive()) {
						dicts[i].setActive(false);
						DictionaryFunc.updateDictActive(this, dicts[i].getRsId(),
								false);
					}
				}
			}
			listAdapter.notifyDataSetChanged();
			DictionaryFunc.updateDictActive(this, btn.getId(), true);
			// This local variable hides the static field, so the fresh copy from the database goes
			// only to Running and the list keeps its own array.
			Dict[] dicts = DictionaryFunc.getAllDicts(this);
			Running.getInstance().setDicts(dicts);
			if (oldActiveDictRsId == 0) {
				// do nothing
			} else if (oldActiveDictRsId != btn.getId()) {
				Log.v(TAG, "Active dict changed, empty the recite word list.");
				DictionaryFunc.emptyReciteListForDict(this, btn.getId());
			}
			oldActiveDictRsId = btn.getId();
		} else {
			Log.v(TAG, "status off " + btn.getId());
			DictionaryFunc.updateDictActive(this, btn.getId(), false);
			Dict[] dicts = DictionaryFunc.getAllDicts(this);
			Running.getInstance().setDicts(dicts);
		}

	}

	/**
	 * Used from the long-press menu. Choosing the dictionary that is already recorded as active
	 * shows no dialog.
	 */
	private void prepareSetActiveDict() {
		if (dicts[currentPosition].getRsId() != oldActiveDictRsId)
			showDialog(DIALOG_SET_ACTIVEDICT);
	}

	private void prepareSetActiveDict(int currsid) {
		if (currsid != oldActiveDictRsId)
			showDialog(DIALOG_SET_ACTIVEDICT);
	}

	/**
	 * Makes the row at position the only active one. Only rows that were active get a database
	 * write to clear them, and the chosen row is written active last. oldActiveDictRsId is not
	 * touched here; getView records it when notifyDataSetChanged rebinds the active row.
	 */
	private void setActiveDict(int position) {
		int j = dicts.length;
		for (int i = 0; i < j; i++) {
			if (i == position) {
				dicts[i].setActive(true);
				Running.getInstance().setDictActive(dicts[i]);
			} else {
				if (dicts[i].getActive()) {
					dicts[i].setActive(false);
					DictionaryFunc.updateDictActive(this, dicts[i].getRsId(),
							false);
				}
			}
		}
		listAdapter.notifyDataSetChanged();
		DictionaryFunc.updateDictActive(this, dicts[position].getRsId(), true);
		// The local array hides the static field, as in onCheckedChanged, so only Running receives
		// the reloaded copy.
		Dict[] dicts = DictionaryFunc.getAllDicts(this);
		Running.getInstance().setDicts(dicts);
	}

	/**
	 * Copies every field of the chosen dictionary into extras under Dict's keys and opens
	 * DictDetail. position must be a valid index into the current dicts.
	 */
	static void callInfo(int position) {
		Intent dictDetil = new Intent();
		dictDetil.setClass(DictManager.mCtx, DictDetail.class);
		Bundle bundle = new Bundle();
		bundle.putInt(Dict.DICT_RSID, dicts[position].getRsId());
		bundle.putString(Dict.DICT_NAME, dicts[position].getName());
		bundle.putString(Dict.DICT_DESC, dicts[position].getDesc());
		bundle.putInt(Dict.DICT_SERVERID, dicts[position].getServerId());
		bundle.putInt(Dict.DICT_LAN, dicts[position].getLanFrom());
		bundle.putInt(Dict.DICT_LANTO, dicts[position].getLanTo());
		bundle.putBoolean(Dict.DICT_HIDE, dicts[position].getHide());
		bundle.putBoolean(Dict.DICT_ACTIVE4DICT,
				dicts[position].getActive4dict());
		bundle.putString(Dict.DICT_ENCODE, dicts[position].getEncode());
		bundle.putInt(Dict.DICT_TYPE, dicts[position].getType());
		bundle.putString(Dict.DICT_FILE, dicts[position].getFile());
		bundle.putInt(Dict.DICT_COUNT, dicts[position].getCount());
		bundle.putInt(Dict.DICT_GROUPSIZE, dicts[position].getGroupSize());
		bundle.putInt(Dict.DICT_GROUPPOS, dicts[position].getGroupPos());
		bundle.putInt(Dict.DICT_IPA, dicts[position].getIpa());
		bundle.putString(Dict.DICT_SPEECH, dicts[position].getSpeechPath());

		dictDetil.putExtras(bundle);
		DictManager.mCtx.startActivity(dictDetil);
	}

	static void callChangeColor(int position) {
		Intent colorPicker = new Intent();
		colorPicker.putExtra(ColorPicker.EXTRA_DICTPOSITION, position);
		// The stored color is hex text without a leading '#', so one is added for
		// Color.parseColor, which throws IllegalArgumentException on text it cannot parse.
		colorPicker.putExtra(ColorPicker.EXTRA_COLOR,
				Color.parseColor("#" + dicts[position].getColor()));
		// The launch goes through mCtx cast to ListActivity, so the result comes back to this
		// activity's onActivityResult.
		colorPicker.setClass(DictManager.mCtx, ColorPicker.class);
		((ListActivity) DictManager.mCtx).startActivityForResult(colorPicker,
				ACTIVITY_FINISH_COLORPICKER);
	}

	/**
	 * Converts the chosen color back to the stored hex form with ColorFunc, then updates both the
	 * in-memory dictionary and its database row.
	 */
	public void changeDictColor(int color, int position) {
		String colorhex = ColorFunc.getHexFromColorInt(color);
		Log.v(TAG, "color changed: " + colorhex);

		dicts[position].setColor(colorhex);
		DictionaryFunc.updateDictColor(this, dicts[position].getRsId(),
				colorhex);
		// update the color of running dict.
		Running.getInstance().setDicts(dicts);
		// A fresh adapter rebuilds every row, including its color icon, with the new color. It is
		// kept in listAdapter, so later notifications reach the list.
		setListAdapter(listAdapter = new EfficientAdapter(this));
	}

	/**
	 * The first row cannot move up, so it returns without changes.
	 */
	private void moveUp(int position) {
		if (position == 0) {
			return;
		}
		// An order of 0 counts as unset and is replaced by the row's position before swapping, for
		// both rows. With orders 0,1,2,3 and position 2, rows 1 and 2 end with 2 and 1, and the
		// other rows are renumbered to their index.
		int curp = dicts[position].getOrder();
		if (curp == 0)
			curp = position;
		int nextp = dicts[position - 1].getOrder();
		if (nextp == 0)
			nextp = position - 1;
		dicts[position].setOrder(nextp);
		dicts[position - 1].setOrder(curp);
		int j = dicts.length;
		for (int i = 0; i < j; i++) {
			if (!(i == position || i == position - 1))
				dicts[i].setOrder(i);
		}

		// The new orders are written before fillList, because fillList reloads from the database
		// and discards the edited array. Running then receives the reloaded array, since fillList
		// has replaced dicts.
		DictionaryFunc.updateDictsOrder(this, dicts);
		fillList();
		Running.getInstance().setDicts(dicts);
	}

	/**
	 * Mirrors moveUp downward, and the last row returns without changes. With orders 0,0,0 and
	 * position 0, row 0 gets 1, row 1 gets 0 (its own position), and row 2 is set to its index, 2.
	 * The orders are then saved and the list reloaded.
	 */
	private void moveDown(int position) {
		if (position == dicts.length - 1) {
			return;
		}
		int curp = dicts[position].getOrder();
		if (curp == 0)
			curp = position;
		int nextp = dicts[position + 1].getOrder();
		if (nextp == 0)
			nextp = position + 1;

		dicts[position].setOrder(nextp);
		dicts[position + 1].setOrder(curp);

		int j = dicts.length;
		for (int i = 0; i < j; i++) {
			if (!(i == position || i == position + 1))
				dicts[i].setOrder(i);
		}

		DictionaryFunc.updateDictsOrder(this, dicts);
		this.fillList();
		Running.getInstance().setDicts(dicts);
	}

	/**
	 * Only asks for confirmation; the actual deletion happens in dropDictionary if the user
	 * confirms.
	 */
	private void callDel() {
		this.showDialog(DIALOG_ASKTODELETEDICT);
	}

	/**
	 * Written by the delete thread before it drops the dictionary, and read by mHandler after
	 * success to name the removed file.
	 */
	private Dict tempDeletedDict;
	/**
	 * Created along with the activity on the main thread, so handleMessage and any posted Runnable
	 * run there. This is where fillList and dialogs have to run.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CODE_SUC_TO_DELETEDICT:
				fillList();
				// The deleted dictionary's file name fills the first placeholder of the format;
				// the other two arguments are fixed strings.
				AlertFactory.SimpleDialog(mCtx, MessageFormat.format(
						getString(R.string.message_dict_hasdroppeddictionary),
						tempDeletedDict.getFile(), "moidx", "mordx"));
				break;
			case CODE_FAIL_TO_DELETEDICT:
				Toast.makeText(mCtx, R.string.message_dict_failtodropdictionary,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Shows a progress dialog, then drops the dictionary at currentPosition on a new thread. The
	 * recite list for that dictionary is dropped only when the dictionary drop succeeds. The
	 * thread ends by sending the result code to mHandler.
	 */
	private void dropDictionary() {
		pd = ProgressDialog.show(this,
				getText(R.string.label_dialog_waiting),
				getText(R.string.message_dictdropping));
		new Thread() {
			public void run() {
				tempDeletedDict = dicts[currentPosition];
				int code;
				if (DictionaryFunc.dropDict(mCtx, dicts[currentPosition])) {
					DictionaryFunc.dropReciteListForDict(mCtx,
							dicts[currentPosition]);
					code = CODE_SUC_TO_DELETEDICT;
				} else {
					code = CODE_FAIL_TO_DELETEDICT;
				}
				pd.dismiss();
				mHandler.sendEmptyMessage(code);

			}

		}.start();

	}

	/**
	 * The activity builds each dialog id once and reuses the dialog on later showDialog calls. The
	 * callbacks read the static currentPosition when clicked, so a reused dialog acts on the
	 * latest row. An unknown id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_CALL_MENU:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.label_dialog_menu)
					.setItems(R.array.dictitemmanger_menu,
							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog,
										int which) {
									final String[] menus = getResources()
											.getStringArray(
													R.array.dictitemmanger_menu);

									// which follows the order of the items in
									// R.array.dictitemmanger_menu, so the cases must match that
									// array's order.
									switch (which) {
									case 0:// infomation
										callInfo(currentPosition);
										break;
									case 1:// set active_recite
										prepareSetActiveDict();
										break;
									case 2:// change color
										callChangeColor(currentPosition);
										break;
									case 3:// del
										callDel();
										break;
									case 4:// move up
										moveUp(currentPosition);
										break;
									case 5:// move down
										moveDown(currentPosition);
										break;
									default:
										break;
									}
								}
							}).create();
			break;
		case DIALOG_ASKTODELETEDICT:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_dialog_alert)
					.setTitle(R.string.message_dict_asktodeletedict)
					.setMessage(R.string.message_dict_asktodeletedicthint)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Confirming deletion starts the worker thread; cancelling
									// does nothing.
									dropDictionary();

								}
							})
					.setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		case DIALOG_SET_ACTIVEDICT:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_dialog_alert)
					.setMessage(R.string.message_dict_asktoactivedict)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Confirming applies the row recorded in currentPosition at
									// the time of the click.
									setActiveDict(currentPosition);

								}
							})
					.setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		}
		return dialog;
	}

	/**
	 * Static nested adapter that reads the outer static dicts and mCtx. getItem and getItemId both
	 * return the position itself.
	 */
	public static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		Bitmap mIcon;
		/**
		 * The icon is a 36×36 ARGB bitmap built from an int array with a row stride of 64.
		 * createColors must therefore return at least 64×35+36 = 2276 values.
		 */
		private static final int HEIGHT = 36;
		private static final int WIDTH = 36;
		private static final int STRIDE = 64;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return dicts.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * New listeners are created on each bind and capture this call's position, so a recycled
		 * row always acts on the dictionary it currently shows.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the
			// convertView supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_dictionary, null);

				// Creates a ViewHolder and store references to the
				// children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.dict_item_coloricon);
				holder.level = (ImageView) convertView
						.findViewById(R.id.dict_item_levelicon);
				holder.text = (TextView) convertView
						.findViewById(R.id.dict_item_label);
				holder.radiobutton = (RadioButton) convertView
						.findViewById(R.id.dict_item_active_radiobutton);
				holder.button = (Button) convertView
						.findViewById(R.id.dict_item_active_button);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the child
				// views.
				holder = (ViewHolder) convertView.getTag();
			}
			// Bind the data efficiently with the holder.
			try {
				OnClickListener listenerInfo = new OnClickListener() {
					public void onClick(View v) {

						callInfo(position);
					}
				};
				OnLongClickListener longClickListenerLabel = new OnLongClickListener() {

					public boolean onLongClick(View v) {
						// Records the pressed row before showing the menu, because the menu's
						// choices read currentPosition. Returning false leaves the long click
						// unconsumed.
						currentPosition = position;
						((DictManager) (DictManager.mCtx))
								.showDialog(DIALOG_CALL_MENU);
						return false;
					}

				};
				holder.text.setText(dicts[position].getName());
				holder.text.setOnLongClickListener(longClickListenerLabel);
				// Splits the stored hex color into three components, which are passed as red,
				// green and blue to createColors.
				int[] rgb = ColorFunc.getRGBIntFromHex(dicts[position]
						.getColor());
				int[] mColors = ColorFunc.createColors(STRIDE, WIDTH, HEIGHT,
						rgb[0], rgb[1], rgb[2]);

				mIcon = Bitmap.createBitmap(mColors, 0, STRIDE, WIDTH, HEIGHT,
						Bitmap.Config.ARGB_8888);

				OnClickListener listenerColor = new OnClickListener() {
					public void onClick(View v) {
						callChangeColor(position);
					}
				};
				holder.icon.setImageBitmap(mIcon);
				holder.icon.setClickable(true);
				holder.icon.setOnClickListener(listenerColor);

				OnClickListener listenerStatistic = new OnClickListener() {
					public void onClick(View v) {

						Intent reciteStatistic = new Intent();
						reciteStatistic.setClass(DictManager.mCtx,
								ReciteStatistic.class);
						Bundle bundle = new Bundle();
						bundle.putInt("2131361898",
								dicts[position].getCount());
						bundle.putInt(Dict.DICT_RSID, dicts[position].getRsId());
						reciteStatistic.putExtras(bundle);
						DictManager.mCtx.startActivity(reciteStatistic);
					}
				};
				holder.level.setOnClickListener(listenerStatistic);

				// This is the percentage of records learned: 30 records of 120 gives 25, which
				// getBgId maps to level 2. An exception here is caught below, and the
				// active-button setup is then skipped for this row.
				// A dictionary without entries shows level 0.
				float level = dicts[position].getCount() == 0 ? 0 : LearnFunc.getRecordsCount(
						DictManager.mCtx, dicts[position].getRsId())
						* 100 / dicts[position].getCount();
				// getBgId turns the percentage into one of nine level icons.
				int bgId = getBgId(level);
				holder.level.setImageResource(bgId);

				// The button's id becomes the dictionary's rsId, which is how onClick finds the
				// row again.
				holder.button.setId(dicts[position].getRsId());
				if (dicts[position].getActive()) {
					// Binding the active row is what records oldActiveDictRsId again after
					// onResume has reset it.
					DictManager.oldActiveDictRsId = dicts[position].getRsId();
					holder.button.setBackgroundResource(R.drawable.check_right);
				} else {
					holder.button.setBackgroundResource(R.drawable.check_disable);
					// Inactive rows send button clicks to the activity's onClick through mCtx.
					holder.button.setOnClickListener((OnClickListener) mCtx);
				}

			} catch (Exception e) {
				Log.v(TAG, "getView " + e.toString());
			}
			return convertView;
		}

		/**
		 * Splits 0 to 100 into eight bands of 12.5, each with an inclusive upper bound. For
		 * example, 60 falls in band 5 and exactly 12.5 in band 1. Zero, negative values and values
		 * above 100 all give the level 0 icon.
		 */
		private int getBgId(float level) {
			int l = 0;
			if (level > 0 && level <= 12.5)
				l = 1;
			else if (level > 12.5 && level <= 25.0F)
				l = 2;
			else if (level > 25.0F && level <= 37.5)
				l = 3;
			else if (level > 37.5 && level <= 50.0F)
				l = 4;
			else if (level > 50.0F && level <= 62.5)
				l = 5;
			else if (level > 62.5 && level <= 75.0F)
				l = 6;
			else if (level > 75.0F && level <= 87.5)
				l = 7;
			else if (level > 87.5 && level <= 100.0F)
				l = 8;

			int mResourceId;
			switch (l) {
			case 0:
				mResourceId = R.drawable.icon_level0;
				break;
			case 1:
				mResourceId = R.drawable.icon_level1;
				break;
			case 2:
				mResourceId = R.drawable.icon_level2;
				break;
			case 3:
				mResourceId = R.drawable.icon_level3;
				break;
			case 4:
				mResourceId = R.drawable.icon_level4;
				break;
			case 5:
				mResourceId = R.drawable.icon_level5;
				break;
			case 6:
				mResourceId = R.drawable.icon_level6;
				break;
			case 7:
				mResourceId = R.drawable.icon_level7;
				break;
			case 8:
				mResourceId = R.drawable.icon_level8;
				break;
			default:
				mResourceId = R.drawable.icon_level0;
				break;
			}
			return mResourceId;
		}

		/**
		 * Holds a row's child views and is stored as the row view's tag, so recycled rows skip the
		 * findViewById lookups.
		 */
		static class ViewHolder {
			ImageView icon;
			TextView text;
			RadioButton radiobutton;
			Button button;
			ImageView level;
		}
	}

	/**
	 * Empty, but required by OnScrollListener.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Keeps mBusy true during touch scrolling and flinging, and false once the list is idle.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mBusy = true;
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			mBusy = true;
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			mBusy = false;
			int first = view.getFirstVisiblePosition();
			int count = view.getChildCount();
			for (int i = 0; i < count; i++) {
				EfficientAdapter.ViewHolder vh = (EfficientAdapter.ViewHolder) view
						.getChildAt(i).getTag();
			}
			break;
		}
	}
}
