/*
 * End-to-end tests of dictionary lookup. Each test starts the app with two small StarDict
 * dictionaries that share the word apple, then drives screens through the intents they start. Tab
 * activities get Tabs_Dict set as their parent, and each started screen is built from the captured
 * intent and given time with settle. The helpers chain: typing fills Search's list, tapping a row
 * opens WordResult, and menus, dialogs and back() carry the flow into the edit, history and
 * notebook screens. The fields first and second keep the imported Dict objects for colour, id and
 * speech folder checks. A preference that changes behaviour is written before the dictionaries are
 * imported and the screens opened.
 */
package net.dallafen.momemofree;

import static net.dallafen.momemofree.Fixture.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import net.dallafen.momemofree.data.Config;
import net.dallafen.momemofree.data.DataExchange;
import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.data.Setting;
import net.dallafen.momemofree.data.Word;
import net.dallafen.momemofree.db.ReciteDbAdapter;
import net.dallafen.momemofree.model.DictionaryFunc;
import net.dallafen.momemofree.model.IPAHelper;
import net.dallafen.momemofree.preference.PreConfig;

/** Search, word result, history, notebook and the quick-lookup bar, run from MainScreen. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private MainScreen main;
	/**
	 * The Dict records returned by import, read later for their colour, rsId and speech folder.
	 */
	private Dict first;
	private Dict second;

	/** Starts the app and imports two small StarDict dictionaries. */
	private void startWithTwoDictionaries() throws Exception {
		main = Fixture.startApp();
		// Both dictionaries hold apple. first's apple has a bracketed phonetic part and a bword
		// link to pear, which WordResult shows as a clickable cross-reference.
		first = Fixture.importFile(main, Fixture.writeStarDict("first", new String[][] {
				{ "apple", "[apl] a red fruit, see <a href=\"bword://pear\">pear</a>" },
				{ "apply", "to ask" }, { "pear", "a green fruit" } }));
		// Only second holds book, so some words are found in a single dictionary.
		second = Fixture.importFile(main, Fixture.writeStarDict("second", new String[][] {
				{ "apple", "Apfel" }, { "book", "Buch" } }));
	}

	/** Main screen grid entry 1, Dictionary. */
	private Tabs_Dict openDictionary() {
		GridView grid = (GridView) main.findViewById(R.id.mainMenu);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.mainmenu_item_icon).performClick();
		// The started intent is built into Tabs_Dict and run through setup so that its tabs exist.
		return Robolectric.buildActivity(Tabs_Dict.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Opens a tab's activity from the intent Tabs_Dict gave it, inside Tabs_Dict. */
	private static <T extends Activity> ActivityController<T> openTab(Tabs_Dict tabs, String tag, Class<T> cls) {
		// Tabs_Dict is set as the parent before setup, so the tab's create and resume already see
		// it, as they would inside the tab host.
		TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getSpecByTag(tag);
		ActivityController<T> controller = Robolectric.buildActivity(cls, shadowOf(spec).getContentAsIntent());
		shadowOf(controller.get()).setParent(tabs);
		return controller.setup();
	}

	/**
	 * Each call starts a fresh app with both dictionaries before opening the Search tab.
	 */
	private Search searchTab() throws Exception {
		startWithTwoDictionaries();
		return openTab(openDictionary(), "tab_search", Search.class).get();
	}

	/** Types a word and waits past the input interval for the tips. */
	private static ListView type(Search search, String word) throws InterruptedException {
		((EditText) search.findViewById(R.id.et_keyword)).setText(word);
		// 2500 is the wait for the interval to pass and the tips to be shown; the list view is
		// returned whether or not tips appeared.
		settle(2500);
		return (ListView) search.findViewById(R.id.lv_list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Resolves ids through the decor view, so a view anywhere in the window is found.
	 */
	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) throws InterruptedException {
		// Checks that the last intent started from the given screen names cls, so a test fails at
		// the wrong screen rather than later. settle then lets the new screen finish its lookups.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, started).setup();
		settle(600);
		return controller;
	}

	/** Taps a listed word and opens the word result it starts. */
	private static WordResult openWord(Activity from, ListView list, int position) throws InterruptedException {
		// Position doubles as the row id. getChildAt only returns laid-out rows, so position must
		// be among the visible ones.
		list.performItemClick(list.getChildAt(position), position, position);
		return follow(from, WordResult.class).get();
	}

	private static ListView blocks(WordResult result) {
		return (ListView) result.findViewById(R.id.id_wordresult_list);
	}

	/** A quick horizontal swipe over the list's empty space below its rows. */
	private static void swipe(View list, float fromX, float toX) {
		// Three events 40 ms apart, 80 ms in all, at a fixed y. fromX below toX swipes right,
		// which the tests use to go back a word; the reverse goes forward.
		long t = SystemClock.uptimeMillis();
		float y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, toX, y, 0));
	}

	/** Comes back to a screen the one on top of it left. */
	private static void back(ActivityController<?> screen) {
		// Pause then resume is what the screen underneath goes through when the screen started on
		// top of it finishes. Idling then runs whatever resume posted before the test reads the
		// screen.
		screen.pause().resume();
		Fixture.idle(100);
	}

	private static void menu(Activity screen, int item) {
		// Fires the options item as if it were chosen from the menu; the idle below lets its
		// handler's posted work finish.
		shadowOf(screen).clickMenuItem(item);
		Fixture.idle(100);
	}

	private static AlertDialog lastDialog() {
		// The newest shown dialog. Earlier dialogs stay in the list, and an empty list makes get
		// throw.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		return (AlertDialog) shown.get(shown.size() - 1);
	}

	private static void confirm() {
		// Presses the positive button of the newest dialog.
		lastDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		Fixture.idle(100);
	}

	@Test
	public void typingShowsTipsAndAWordNoDictionaryHoldsShowsTheEmptyView() throws Exception {
		Search search = searchTab();
		ListView list = type(search, "app");
		// apple is in both dictionaries but is tipped once, so app gives two rows, apple then
		// apply.
		assertEquals(2, list.getCount());
		assertEquals("apple", text(list.getChildAt(0), R.id.id_list_searchitem));
		assertEquals("apply", text(list.getChildAt(1), R.id.id_list_searchitem));
		// A word in neither dictionary leaves the list empty and shows the empty view.
		type(search, "zzz");
		assertEquals(View.VISIBLE, search.findViewById(R.id.id_search_empty).getVisibility());
	}

	@Test
	public void withTipsOffTheSearchButtonListsTheMatches() throws Exception {
		// Tips are turned off in the app's preference file before the app starts; the search
		// button is then visible, as checked below.
		RuntimeEnvironment.getApplication().getSharedPreferences("PREFS_CONFIG", Context.MODE_PRIVATE).edit()
				.putBoolean(Config.KEY_USETIPS, false).commit();
		Search search = searchTab();
		// With tips off, typing alone lists nothing; only the button runs the search.
		ListView list = type(search, "boo");
		assertEquals(0, list.getCount());
		View button = search.findViewById(R.id.id_w2tmain_btn_search);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		settle(500);
		assertEquals(1, list.getCount());
		assertEquals("book", text(list.getChildAt(0), R.id.id_list_searchitem));
	}

	@Test
	public void aNewSearchReachesTheListOnlyWithItsNotice() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("PREFS_CONFIG", Context.MODE_PRIVATE).edit()
				.putBoolean(Config.KEY_USETIPS, false).commit();
		Search search = searchTab();
		ListView list = type(search, "app");
		View button = search.findViewById(R.id.id_w2tmain_btn_search);
		button.performClick();
		settle(500);
		assertEquals(2, list.getCount());
		type(search, "boo");
		button.performClick();
		// With the search thread joined, the adapter must still report the count the ListView last
		// saw. Only the posted notice, which settle runs, brings the single book row.
		DownloadDictTest.joinThreadsOf(Search.class); // its result is not handled yet
		assertEquals(list.getCount(), list.getAdapter().getCount());
		settle(500);
		assertEquals(1, list.getCount());
	}

	@Test
	public void wordResultShowsOneBlockPerDictionaryAndMovesThroughTheSearchList() throws Exception {
		Search search = searchTab();
		// Row 0 of the app tips is apple, found in both dictionaries. The result has one block per
		// dictionary: first's block, then second's.
		WordResult result = openWord(search, type(search, "app"), 0);
		ListView blocks = blocks(result);
		assertEquals(2, blocks.getChildCount());
		View block = blocks.getChildAt(0);
		assertEquals("first", text(block, R.id.id_wordresult_list_dictname));
		// The name strip's background is the dictionary's stored colour, which is kept as hex
		// digits without the leading #.
		assertEquals(Color.parseColor("#" + first.getColor()),
				((ColorDrawable) block.findViewById(R.id.id_wordresult_list_dictname).getBackground()).getColor());
		assertEquals("apple", text(block, R.id.id_wordresult_list_word));
		TextView ipa = (TextView) block.findViewById(R.id.id_wordresult_list_ipa);
		// first's bracketed part is shown as the phonetic line, in the shared IPA typeface.
		assertTrue(ipa.getText().toString().startsWith("["));
		assertSame(IPAHelper.ipaFace, ipa.getTypeface());
		assertTrue(text(block, R.id.id_wordresult_list_translation).contains("a red fruit"));
		block = blocks.getChildAt(1);
		assertEquals("second", text(block, R.id.id_wordresult_list_dictname));
		assertEquals(Color.parseColor("#" + second.getColor()),
				((ColorDrawable) block.findViewById(R.id.id_wordresult_list_dictname).getBackground()).getColor());
		assertEquals("Apfel", text(block, R.id.id_wordresult_list_translation));

		// Next moves to the following row of the search list, apply, which only first holds.
		result.findViewById(R.id.id_wordresult_next).performClick();
		settle(600);
		assertEquals("apply", result.getTitle().toString());
		assertEquals("to ask", text(blocks.getChildAt(0), R.id.id_wordresult_list_translation));
		// A swipe right goes back to apple; the swipe left goes forward to apply again.
		swipe(blocks, 50, 400);
		settle(600);
		assertEquals("apple", result.getTitle().toString());
		swipe(blocks, 400, 50);
		settle(600);
		assertEquals("apply", result.getTitle().toString());

		// Tapping a block's dictionary name hides that dictionary's translation and stores the
		// hidden flag on the dictionary; a second tap reverses both.
		View name = blocks.getChildAt(0).findViewById(R.id.id_wordresult_list_dictname);
		name.performClick();
		assertEquals(View.GONE, blocks.getChildAt(0).findViewById(R.id.id_wordresult_list_translation).getVisibility());
		assertTrue(DictionaryFunc.getDictById(first.getRsId(), result).getHide());
		name.performClick();
		assertEquals(View.VISIBLE, blocks.getChildAt(0).findViewById(R.id.id_wordresult_list_translation).getVisibility());
		assertFalse(DictionaryFunc.getDictById(first.getRsId(), result).getHide());
	}

	@Test
	public void aRecycledRowsDictionaryNameHidesTheEntryItNowShows() throws Exception {
		Search search = searchTab();
		WordResult result = openWord(search, type(search, "app"), 0);
		ListView blocks = blocks(result);
		// the row made for apple's first entry, reused for its second
		View row = blocks.getAdapter().getView(0, null, blocks);
		blocks.getAdapter().getView(1, row, blocks);
		// The tap acts on the entry the row shows now, second's, not the entry it was first made
		// for.
		row.findViewById(R.id.id_wordresult_list_dictname).performClick();
		assertTrue(DictionaryFunc.getDictById(second.getRsId(), result).getHide());
		assertFalse(DictionaryFunc.getDictById(first.getRsId(), result).getHide());
	}

	@Test
	public void aSearchForAWordNotInALocalDictionaryEndsWithNotFound() throws Exception {
		startWithTwoDictionaries();
		// A word marked not local, made the active word and opened as a search result, is looked
		// up and ends with the not-found toast.
		Word word = new Word();
		word.setWord("apple");
		word.setIsLocal(false);
		DataExchange.getInstance().setActiveWord(word);
		Robolectric.buildActivity(WordResult.class, new Intent(main, WordResult.class)
				.putExtra(Setting.WORD_RESULT_TYPE, WordResult.WORD_RESULT_TYPE_SEARCH)).setup();
		settle(600);
		assertEquals(main.getString(R.string.message_dict_cannotfindword), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void crossReferenceInATranslationOpensThatWord() throws Exception {
		Search search = searchTab();
		// Row 1 is apply; the back button then brings apple.
		WordResult result = openWord(search, type(search, "app"), 1);
		// Back to apple: its first block is drawn in the row that showed apply.
		result.findViewById(R.id.id_wordresult_back).performClick();
		settle(600);
		assertEquals("apple", result.getTitle().toString());
		followPear(result);
		assertEquals("pear", result.getTitle().toString());
		// The cross-reference opens pear in the same WordResult, and its first block is first's
		// pear entry.
		View block = blocks(result).getChildAt(0);
		assertEquals("pear", text(block, R.id.id_wordresult_list_word));
		assertEquals("a green fruit", text(block, R.id.id_wordresult_list_translation));
	}

	/** Taps the one link in apple's first block, "@pear". */
	private static void followPear(WordResult result) throws InterruptedException {
		// Spans are read from the first block's translation. Exactly one link must be there, and
		// it reads @pear rather than the anchor's plain pear.
		TextView translation = (TextView) blocks(result).getChildAt(0).findViewById(R.id.id_wordresult_list_translation);
		Spanned text = (Spanned) translation.getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(1, links.length);
		assertEquals("@pear", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
		links[0].onClick(translation);
		settle(600);
	}

	@Test
	public void wordAddedFromACrossReferenceIsTheEntryALaterLookUpStores() throws Exception {
		Search search = searchTab();
		WordResult result = openWord(search, type(search, "apple"), 0);
		followPear(result);
		// Adds the word now shown, pear, which was reached through the link.
		menu(result, R.id.doAddWord);
		// A normal lookup of pear afterwards must not create a second record.
		openWord(search, type(search, "pear"), 0);
		// One record, under the clicked entry's dictionary, that reads pear's translation.
		ReciteDbAdapter db = new ReciteDbAdapter(result);
		db.open();
		Cursor rows = db.fetchWordExact("pear", first.getRsId() + "");
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		// The stored length is that of pear's translation in first, 13 characters, so the record
		// belongs to the linked entry.
		assertEquals("a green fruit".length(), rows.getInt(rows.getColumnIndex(ReciteDbAdapter.KEY_LEN)));
		rows.close();
		db.close();
	}

	@Test
	public void speechButtonPlaysTheWordsClipAndIsHiddenWithoutOne() throws Exception {
		startWithTwoDictionaries();
		// A folder typed in the dictionary's details, without a trailing separator.
		File folder = new File(Fixture.sdcard(), "voice");
		File apple = new File(folder, "a/apple.wav");
		Fixture.write(apple, wav());
		// first's own folder is saved through updateDictInfo, which must report success.
		first.setSpeechPath(folder.getPath());
		assertTrue(DictionaryFunc.updateDictInfo(main, first));
		// The default folder as SpeechBrowser returns it, with a trailing separator.
		File book = new File(Fixture.sdcard(), "speech/b/book.wav");
		Fixture.write(book, wav());
		PreConfig.setSpeechPath(main, new File(Fixture.sdcard(), "speech").getPath() + "/");
		// The shadow player needs media info registered for each path before it can prepare it;
		// 300 is the clip's duration and 0 its preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(apple.getPath()), new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(book.getPath()), new ShadowMediaPlayer.MediaInfo(300, 0));
		List<MediaPlayer> players = new ArrayList<>();
		// Every MediaPlayer created from here on is collected, so the test can count plays and
		// read each one's source.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Search is opened only now, after both speech folders are set.
		Search search = openTab(openDictionary(), "tab_search", Search.class).get();

		WordResult result = openWord(search, type(search, "app"), 0);
		// apple has a clip under first's folder, in the subfolder named by its first letter, so
		// the speech button is shown and plays that file.
		View speech = result.findViewById(R.id.id_result_speech);
		assertTrue(speech.isShown());
		speech.performClick();
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		assertEquals(DataSource.toDataSource(apple.getPath()), shadowOf(players.get(0)).getDataSource());
		result.findViewById(R.id.id_wordresult_next).performClick();
		settle(600);
		assertEquals("apply", result.getTitle().toString());
		// apply has no clip, so the same button is now gone.
		assertEquals(View.GONE, speech.getVisibility());

		// book is only in second, which has no folder of its own, so its clip comes from the
		// default folder; the trailing separator there must still give the right path.
		result = openWord(search, type(search, "book"), 0);
		result.findViewById(R.id.id_result_speech).performClick();
		assertEquals(2, players.size());
		assertEquals(DataSource.toDataSource(book.getPath()), shadowOf(players.get(1)).getDataSource());
	}

	/** A tiny PCM wave file: header and four silent samples. */
	private static byte[] wav() {
		byte[] b = new byte[52];
		System.arraycopy("RIFF".getBytes(), 0, b, 0, 4);
		b[4] = 44;
		System.arraycopy("WAVEfmt ".getBytes(), 0, b, 8, 8);
		b[16] = 16; b[20] = 1; b[22] = 1; b[24] = 0x40; b[25] = 0x1f; b[28] = (byte) 0x80; b[29] = 0x3e; b[32] = 2; b[34] = 16;
		System.arraycopy("data".getBytes(), 0, b, 36, 4);
		b[40] = 8;
		return b;
	}

	/** Looks up book, then apple, and opens the history tab. */
	private ActivityController<WordCustomList> historyOfTwoWords() throws Exception {
		// Looks up book first, then apple, so both are in the history with apple newest. The tab's
		// controller is returned so a test can bring the tab back with back().
		startWithTwoDictionaries();
		Tabs_Dict tabs = openDictionary();
		Search search = openTab(tabs, "tab_search", Search.class).get();
		openWord(search, type(search, "book"), 0);
		openWord(search, type(search, "app"), 0);
		return openTab(tabs, "tab_history", WordCustomList.class);
	}

	@Test
	public void historyListsLookedUpWordsSortsOpensAndClears() throws Exception {
		WordCustomList history = historyOfTwoWords().get();
		ListView list = history.getListView();
		assertEquals(2, list.getCount());
		// Newest first, then oldest first, then A to Z.
		assertEquals("apple", text(list.getChildAt(0), R.id.word_item_name));
		// apple was looked up once and shows (1).
		assertEquals("(1)", text(list.getChildAt(0), R.id.word_item_count));
		menu(history, R.id.doSortByTime);
		assertEquals("book", text(list.getChildAt(0), R.id.word_item_name));
		menu(history, R.id.doSortByAlpha);
		assertEquals("apple", text(list.getChildAt(0), R.id.word_item_name));

		// A word opened from history shows the same blocks as a fresh lookup, second's Apfel
		// included.
		WordResult result = openWord(history, list, 0);
		assertEquals(2, blocks(result).getChildCount());
		assertEquals("Apfel", text(blocks(result).getChildAt(1), R.id.id_wordresult_list_translation));

		// Clear all asks first; only the confirm empties the list.
		menu(history, R.id.doClearAll);
		confirm();
		assertEquals(0, list.getCount());
	}

	@Test
	public void historyDeletesTheOpenedWord() throws Exception {
		ActivityController<WordCustomList> controller = historyOfTwoWords();
		ListView list = controller.get().getListView();
		WordResult result = openWord(controller.get(), list, 0);
		// Deleting from WordResult finishes it, and back() brings history to the front again
		// without apple.
		menu(result, R.id.doDelWord);
		assertTrue(result.isFinishing());
		back(controller);
		assertEquals(1, list.getCount());
		assertEquals("book", text(list.getChildAt(0), R.id.word_item_name));
	}

	@Test
	public void notebookTabListsWrittenWordsWhichOpenEditDeleteAndClear() throws Exception {
		startWithTwoDictionaries();
		Tabs_Dict tabs = openDictionary();
		Search search = openTab(tabs, "tab_search", Search.class).get();
		WordResult looked = openWord(search, type(search, "app"), 0);
		// Adding the looked-up word is confirmed by a toast; that word is not among the notebook's
		// rows counted below.
		menu(looked, R.id.doAddWord);
		assertEquals(looked.getString(R.string.message_dict_hasaddedwordintonotebook), ShadowToast.getTextOfLatestToast());

		ActivityController<WordCustomList> controller = openTab(tabs, "tab_notebook", WordCustomList.class);
		WordCustomList notebook = controller.get();
		assertEquals(notebook.getString(R.string.label_listnotebook), notebook.getTitle().toString());
		// Each new word goes through WordEdit: save finishes the editor, and back() resumes the
		// notebook so it lists the new row.
		for (String[] entry : new String[][] { { "kiwi", "a small fruit" }, { "lime", "a sour fruit" } }) {
			menu(notebook, R.id.doCompileNewWord);
			WordEdit edit = follow(notebook, WordEdit.class).get();
			((EditText) edit.findViewById(R.id.id_word_edit)).setText(entry[0]);
			((EditText) edit.findViewById(R.id.id_trans_edit)).setText(entry[1]);
			edit.findViewById(R.id.id_button_word_save).performClick();
			settle(300);
			assertTrue(edit.isFinishing());
			back(controller);
		}
		menu(notebook, R.id.doSortByAlpha);
		ListView list = notebook.getListView();
		// Only the two written words are listed; sorted A to Z, kiwi comes first.
		assertEquals(2, list.getCount());
		assertEquals("kiwi", text(list.getChildAt(0), R.id.word_item_name));

		list.performItemClick(list.getChildAt(0), 0, 0);
		ActivityController<WordResult> shown = follow(notebook, WordResult.class);
		WordResult result = shown.get();
		assertEquals("a small fruit", text(blocks(result).getChildAt(0), R.id.id_wordresult_list_translation));
		// Editing from the shown word opens WordEdit filled with that word; after save, resuming
		// the result shows the new translation.
		menu(result, R.id.doEditWord);
		WordEdit edit = follow(result, WordEdit.class).get();
		assertEquals("kiwi", text(edit, R.id.id_word_edit));
		((EditText) edit.findViewById(R.id.id_trans_edit)).setText("a green fruit");
		edit.findViewById(R.id.id_button_word_save).performClick();
		settle(300);
		assertTrue(edit.isFinishing());
		back(shown);
		assertEquals("a green fruit", text(blocks(result).getChildAt(0), R.id.id_wordresult_list_translation));
		// Deleting finishes the result, and the notebook keeps only lime.
		menu(result, R.id.doDelWord);
		assertTrue(result.isFinishing());
		back(controller);
		assertEquals(1, list.getCount());
		assertEquals("lime", text(list.getChildAt(0), R.id.word_item_name));

		menu(notebook, R.id.doClearAll);
		confirm();
		assertEquals(0, list.getCount());
	}

	@Test
	public void wordEditWithAnEmptyFieldWarnsAndAFailedSaveShowsTheInfoDialog() throws Exception {
		startWithTwoDictionaries();
		Tabs_Dict tabs = openDictionary();
		ActivityController<WordCustomList> controller = openTab(tabs, "tab_notebook", WordCustomList.class);
		WordCustomList notebook = controller.get();
		menu(notebook, R.id.doCompileNewWord);
		WordEdit edit = follow(notebook, WordEdit.class).get();
		((EditText) edit.findViewById(R.id.id_trans_edit)).setText("a small fruit");
		edit.findViewById(R.id.id_button_word_save).performClick();
		// With the word field empty, save opens a warning dialog and the editor stays open;
		// confirm closes the dialog.
		assertEquals(edit.getString(R.string.message_dict_plzfillallfields), shadowOf(lastDialog()).getMessage().toString());
		assertFalse(edit.isFinishing());
		confirm();
		((EditText) edit.findViewById(R.id.id_word_edit)).setText("kiwi");
		edit.findViewById(R.id.id_button_word_save).performClick();
		settle(300);
		back(controller);
		assertEquals(1, notebook.getListView().getCount());

		// The word is opened for editing, then cleared from the list before it is saved.
		notebook.getListView().performItemClick(notebook.getListView().getChildAt(0), 0, 0);
		WordResult result = follow(notebook, WordResult.class).get();
		menu(result, R.id.doEditWord);
		edit = follow(result, WordEdit.class).get();
		// Clearing the notebook while the editor is open removes the word being edited. The later
		// save therefore fails and shows the info dialog, and the editor stays open.
		menu(notebook, R.id.doClearAll);
		confirm();
		edit.findViewById(R.id.id_button_word_save).performClick();
		settle(300);
		assertEquals(edit.getString(R.string.label_dialog_info), shadowOf(lastDialog()).getTitle().toString());
		assertTrue(lastDialog().isShowing());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void quickBarWithoutACardTakesTypingAndSearch() throws Exception {
		startWithTwoDictionaries();
		// External storage is reported removed before QuickBar starts; a search then shows no
		// result.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		QuickBar bar = Robolectric.buildActivity(QuickBar.class, new Intent(main, QuickBar.class)).setup().get();
		((AutoCompleteTextView) bar.findViewById(R.id.id_quickbar_searchtextfield)).setText("app");
		bar.findViewById(R.id.id_quickbar_btn_search).performClick();
		settle(300);
		assertEquals("", text(bar, R.id.id_quickbar_result));
	}

	@Test
	public void notificationOpensQuickBarWhichLooksUpSwitchesAddsAndGoesHome() throws Exception {
		// An accelerometer is added first so that QuickBar can listen to it, which the end of the
		// test checks.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		startWithTwoDictionaries();
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notes = shadowOf(manager).getAllNotifications();
		// Starting the app posts one notification, titled with the free app's name; the saved
		// intent of its pending intent is what starts QuickBar here.
		assertEquals(1, notes.size());
		assertEquals(main.getString(R.string.app_name_free), shadowOf(notes.get(0)).getContentTitle().toString());
		Intent opened = shadowOf(notes.get(0).contentIntent).getSavedIntent();
		ActivityController<QuickBar> controller = Robolectric.buildActivity(QuickBar.class, opened).setup();
		QuickBar bar = controller.get();

		AutoCompleteTextView field = (AutoCompleteTextView) bar.findViewById(R.id.id_quickbar_searchtextfield);
		field.setText("app");
		// After the same wait as Search, the field's adapter holds the two tips with apple first;
		// choosing item 0 looks apple up.
		settle(2500);
		assertEquals(2, field.getAdapter().getCount());
		assertEquals("apple", field.getAdapter().getItem(0));
		field.getOnItemClickListener().onItemClick(null, null, 0, 0);
		settle(300);
		assertEquals("first", text(bar, R.id.id_label_quickbar_item_dictname));
		assertTrue(text(bar, R.id.id_quickbar_result).contains("a red fruit"));
		// Switch shows the same word from second, with its own name and translation.
		bar.findViewById(R.id.id_quickbar_btn_switch).performClick();
		assertEquals("second", text(bar, R.id.id_label_quickbar_item_dictname));
		assertEquals("Apfel", text(bar, R.id.id_quickbar_result));
		View add = bar.findViewById(R.id.id_quickbar_btn_add);
		assertEquals(View.VISIBLE, add.getVisibility());
		// The add button hides itself once the word is added.
		add.performClick();
		assertEquals(View.GONE, add.getVisibility());

		bar.findViewById(R.id.id_quickbar_btn_home).performClick();
		assertEquals(MainScreen.class.getName(), shadowOf(bar).getNextStartedActivity().getComponent().getClassName());
		// The sensor listener is held while QuickBar is resumed and released on pause.
		assertTrue(shadowOf(sensors).hasListener(bar));
		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(bar));

		// The word added from QuickBar is the first notebook row in a freshly opened dictionary
		// screen.
		WordCustomList notebook = openTab(openDictionary(), "tab_notebook", WordCustomList.class).get();
		assertEquals("apple", text(notebook.getListView().getChildAt(0), R.id.word_item_name));
	}
}
