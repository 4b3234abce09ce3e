/*
 * Drives a home-screen widget from broadcasts. onReceive lazily opens the dictionary database to
 * find the active dictionary and the recite database to get a cursor of marked words, both held in
 * static fields, then handles the button actions and hands the intent to AppWidgetProvider, which
 * routes the update, enable and disable broadcasts to onUpdate, onEnabled and onDisabled. onUpdate
 * wires each widget's buttons to broadcasts of the ACTION_ constants and shows a word. loadWord is
 * where a cursor row becomes the shared word: it advances the cursor, reads the row, enriches it
 * from the active dictionary and writes word, IPA and translation into the RemoteViews. The cursor
 * position is the only record of which word is shown, so previous, next, refresh and update all
 * work by moving it.
 */
package net.dallafen.momemofree;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.util.Random;

import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.data.Setting;
import net.dallafen.momemofree.data.Word;
import net.dallafen.momemofree.db.DictManagerDbAdapter;
import net.dallafen.momemofree.db.ReciteDbAdapter;
import net.dallafen.momemofree.model.AlertFactory;
import net.dallafen.momemofree.model.CommonFunc;
import net.dallafen.momemofree.model.DictionaryFunc;
import net.dallafen.momemofree.model.IPAHelper;
import net.dallafen.momemofree.model.LearnFunc;
import net.dallafen.momemofree.model.SpeechHelper;
import net.dallafen.momemofree.preference.PreConfigLearn;

/**
 * Home-screen widget that shows one marked word at a time from the recite database, with refresh,
 * previous/next and mark/unmark buttons. The dictionary, adapter, cursor and the word shown last
 * are static so they are kept across broadcasts. cursorPointer starts from its initial value with
 * each new receiver instance.
 */
public class WidgetRecite extends AppWidgetProvider {
	private static final String TAG = "WidgetRecite";
	/**
	 * Found from the dictionary database on the first broadcast with external storage present. It
	 * stays set afterwards, even when it has no rsId and onReceive returns early, so that lookup
	 * is not repeated.
	 */
	private static Dict dictActive;
	private static ReciteDbAdapter reciteAdapter = null;
	/**
	 * Cursor over the marked words. Its position is the row the widget shows: ACTION_PREVIOUS
	 * reads it, and every loadWord call moves it one row forward.
	 */
	private static Cursor mCursor = null;

	private int cursorPointer = -1;
	/**
	 * The word loaded last, which ACTION_MARK and ACTION_UNMARK act on; after onUpdate runs for
	 * several widgets it holds the last widget's word.
	 */
	static Word word = new Word();
	/**
	 * Assigned again on each broadcast, not carried between them.
	 */
	RemoteViews remoteViews;
	ComponentName thisWidget;
	AppWidgetManager appWidgetManager;
	
	/**
	 * Each action is both the Intent action of a button broadcast built in onUpdate and the value
	 * onReceive compares against.
	 */
	public static final String ACTION_PREVIOUS = "net.dallafen.momemo.WidgetRecite.ACTION_PREVIOUS";
	public static final String ACTION_NEXT = "net.dallafen.momemo.WidgetRecite.ACTION_NEXT";
	public static final String ACTION_PLAYSPEECH = "net.dallafen.momemo.WidgetRecite.ACTION_PLAYSPEECH";
	public static final String ACTION_REFRESH = "net.dallafen.momemo.WidgetRecite.ACTION_REFRESH";
	public static final String ACTION_MARK = "net.dallafen.momemo.WidgetRecite.ACTION_MARK";
	public static final String ACTION_UNMARK = "net.dallafen.momemo.WidgetRecite.ACTION_UNMARK";
	public static final String AUTHORITY = "net.dallafen.momemo";

	@Override

	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();

		// This branch does not call super.onReceive, so the direct onDeleted call below stands in
		// for the provider's own dispatch of the deleted event.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {

