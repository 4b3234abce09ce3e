/*
 * Robolectric tests of the word test. Each test starts a fresh app through Splash, imports a
 * StarDict file written by Fixture and lets the dictionary manager activate it. It then drives
 * Tabs_Test by building its Test and TestConfig tabs by hand and switching between them with pause
 * and resume. The state they share is DataExchange's test word list, which is compared by identity
 * with Test.words to tell when a load has finished, and Running's active dictionary and test
 * settings. Loads run on Test's inner-class threads, so helpers poll until those threads end, and
 * HeldConfig can stop one of them mid-load to force an order between two loads.
 */
package net.dallafen.momemofree;

import static net.dallafen.momemofree.Fixture.text;
import static net.dallafen.momemofree.Fixture.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import net.dallafen.momemofree.data.ConfigTest;
import net.dallafen.momemofree.data.DataExchange;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.data.Setting;
import net.dallafen.momemofree.data.Word;
import net.dallafen.momemofree.model.LearnFunc;

/** Tests of words: MainScreen → Tabs_Test (Test, TestConfig), TestResult, and a test from the word book. */
@RunWith(RobolectricTestRunner.class)
public class WordTestTest {
	/**
	 * Five entries in alphabetical order, word then translation; they make a single group, asked
	 * in this order.
	 */
	static final String[][] FIVE = { { "apple", "a red fruit" }, { "bread", "baked food" },
			{ "chair", "a seat" }, { "door", "an entrance" }, { "egg", "laid by hens" } };

	/**
	 * The dictionary imported last, searched both ways to map between words and translations.
	 */
	String[][] entries;
	ActivityController<MainScreen> mainCtl;
	MainScreen main;
	/**
	 * Kept after import so a test can reach the dictionary rows again later.
	 */
	ActivityController<DictManager> dictManager;
	Tabs_Test tabs;
	ActivityController<Test> testCtl;
	/**
	 * testCtl and configCtl stand for the two tabs; configCtl stays null until the settings tab is
	 * first shown.
	 */
	Test test;
	ActivityController<TestConfig> configCtl;
	TestConfig config;

	/** 35 words: two groups of the default size 30. */
	static String[][] thirtyFive() {
		String[][] out = new String[35][];
		for (int i = 0; i < 35; i++) {
			// The middle letters are the index in base 26, so index 0 gives waax, 27 gives wbbx
			// and 34 gives wbix, which keeps the list alphabetical.
			out[i] = new String[] { "w" + (char) ('a' + i / 26) + (char) ('a' + i % 26) + "x", "meaning " + i };
		}
		return out;
	}

	@Before
	public void freshProcess() throws Exception {
		// MainScreen ends the process on destroy, so each run of the app starts with new singletons.
		java.lang.reflect.Field f = DataExchange.class.getDeclaredField("instance");
		f.setAccessible(true);
		// Test.quitTest is a static flag too, so it is reset with the singleton for the same
		// reason.
		f.set(null, null);
		Test.quitTest = false;
	}

	/** Starts the app and imports the words; the dictionary manager makes the dictionary active. */
	void startWithDictionary(String[][] words) throws Exception {
		entries = words;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// The long idle lets Splash start MainScreen, whose intent is taken next.
		Fixture.idle(2000);
		mainCtl = Robolectric.buildActivity(MainScreen.class, shadowOf(splash).getNextStartedActivity()).setup();
		main = mainCtl.get();
		assertNotNull(Fixture.importFile(main, Fixture.writeStarDict("words", words)));
		// Grid index 3 opens the dictionary manager; building its DictManager tab is what makes
		// the imported dictionary active, as backToMain then checks.
		dictManager = tab(openEntry(3), DictManager.class);
		backToMain();
	}

	void backToMain() {
		// MainScreen is paused and resumed as when coming back from another screen, and an active
		// dictionary must then have a positive record id.
		mainCtl.pause().resume();
		assertTrue(Running.getInstance().getDictActive().getRsId() > 0);
	}

	/** MainScreen grid entry 3 → Tabs_Test; its first tab Test loads the current group. */
	void openTest() throws Exception {
		// Grid index 2 is the third grid entry, hence "entry 3" above.
		tabs = (Tabs_Test) openEntry(2);
		openTestTab();
	}

	void openTestTab() throws Exception {
		testCtl = tab(tabs, Test.class);
		test = testCtl.get();
		// Loading counts as done only when DataExchange's list is non-empty and is the very array
		// Test holds, so a list left from earlier does not count.
		waitFor(() -> list() != null && list().length > 0 && list() == wordsOfTest());
		configCtl = null;
	}

	Activity openEntry(int i) throws Exception {
		GridView grid = (GridView) main.findViewById(R.id.mainMenu);
		// Each grid cell is built fresh from the adapter and its icon clicked; the intent it
		// starts is then run as a real activity.
		grid.getAdapter().getView(i, null, grid).findViewById(R.id.mainmenu_item_icon).performClick();
		return start(shadowOf(main).getNextStartedActivity()).get();
	}

