/*
 * Lists dictionaries offered by a remote server, lets the user narrow them to one language pair,
 * view a dictionary's details and download it to external storage for import. At start a
 * background thread reads list text through DownloadDictFunc.readList, and the add button or
 * options menu fetches a fresh list from a URL held in resources; both threads parse the text and
 * pass the result to mHandler as a Message. The handler runs on the UI thread, stores the full
 * list in dicts and the shown subset in dictslan, and rebuilds the language pairs. A row's detail
 * screen returns an OK result that triggers the edition-limit and existence checks and then a
 * download thread, whose file path comes back to the handler to be checked and imported. The
 * static arrays, context and adapter are shared by the static fillList and the nested adapter.
 */
package net.dallafen.momemofree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.Hashtable;

import net.dallafen.momemofree.data.Config;
import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.data.DownloadDict;
import net.dallafen.momemofree.data.Setting;
import net.dallafen.momemofree.model.AlertFactory;
import net.dallafen.momemofree.model.CommonFunc;
import net.dallafen.momemofree.model.DictionaryFunc;
import net.dallafen.momemofree.model.DownloadDictFunc;

import org.apache.http.util.ByteArrayBuffer;

public class DownloadDictManager extends ListActivity implements
		AbsListView.OnScrollListener {

	private static final String TAG = "DownloadDictManager";
	/**
	 * Ids passed to showDialog and matched in onCreateDialog; the Activity keeps each built dialog
	 * under its id until removeDialog drops it.
	 */
	private static final int DIALOG_LOADING = 0;
	private static final int DIALOG_SELECT_LANGUAGE = 1;
	private static final int DIALOG_ASKTOIMPORT_DICT = 2;
	private static final int DIALOG_ASKTO_CONNECTREMOTE = 3;
	private static final int DIALOG_DOWNLOADING = 4;
	private static final int DIALOG_DICT_EXIST = 5;
	private static final int DIALOG_INVALID_DICT = 6;
	/**
	 * Bundle key under which callInfo sends the row position; onActivityResult reads the position
	 * back under the same key.
	 */
	public static final String KEY_DICT_POSITION = "KEY_DICT_POSITION";
	/**
	 * Request code for the detail screen, so onActivityResult knows the result belongs to a
	 * download request.
	 */
	private static final int ACTIVITY_BEGIN_DOWNLOAD = 0;
	/**
	 * Every entry from the last parsed list; replaced only by mHandler after a successful load.
	 */
	private static DownloadDict[] dicts = new DownloadDict[0];
	/**
	 * The entries the list shows, either all of dicts or one language pair's subset; row
	 * positions, download ids and file names are all read from this array.
	 */
	private static DownloadDict[] dictslan = new DownloadDict[0];
	/**
	 * Set to the current activity in onCreate so the static fillList and the worker threads can
	 * reach resources.
	 */
	private static Context mCtx;
	private ProgressDialog mProgressDialog;
	private ProgressDialog mDownloadDialog;
	/**
	 * Filled by mHandler from the parsed list; while it is empty the add button and menu offer a
	 * remote fetch or a toast instead of the language picker.
	 */
	Hashtable<String, DownloadDict> lanPair = new Hashtable<String, DownloadDict>();
	/**
	 * Static so the static fillList can notify it.
	 */
	public static EfficientAdapter listAdapter = null;
	private static ListView mListView;
	/**
	 * Last row chosen through the context menu or returned by the detail screen.
	 */
	private static int currentPosition;
	/**
	 * True while the list is dragged or flung, false once it is idle.
	 */
	private static boolean mBusy = false;
	/**
	 * Result of checking the last downloaded file; DIALOG_INVALID_DICT reads its message, so this
	 * must be set before that dialog is built.
	 */
	private Dict dictSelected;
	Button btnImport;

	/**
	 * Message.what codes posted by the worker threads to mHandler; any other value matches no case
	 * and only gets the progress dialogs dismissed.
	 */
	private static final int CODE_SUC_TO_LOADXML = 0;
	private static final int CODE_FAILED_TO_LOADXML = 1;
	private static final int CODE_SUC_TO_DOWNLOAD = 2;
	private static final int CODE_FAILED_TO_DOWNLOAD = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_dictmanager);
		mCtx = this;
		// Built here because onCreateDialog returns these same instances, and checkCache at the
		// end of onCreate already shows one.
		mProgressDialog = new ProgressDialog(this);
		mDownloadDialog = new ProgressDialog(this);
		TextView empty = (TextView) findViewById(android.R.id.empty);
		empty.setText(R.string.message_dict_nodictplzimport);

		btnImport = (Button) findViewById(R.id.id_dictmanager_btnadd);
		btnImport.setVisibility(View.VISIBLE);
		btnImport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty lanPair means no list has been loaded, so the button asks to connect
				// instead of offering languages.
				if (lanPair.size() == 0) {
					showDialog(DIALOG_ASKTO_CONNECTREMOTE);
				} else {
					showDialog(DIALOG_SELECT_LANGUAGE);
				}
			}

		});

		// The adapter reads dictslan directly rather than holding its own copy of the data.
		listAdapter = new DownloadDictManager.EfficientAdapter(mCtx);
		setListAdapter(listAdapter);
		mListView = getListView();
		mListView.setOnItemClickListener(listenerList);
		registerForContextMenu(getListView());
		getListView().setTextFilterEnabled(true);
		getListView().setOnScrollListener(this);

		// Starts the background read; its result arrives later through mHandler, which dismisses
		// the loading dialog.
		checkCache();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes rows from dictslan, which may have changed while another screen was in front.
		fillList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private AdapterView.OnItemClickListener listenerList = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position,
				long id) {
			callInfo(position);
		}
	};

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.menu_ctx_downloaddictmanager, menu);
	}

	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Kept in the static field as well as passed on, so the chosen row outlives this call.
		currentPosition = info.position;

		boolean processed;
		switch (item.getItemId()) {
		case R.id.doInfo:
			callInfo(currentPosition);
			processed = true;
			break;

		case R.id.doDownload:
			callDownload(currentPosition);
			processed = true;
			break;

		case R.id.doSwitchLanguage:
			showDialog(DIALOG_SELECT_LANGUAGE);
			processed = true;
			break;

		default:
			processed = super.onContextItemSelected(item);
			break;
		}

		return processed;
	}

	/**
	 * Reads list text off the UI thread and posts the parse result to mHandler. If readList
	 * returns null, code stays -1 and parsed stays null, so the handler only dismisses the loading
	 * dialog; an exception is posted as CODE_FAILED_TO_DOWNLOAD and shows the download-failure
	 * toast.
	 */
	private void checkCache() {
		showDialog(DIALOG_LOADING);
		new Thread() {
			int code = -1;
			DownloadDict[] parsed = null;

			@Override
			public void run() {
				try {
					String out = DownloadDictFunc.readList();
					if (out != null) {
						// The handler takes the parsed list on the UI thread, so the list's array never
						// changes before the list is told.
						parsed = DownloadDictFunc
								.parseOnlineDictXML(mCtx, out);
						code = CODE_SUC_TO_LOADXML;
					}
				} catch (Exception e) {

					Log.v(TAG, "download: " + e.toString());
					code = CODE_FAILED_TO_DOWNLOAD;
				}
				mHandler.obtainMessage(code, parsed).sendToTarget();
			}
		}.start();
	}

	/**
	 * Only tells the adapter that dictslan changed; the adapter reads the array itself, so callers
	 * replace dictslan first and call this on the UI thread.
	 */
	private static void fillList() {
		try {
			int count = dictslan.length;
			Log.v(TAG, "online dict count: " + count + "/" + dicts.length);
			listAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			Log.e(TAG, "fillList: " + e.toString());
			AlertFactory.ToastLong(mCtx, "fillList: " + e.toString());
		}

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_downloaddictmanager, menu);
		return true;
	}

	/**
	 * Returns the superclass result even for items handled here.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.doDownload:
			showDialog(DIALOG_ASKTO_CONNECTREMOTE);
			break;
		case R.id.doSelLan:
			if (lanPair.size() == 0) {
				AlertFactory.ToastLong(mCtx,
						mCtx.getText(R.string.message_onlinedict_nodictplzimport)
								.toString());
			} else
				showDialog(DIALOG_SELECT_LANGUAGE);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		// Both progress dialogs reuse the instances from onCreate; mHandler dismisses both
		// whichever one is open.
		case DIALOG_LOADING: {
			mProgressDialog.setTitle(getText(R.string.label_dialog_waiting));
			mProgressDialog
					.setMessage(getText(R.string.message_dict_loading));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			dlg = mProgressDialog;
			break;
		}
		case DIALOG_DOWNLOADING: {
			mDownloadDialog.setTitle(getText(R.string.label_dialog_waiting));
			mDownloadDialog
					.setMessage(getText(R.string.message_online_downloading));
			mDownloadDialog.setIndeterminate(true);
			mDownloadDialog.setCancelable(true);
			dlg = mDownloadDialog;
			break;
		}
		case DIALOG_SELECT_LANGUAGE: {
			// The Activity reuses this dialog on later showDialog calls. A newly loaded list
			// removes it first, so its items come from the current lanPair.
			final String[] lans = DownloadDictFunc.getlangList(lanPair);
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.label_dialog_swtichlanguage)
					.setItems(lans, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// which is an index into lans, built from the same lanPair, so
							// getDictsFromLanpairId can map it back to a pair and filter dicts.
							dictslan = DownloadDictFunc.getDictsFromLanpairId(
									dicts, lanPair, which);
							fillList();
						}

					}).create();
			break;
		}
		case DIALOG_DICT_EXIST: {
			dlg = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_dialog_info)
					.setTitle(R.string.label_dialog_info)
					.setMessage(R.string.message_dictexist)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		}
		case DIALOG_ASKTOIMPORT_DICT: {
			dlg = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_dialog_alert)
					.setTitle(R.string.message_dict_asktodeletedict)
					.setMessage(R.string.message_dict_asktodeletedicthint)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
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
		}
		case DIALOG_ASKTO_CONNECTREMOTE: {
			dlg = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_dialog_alert)
					.setTitle("")
					.setMessage(R.string.message_online_asktoconnectremote)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Cleared before the fetch, so if the load fails the add
									// button asks to connect again.
									lanPair.clear();
									loadRemote();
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
		case DIALOG_INVALID_DICT: {
			dlg = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_dialog_alert)
					.setTitle(R.string.label_dialog_warning)
					.setMessage(
							MessageFormat.format(
									getString(R.string.message_invaliddict),
									dictSelected.getInvalidMessage()))
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		}
		}
		return dlg;
	}

	/**
	 * Fetches the list from the server on a worker thread, stores the raw text with saveList,
	 * parses it and posts the result to mHandler; network or parse exceptions become
	 * CODE_FAILED_TO_LOADXML.
	 */
	private void loadRemote() {
		showDialog(DIALOG_LOADING);
		Thread checkUpdate = new Thread() {
			int code = CODE_SUC_TO_LOADXML;
			DownloadDict[] parsed = null;

			public void run() {

				URL updateURL;
				InputStream is = null;
				BufferedInputStream bis = null;

				try {
					updateURL = new URL(DownloadDictManager.this
							.getString(R.string.dict_online_downloadlinks));
					URLConnection conn = updateURL.openConnection();
					is = conn.getInputStream();
					bis = new BufferedInputStream(is);
					int current = 0;
					// 50 is only the starting capacity; the buffer grows as bytes arrive, and bis
					// batches the one-byte reads.
					ByteArrayBuffer baf = new ByteArrayBuffer(50);
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}

					/* Convert the Bytes read to a String. */
					String out = new String(baf.toByteArray());
					// Saved before parsing, so the text is kept even when parsing then throws and
					// the failure code is sent.
					DownloadDictFunc.saveList(out);

					// The handler shows the unfiltered list until a language pair is picked.
					parsed = DownloadDictFunc.parseOnlineDictXML(mCtx, out);
					code = CODE_SUC_TO_LOADXML;
				} catch (Exception e) {
					Log.v(TAG, "loadRemote: " + e.toString());
					code = CODE_FAILED_TO_LOADXML;
				} finally {
					try {
						if (is != null) {
							is.close();
						}
						if (bis != null) {
							bis.close();
						}
					} catch (IOException e) {

					}
				}

				// Sent after both success and failure, so the loading dialog is dismissed in every
				// case.
				mHandler.obtainMessage(code, parsed).sendToTarget();
			}
		};

		checkUpdate.start();
	}

	/**
	 * Created on the UI thread, so every message from the workers is handled there. Each message
	 * first dismisses both progress dialogs, then acts on its code.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			if (mDownloadDialog != null)
				mDownloadDialog.dismiss();

			switch (msg.what) {

			case CODE_SUC_TO_LOADXML:
				if (msg.obj == null) {
					Toast.makeText(DownloadDictManager.this,
							R.string.message_online_failtoparsexml,
							Toast.LENGTH_LONG).show();
				} else {
					dicts = (DownloadDict[]) msg.obj;
					dictslan = dicts;
					fillList();
					// Recomputed from the new full list before the picker is rebuilt, since the
					// picker reads lanPair when it is created.
					lanPair = DownloadDictFunc.getLangPair(dicts);
					removeDialog(DIALOG_SELECT_LANGUAGE);
					showDialog(DIALOG_SELECT_LANGUAGE);
				}
				break;
			case CODE_FAILED_TO_LOADXML:
				Toast.makeText(DownloadDictManager.this,
						R.string.message_online_failtoconnectremote,
						Toast.LENGTH_LONG).show();
				break;
			case CODE_SUC_TO_DOWNLOAD:
				// The path is the one download() took when it started.
				String filePath = (String) msg.obj;
				// A valid file is imported at once; an invalid one leaves dictSelected holding the
				// message that DIALOG_INVALID_DICT shows.
				dictSelected = DictionaryFunc.checkDictionary(filePath,
						mCtx);
				if (dictSelected.getIsValidDict()) {
					DictionaryFunc.importDictionary(dictSelected,
							mCtx, false);
				} else {
					// Built afresh, so it shows this dictionary's message.
					removeDialog(DIALOG_INVALID_DICT);
					showDialog(DIALOG_INVALID_DICT);
				}
				break;
			case CODE_FAILED_TO_DOWNLOAD:
				Toast.makeText(DownloadDictManager.this,
						R.string.message_online_failtodownloaddict,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Reads the id and file name from dictslan on the UI thread before the thread starts, then
	 * streams the response into a file under the data folder and posts filepath to mHandler
	 * whether or not the download succeeded.
	 */
	private void download(final int position) {
		showDialog(DIALOG_DOWNLOADING);
		final int dictid = dictslan[position].getId();
		File sdcard = Environment.getExternalStorageDirectory();
		final String datapath = sdcard.getAbsolutePath()
				+ Setting.CFG_DATAPATH;
		final String filepath = sdcard.getAbsolutePath()
				+ Setting.CFG_DATAPATH + dictslan[position].getFilename();
		new Thread() {
			int code = CODE_SUC_TO_LOADXML;

			public void run() {

				URL updateURL;
				InputStream is = null;
				FileOutputStream fos = null;

				try {
					// Rejects a file name that resolves outside the data folder, for example one
					// containing "..", by throwing into the catch below.
					if (!isInsideFolder(datapath, filepath)) {
						throw new IOException("Invalid file name: " + filepath);
					}
					updateURL = new URL(
							DownloadDictManager.this
									.getString(R.string.dict_online_downloaddict)
									+ dictid);
					Log.v(TAG, DownloadDictManager.this
							.getString(R.string.dict_online_downloaddict)
							+ dictid);
					URLConnection conn = updateURL.openConnection();
					is = conn.getInputStream();
					int current = 0;
					// Each read fills at most 2048 bytes and may return fewer.
					byte[] buffer = new byte[1024 * 2];
					fos = new FileOutputStream(filepath);
					int count = 0;
					String flag = "";
					while ((current = is.read(buffer)) != -1) {
						// Only the seventh read (count 6) is kept as text, converted from the
						// whole buffer.
						if (count == 6)
							flag = new String(buffer);
						fos.write(buffer, 0, current);
						count++;
					}
					// If the stream took six or fewer reads, flag stays empty and the download
					// counts as failed; with seven or more it counts as success unless that
					// seventh chunk starts with "200".
					if (!flag.startsWith("200") && flag.length() != 0)
						code = CODE_SUC_TO_DOWNLOAD;
					else
						code = CODE_FAILED_TO_DOWNLOAD;
				} catch (Exception e) {
					Log.v(TAG, "download: " + e.toString());
					code = CODE_FAILED_TO_DOWNLOAD;
				} finally {
					try {
						if (is != null) {
							is.close();
						}
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {

					}
				}

				// The path is sent even on failure; only the success case reads it.
				mHandler.obtainMessage(code, filepath).sendToTarget();
			}
		}.start();
	}

	/**
	 * Compares canonical paths so ".." and links are resolved first. For folder "/a/b", "/a/b/x"
	 * passes while "/a/b/../c" becomes "/a/c" and fails; the added separator stops "/a/bc/x" from
	 * matching "/a/b".
	 */
	private static boolean isInsideFolder(String folder, String filePath)
			throws IOException {
		String base = new File(folder).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base
				: base + File.separator);
	}

	/**
	 * Builds a Dict describing where the downloaded file's dictionary would be, so
	 * checkDictionaryExist can tell whether it is already installed.
	 */
	private Dict getDict(int position) {
		Dict dict = new Dict();
		dict.setType(Dict.TYPE_MDT);
		dict.setName(dictslan[position].getName());
		// Drops the last three characters of the file name, e.g. "abcdefg" becomes "abcd"; a name
		// shorter than three characters throws StringIndexOutOfBoundsException.
		String filename = dictslan[position].getFilename().substring(0,
				dictslan[position].getFilename().length() - 3)
				+ "";
		File sdcard = Environment.getExternalStorageDirectory();
		filename = sdcard + Setting.CFG_DATAPATH + filename;
		dict.setFile(filename);
		return dict;
	}

	/**
	 * Sends the row's position and fields to DownloadDictInfo under the keys shown; the position
	 * lets onActivityResult download the same row.
	 */
	private void callInfo(int position) {
		Intent intent = new Intent(this, DownloadDictInfo.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt(KEY_DICT_POSITION, position);
		mBundle.putString("2131362041",
				dictslan[position].getName());
		mBundle.putString("2131362043", dictslan[position]
				.getLanFromValue()
				+ " -> " + dictslan[position].getLanToValue());
		mBundle.putInt("2131362045", dictslan[position]
				.getCount());
		mBundle.putInt("2131362047", dictslan[position]
				.getSize());
		mBundle.putString("2131362049", dictslan[position]
				.getDesc());
		mBundle.putString("2131362051", dictslan[position]
				.getPreview());
		intent.putExtras(mBundle);
		startActivityForResult(intent, ACTIVITY_BEGIN_DOWNLOAD);
	}

	/**
	 * Checks the edition limit, then whether the dictionary already exists, and only then starts
	 * download.
	 */
	private void callDownload(final int position) {

		// 限制字典导入
		int currentDictCount = DictionaryFunc.getDictsCount(mCtx);
		// The free edition always enforces the limit; the unregistered edition enforces it only
		// while isRegister is false; other editions have no limit here. With a limit of 3 and 3
		// dictionaries installed, the toast shows and nothing downloads.
		if (Config.EDITION == Config.EDITION_FREE) {
			if (currentDictCount >= Config.LIMIT_DICT_COUNT) {
				AlertFactory.ToastLong(mCtx, MessageFormat.format(
						getString(R.string.message_editionlimit_dictimport),
						getString(R.string.message_about_license_free),
						Config.LIMIT_DICT_COUNT + ""));
				return;
			}
		} else if (Config.EDITION == Config.EDITION_UNREGISTERED) {
			if (!CommonFunc.isRegister()) {
				if (currentDictCount >= Config.LIMIT_DICT_COUNT) {
					AlertFactory.ToastLong(mCtx, MessageFormat.format(
							getString(R.string.message_editionlimit_dictimport),
							getString(R.string.message_about_license_unregistered),
							Config.LIMIT_DICT_COUNT + ""));
					return;
				}
			}
		}
		// An installed dictionary with the same file only gets the info dialog, so no download
		// replaces it.
		if (DictionaryFunc.checkDictionaryExist(getDict(position), mCtx)) {
			showDialog(DIALOG_DICT_EXIST);
		} else {
			download(position);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		callInfo(position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (requestCode) {
		case ACTIVITY_BEGIN_DOWNLOAD: {
			if (resultCode == RESULT_OK) {
				Bundle extras = intent.getExtras();
				final int position = extras.getInt(KEY_DICT_POSITION);
				// Posted through mHandler with a 100 ms delay, so callDownload runs later on the
				// UI thread instead of inside this callback.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						Log.v(TAG, "go to download: " + position);
						currentPosition = position;
						callDownload(position);
					}
				}, 100);
			}
			break;
		}

		default:
			super.onActivityResult(requestCode, resultCode, intent);
			break;
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Sets mBusy true while the list is touched or flung and false once it settles.
	 */
	public void onScrollStateChanged(final AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			mBusy = false;
			int first = view.getFirstVisiblePosition();
			int count = view.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = view.getChildAt(i);
				EfficientAdapter.ViewHolder holder = (EfficientAdapter.ViewHolder) v
						.getTag();
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mBusy = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			mBusy = true;
			break;
		}
	}

	/**
	 * Rows map one to one onto dictslan, read through the static field on each call, so the list
	 * shows whatever array fillList last announced.
	 */
	public static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The number of items in the list is determined by the number of
		 * dictionaries in our array.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return dictslan.length;
		}

		/**
		 * Since the data comes from an array, just returning the index is sufficent to get a DownloadDict id later on
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;
			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to reinflate it. We only inflate a new View when the view
			// supplied by ListView is null.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.list_downloaddictionary, null);
				// Creates a ViewHolder and store references to the two children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.label = (TextView) convertView
						.findViewById(R.id.onlinedict_item_label);
				holder.desc = (TextView) convertView
						.findViewById(R.id.onlinedict_item_desc);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// Bind the data efficiently with the holder.
				holder.label.setText(dictslan[position].getName());
				String desc = dictslan[position].getDesc();
				// Descriptions longer than 60 characters are cut before HTML parsing; a
				// 100-character description shows its first 60.
				holder.desc.setText(Html.fromHtml(desc.length() > 60 ? desc
						.substring(0, 60) : desc));
			} catch (Exception e) {
				// On failure a recycled row keeps whatever text it held before.
				Log.e(TAG, "getView " + e.toString());
			}
			return convertView;
		}

		/**
		 * Stored as the row view's tag, so getView and onScrollStateChanged can get the two
		 * TextViews back without findViewById.
		 */
		static class ViewHolder {
			TextView label;
			TextView desc;
		}
	}

}
