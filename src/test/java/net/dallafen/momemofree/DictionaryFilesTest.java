/*
 * Robolectric tests that drive dictionary import from start to finish. Each import test starts the
 * app through Fixture, writes a small StarDict, PDB or MDT dictionary on the emulated card, opens
 * the dictionary manager from MainScreen's grid, taps the file in FileBrowser and confirms the
 * import dialog. It then waits for the import thread and checks the stored Dict by looking words
 * up through DictionaryFunc. openDictManager keeps the manager's ActivityController in a static
 * field, so a test can pause and resume that screen afterwards. Other tests cover the browser's
 * navigation, refused dictionaries, folders that vanish while listed, and the end state of
 * SpeechHelper's media players.
 */
package net.dallafen.momemofree;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.text.MessageFormat;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.data.Word;
import net.dallafen.momemofree.model.DictionaryFunc;
import net.dallafen.momemofree.model.FileBrowser;
import net.dallafen.momemofree.model.SpeechBrowser;
import net.dallafen.momemofree.model.SpeechHelper;

@RunWith(RobolectricTestRunner.class)
public class DictionaryFilesTest {
	/**
	 * The helpers that write dictionary files sort these pairs anyway. Apple's and banana's
	 * translations share the ending " fruit", which the LZSS test relies on.
	 */
	private static final String[][] WORDS = { { "apple", "a fruit" }, { "banana", "a long fruit" },
			{ "cherry", "a small red fruit" } };

	@Test
	public void starDictImportedThroughFileBrowserIsListedAndLooksUp() throws Exception {
		MainScreen main = Fixture.startApp();
		File ifo = Fixture.writeStarDict("tinystar", WORDS);
		DictManager manager = openDictManager(main);
		FileBrowser browser = openFileBrowser(manager);
		tapFile(browser, ifo.getName());
		// Tapping the .ifo leaves a confirmation dialog, and its positive button starts the
		// import.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The card held no dictionary before, so the import is awaited from a count of 0.
		Dict d = waitForImport(0);
		assertEquals("tinystar", d.getName());
		// A StarDict import leaves a file whose path is the dictionary's file path with moidx
		// appended.
		assertTrue(new File(d.getFile() + "moidx").exists());
		assertTrue(browser.isFinishing());
		// The manager screen was set up before the import. It is paused and resumed through the
		// controller that openDictManager saved, and only then are its rows counted.
		managerScreen.pause().resume();
		ListView listed = manager.getListView();
		assertEquals(1, listed.getAdapter().getCount());
		assertEquals("a fruit", lookUp(d, "apple", main));
		assertEquals("a small red fruit", lookUp(d, "cherry", main));
	}

	@Test
	public void pdbWithLzssSectionsImportsAndLooksUp() throws Exception {
		MainScreen main = Fixture.startApp();
		Dict d = importThroughBrowser(main, Fixture.writePdb("tinylzss", WORDS, Dict.PDB_COMPRESS_LZSS));
		assertEquals("tinylzss", d.getName());
		// A PDB import leaves a file with mordx appended to the dictionary's path, where a
		// StarDict import leaves moidx.
		assertTrue(new File(d.getFile() + "mordx").exists());
		// " fruit" of banana's line repeats apple's, so that section holds a back-reference
		assertEquals("a long fruit", lookUp(d, "banana", main));
		assertEquals("a small red fruit", lookUp(d, "cherry", main));
	}

	@Test
	public void pdbWithZlibSectionsImportsAndLooksUp() throws Exception {
		MainScreen main = Fixture.startApp();
		Dict d = importThroughBrowser(main, Fixture.writePdb("tinyzlib", WORDS, Dict.PDB_COMPRESS_ZLIB));
		assertEquals("tinyzlib", d.getName());
		assertEquals("a fruit", lookUp(d, "apple", main));
		assertEquals("a small red fruit", lookUp(d, "cherry", main));
	}

	@Test
	public void mdtDictionaryImportsAndLooksUp() throws Exception {
		MainScreen main = Fixture.startApp();
		// Fixture.importFile calls checkDictionary and importDictionary directly, with no browser
		// or dialog. It returns null if no dictionary was added in time, hence the null check.
		Dict d = Fixture.importFile(main, Fixture.writeMdt("tinymdt", WORDS));
		assertNotNull(d);
		assertEquals("tinymdt", d.getName());
		assertEquals("a fruit", lookUp(d, "apple", main));
		assertEquals("a small red fruit", lookUp(d, "cherry", main));
	}