	static ActivityController<? extends Activity> start(Intent started) throws Exception {
		// The class comes from the intent's component, so any activity intent can be started this
		// way.
		Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, started).setup();
	}

	/** Robolectric runs no activity inside a TabActivity, so a tab's screen is built from the tab's intent. */
	static <T extends Activity> ActivityController<T> tab(Activity tabs, Class<T> cls) {
		return Robolectric.buildActivity(cls, new Intent(tabs, cls)).setup();
	}

	/** Switches to the settings tab (the test tab pauses). */
	void toConfig() {
		testCtl.pause();
		// The first switch builds TestConfig; later ones resume the same controller, so config
		// keeps pointing at the views in use.
		if (configCtl == null) {
			configCtl = tab(tabs, TestConfig.class);
			config = configCtl.get();
		} else {
			configCtl.resume();
		}
		Fixture.idle(100);
	}

	/** Switches back to the test tab. */
	void toTest() throws Exception {
		configCtl.pause();
		testCtl.resume();
		Fixture.idle(100);
		// Resuming Test can load its words again, so the wait ends only when the new list is
		// Test's own as well.
		waitFor(() -> list() == wordsOfTest());
	}

	Word[] wordsOfTest() {
		return test.words;
	}

	static Word[] list() {
		return DataExchange.getInstance().getTestWordList();
	}

	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		Fixture.idle(100);
	}

	static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	String translation(String word) {
		// Linear search; null when no entry matches, which asserts use to tell a word from a
		// translation.
		for (String[] e : entries) if (e[0].equals(word)) return e[1];
		return null;
	}

	String wordOf(String translation) {
		for (String[] e : entries) if (e[1].equals(translation)) return e[0];
		return null;
	}

	/** The word asked in a fill test, found from the translation shown as the prompt. */
	String asked() {
		String w = wordOf(text(test, R.id.id_test_word));
		assertNotNull("prompt is a translation: " + text(test, R.id.id_test_word), w);
		return w;
	}

	/** The letters hidden in the fill field for the asked word. */
	String hidden() {
		// The word must start with the shown prefix and end with the shown suffix, and what lies
		// between is the answer; for example, apple with prefix appl and an empty suffix gives e.
		String w = asked(), start = text(test, R.id.id_test_item_wordfillstart), end = text(test, R.id.id_test_item_wordfillend);
		assertTrue(w.startsWith(start) && w.endsWith(end));
		return w.substring(start.length(), w.length() - end.length());
	}

	void type(String s) {
		((EditText) test.findViewById(R.id.id_test_item_wordfill)).setText(s);
		Fixture.idle(50);
	}

	static String wrong(String right) {
		StringBuilder b = new StringBuilder();
		// Each letter becomes q, or z where it already is q, so the result has the same length and
		// differs at every position: ple gives qqq, and q gives z.
		for (char c : right.toCharArray()) b.append(c == 'q' ? 'z' : 'q');
		return b.toString();
	}

	void select(int spinnerId, int position) {
		((Spinner) config.findViewById(spinnerId)).setSelection(position);
		Fixture.idle(100);
	}

	/**
	 * Waits until the choices for the prompt are shown and no Test thread is left. Resume and Start
	 * each load choices; a load still running would replace the choices that Start's load shows.
	 */
	void waitForChoices(String previousPrompt) throws InterruptedException {
		// Threads are checked both before and after idling, since idling can let a new load start.
		// The prompt must differ from previousPrompt, the first choice must be longer than its
		// three-character "A) " prefix, and the progress bar must be hidden.
		waitFor(() -> {
			if (testThreadRunning()) return false;
			Fixture.idle(20);
			return !testThreadRunning() && !text(test, R.id.id_test_word).equals(previousPrompt)
					&& text(test, R.id.id_test_choicelist_ele0).length() > 3
					&& visibility(test, R.id.id_test_item_progressbar) != View.VISIBLE;
		});
	}

	static boolean testThreadRunning() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Test's worker threads are found as live threads whose class name starts with Test$,
			// so any inner class of Test counts.
			if (t.isAlive() && t.getClass().getName().startsWith(Test.class.getName() + "$")) return true;
		}
		return false;
	}

	List<RadioButton> shownChoices() {
		int[] ids = { R.id.id_test_choicelist_ele0, R.id.id_test_choicelist_ele1, R.id.id_test_choicelist_ele2,
				R.id.id_test_choicelist_ele3, R.id.id_test_choicelist_ele4 };
		List<RadioButton> out = new ArrayList<RadioButton>();
		for (int id : ids) {
			RadioButton b = (RadioButton) test.findViewById(id);
			// Only visible buttons count, so the list size equals the number of choices shown.
			if (b.getVisibility() == View.VISIBLE) out.add(b);
		}
		return out;
	}

	static Dialog lastDialog() {
		// Takes the last dialog shown, not the latest created one; it throws when none was shown.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		return shown.get(shown.size() - 1);
	}

	@org.junit.Test
	public void fillTestAsksTheTranslationChecksTheHiddenLettersAndCountsRightAndWrong() throws Exception {
		startWithDictionary(FIVE);
		openTest();
		assertEquals(View.VISIBLE, visibility(test, R.id.id_test_btnstart));
		assertNotEquals(View.VISIBLE, visibility(test, R.id.id_test_layout_mode2));

		// With the default settings, Start opens the fill layout with a Next button.
		click(test, R.id.id_test_btnstart);
		assertEquals(View.VISIBLE, visibility(test, R.id.id_test_layout_mode2));
		assertEquals(View.VISIBLE, visibility(test, R.id.id_test_3next));
		String first = asked();
		assertEquals(FIVE[0][0], first);
		assertEquals(1, hidden().length());
		type(hidden());

		click(test, R.id.id_test_3next);
		String second = asked();
		assertEquals(FIVE[1][0], second);
		type(wrong(hidden()));
		click(test, R.id.id_test_3next);

		assertEquals(3, ((android.widget.ProgressBar) test.findViewById(R.id.id_test_statusbar)).getProgress());
		// Statuses sit on the shared list: right, wrong, and open for the third word, which is not
		// yet answered.
		assertEquals(Word.TestStatus_RIGHT, list()[0].getTestStatus());
		assertEquals(Word.TestStatus_WRONG, list()[1].getTestStatus());
		assertEquals(Word.TestStatus_OPEN, list()[2].getTestStatus());
	}

	@org.junit.Test
	public void choicesAreTheOtherWordsEachOnce() throws Exception {
		startWithDictionary(thirtyFive());
		net.dallafen.momemofree.data.Dict dict = Running.getInstance().getDictActive();
		// the last group, words 30 to 34: a draw past its end would give the dictionary's first word
		dict.setGroupPos(1);
		// group holds the five words of the second group, indexes 30 to 34.
		Word[] group = net.dallafen.momemofree.model.DictionaryFunc.getWordsInGroup(dict, main);
		Set<String> groupWords = new HashSet<String>();
		for (Word w : group) groupWords.add(w.getWord());
		// Fifty rounds give the random draw many chances to leave the group or repeat a word,
		// while keyword cycles over the group's words.
		for (int r = 0; r < 50; r++) {
			// the current group's span, as Test sets it
			Word keyword = new Word();
			keyword.setWord(group[r % group.length].getWord());
			keyword.setStartMoindexPos(group[0].getStartMoindexPos());
			keyword.setEndMoindexPos(group[0].getEndMoindexPos());
			Set<String> shown = new HashSet<String>();
			shown.add(keyword.getWord());
			for (Word w : net.dallafen.momemofree.model.DictionaryFunc.getRandomWords(3, dict, main, keyword)) {
				// shown.add returns false on a repeat, so one assert checks both group membership
				// and uniqueness, and the keyword, added first, cannot come back as its own
				// distractor.
				assertTrue(w.getWord(), groupWords.contains(w.getWord()) && shown.add(w.getWord()));
			}
		}
		// random order (no keyword): different words
		Set<String> random = new HashSet<String>();
		// With no keyword the twenty words come from the whole dictionary, and they must still all
		// differ.
		for (Word w : net.dallafen.momemofree.model.DictionaryFunc.getRandomWords(20, dict, main, null)) {
			assertTrue(w.getWord(), random.add(w.getWord()));
		}
	}

	@org.junit.Test
	public void aChoiceFromAllGroupsLeavesTheGroupsRangeToLaterQuestions() throws Exception {
		startWithDictionary(thirtyFive());
		openTest();
		// The end of the current group's span as stored on the first loaded word, taken before any
		// choices load.
		long end = list()[0].getEndMoindexPos();
		toConfig();
		select(R.id.id_testconfig_testmodelist, TestConfig.MODE_CHOICE);
		// Choice area 1 is the all-groups setting, and loading its choices must leave the first
		// word's span unchanged.
		select(R.id.id_testconfig_choicearea, 1);
		toTest();
		click(test, R.id.id_test_btnstart);
		waitForChoices("");
		assertEquals(end, list()[0].getEndMoindexPos());
	}

	@org.junit.Test
	public void choiceTestAsksTheWordWithPairZeroAndTheTranslationWithPairOne() throws Exception {
		startWithDictionary(FIVE);
		openTest();
		toConfig();
		select(R.id.id_testconfig_testmodelist, TestConfig.MODE_CHOICE);
		toTest();

		click(test, R.id.id_test_btnstart);
		// An empty previous prompt accepts any prompt, since none was shown before.
		waitForChoices("");
		// pair 0: the word is asked, the choices are translations, one of them right
		String word = text(test, R.id.id_test_word);
		assertEquals(FIVE[0][0], word);
		List<RadioButton> choices = shownChoices();
		// Four buttons: the default number of choices, which FIVE's five words can fill.
		assertEquals(4, choices.size());
		RadioButton right = null;
		for (int i = 0; i < choices.size(); i++) {
			String c = choices.get(i).getText().toString();
			// Each label is a letter, a parenthesis and a space, then the choice; substring(3)
			// strips that prefix.
			assertTrue(c, c.startsWith("ABCD".charAt(i) + ") "));
			assertNotNull(c, wordOf(c.substring(3)));
			if (c.substring(3).equals(translation(word))) {
				assertNull("one right choice", right);
				right = choices.get(i);
			}
		}
		assertNotNull(right);
		right.performClick();
		Fixture.idle(50);
		assertEquals(Word.TestStatus_RIGHT, list()[0].getTestStatus());

		toConfig();
		// Language pair 1 swaps what is asked. The tab switch loads the same first word again, so
		// its earlier prompt is passed to wait for the new one.
		select(R.id.id_testconfig_lanpairlist, 1);
		toTest();
		waitForChoices(word);
		// pair 1: the translation is asked, the choices are words
		String asked = text(test, R.id.id_test_word);
		assertEquals(translation(word), asked);
		right = null;
		for (RadioButton b : shownChoices()) {
			String c = b.getText().toString().substring(3);
			assertNotNull(c, translation(c));
			if (c.equals(word)) right = b;
		}
		assertNotNull(right);
		// Picks a shown choice that is not the right one: index 1 when the right one comes first,
		// otherwise index 0.
		RadioButton other = shownChoices().get(shownChoices().get(0) == right ? 1 : 0);
		other.performClick();
		Fixture.idle(50);
		assertEquals(Word.TestStatus_WRONG, list()[0].getTestStatus());
	}

	/**
	 * Test settings that, once armed, hold the first worker thread reading the choice area (a
	 * choice load) or random order (a group load) until released.
	 */
	static class HeldConfig extends ConfigTest {
		volatile boolean armed;
		final AtomicReference<Thread> worker = new AtomicReference<Thread>();
		final CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);

		void hold() {
			// hold acts only once. It returns at once when not armed or on the main looper, and
			// compareAndSet lets just the first worker record itself and block, so the UI thread
			// and later readers never wait.
			if (!armed || Looper.myLooper() == Looper.getMainLooper() || !worker.compareAndSet(null, Thread.currentThread())) return;
			held.countDown();
			try {
				// The wait ends after ten seconds at most, so a test that never releases cannot
				// hang, and an interrupt ends the hold the same way.
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		}

		@Override
		public int getChoiceArea() {
			hold();
			return super.getChoiceArea();
		}

		@Override
		public boolean getUseRandom() {
			hold();
			return super.getUseRandom();
		}
	}

	/** True when every Test thread but the held one has ended or waits to enter a lock in its run. */
	static boolean othersEndedOrBlocked(Thread held) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t == held || !t.isAlive() || !t.getClass().getName().startsWith(Test.class.getName() + "$")) continue;
			StackTraceElement[] at = t.getStackTrace();
			// A thread counts as waiting only when it is BLOCKED with its top frame inside a Test
			// inner class; any other live Test thread makes this false.
			if (t.getState() != Thread.State.BLOCKED || at.length == 0 || !at[0].getClassName().startsWith(Test.class.getName() + "$")) return false;
		}
		return true;
	}

	@org.junit.Test
	public void aChoiceLoadLeftBehindByNextDoesNotMixIntoTheNextWordsChoices() throws Exception {
		startWithDictionary(FIVE);
		openTest();
		HeldConfig held = new HeldConfig();
		held.setTestMode(TestConfig.MODE_CHOICE);
		held.setChoiceNum(5);	// the four other words are every word's distractors
		// The settings are installed straight on Running, then the tab is paused and resumed so
		// Test shows choices with them once before arming.
		Running.getInstance().setConfigTest(held);
		testCtl.pause().resume();
		waitForChoices("");
		// Armed only after those choices show, so the held thread is the load that Start makes for
		// apple.
		held.armed = true;
		click(test, R.id.id_test_btnstart);
		assertTrue(held.held.await(5, TimeUnit.SECONDS));
		click(test, R.id.id_test_3next);	// the load for apple is still held
		// Releasing only after every other load has ended or is blocked makes the old apple load
		// finish while the newer one waits or has already finished.
		waitFor(() -> othersEndedOrBlocked(held.worker.get()));
		held.release.countDown();
		waitFor(() -> !testThreadRunning());
		Fixture.idle(100);
		assertEquals(FIVE[1][0], text(test, R.id.id_test_word));
		Set<String> shown = new HashSet<String>();
		// With no repeated choice text and bread's translation among the choices, the late apple
		// load did not mix its choices into bread's.
		for (RadioButton b : shownChoices()) assertTrue(b.getText().toString(), shown.add(b.getText().toString().substring(3)));
		assertTrue(shown.contains(FIVE[1][1]));
	}

	@org.junit.Test
	public void markTappedBeforeTheWordsHaveLoadedIsIgnored() throws Exception {
		startWithDictionary(FIVE);
		HeldConfig held = new HeldConfig();
		// Armed before the tab is built, so the hold catches the first worker that reads the
		// settings, which is the word load.
		held.armed = true;
		Running.getInstance().setConfigTest(held);
		tabs = (Tabs_Test) openEntry(2);
		testCtl = tab(tabs, Test.class);
		test = testCtl.get();
		assertTrue(held.held.await(5, TimeUnit.SECONDS));
		lastDialog().cancel();	// the loading dialog
		// The mark is tapped while the words are still held back; the click must go through, and
		// the load must still finish afterwards.
		click(test, R.id.id_test_markaskey);
		held.release.countDown();
		waitFor(() -> list() != null && list() == wordsOfTest());
	}

	@org.junit.Test
	public void wordIsMarkedAndRatedDuringTheTestAndSpokenWhenTheDictionaryHasSpeech() throws Exception {
		startWithDictionary(FIVE);
		File voice = new File(Fixture.sdcard(), "voice");
		// A sound file exists only for chair, under a folder named by its first letter.
		Fixture.write(new File(voice, "c/chair.mp3"), new byte[] { 1, 2, 3 });
		// dictionary manager: long press the dictionary, Information, speech path, Save
		ListView rows = dictManager.get().getListView();
		View row = rows.getAdapter().getView(0, null, rows);
		row.findViewById(R.id.dict_item_label).performLongClick();
		Fixture.idle(100);
		shadowOf((AlertDialog) lastDialog()).clickOnItem(0);
		Fixture.idle(100);
		Activity detail = start(shadowOf(dictManager.get()).getNextStartedActivity()).get();
		((TextView) detail.findViewById(R.id.id_dictdetail_speech)).setText(voice.getPath() + "/");
		click(detail, R.id.id_dictdetail_button_save);
		backToMain();
		openTest();

		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every new player gets a one-second media entry and is captured by its shadow, so the
		// player the click makes can be checked.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		click(test, R.id.id_test_btnstart);
		assertEquals(View.GONE, visibility(test, R.id.id_test_speech));	// apple: no voice
		click(test, R.id.id_test_3next);
		// Two Nexts with no answer move from apple to chair.
		click(test, R.id.id_test_3next);
		assertEquals("chair", asked());
		assertEquals(View.VISIBLE, visibility(test, R.id.id_test_speech));
		click(test, R.id.id_test_speech);
		assertEquals(1, players.size());
		assertEquals(DataSource.toDataSource(voice.getPath() + "//c/chair.mp3"), players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		// mark
		click(test, R.id.id_test_markaskey);
		// rate: touching the bar opens the level dialog
		RatingBar bar = (RatingBar) test.findViewById(R.id.id_test_ratingbar);
		long now = SystemClock.uptimeMillis();
		// A touch-down opens the level dialog instead of setting the bar; the rating chosen there
		// is copied back to the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Fixture.idle(100);
		AlertDialog rate = (AlertDialog) lastDialog();
		((RatingBar) rate.findViewById(R.id.id_dialoglearn_ratingbar)).setRating(3);
		rate.getButton(Dialog.BUTTON_POSITIVE).performClick();
		Fixture.idle(100);
		assertEquals(3, (int) bar.getRating());

		Word stored = new Word();
		stored.setRsId(list()[2].getRsId());
		// The record is read again by rsId, so the stored values are checked, not just the word in
		// memory; chair is index 2.
		stored = LearnFunc.getWordInfo(stored, test);
		assertTrue(stored.getIsKey());
		assertEquals(3, stored.getLevel());
		click(test, R.id.id_test_3next);
		assertEquals(View.GONE, visibility(test, R.id.id_test_speech));	// door: no voice
	}

	/** Answers the asked word right (true), wrong (false) or not at all (null), then Next. */
	void answer(Boolean right) {
		// null types nothing and leaves the word open.
		if (right != null) type(right ? hidden() : wrong(hidden()));
		click(test, R.id.id_test_3next);
	}

	TestResult openResult() throws Exception {
		Intent started = shadowOf(test).getNextStartedActivity();
		assertEquals(TestResult.class.getName(), started.getComponent().getClassName());
		// The assertNull checks that exactly one result screen was started.
		assertNull(shadowOf(test).getNextStartedActivity());
		return (TestResult) start(started).get();
	}

	/** How often the word at index i has been shown, as stored. */
	int visits(int i) {
		Word w = new Word();
		w.setRsId(list()[i].getRsId());
		return LearnFunc.getWordInfo(w, test).getVisit();
	}

	static String score() {
		TextView tv = null;
		android.view.ViewGroup g = (android.view.ViewGroup) ShadowToast.getLatestToast().getView();
		// The toast's view is searched, and its last TextView child holds the score text.
		for (int i = 0; i < g.getChildCount(); i++) if (g.getChildAt(i) instanceof TextView) tv = (TextView) g.getChildAt(i);
		return tv.getText().toString();
	}

	@org.junit.Test
	public void resultListsEachWordAndOpensItAndTestAgainGoOnAndFinishWork() throws Exception {
		startWithDictionary(FIVE);
		openTest();
		click(test, R.id.id_test_btnstart);
		assertNotEquals(View.VISIBLE, visibility(test, R.id.id_test_showresult));
		answer(true);
		answer(false);
		answer(null);
		answer(null);
		// Show result appears only on the last word, after four answers.
		assertEquals(View.VISIBLE, visibility(test, R.id.id_test_showresult));
		type(hidden());
		click(test, R.id.id_test_showresult);
		// Two right answers out of five, apple and egg, give 40.
		assertEquals(test.getString(R.string.label_test_score) + "40", score());

		TestResult result = openResult();
		ListView rows = (ListView) result.findViewById(R.id.id_testresult_list);
		assertEquals(5, rows.getAdapter().getCount());
		// The expected icons follow the answers: right, wrong, open, open, right.
		int[] icons = { R.drawable.check_right, R.drawable.check_wrong, R.drawable.check_open, R.drawable.check_open, R.drawable.check_right };
		for (int i = 0; i < 5; i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			assertEquals(FIVE[i][0], ((TextView) row.findViewById(R.id.id_listtestresult_item_word)).getText().toString());
			assertEquals(icons[i], shadowOf(row.findViewById(R.id.id_listtestresult_item_status).getBackground()).getCreatedFromResId());
		}
		// a row opens the word
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		Intent open = shadowOf(result).getNextStartedActivity();
		assertEquals(WordResult.class.getName(), open.getComponent().getClassName());
		assertEquals(WordResult.WORD_RESULT_TYPE_MARKEDWORD, open.getIntExtra(Setting.WORD_RESULT_TYPE, -1));
		assertTrue(open.getBooleanExtra(WordResult.CFG_FROM_TEST_RESULTLIST, false));
		assertEquals(1, open.getIntExtra(WordResult.CFG_TEST_RESULTLIST_POSITION, -1));
		assertEquals(FIVE[1][0], DataExchange.getInstance().getActiveWord().getWord());

		// go on: only the wrong and open words come again; the right last one ends the round
		assertTrue(result.findViewById(R.id.id_testresult_goontest).isEnabled());
		click(result, R.id.id_testresult_goontest);
		assertTrue(result.isFinishing());
		int seen = visits(1);
		testCtl.pause().resume();
		Fixture.idle(100);
		assertEquals(FIVE[1][0], asked());
		// Going on shows bread again, and its stored visit count rises by one.
		assertEquals(seen + 1, visits(1));
		answer(true);
		assertEquals(FIVE[2][0], asked());
		answer(true);
		assertEquals(FIVE[3][0], asked());
		answer(true);
		// Three right answers give 100, and with nothing left wrong or open, go on is disabled.
		assertEquals(test.getString(R.string.label_test_score) + "100", score());
		result = openResult();
		assertFalse(result.findViewById(R.id.id_testresult_goontest).isEnabled());

		// test again: the group starts over at its first word
		click(result, R.id.id_testresult_testagain);
		testCtl.pause().resume();
		Fixture.idle(100);
		assertEquals(FIVE[0][0], asked());
		answer(false);
		assertEquals(FIVE[1][0], asked());

		// finish ends the test and closes the test screen
		click(test, R.id.id_test_3next);
		click(test, R.id.id_test_3next);
		click(test, R.id.id_test_3next);
		click(test, R.id.id_test_showresult);
		result = openResult();
		click(result, R.id.id_testresult_finishtest);
		seen = visits(4);
		testCtl.pause().resume();
		Fixture.idle(100);
		assertTrue(test.isFinishing());
		// egg's visit count is read before the resume, and finishing must not show egg again, so
		// the count stays the same.
		assertEquals(seen, visits(4));
		assertFalse(DataExchange.getInstance().getIsTesting());
	}

	@org.junit.Test
	public void markingAndRatingAWordOpenedFromTheResultKeepsItsTranslationForGoOn() throws Exception {
		startWithDictionary(FIVE);
		openTest();
		click(test, R.id.id_test_btnstart);
		answer(true);
		answer(false);
		answer(true);
		answer(true);
		type(hidden());
		click(test, R.id.id_test_showresult);
		TestResult result = openResult();
		ListView rows = (ListView) result.findViewById(R.id.id_testresult_list);
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		WordResult word = (WordResult) start(shadowOf(result).getNextStartedActivity()).get();
		ListView blocks = (ListView) word.findViewById(R.id.id_wordresult_list);
		waitFor(() -> blocks.getAdapter().getCount() > 0);
		// The mark and rating are set in WordResult only after its list has rows.
		click(word, R.id.id_result_markaskey);
		((RatingBar) word.findViewById(R.id.id_result_ratingbar)).setRating(3);
		// The test's word takes the mark and level and keeps its translation.
		assertEquals(FIVE[1][1], list()[1].getTrans());
		assertTrue(list()[1].getIsKey());
		assertEquals(3, list()[1].getLevel());
		click(result, R.id.id_testresult_goontest);
		testCtl.pause().resume();
		Fixture.idle(100);
		assertEquals(FIVE[1][0], asked());
		answer(true);
		assertEquals(test.getString(R.string.label_test_score) + "100", score());
	}

	@org.junit.Test
	public void backFromTheResultOfAGoOnRoundEndedByARightLastWordDoesNotReopenIt() throws Exception {
		startWithDictionary(FIVE);
		openTest();
		click(test, R.id.id_test_btnstart);
		answer(true);
		answer(true);
		answer(true);
		// Only door is wrong, so the go-on round has one word and a right answer ends it.
		answer(false);
		type(hidden());
		click(test, R.id.id_test_showresult);
		click(openResult(), R.id.id_testresult_goontest);
		testCtl.pause().resume();
		Fixture.idle(100);
		assertEquals(FIVE[3][0], asked());
		answer(true);
		openResult();
		// Back from the result: the test screen comes back without opening it again
		testCtl.pause().resume();
		Fixture.idle(100);
		assertNull(shadowOf(test).getNextStartedActivity());
	}

	@org.junit.Test
	public void settingsAreSavedInTestPreferencesAndUsedByTheTest() throws Exception {
		startWithDictionary(FIVE);
		openTest();
		toConfig();
		select(R.id.id_testconfig_testmodelist, TestConfig.MODE_CHOICE);
		select(R.id.id_testconfig_lanpairlist, 1);
		select(R.id.id_testconfig_choicenumlist, 1);	// 3 choices
		select(R.id.id_testconfig_choicearea, 1);
		((SeekBar) config.findViewById(R.id.id_testconfig_choicecutlength)).setProgress(25);
		((CheckBox) config.findViewById(R.id.id_testconfig_showanswer)).performClick();
		// Switching back to fill mode keeps the choice settings already saved.
		select(R.id.id_testconfig_testmodelist, TestConfig.MODE_FILL);
		select(R.id.id_testconfig_wordfillnum, 1);	// 2 letters
		((CheckBox) config.findViewById(R.id.id_testconfig_userandom)).performClick();
		SharedPreferences prefs = test.getSharedPreferences("PREFS_TESTCONFIG", Context.MODE_PRIVATE);

		assertEquals(TestConfig.MODE_FILL, prefs.getInt("KEY_TESTMODE", -1));
		assertEquals(1, prefs.getInt("KEY_LANPAIR", -1));
		// List position 1 saves 3 choices here and 2 letters in the fill list below.
		assertEquals(3, prefs.getInt("KEY_CHOICENUM", -1));
		assertEquals(1, prefs.getInt("KEY_CHOICEAREA", -1));
		assertEquals(25, prefs.getInt("KEY_CHOICECUTLENGTH", -1));
		assertEquals(2, prefs.getInt("KEY_WORDFILLNUM", -1));
		assertTrue(prefs.getBoolean("KEY_SHOWANSWER", false));
		assertTrue(prefs.getBoolean("KEY_USERANDOM", false));

		// random order: a group's size of words drawn from the whole dictionary
		toTest();
		// Thirty entries come from a five-word dictionary, so words repeat, but each must still be
		// an imported entry.
		assertEquals(30, list().length);
		for (Word w : list()) assertNotNull(w.getWord(), translation(w.getWord()));
		// fill count and show answer are used
		click(test, R.id.id_test_btnstart);
		String letters = hidden();
		assertEquals(2, letters.length());
		type(wrong(letters));
		assertEquals(View.VISIBLE, visibility(test, R.id.id_test_item_wrong));
		assertEquals(test.getString(R.string.label_testresult_rightanswer) + letters, text(test, R.id.id_test_item_answer));

		// choice count and cut length are used
		click(test, R.id.id_test_btnstart);
		toConfig();
		select(R.id.id_testconfig_testmodelist, TestConfig.MODE_CHOICE);
		select(R.id.id_testconfig_lanpairlist, 0);
		((SeekBar) config.findViewById(R.id.id_testconfig_choicecutlength)).setProgress(4);
		toTest();
		click(test, R.id.id_test_btnstart);
		waitForChoices("");
		assertEquals(3, shownChoices().size());
		for (RadioButton b : shownChoices()) {
			assertTrue(b.getText().toString(), b.getText().toString().matches("[ABC]\\) .{4}\\.\\.\\."));
		}
	}

	@org.junit.Test
	public void groupAndRandomOrderAreLockedDuringATest() throws Exception {
		startWithDictionary(thirtyFive());
		openTest();
		toConfig();
		SeekBar group = (SeekBar) config.findViewById(R.id.id_testconfig_groupposition);
		// Progress is the group position plus one: group 0 shows as 1, and the max of 2 equals the
		// two groups that 35 words make.
		assertEquals(2, group.getMax());
		click(config, R.id.id_testconfig_groupposition_increase);
		assertEquals(1, Running.getInstance().getDictActive().getGroupPos());
		click(config, R.id.id_testconfig_groupposition_decrease);
		assertEquals(0, Running.getInstance().getDictActive().getGroupPos());
		toTest();
		click(test, R.id.id_test_btnstart);

		toConfig();
		assertFalse(group.isEnabled());
		click(config, R.id.id_testconfig_groupposition_increase);
		// During a test the buttons and the bar are refused: a toast appears, the bar stays at 1
		// and groupPos stays 0.
		assertEquals(test.getString(R.string.message_test_groupcannotbechangedduringtest), ShadowToast.getTextOfLatestToast());
		assertEquals(1, group.getProgress());
		group.setProgress(2);
		assertEquals(1, group.getProgress());
		assertEquals(0, Running.getInstance().getDictActive().getGroupPos());
		CheckBox random = (CheckBox) config.findViewById(R.id.id_testconfig_userandom);
		random.performClick();
		// The random-order box cannot be turned on during a test, neither on screen nor in the
		// settings.
		assertFalse(random.isChecked());
		assertFalse(Running.getInstance().getConfigTest().getUseRandom());
	}

	@org.junit.Test
	public void selectedWordsFromTheWordBookAreTheOnesTested() throws Exception {
		startWithDictionary(thirtyFive());
		openTest();
		// mark ten words of the first group during a test
		click(test, R.id.id_test_btnstart);
		Set<String> marked = new HashSet<String>();
		Set<Integer> markedIds = new HashSet<Integer>();
		for (int i = 0; i < 20; i++) {
			// Words at odd indexes 1 to 19 are marked before Next, giving ten words of the first
			// group and their record ids.
			if (i % 2 == 1) {
				click(test, R.id.id_test_markaskey);
				marked.add(asked());
				markedIds.add(list()[i].getRsId());
			}
			click(test, R.id.id_test_3next);
		}
		// A second Start ends this test.
		click(test, R.id.id_test_btnstart);
		// the settings now point at the second group, and the test asks words
		toConfig();
		click(config, R.id.id_testconfig_groupposition_increase);
		assertEquals(1, Running.getInstance().getDictActive().getGroupPos());
		select(R.id.id_testconfig_testmodelist, TestConfig.MODE_CHOICE);
		// Both tabs are paused, as when leaving the test screen for the main grid.
		testCtl.pause();
		configCtl.pause();

		// word book (grid entry 5): test menu, first group of the marked words
		Activity book = openEntry(4);
		shadowOf(book).clickMenuItem(R.id.doTestWord);
		Fixture.idle(100);
		AlertDialog dialog = (AlertDialog) lastDialog();
		// The dialog's default is accepted: the first group of the marked words.
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		Fixture.idle(100);
		Intent started = shadowOf(book).getNextStartedActivity();
		assertEquals(Tabs_Test.class.getName(), started.getComponent().getClassName());
		tabs = (Tabs_Test) start(started).get();
		openTestTab();

		// The ten tested words equal the marked set even though the settings point at the
		// dictionary's second group.
		assertEquals(10, list().length);
		Set<String> tested = new HashSet<String>();
		for (Word w : list()) tested.add(w.getWord());
		assertEquals(marked, tested);
		waitForChoices("");
		// choice mode: the word and its distractors come from the selected words
		assertTrue(marked.contains(text(test, R.id.id_test_word)));
		for (RadioButton b : shownChoices()) assertTrue(marked.contains(wordOf(b.getText().toString().substring(3))));
		// the word keeps its stored record: marked
		assertTrue(markedIds.contains(list()[0].getRsId()));
		// The mark button shows the favorite drawable, which comes from the stored record.
		assertEquals(R.drawable.favorite, shadowOf(test.findViewById(R.id.id_test_markaskey).getBackground()).getCreatedFromResId());

		// fill mode: the translation of the selected word is asked
		click(test, R.id.id_test_btnstart);
		toConfig();
		select(R.id.id_testconfig_testmodelist, TestConfig.MODE_FILL);
		toTest();
		click(test, R.id.id_test_btnstart);
		assertTrue(marked.contains(asked()));
	}

	@org.junit.Test
	public void backDuringATestAsksBeforeQuitting() throws Exception {
		startWithDictionary(FIVE);
		openTest();
		click(test, R.id.id_test_btnstart);
		test.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Fixture.idle(100);
		AlertDialog ask = (AlertDialog) lastDialog();
		assertEquals(test.getString(R.string.message_test_testnotyetfinishaskquit), shadowOf(ask).getMessage().toString());
		// The negative button keeps the test running.
		ask.getButton(Dialog.BUTTON_NEGATIVE).performClick();
		Fixture.idle(100);
		assertFalse(test.isFinishing());
		assertTrue(DataExchange.getInstance().getIsTesting());

		toConfig();
		// Back in the settings tab asks the same question.
		config.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Fixture.idle(100);
		assertEquals(config.getString(R.string.message_test_testnotyetfinishaskquit),
				shadowOf((AlertDialog) lastDialog()).getMessage().toString());
		lastDialog().dismiss();
		toTest();

		test.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Fixture.idle(100);
		((AlertDialog) lastDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		Fixture.idle(100);
		assertTrue(test.isFinishing());
		assertFalse(DataExchange.getInstance().getIsTesting());
	}
}
