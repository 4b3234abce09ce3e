/*
 * Drives MainScreen's grid the way a user would: open clicks entry i's icon, pops the intent
 * MainScreen started and builds that activity, and openTab builds a tab's activity from the intent
 * its TabActivity registered. The settings test saves values and then reads them back twice, from
 * the PREFS_CONFIG SharedPreferences file and from the Config held by Running; it then reopens the
 * screen to check that Cancel keeps nothing. The Help test expands and collapses each of the nine
 * rows in turn. The ad test collects seven screens, including two reached through a search and
 * through the dictionary download list, and checks each one's id_ad view.
 */
package net.dallafen.momemofree;

import static net.dallafen.momemofree.Fixture.settle;
import static net.dallafen.momemofree.Fixture.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.dallafen.momemofree.data.Config;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.stub.DictServer;

/** Settings, Help, the ad views and the free edition's titles, run from MainScreen's grid. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Clicks grid entry i of MainScreen and builds the screen it starts. */
	static Activity open(MainScreen main, int i) {
		GridView grid = (GridView) main.findViewById(R.id.mainMenu);
		// The adapter builds a fresh item view for position i, and the click goes to its icon,
		// which is what starts the screen.
		grid.getAdapter().getView(i, null, grid).findViewById(R.id.mainmenu_item_icon).performClick();
		// getNextStartedActivity takes the oldest intent not yet read, so when nothing was started
		// it is null and the next line fails with a NullPointerException.
		Intent started = shadowOf(main).getNextStartedActivity();
		try {
			// The class is looked up by the intent's component name, and setup takes the activity
			// through create, start and resume, so its views can be queried at once.
			return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
					.asSubclass(Activity.class), started).setup().get();
		} catch (ClassNotFoundException e) {
			// The checked exception is rethrown as an AssertionError, so the test fails with its
			// cause and callers need no throws clause.
			throw new AssertionError(e);
		}
	}

	/** Builds a tab's activity from the intent its TabActivity gave it, inside that TabActivity. */
	static <T extends Activity> T openTab(TabActivity tabs, String tag, Class<T> cls) {
		// getSpecByTag finds the spec that the TabActivity added under tag; its content intent is
		// the one a real TabHost would launch.
		TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getSpecByTag(tag);
		ActivityController<T> controller = Robolectric.buildActivity(cls, shadowOf(spec).getContentAsIntent());
		// The parent is set before setup, so the tab's onCreate already sees the TabActivity as
		// its parent.
		shadowOf(controller.get()).setParent(tabs);
		return controller.setup().get();
	}

	/**
	 * Looks the view up again for each click; a times of 0 clicks nothing, and an id absent from
	 * a's layout throws a NullPointerException.
	 */
	static void click(Activity a, int id, int times) {
		for (int i = 0; i < times; i++) a.findViewById(id).performClick();
	}

	@Test
	public void settingsSaveStoresWithinFreeLimitsAndCancelLeaves() throws Exception {
		MainScreen main = Fixture.startApp();
		// Grid entry 5 is Configurations, the same position StartTest's SCREENS lists.
		Configurations cfg = (Configurations) open(main, 5);
		CheckBox tips = (CheckBox) cfg.findViewById(R.id.id_cfg_item_tip);
		// Tips start enabled, and the click turns them off; the saved false is checked further
		// down.
		assertTrue(tips.isChecked());
		tips.performClick();
		ProgressBar tipsCount = (ProgressBar) cfg.findViewById(R.id.id_cfg_item_tipscount);
		// The bar's max is the free limit, so the progress read below is the value the buttons may
		// reach.
		assertEquals(Config.LIMIT_TIPS_COUNT, tipsCount.getMax());
		click(cfg, R.id.id_cfg_item_tipscount_increase, 1); // free edition: stays at its maximum 10
		assertEquals(10, tipsCount.getProgress());
		click(cfg, R.id.id_cfg_item_tipscount_decrease, 2); // 10 -> 5, then refused at the minimum
		assertEquals(5, tipsCount.getProgress());
		assertTrue(text(cfg, R.id.id_cfg_item_label_tipscount).contains("5"));
		click(cfg, R.id.id_cfg_item_inputinterval_increase, 6); // 1500 -> 2000 (its maximum)
		// The label shows seconds: the stored 2000 appears as "2.0".
		assertTrue(text(cfg, R.id.id_cfg_item_label_inputinterval).contains("2.0"));
		ProgressBar history = (ProgressBar) cfg.findViewById(R.id.id_cfg_item_historycount);
		assertEquals(Config.LIMIT_HISTORY_COUNT, history.getMax());
		click(cfg, R.id.id_cfg_item_historycount_decrease, 4); // 50 -> 20, the 4th refused
		click(cfg, R.id.id_cfg_item_historycount_increase, 1);
		// Traced: 50 -> 40 -> 30 -> 20 with the fourth decrease refused, then one increase gives
		// 30, so the step is 10 and the minimum 20.
		assertTrue(text(cfg, R.id.id_cfg_item_label_historycount).contains("30"));
		((Spinner) cfg.findViewById(R.id.id_cfg_item_dictfontsize)).setSelection(2);
		((Spinner) cfg.findViewById(R.id.id_cfg_item_skin)).setSelection(1);
		// Saving finishes the screen only later, so the loop sleeps 20 ms and idles the looper,
		// for at most 100 rounds, until isFinishing turns true.
		click(cfg, R.id.id_button_cfg_save, 1);
		for (int i = 0; i < 100 && !cfg.isFinishing(); i++) {
			Thread.sleep(20);
			Fixture.idle(10);
		}
		assertTrue(cfg.isFinishing());
		assertEquals(cfg.getString(R.string.message_cfg_cfghasbeensave), ShadowToast.getTextOfLatestToast());
		// Each default differs from the expected value (true against false, 0 against the
		// numbers), so a key that was never written fails the assertion.
		SharedPreferences p = cfg.getSharedPreferences("PREFS_CONFIG", Context.MODE_PRIVATE);
		assertFalse(p.getBoolean(Config.KEY_USETIPS, true));
		assertEquals(5, p.getInt(Config.KEY_TIPSCOUNT, 0));
		assertEquals(2000, p.getInt(Config.KEY_INPUTINTERVAL, 0));
		assertEquals(30, p.getInt(Config.KEY_HISTORYCOUNT, 0));
		assertEquals(2, p.getInt(Config.KEY_DICTFONTSIZE, 0));
		assertEquals(1, p.getInt(Config.KEY_SKIN, 0));
		// what Search and WordResult read
		Config running = Running.getInstance().getConfig();
		// Search and WordResult read these values from the singleton, so saving must update the
		// in-memory Config as well, not only the file.
		assertEquals(2000, running.getInputInterval());
		assertEquals(1, running.getSkin());

		// Cancel: the screen shows the saved values, and a change is not kept
		cfg = (Configurations) open(main, 5);
		// The reopened screen loads the saved values: tips off and font size 2.
		tips = (CheckBox) cfg.findViewById(R.id.id_cfg_item_tip);
		assertFalse(tips.isChecked());
		assertEquals(2, ((Spinner) cfg.findViewById(R.id.id_cfg_item_dictfontsize)).getSelectedItemPosition());
		tips.performClick();
		click(cfg, R.id.id_cfg_item_tipscount_increase, 1);
		// Cancel finishes at once, with no wait.
		click(cfg, R.id.id_button_cfg_cancel, 1);
		assertTrue(cfg.isFinishing());
		// The tip checkbox and tips count changed just above are absent from both the preferences
		// and the running Config.
		assertFalse(p.getBoolean(Config.KEY_USETIPS, true));
		assertEquals(5, p.getInt(Config.KEY_TIPSCOUNT, 0));
		assertFalse(running.getUseTips());
	}

	@Test
	public void helpHasNineEntriesThatOpenAndClose() {
		MainScreen main = Fixture.startApp();
		// Grid entry 6 is Help.
		Help help = (Help) open(main, 6);
		ListView list = help.getListView();
		assertEquals(9, list.getAdapter().getCount());
		int[] texts = { R.string.message_help_dictmanager, R.string.message_help_ipaspeechcfg,
				R.string.message_help_search, R.string.message_help_learn, R.string.message_help_test,
				R.string.message_help_wordbook, R.string.message_help_configuration,
				R.string.message_help_about, R.string.message_help_ads };
		for (int i = 0; i < 9; i++) {
			// Child 0 of each row is the title and child 1 the text, which starts hidden.
			View row = list.getAdapter().getView(i, null, list);
			TextView content = (TextView) ((android.view.ViewGroup) row).getChildAt(1);
			assertEquals(View.GONE, content.getVisibility());
			list.performItemClick(row, i, i);
			// The row is asked for again, reusing the same view, so that its visibility reflects
			// the adapter's state after the click.
			row = list.getAdapter().getView(i, row, list);
			content = (TextView) ((android.view.ViewGroup) row).getChildAt(1);
			assertEquals(View.VISIBLE, content.getVisibility());
			assertEquals(help.getString(texts[i]), content.getText().toString());
			// A second click on the same row hides its text again.
			list.performItemClick(row, i, i);
			assertEquals(View.GONE, ((android.view.ViewGroup) list.getAdapter().getView(i, row, list))
					.getChildAt(1).getVisibility());
		}
		// The ninth row, position 8, is the ads entry and carries its own title.
		assertEquals(help.getString(R.string.label_ads),
				((TextView) ((android.view.ViewGroup) list.getAdapter().getView(8, null, list)).getChildAt(0))
						.getText().toString());
	}

	/** The free edition's screens show the youmi ad view (the stand-in) and none quits. */
	@Test
	public void freeEditionScreensShowTheAdView() throws Exception {
		MainScreen main = Fixture.startApp();
		// The one-entry dictionary is what lets the search for "apple" below return a row.
		Fixture.importFile(main, Fixture.writeStarDict("tiny", new String[][] { { "apple", "a fruit" } }));
		List<Activity> screens = new ArrayList<>();
		screens.add(main);
		screens.add(open(main, 7)); // About
		screens.add(open(main, 5)); // Settings
		screens.add(openTab((TabActivity) open(main, 1), "tab_learn", Learn.class));
		screens.add(openTab((TabActivity) open(main, 2), "tab_test", net.dallafen.momemofree.Test.class));
		// Grid entry 0 opens the dictionary tabs; the search tab is built so that it can lead on
		// to WordResult.
		Search search = openTab((TabActivity) open(main, 0), "tab_search", Search.class);
		((EditText) search.findViewById(R.id.et_keyword)).setText("apple");
		// Allows time for the search, which runs after the keyword is typed, to fill lv_list.
		settle(2000);
		ListView words = (ListView) search.findViewById(R.id.lv_list);
		words.performItemClick(words.getAdapter().getView(0, null, words), 0, 0);
		// Clicking the first result starts WordResult, which is built from that intent.
		screens.add(Robolectric.buildActivity(WordResult.class, shadowOf(search).getNextStartedActivity()).setup().get());

		// a dictionary on the server stand-in's list, then its information screen
		File folder = new File(Fixture.sdcard(), "served");
		// The served folder lies under Fixture's SD card directory.
		folder.mkdirs();
		try (RandomAccessFile mdt = new RandomAccessFile(new File(folder, "birds.mdt"), "rw")) {
			mdt.setLength(400); // a header: languages 0 -> 5, no words, the name at 16
			mdt.seek(8);
			mdt.writeInt(5);
			mdt.seek(16);
			mdt.write("Birds".getBytes("UTF-8"));
		}
		// The server listens on port 18080 and lists the folder's files; the finally block stops
		// it even when a step fails.
		DictServer server = DictServer.start(18080, folder, "1.0.0");
		try {
			DownloadDictManager download = openTab((TabActivity) open(main, 3), "tab_onlinedictmanager",
					DownloadDictManager.class);
			// Add opens a dialog whose positive button requests the list from the server; after
			// the wait, item 0 of the list dialog is chosen.
			download.findViewById(R.id.id_dictmanager_btnadd).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
			settle(1500);
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
			ListView dicts = download.getListView();
			dicts.performItemClick(dicts.getAdapter().getView(0, null, dicts), 0, 0);
			// Clicking the first dictionary starts DownloadDictInfo for a result, and its intent
			// builds the screen.
			screens.add(Robolectric.buildActivity(DownloadDictInfo.class,
					shadowOf(download).getNextStartedActivityForResult().intent).setup().get());
		} finally {
			server.stop();
		}

		// The order matches the screens list entry by entry; the tab hosts and Search are not in
		// the list, so they are not checked.
		Class<?>[] expected = { MainScreen.class, About.class, Configurations.class, Learn.class,
				net.dallafen.momemofree.Test.class, WordResult.class, DownloadDictInfo.class };
		for (int i = 0; i < expected.length; i++) {
			Activity a = screens.get(i);
			assertEquals(expected[i], a.getClass());
			View ad = a.findViewById(R.id.id_ad);
			// The message names the activity and the view found, so a failure shows which screen
			// lacked the ad.
			assertTrue(a + " " + ad, ad instanceof net.youmi.android.AdView);
			assertEquals(a.toString(), View.VISIBLE, ad.getVisibility());
			assertFalse(a.toString(), a.isFinishing());
		}
	}

	@Test
	public void titlesShowTheFreeEdition() {
		// Storage is mounted before Splash is built, so the launch gets past the SD card check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// The version label reads as the free license text, two spaces, then the version.
		assertEquals(splash.getString(R.string.message_about_license_free) + "  1.0.0",
				text(splash, R.id.id_splash_item_version));
		// Idling for 2000 ms lets Splash's delay pass, so it starts MainScreen.
		Fixture.idle(2000);
		MainScreen main = Robolectric.buildActivity(MainScreen.class, shadowOf(splash).getNextStartedActivity())
				.setup().get();
		assertEquals(main.getString(R.string.app_name_free), main.getTitle().toString());
	}
}