			final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {

				this.onDeleted(context, new int[] { appWidgetId });
			}
			
		} else {
			
			// Without external storage neither database is opened. The cursor then stays null,
			// previous and next are skipped, and loadWord returns at once.
			if (CommonFunc.isSDCardPresent()) {

				// load active dict
				if (dictActive == null) {
					DictManagerDbAdapter dictmanagerDbHelper = null;
					try {
						dictmanagerDbHelper = new DictManagerDbAdapter(context);
						dictmanagerDbHelper.open();
						dictmanagerDbHelper.update();

						Dict[] dictsAll = dictmanagerDbHelper.fetchAll();
						dictActive = DictionaryFunc.getActiveDict(dictsAll);

						// The finally block still closes the helper on this return.
						if (dictActive.getRsId() == 0) {
							// no active dictionary: nothing to show
							return;
						} else {
							Running.getInstance().setConfigLearn(PreConfigLearn.getConfig(context));
							// An empty filter is replaced in the stored preferences by the active
							// dictionary's id; for example, id 3 becomes "3".
							if (Running.getInstance().getConfigLearn().getReciteDictFilter().equals("")) {
								PreConfigLearn.setReciteDictFilter(context, dictActive.getRsId() + "");

							}
						}

					} catch (Exception ex) {
						Log.e(TAG, "onCreate " + ex.toString());
					} finally {
						dictmanagerDbHelper.close();
					}
				}

				// load recite db, recite cursor
				if (reciteAdapter == null || mCursor == null) {
					// Reopened when either the adapter or the cursor was dropped, for example
					// after onDisabled cleared both. The cursor is filtered by the recite
					// dictionary filter of the running learn config.
					reciteAdapter = new ReciteDbAdapter(context);
					reciteAdapter.open();
					reciteAdapter.update();
					mCursor = reciteAdapter.fetchAllMarkedDataTime(true, Running.getInstance().getConfigLearn().getReciteDictFilter());

				}

			}

			// Fresh RemoteViews that hold only the changes made by the action handled below.
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.ac_widget_recite);
			thisWidget = new ComponentName(context, WidgetRecite.class);
			appWidgetManager = AppWidgetManager.getInstance(context);

			// Speech requests are only logged.
			if (intent.getAction().equals(ACTION_PLAYSPEECH)) {

				Log.d(TAG, ACTION_PLAYSPEECH);

			} else if (intent.getAction().equals(ACTION_MARK)) {
				// The markaskey view that sends this action is visible only while the shown word
				// is key, so markWord receives the flag cleared. The buttons then follow whatever
				// getIsKey returns after the call.
				word.setIsKey(false);

				LearnFunc.markWord(word, context);

				if (word.getIsKey()) {
					remoteViews.setViewVisibility(R.id.id_widgetrecite_unmarkaskey, View.GONE);
					remoteViews.setViewVisibility(R.id.id_widgetrecite_markaskey, View.VISIBLE);
				} else {
					remoteViews.setViewVisibility(R.id.id_widgetrecite_unmarkaskey, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.id_widgetrecite_markaskey, View.GONE);
				}

				appWidgetManager.updateAppWidget(thisWidget, remoteViews);
			} else if (intent.getAction().equals(ACTION_UNMARK)) {
				// Mirror of ACTION_MARK: the unmarkaskey view is visible only while the word is
				// not key, and the flag is set before markWord.
				word.setIsKey(true);

				LearnFunc.markWord(word, context);

				if (word.getIsKey()) {
					remoteViews.setViewVisibility(R.id.id_widgetrecite_unmarkaskey, View.GONE);
					remoteViews.setViewVisibility(R.id.id_widgetrecite_markaskey, View.VISIBLE);
				} else {
					remoteViews.setViewVisibility(R.id.id_widgetrecite_unmarkaskey, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.id_widgetrecite_markaskey, View.GONE);
				}

				appWidgetManager.updateAppWidget(thisWidget, remoteViews);
			} else if (intent.getAction().equals(ACTION_PREVIOUS) && mCursor != null) {
				// Starts from the row the widget shows.
				cursorPointer = mCursor.getPosition();
				if (cursorPointer > 0) {
					cursorPointer--;
				} else {
					// nextInt(count - 1) yields 0 to count - 2; for example, 5 rows gives 0 to 3.
					// With fewer than two rows the bound is 1, giving 0.
					Random randomGenerator = new Random();
					cursorPointer = randomGenerator.nextInt(Math.max(1, mCursor.getCount() - 1));
				}
				// loadWord advances the cursor one row from its current position, so the cursor is
				// put on the row before cursorPointer.
				mCursor.moveToPosition(cursorPointer - 1);
				// Example: the cursor on row 3 gives cursorPointer 2, the cursor is moved to row
				// 1, and loadWord shows row 2.
				loadWord(context, remoteViews);
				appWidgetManager.updateAppWidget(thisWidget, remoteViews);
			} else if (intent.getAction().equals(ACTION_NEXT) && mCursor != null) {
				// The row shown comes from loadWord moving the cursor one row forward and wrapping
				// from the last row to the first; with 5 rows, row 4 is followed by row 0.
				if (cursorPointer < mCursor.getCount() - 1) {
					cursorPointer++;
				} else {
					Random randomGenerator = new Random();
					cursorPointer = randomGenerator.nextInt(Math.max(1, mCursor.getCount() - 1));
				}
				loadWord(context, remoteViews);
				appWidgetManager.updateAppWidget(thisWidget, remoteViews);
			} else if (intent.getAction().equals(ACTION_REFRESH)) {
				// Refresh also shows the following row, not the same one, because loadWord always
				// moves the cursor before reading.
				loadWord(context, remoteViews);
				appWidgetManager.updateAppWidget(thisWidget, remoteViews);
			} else {
				// Reached for the standard widget broadcasts. The pointer set here is what
				// onUpdate sees in this same instance, so onUpdate skips its own random pick.
				if (mCursor != null) {
					Random randomGenerator = new Random();
					cursorPointer = randomGenerator.nextInt(Math.max(1, mCursor.getCount() - 1));
				}
			}

			// AppWidgetProvider dispatches the standard update, enabled and disabled broadcasts to
			// the callbacks below and ignores the custom actions.
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		this.appWidgetManager = appWidgetManager;

		// A null array falls back to every widget id of this provider.
		if (appWidgetIds == null) {
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetRecite.class));
		}

		final int N = appWidgetIds.length;

		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			Intent intent = new Intent(context, WidgetRecite.class);
			PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Get the layout for the App Widget and attach an on-click listener
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.ac_widget_recite);
			
			// Buttons send bare action broadcasts that carry no widget id, so each action applies
			// to the shared cursor and word.
			Intent refreshintent = new Intent(ACTION_REFRESH);
			// All five broadcasts use request code 0. They still map to separate PendingIntents
			// because their actions differ.
			PendingIntent Prefreshintent = PendingIntent.getBroadcast(context, 0, refreshintent, 0);
			remoteViews.setOnClickPendingIntent(R.id.id_widgetrecite_refresh, Prefreshintent);

			Intent markintent = new Intent(ACTION_MARK);
			PendingIntent Pmarkintent = PendingIntent.getBroadcast(context, 0, markintent, 0);
			remoteViews.setOnClickPendingIntent(R.id.id_widgetrecite_markaskey, Pmarkintent);

			Intent unmarkintent = new Intent(ACTION_UNMARK);
			PendingIntent Punmarkintent = PendingIntent.getBroadcast(context, 0, unmarkintent, 0);
			remoteViews.setOnClickPendingIntent(R.id.id_widgetrecite_unmarkaskey, Punmarkintent);

			Intent previousintent = new Intent(ACTION_PREVIOUS);
			PendingIntent Ppreviousintent = PendingIntent.getBroadcast(context, 0, previousintent, 0);
			remoteViews.setOnClickPendingIntent(R.id.id_widgetrecite_previous, Ppreviousintent);

			Intent nextintent = new Intent(ACTION_NEXT);
			PendingIntent Pnextintent = PendingIntent.getBroadcast(context, 0, nextintent, 0);
			remoteViews.setOnClickPendingIntent(R.id.id_widgetrecite_next, Pnextintent);

			// Relies on onReceive having loaded mCursor before super.onReceive dispatches here; it
			// stays null without external storage.
			if (cursorPointer < 0 && mCursor != null) {
				Random randomGenerator = new Random();
				cursorPointer = randomGenerator.nextInt(Math.max(1, mCursor.getCount() - 1));
			}

			// With several widgets each pass advances the cursor, so they show consecutive rows: a
			// cursor on row 4 gives row 5 to the first widget and row 6 to the second.
			loadWord(context, remoteViews);

			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
	}

	/**
	 * Reads the next cursor row into the static word and sets the key buttons from its iskey
	 * column. It then replaces word with the active dictionary's entry and writes the text views.
	 */
	private void loadWord(Context context, RemoteViews remoteViews) {
		// The column names below must match the columns returned by fetchAllMarkedDataTime. After
		// the last row it starts again from the first; without a cursor or rows nothing is shown.
		if (mCursor == null || !mCursor.moveToNext() && !mCursor.moveToFirst())
			return;
		
		word.setRsId(mCursor.getInt(mCursor.getColumnIndex("_id")));
		word.setWord(mCursor.getString(mCursor.getColumnIndex("word")));
		word.setLevel(mCursor.getInt(mCursor.getColumnIndex("level")));
		word.setTime(mCursor.getLong(mCursor.getColumnIndex("time")));
		word.setLasttime(mCursor.getLong(mCursor.getColumnIndex("ltime")));
		word.setVisit(mCursor.getInt(mCursor.getColumnIndex("visit")));
		word.setSector(mCursor.getInt(mCursor.getColumnIndex("sect")));
		word.setLength(mCursor.getInt(mCursor.getColumnIndex("len")));
		word.setOffset(mCursor.getInt(mCursor.getColumnIndex("pos")));
		// Only the value 1 counts as key; any other number, such as 2, reads as not key.
		word.setIsKey(mCursor.getInt(mCursor.getColumnIndex("iskey")) == 1 ? true : false);
		
		
		if (word.getIsKey()) {
			remoteViews.setViewVisibility(R.id.id_widgetrecite_unmarkaskey, View.GONE);
			remoteViews.setViewVisibility(R.id.id_widgetrecite_markaskey, View.VISIBLE);
		} else {
			remoteViews.setViewVisibility(R.id.id_widgetrecite_unmarkaskey, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.id_widgetrecite_markaskey, View.GONE);
		}
		
		
		try {

			// Only the active dictionary is searched. When it returns null, the word, IPA and
			// translation views are left unset and word keeps the cursor values.
			Word wordLocal = DictionaryFunc.fetchWordExactWithDictInfo(word.getWord(), new Dict[] {dictActive}, context);
			if (wordLocal != null) {
				// Only count, rsId, the key flag and level are carried over; the time, visit and
				// position fields read from the cursor go with the old object.
				wordLocal.setCount(word.getCount());
				wordLocal.setRsId(word.getRsId());
				wordLocal.setIsKey(word.getIsKey());
				wordLocal.setLevel(word.getLevel());
				word = wordLocal;
				word = DictionaryFunc.getWordsFromFile(word.getWord(), word, context)[0];
				// The object returned by the file lookup gets the id from the _id column set again
				// on it.
				word.setRsId(wordLocal.getRsId());

				remoteViews.setTextViewText(R.id.id_widgetrecite_word, word.getWord());
				
				
				String[] ipas = IPAHelper.getIPA(word.getTrans(), word.getDict().getIpa());
				// Element 0 is shown as the IPA, and an empty one hides that view; element 1 is
				// formatted and rendered as HTML for the translation.
				if (ipas[0].length() == 0) {
					remoteViews.setViewVisibility(R.id.id_widgetrecite_ipa,View.GONE);
				} else {
					remoteViews.setViewVisibility(R.id.id_widgetrecite_ipa,View.VISIBLE);
					remoteViews.setTextViewText(R.id.id_widgetrecite_ipa, ipas[0]);
				}
				
				remoteViews.setTextViewText(R.id.id_widgetrecite_translation, Html.fromHtml(DictionaryFunc.formatOutput(ipas[1])));
			}
		} catch (Exception ex) {
			// The button visibility is already set when an exception arrives here, but any view
			// updates after the failing call are skipped.
			Log.e(TAG, "load data: " + ex.toString());
		}
	}

	/**
	 * Shows the speech view only when SpeechHelper.hasVoice returns non-null for the current word
	 * and its dictionary list.
	 */
	private void initSpeech(RemoteViews remoteViews) {
		String speech = SpeechHelper.hasVoice(word.getWord(), word.getDictList());

		if (speech != null) {

			remoteViews.setViewVisibility(R.id.id_widgetrecite_speech, View.VISIBLE);
		} else {

			remoteViews.setViewVisibility(R.id.id_widgetrecite_speech, View.GONE);
		}
	}

	/**
	 * Reached through super.onReceive when the first instance is added, so the data folder is
	 * checked only then.
	 */
	public void onEnabled(Context context) {
		if (CommonFunc.isSDCardPresent()) {
			checkDBFolder();
		} else {
			AlertFactory.ToastLong(context, context.getText(R.string.message_nosdcard_quitdialog).toString());
		}
	}

	/**
	 * Closes the shared recite cursor and adapter when the last widget instance is removed, and
	 * drops them so that a widget added later loads them again.
	 */
	public void onDisabled(Context context) {
		if (reciteAdapter != null) {
			// The cursor is closed before the adapter that produced it. dictActive is not cleared,
			// so a widget added later reuses the dictionary found before.
			ReciteDbAdapter.closeCursor(mCursor);
			reciteAdapter.close();
			reciteAdapter = null;
			mCursor = null;
		}
	}

	/**
	 * Called directly by onReceive for a deleted widget. The state here is shared by all instances
	 * rather than kept per id, so onDisabled does the cleanup.
	 */
	public void onDeleted(Context context, int[] appWidgetIds) {
	}

	private void checkDBFolder() {
		File sdcard = Environment.getExternalStorageDirectory();
		File destination = new File(sdcard, Setting.CFG_DATAFOLDER);

		if (!destination.exists()) {
			// mkdir makes only the last directory level, so it fails when a parent is missing; the
			// result is only logged.
			if (destination.mkdir()) {
				Log.v(TAG, "made directory");
			} else {
				Log.e(TAG, "could not mkdir");
			}
		}
	}

}