	@Test
	public void fileBrowserClimbsToTheRootAndBackDownToTheCard() throws Exception {
		MainScreen main = Fixture.startApp();
		File ifo = Fixture.writeStarDict("deepstar", WORDS);
		FileBrowser browser = openFileBrowser(openDictManager(main));
		// Strips the leading slash from the card path and splits it into folder names. For /a/b/c
		// this gives [a, b, c], so three taps on .. reach the root and taps on a/, b/ and c/ lead
		// back.
		String[] parts = Fixture.sdcard().getPath().substring(1).split("/");
		for (int i = 0; i < parts.length; i++) {
			tapFile(browser, "..");
		}
		for (String part : parts) {
			tapFile(browser, part + "/");
		}
		tapFile(browser, ifo.getName());
		// A dialog on tapping the .ifo shows the browser is back in the card's folder.
		assertNotNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void stardictWhoseIdxSizeDiffersIsRefused() throws Exception {
		MainScreen main = Fixture.startApp();
		File ifo = Fixture.writeStarDict("badstar", WORDS);
		String text = new String(java.nio.file.Files.readAllBytes(ifo.toPath()), "UTF-8");
		// Prefixing the recorded size with 1 makes idxfilesize disagree with the real .idx length:
		// a size of 42 becomes 142.
		java.nio.file.Files.write(ifo.toPath(), text.replace("idxfilesize=", "idxfilesize=1").getBytes("UTF-8"));
		tapFile(openFileBrowser(openDictManager(main)), ifo.getName());
		AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
		// For this refusal the reason filled into message_invaliddict is empty.
		assertEquals(MessageFormat.format(main.getString(R.string.message_invaliddict), ""),
				shadowOf(refused).getMessage().toString());
		refused.getButton(Dialog.BUTTON_POSITIVE).performClick();
		Fixture.idle(100);
		// Once the refusal is dismissed, no dictionary is stored and no moidx file is written.
		assertEquals(0, DictionaryFunc.getDictsCount(main));
		assertFalse(new File(Fixture.sdcard(), "badstar.moidx").exists());
	}

	@Test
	public void secondInvalidDictionaryShowsItsOwnReason() throws Exception {
		MainScreen main = Fixture.startApp();
		File ifo = Fixture.writeStarDict("noidxstar", WORDS);
		// Without its .idx the StarDict is refused first, so a refusal dialog already exists when
		// the MDT is tapped.
		new File(Fixture.sdcard(), "noidxstar.idx").delete();
		File mdt = Fixture.writeMdt("newermdt", WORDS);
		try (RandomAccessFile version = new RandomAccessFile(mdt, "rw")) {
			// Overwrites the header's first int, the format version, with 2; writeMdt writes 1
			// there.
			version.writeInt(2);
		}
		FileBrowser browser = openFileBrowser(openDictManager(main));
		tapFile(browser, ifo.getName());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The second refusal must carry the MDT's own reason rather than repeat the earlier
		// refusal's message.
		tapFile(browser, mdt.getName());
		assertEquals(MessageFormat.format(main.getString(R.string.message_invaliddict),
				main.getString(R.string.message_dict_mdtneedhighversion)),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void fileBrowserListsAFolderThatVanishedAsEmpty() throws Exception {
		File gone = new File(Fixture.sdcard(), "gone");
		assertTrue(gone.mkdirs());
		FileBrowser browser = openFileBrowser(openDictManager(Fixture.startApp()));
		// The folder is deleted after the card was listed, so its row is still there to tap but
		// the folder is gone when opened.
		assertTrue(gone.delete());
		tapFile(browser, "gone/");
		// Opening the vanished folder gives a listing of a single row rather than an error.
		assertEquals(1, browser.getListView().getCount());
	}

	@Test
	public void speechBrowserListsAFolderThatVanishedAsEmpty() throws Exception {
		File gone = new File(Fixture.sdcard(), "gone");
		assertTrue(gone.mkdirs());
		// SpeechBrowser is built directly rather than reached through the manager.
		SpeechBrowser browser = Robolectric.buildActivity(SpeechBrowser.class).setup().get();
		Fixture.idle(100);
		assertTrue(gone.delete());
		tapFile(browser, "gone/");
		assertEquals(1, browser.getListView().getCount());
	}

	@Test
	public void voiceInAFolderReleasesItsPlayerWhenPlayedOrMissing() {
		// One clip is registered as playable and the other as throwing FileNotFoundException. The
		// returned list fills up as SpeechHelper creates players.
		List<ShadowMediaPlayer> players = players("/voice/a/apple.mp3", "/voice/p/pear.mp3");
		SpeechHelper.playVoice("apple", "/voice", SpeechHelper.VOICE_FORMAT_MP3);
		SpeechHelper.playVoice("pear", "/voice", SpeechHelper.VOICE_FORMAT_MP3);
		// 500 ms of looper time lets the 100 ms clip finish. Both players must then be in END, the
		// one whose file is missing included.
		Fixture.idle(500);
		// Players are indexed in creation order, which follows the order of the playVoice calls.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
	}

	@Test
	public void voiceByItsPathReleasesItsPlayerWhenPlayedOrMissing() {
		List<ShadowMediaPlayer> players = players("/voice/a/apple.mp3", "/voice/p/pear.mp3");
		SpeechHelper.playVoice("apple", "/voice/a/apple.mp3");
		SpeechHelper.playVoice("pear", "/voice/p/pear.mp3");
		Fixture.idle(500);
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
	}

	/** The first clip plays for 100 ms, the second is not there; returns the players as made. */
	private static List<ShadowMediaPlayer> players(String played, String missing) {
		// MediaInfo(100, 0) gives the clip a 100 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played), new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new FileNotFoundException(missing));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// The list is filled by this listener as a side effect, one shadow per player created
		// after this call.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return players;
	}

	/**
	 * Set by openDictManager and overwritten on each call. A test may only pause or resume it
	 * after that call.
	 */
	private static ActivityController<DictManager> managerScreen;

	/** MainScreen's Dictionary manager entry opens the tabs whose first tab is the manager. */
	static DictManager openDictManager(MainScreen main) {
		GridView grid = (GridView) main.findViewById(R.id.mainMenu);
		// Grid position 3 is the Dictionary manager entry, and the click goes to its icon view.
		grid.getAdapter().getView(3, null, grid).findViewById(R.id.mainmenu_item_icon).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		Tabs_DictManager tabs = Robolectric.buildActivity(Tabs_DictManager.class, started).setup().get();
		// The tab tagged tab_dictmanager holds the intent for DictManager, which is then built and
		// set up as its own activity.
		TabHost.TabSpec first = shadowOf(tabs.getTabHost()).getSpecByTag("tab_dictmanager");
		managerScreen = Robolectric.buildActivity(DictManager.class, shadowOf(first).getContentAsIntent()).setup();
		return managerScreen.get();
	}

	/** The manager's Add button starts the file browser, which lists the card. */
	static FileBrowser openFileBrowser(DictManager manager) {
		manager.findViewById(R.id.id_dictmanager_btnadd).performClick();
		Intent started = shadowOf(manager).getNextStartedActivity();
		FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, started).setup().get();
		// Runs 100 ms of posted main-looper work so the listing is in place before a test taps a
		// row.
		Fixture.idle(100);
		return browser;
	}

	/** Taps the row of the browser's list that shows the given name. */
	static void tapFile(ListActivity browser, String name) {
		ListView list = browser.getListView();
		List<String> shown = new ArrayList<String>();
		// Each label is read from a freshly built row view, not from the visible children, so rows
		// not laid out are found too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String label = ((TextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.directory_label)).getText().toString();
			shown.add(label);
			if (label.equals(name)) {
				// The shadow's click fires the list's item click listener for position i, and
				// idling then runs what the click posted.
				shadowOf(list).performItemClick(i);
				Fixture.idle(100);
				return;
			}
		}
		// The failure names every label seen, which shows which folder the browser is in.
		fail(name + " not listed in " + shown);
	}

	/** Dictionary manager → Add → tap the file → OK in the import dialog; returns the dictionary. */
	static Dict importThroughBrowser(MainScreen main, File file) throws InterruptedException {
		// The count is taken before any tap, so waitForImport can tell when the new dictionary
		// arrives.
		int before = Running.getInstance().getDicts().length;
		tapFile(openFileBrowser(openDictManager(main)), file.getName());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		return waitForImport(before);
	}

	/** Waits for the import thread to add a dictionary beyond the given count and returns it. */
	static Dict waitForImport(int before) throws InterruptedException {
		Dict d = Fixture.waitForImport(before);
		// Exactly one dictionary must be added. Fixture.waitForImport returns null on timeout, and
		// that case fails here as a count mismatch.
		assertEquals(before + 1, Running.getInstance().getDicts().length);
		return d;
	}

	/**
	 * Looks a word up as Search and WordResult do: the tips for its first letters, then the exact
	 * word, then its translation. Returns the translation.
	 */
	static String lookUp(Dict d, String word, Context ctx) {
		// Tips are fetched for the first two letters, so the word must have at least two
		// characters; 10 caps the number of tips.
		Word[] tips = DictionaryFunc.fetchWordsTip(word.substring(0, 2), new Dict[] { d }, 10, true, ctx);
		List<String> tipWords = new ArrayList<String>();
		for (Word t : tips) {
			tipWords.add(t.getWord());
		}
		assertTrue(word + " in tips " + tipWords, tipWords.contains(word));
		Word exact = DictionaryFunc.fetchWordExactWithDictInfo(word, new Dict[] { d }, ctx);
		assertEquals(word, exact.getWord());
		// Only the first word returned from the file is used.
		return DictionaryFunc.getWordsFromFile(exact.getWord(), exact, ctx)[0].getTrans();
	}
}
