/*
 * Robolectric tests of downloading dictionaries from the online list. A DictServer stub serves MDT
 * files from a temporary folder on the port of the app's dict_online_downloadlinks URL. Each test
 * opens the dictionary manager's second tab, DownloadDictManager; connect presses Download and OK,
 * settle waits until no progress dialog shows, and pick chooses a language pair from the dialog
 * that follows. The tests cover the cached list in momemo/dtlist and its seven-day age limit,
 * language switching, the info screen, download and import, failures, and the free edition's
 * limit. The server field is shared with stopServer, which stops any server a test left running.
 */
package net.dallafen.momemofree;

import static net.dallafen.momemofree.Fixture.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.dallafen.momemofree.data.Config;
import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.data.Word;
import net.dallafen.momemofree.model.DictionaryFunc;
import net.dallafen.momemofree.stub.DictServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadDictTest {
	/**
	 * A fresh folder per test holds the served files, so one test's dictionaries never reach
	 * another's server.
	 */
	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();
	/**
	 * Set by startServer. A test that stops the server itself clears it, so stopServer does not
	 * stop it twice.
	 */
	private DictServer server;
	/**
	 * Needed by startServer for the download URL and by openDictManagerTabs for the main menu.
	 */
	private MainScreen main;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	@Test
	public void fetchedListIsCachedAndOffersItsLanguagePairs() throws Exception {
		main = Fixture.startApp();
		// The expected labels show the language numbers indexing this list: pair 0, 2 reads
		// English -> French and pair 1, 0 reads Serbian & Croatian -> English.
		Files.write(new File(serverFolder.getRoot(), "languages.txt").toPath(),
				Arrays.asList("English", "Serbian & Croatian", "French"));
		serve("Birds", 0, 2);
		serve("Words", 0, 1);
		serve("Rijeci", 1, 0);
		startServer();
		DownloadDictManager m = openDownloadTab();
		AlertDialog lans = connect(m);
		assertEquals(m.getString(R.string.label_dialog_swtichlanguage), shadowOf(lans).getTitle().toString());
		// Both sides are sorted, so only which pairs are offered is checked, not their order.
		assertEquals(Arrays.asList("English -> French", "English -> Serbian & Croatian", "Serbian & Croatian -> English"),
				sorted(items(lans)));
		// The fetched list is cached on the card, with each dictionary's name in a name element.
		String cached = new String(Files.readAllBytes(new File(Fixture.sdcard(), "momemo/dtlist").toPath()), "UTF-8");
		assertTrue(cached.contains("<name>Rijeci</name>"));
		// Choosing a pair narrows the list to that pair's dictionaries.
		pick(lans, "Serbian & Croatian -> English");
		assertEquals(Arrays.asList("Rijeci"), listed(m));
	}

	@Test
	public void cachedListIsReadWithoutServerForSevenDays() throws Exception {
		main = Fixture.startApp();
		serve("Birds", 0, 5);
		startServer();
		AlertDialog fetched = connect(openDownloadTab());
		// With the server stopped, the next screen can only read the cache; clearing the field
		// keeps stopServer from stopping it again.
		server.stop();
		server = null;
		File dtlist = new File(Fixture.sdcard(), "momemo/dtlist");
		// Six days is within the seven-day limit, so opening the tab reads the cache and shows the
		// pair dialog without pressing Download.
		dtlist.setLastModified(System.currentTimeMillis() - 6 * DAY);
		DownloadDictManager m = openDownloadTab();
		AlertDialog lans = (AlertDialog) ShadowDialog.getLatestDialog();
		// A dialog other than the one from the fetch shows the cache was read on this opening.
		assertNotSame(fetched, lans);
		assertEquals(Arrays.asList("English -> French"), items(lans));
		pick(lans, "English -> French");
		assertEquals(Arrays.asList("Birds"), listed(m));

		// At eight days the cache is too old, so the Download button asks to connect again.
		dtlist.setLastModified(System.currentTimeMillis() - 8 * DAY);
		m = openDownloadTab();
		m.findViewById(R.id.id_dictmanager_btnadd).performClick();
		assertEquals(m.getString(R.string.message_online_asktoconnectremote),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void languagePairSwitchesFromMenuAndContextMenu() throws Exception {
		main = Fixture.startApp();
		serve("Birds", 0, 5);
		serve("Tiere", 6, 0);
		startServer();
		DownloadDictManager m = openDownloadTab();
		pick(connect(m), "English -> French");
		assertEquals(Arrays.asList("Birds"), listed(m));
		// The options menu item and, below, the row's context menu item both open the pair dialog.
		shadowOf(m).clickMenuItem(R.id.doSelLan);
		pick((AlertDialog) ShadowDialog.getLatestDialog(), "German -> English");
		assertEquals(Arrays.asList("Tiere"), listed(m));
		contextMenu(m, 0, "Choose languages");
		pick((AlertDialog) ShadowDialog.getLatestDialog(), "English -> French");
		assertEquals(Arrays.asList("Birds"), listed(m));

		// A list fetched again offers its own pairs.
		assertTrue(new File(serverFolder.getRoot(), "Birds.mdt").delete());
		serve("Pajaros", 7, 0);
		// The menu's Download item asks to connect, and OK starts the fetch.
		shadowOf(m).clickMenuItem(R.id.doDownload);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		settle();
		AlertDialog lans = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("German -> English", "Spanish -> English"), sorted(items(lans)));
		pick(lans, "Spanish -> English");
		assertEquals(Arrays.asList("Pajaros"), listed(m));
	}

	@Test
	public void aListFetchedAgainReachesTheListOnlyWithItsNotice() throws Exception {
		main = Fixture.startApp();
		serve("Birds", 0, 5);
		serve("Tiere", 6, 0);
		startServer();
		DownloadDictManager m = openDownloadTab();
		pick(connect(m), "English -> French");
		shadowOf(m).clickMenuItem(R.id.doDownload);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Runs main-looper tasks one at a time, at most 50, until the progress dialog appears. The
		// fetch thread has then started, but nothing it posts back has run.
		for (int i = 0; i < 50 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++)
			shadowOf(Looper.getMainLooper()).runOneTask(); // up to the button's message, which starts the fetch
		joinThreadsOf(DownloadDictManager.class); // its result is not handled yet
		// A ListView's count follows its adapter only after a change notice. Equal counts show the
		// fetch thread has not changed the adapter's data without one.
		assertEquals(m.getListView().getCount(), m.getListAdapter().getCount());
		settle();
		// Once settle lets the result be handled, both served dictionaries are listed.
		assertEquals(2, m.getListView().getCount());
	}

	/** Waits for the threads the screen started, without running the main looper. */
	static void joinThreadsOf(Class<?> screen) throws InterruptedException {
		// Matches threads by class name: an inner or anonymous Thread subclass of the screen is
		// named Screen$..., and each match is joined for at most five seconds.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(screen.getName() + "$"))
				t.join(5000);
	}

	@Test
	public void infoShowsTheDictionaryAndItsDownloadButtonDownloads() throws Exception {
		main = Fixture.startApp();
		// The preview is expected with the markup stripped: "a <b>fruit</b>" shows as "a fruit".
		File served = serve("Fruit & Veg", 0, 5, new String[] { "apple", "a <b>fruit</b>" });
		startServer();
		DownloadDictManager m = openDownloadTab();
		pick(connect(m), "English -> French");
		ListView lv = m.getListView();
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// The row click starts DownloadDictInfo for a result. The test builds that screen from the
		// recorded intent and later passes its result back itself.
		ShadowActivity.IntentForResult call = shadowOf(m).getNextStartedActivityForResult();
		DownloadDictInfo info = Robolectric.buildActivity(DownloadDictInfo.class, call.intent).setup().get();
		assertEquals("Fruit & Veg", text(info, R.id.id_dldictinfo_name));
		assertEquals("English -> French", text(info, R.id.id_dldictinfo_language));
		// One given word plus the 400 filler words from serve make 401.
		assertEquals("401", text(info, R.id.id_dldictinfo_count));
		assertEquals(served.length() + "", text(info, R.id.id_dldictinfo_size));
		// The description comes from the header that writeMdt fills.
		assertEquals("made in a test", text(info, R.id.id_dldictinfo_desc));
		assertEquals("apple: a fruit", text(info, R.id.id_dldictinfo_preview));
		info.findViewById(R.id.id_downloaddictinfo_button_download).performClick();
		assertTrue(info.isFinishing());
		// Hands the info screen's result code and intent to the manager, which then downloads.
		shadowOf(m).receiveResult(call.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		Fixture.idle(200);
		settle();
		// The download is the served file byte for byte, saved in momemo under the dictionary's
		// name with its spaces and ampersand kept.
		assertArrayEquals(Files.readAllBytes(served.toPath()),
				Files.readAllBytes(new File(Fixture.sdcard(), "momemo/Fruit & Veg.mdt").toPath()));
	}

	@Test
	public void downloadedDictionaryIsImportedListedAndSearchable() throws Exception {
		main = Fixture.startApp();
		serve("Fruit", 0, 5, new String[] { "apple", "a fruit" }, new String[] { "apricot", "an orange fruit" });
		startServer();
		DownloadDictManager m = openDownloadTab();
		pick(connect(m), "English -> French");
		// The context menu's Download item downloads without going through the info screen.
		contextMenu(m, 0, "Download");
		settle();
		assertTrue(new File(Fixture.sdcard(), "momemo/Fruit.mdt").exists());
		// The import's progress dialog closes before its thread stores the dictionary.
		Fixture.waitFor(() -> m.getString(R.string.message_dictimportingsuccess).equals(ShadowToast.getTextOfLatestToast()));

		// A fresh manager is built from the first tab so that it lists the stored dictionaries.
		DictManager manager = Robolectric.buildActivity(DictManager.class, tabIntent(openDictManagerTabs(), 0)).setup().get();
		ListView dicts = manager.getListView();
		assertEquals(1, dicts.getAdapter().getCount());
		assertEquals("Fruit", ((TextView) dicts.getAdapter().getView(0, null, dicts)
				.findViewById(R.id.dict_item_label)).getText().toString());

		// The card held no dictionary before, so the downloaded one is at index 0.
		Dict fruit = Running.getInstance().getDicts()[0];
		Word[] tips = DictionaryFunc.fetchWordsTip("ap", new Dict[] { fruit }, 10, true, main);
		// Only the two ap words come back as tips, in sorted order; the filler words begin with
		// "word".
		assertEquals(Arrays.asList("apple", "apricot"), Arrays.asList(DictionaryFunc.getWordsStringList(tips)));
		Word apple = DictionaryFunc.fetchWordExactWithDictInfo("apple", new Dict[] { fruit }, main);
		assertEquals("a fruit", DictionaryFunc.getWordsFromFile("apple", apple, main)[0].getTrans());
	}

	@Test
	public void withoutServerTheConnectionMessageShows() throws Exception {
		main = Fixture.startApp();
		DownloadDictManager m = openDownloadTab();
		// No server was started, so the fetch fails and the screen reports it in a toast.
		shadowOf(m).clickMenuItem(R.id.doDownload);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(m.getString(R.string.message_online_failtoconnectremote), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dictionaryAlreadyPresentIsNotDownloadedAgain() throws Exception {
		main = Fixture.startApp();
		File served = serve("Birds", 0, 5);
		File present = new File(Fixture.sdcard(), "momemo/Birds.mdt");
		Files.copy(served.toPath(), present.toPath());
		// The served file is imported first, so the dictionary is already stored when the list
		// offers it.
		assertNotNull(Fixture.importFile(main, present));
		startServer();
		DownloadDictManager m = openDownloadTab();
		pick(connect(m), "English -> French");
		present.delete(); // so a download would show
		contextMenu(m, 0, "Download");
		AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
		// The check goes by the stored dictionaries, not the file on the card: the message shows
		// although the file is gone, and nothing is downloaded.
		assertEquals(m.getString(R.string.message_dictexist), shadowOf(shown).getMessage().toString());
		assertFalse(present.exists());
	}

	@Test
	public void freeEditionStopsAtItsDictionaryLimit() throws Exception {
		main = Fixture.startApp();
		// Fills the free edition's quota with LIMIT_DICT_COUNT one-word StarDict imports.
		for (int i = 0; i < Config.LIMIT_DICT_COUNT; i++)
			assertNotNull(Fixture.importFile(main, Fixture.writeStarDict("own" + i, new String[][] { { "word", "entry" } })));
		serve("Birds", 0, 5);
		startServer();
		DownloadDictManager m = openDownloadTab();
		pick(connect(m), "English -> French");
		contextMenu(m, 0, "Download");
		// The toast's placeholders take the free license's name and the limit as a string.
		assertEquals(MessageFormat.format(m.getString(R.string.message_editionlimit_dictimport),
				m.getString(R.string.message_about_license_free), Config.LIMIT_DICT_COUNT + ""),
				ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Fixture.sdcard(), "momemo/Birds.mdt").exists());
	}

	/**
	 * A cached list that is not a list (say a proxy's page saved by an earlier fetch): the parser's
	 * toast throws on the worker thread, so the list is never set to null and the catch reports it.
	 */
	@Test
	public void unreadableCachedListShowsAMessage() throws Exception {
		main = Fixture.startApp();
		Files.write(new File(Fixture.sdcard(), "momemo/dtlist").toPath(), "<html>busy</html>".getBytes());
		DownloadDictManager m = openDownloadTab();
		// Opening the tab reads the cached list at once, so the message shows without pressing
		// Download.
		assertEquals(m.getString(R.string.message_online_failtodownloaddict), ShadowToast.getTextOfLatestToast());
		m.getListView().getAdapter().getCount(); // the list is still an array: this does not throw
	}

	private void startServer() throws Exception {
		// The stub listens on the port of the app's own download URL, so the app's requests reach
		// it unchanged.
		int port = new URL(main.getString(R.string.dict_online_downloadlinks)).getPort();
		server = DictServer.start(port, serverFolder.getRoot(), "9.9");
	}

	/**
	 * Puts a dictionary of the given language pair in the server's folder: the given words, then
	 * enough more to give it the size of a real dictionary (the download's check reads its 7th 2 KB
	 * piece).
	 */
	private File serve(String name, int lanFrom, int lanTo, String[]... words) throws Exception {
		List<String[]> entries = new ArrayList<>(Arrays.asList(words));
		// Each filler entry takes roughly 39 bytes across offsets, index and translation, so 400
		// of them make about 15600 bytes. That is past the 14336 bytes that seven 2 KB pieces
		// need.
		for (int i = 0; i < 400; i++)
			entries.add(new String[] { String.format("word%03d", i), "entry " + i + " of " + name });
		File made = Fixture.writeMdt(name, entries.toArray(new String[0][]));
		try (RandomAccessFile f = new RandomAccessFile(made, "rw")) {
			// Bytes 4 to 11 of the header, after the version int, hold the source and target
			// language numbers.
			f.seek(4);
			f.writeInt(lanFrom);
			f.writeInt(lanTo);
		}
		File served = new File(serverFolder.getRoot(), made.getName());
		// Moved rather than copied, so the card does not already hold the dictionary a test will
		// download.
		Files.move(made.toPath(), served.toPath());
		return served;
	}

	/** MainScreen's Dictionary manager entry. */
	private Tabs_DictManager openDictManagerTabs() {
		GridView grid = (GridView) main.findViewById(R.id.mainMenu);
		grid.getAdapter().getView(3, null, grid).findViewById(R.id.mainmenu_item_icon).performClick();
		return Robolectric.buildActivity(Tabs_DictManager.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Picks a tab; returns the intent of the screen it runs. */
	private static Intent tabIntent(android.app.TabActivity tabs, int tab) {
		// Selecting the tab makes its spec the current one, so its content intent can be read.
		tabs.getTabHost().setCurrentTab(tab);
		return shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
	}

	/** MainScreen's Dictionary manager entry, then the tabs' second tab. */
	private DownloadDictManager openDownloadTab() throws Exception {
		Intent tab = tabIntent(openDictManagerTabs(), 1);
		DownloadDictManager m = Robolectric.buildActivity(DownloadDictManager.class, tab).setup().get();
		// Setup may start work that shows a progress dialog; settle waits for it before the screen
		// is returned.
		settle();
		return m;
	}

	/** The Download button, then OK to connect; returns the dialog shown after the list came. */
	private AlertDialog connect(DownloadDictManager m) throws Exception {
		m.findViewById(R.id.id_dictmanager_btnadd).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(m.getString(R.string.message_online_asktoconnectremote), shadowOf(ask).getMessage().toString());
		ask.getButton(Dialog.BUTTON_POSITIVE).performClick();
		settle();
		// After a successful fetch, the latest dialog is the pair dialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Waits until the worker threads are done: no progress dialog is showing any more. */
	private static void settle() throws InterruptedException {
		// At most 500 rounds of 20 ms looper time, with a 20 ms sleep in each busy round, about
		// ten seconds of real waiting before failing.
		for (int i = 0; i < 500; i++) {
			Fixture.idle(20);
			boolean busy = false;
			// Only a progress dialog still showing counts as busy; dialogs shown and since closed
			// do not.
			for (Dialog d : ShadowDialog.getShownDialogs())
				busy |= d instanceof ProgressDialog && d.isShowing();
			if (!busy)
				return;
			Thread.sleep(20);
		}
		fail("still waiting");
	}

	/**
	 * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private static List<String> sorted(List<String> l) {
		List<String> s = new ArrayList<>(l);
		java.util.Collections.sort(s);
		return s;
	}

	/** A long press on a row, then an item of its context menu. */
	private static void contextMenu(DownloadDictManager m, int row, String item) {
		ListView lv = m.getListView();
		// showContextMenuForChild returns false when no menu was shown, which fails before an item
		// is picked.
		assertTrue(lv.showContextMenuForChild(lv.getChildAt(row)));
		pick((AlertDialog) ShadowDialog.getLatestDialog(), item);
	}

	private static List<String> items(AlertDialog d) {
		List<String> items = new ArrayList<>();
		ListAdapter a = d.getListView().getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			items.add(a.getItem(i).toString());
		return items;
	}

	private static void pick(AlertDialog d, String item) {
		// Clicks by the item's position in the list items returns, then idles so the click's
		// effects run.
		shadowOf(d).clickOnItem(items(d).indexOf(item));
		Fixture.idle(50);
	}

	private static List<String> listed(DownloadDictManager m) {
		List<String> names = new ArrayList<>();
		ListView lv = m.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.onlinedict_item_label)).getText().toString());
		return names;
	}
}
