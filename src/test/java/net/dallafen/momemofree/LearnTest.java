/*
 * Robolectric tests of the learning screens. Each test imports a 65-word dictionary and reaches
 * the Learn and LearnConfig tabs through the main menu grid. The tests cover browsing, autoplay,
 * fill-in and multiple-choice modes, saved settings, and the mark and level kept per word in the
 * recite database. The helpers build each screen from the intent the app itself starts, and they
 * read the static `main`, which every setup call replaces. Learn uses real timers, so waits are
 * bounded loops of sleeps with Fixture.idle in between. Settings made in LearnConfig reach Learn
 * only through saved preferences and the active dictionary, so a test configures first and opens
 * Learn afterwards.
 */
package net.dallafen.momemofree;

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
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import net.dallafen.momemofree.data.ConfigLearn;
import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.db.ReciteDbAdapter;

@RunWith(RobolectricTestRunner.class)
public class LearnTest {

	/**
	 * Builds n word/definition pairs whose two letters come from the index: i / 26 picks the first
	 * letter and i % 26 the second. So entry 0 is wordaa, 29 is wordbd and 30 is wordbe. Each
	 * definition starts with a bracketed [ab<i>] part, which Learn shows as the phonetic line, and
	 * ends with meaning <i>. The letters stay within a to z only for n up to 676.
	 */
	static String[][] entries(int n) {
		String[][] e = new String[n][];
		for (int i = 0; i < n; i++)
			e[i] = new String[] { "word" + (char) ('a' + i / 26) + (char) ('a' + i % 26), "[ab" + i + "] meaning " + i };
		return e;
	}

	/**
	 * Read by every helper that clicks the main menu; a test that restarts the app must assign it
	 * again before opening menu entries.
	 */
	static MainScreen main;

	/** Starts the app, imports a 65-word StarDict (three groups of 30), opens the dictionary manager (which makes it the active one) and starts the app again. */
	static void setup() throws Exception {
		main = Fixture.startApp();
		Fixture.importFile(main, Fixture.writeStarDict("learndict", entries(65)));
		tab(open(4), "tab_dictmanager");
		main = Fixture.startApp();
	}

	/**
	 * Opens a main menu entry by its 1-based position (2 is Learn's tabs, 4 the dictionary
	 * manager's). It clicks the icon of a freshly built grid cell, which starts an activity from
	 * main, and builds that captured intent into a live activity.
	 */
	static Activity open(int entry) throws Exception {
		GridView grid = (GridView) main.findViewById(R.id.mainMenu);
		grid.getAdapter().getView(entry - 1, null, grid).findViewById(R.id.mainmenu_item_icon).performClick();
		return start(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Creates, starts and resumes the activity class the intent names, passing the intent so its
	 * extras arrive. Throws if the intent has no component or the class is not an Activity.
	 */
	static Activity start(Intent started) throws Exception {
		return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
	}

	/** The activity of a tab, started from the intent its TabActivity gave the tab. */
	static Activity tab(Activity tabs, String tag) throws Exception {
		return start(shadowOf(shadowOf(((TabActivity) tabs).getTabHost()).getSpecByTag(tag)).getContentAsIntent());
	}

	/** Waits (in real time, as the screens use java.util.Timer) until the view with this id shows text. */
	static String await(Activity a, int id) throws InterruptedException {
		// Up to 100 rounds of a 50 ms sleep plus idling, about five seconds; if the text never
		// appears, the empty string is returned and the caller's assertion reports it.
		for (int i = 0; i < 100 && text(a, id).length() == 0; i++) {
			Thread.sleep(50);
			Fixture.idle(10);
		}
		return text(a, id);
	}

	/**
	 * Fetches the recite record of word within the active dictionary, whose rsId is passed as a
	 * string; the cursor and the adapter are left open.
	 */
	static Cursor recite(Activity a, String word) {
		ReciteDbAdapter db = new ReciteDbAdapter(a);
		db.open();
		return db.fetchWordExact(word, Running.getInstance().getDictActive().getRsId() + "");
	}

	/**
	 * Opens Learn through its tab, then polls up to 100 times, 20 ms apart, until the status bar's
	 * maximum is no longer zero. The activity is returned either way, and tests read the shown
	 * word only after this.
	 */
	static Learn openLearn() throws Exception {
		Learn learn = (Learn) tab(open(2), "tab_learn");
		ProgressBar status = (ProgressBar) learn.findViewById(R.id.id_learn_statusbar);
		for (int i = 0; i < 100 && status.getMax() == 0; i++) {
			Thread.sleep(20);
			Fixture.idle(10);
		}
		return learn;
	}

	@Test
	public void browseShowsTheGroupWordByWordAndRecordsEachVisit() throws Exception {
		setup();
		Learn learn = openLearn();
		// With no mode chosen, Learn shows the first word of the first group at once, and its
		// translation only after the description delay.
		assertEquals("wordaa", text(learn, R.id.id_learn_word));
		assertEquals("", text(learn, R.id.id_learn_translation));
		assertEquals("meaning 0", await(learn, R.id.id_learn_translation).trim());
		// The bracketed part of entry 0's definition, [ab0], is shown with spaces inside the
		// brackets.
		assertEquals("[ ab0 ]", text(learn, R.id.id_learn_ipa));
		learn.findViewById(R.id.id_learn_next).performClick();
		assertEquals("wordab", text(learn, R.id.id_learn_word));
		// Last jumps to the end of the group: the first group holds entries 0 to 29, and entry 29
		// is wordbd.
		learn.findViewById(R.id.id_learn_last).performClick();
		assertEquals("wordbd", text(learn, R.id.id_learn_word));
		learn.findViewById(R.id.id_learn_back).performClick();
		assertEquals("wordbc", text(learn, R.id.id_learn_word));
		// A leftward fling (x from 400 to 50, negative x velocity) steps forward like next; the
		// rightward fling below steps back.
		learn.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0), MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 100, 0), -1000, 0);
		assertEquals("wordbd", text(learn, R.id.id_learn_word));
		learn.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0), MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 400, 100, 0), 1000, 0);
		assertEquals("wordbc", text(learn, R.id.id_learn_word));
		learn.findViewById(R.id.id_learn_first).performClick();
		assertEquals("wordaa", text(learn, R.id.id_learn_word));
		// Only shown words get records: wordaa, wordab and wordbd each have one, while wordac was
		// passed over by the jump to the last word and has none.
		Cursor c = recite(learn, "wordaa");
		assertEquals(1, c.getCount());
		int visit = c.getInt(c.getColumnIndex("visit"));
		long seen = c.getLong(c.getColumnIndex("ltime"));
		assertEquals(1, recite(learn, "wordab").getCount());
		assertEquals(1, recite(learn, "wordbd").getCount());
		assertEquals(0, recite(learn, "wordac").getCount());
		// Learn opened again shows the first word again: its record is counted once more.
		Thread.sleep(5);
		Learn again = openLearn();
		assertEquals("wordaa", text(again, R.id.id_learn_word));
		c = recite(again, "wordaa");
		assertEquals(1, c.getCount());
		assertEquals(visit + 1, c.getInt(c.getColumnIndex("visit")));
		assertTrue(c.getLong(c.getColumnIndex("ltime")) > seen);
	}

	static LearnConfig config() throws Exception {
		return (LearnConfig) tab(open(2), "tab_learnconfig");
	}

	/**
	 * Selects a spinner position, then idles the main looper so the selection listener's work is
	 * done before anything reads the setting.
	 */
	static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		Fixture.idle(10);
	}

	/**
	 * Setting progress in code still calls the bar's change listener, with fromUser false.
	 */
	static void seek(Activity a, int bar, int progress) {
		((SeekBar) a.findViewById(bar)).setProgress(progress);
	}

	/**
	 * The drawable resource a view's background was inflated from; used to tell play from pause
	 * and a marked star from an unmarked one.
	 */
	static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void autoplayStepsOnATimerPausesAndPausesItselfAtTheGroupsEnd() throws Exception {
		setup();
		LearnConfig config = config();
		// Autoplay, with no description delay and the display interval bar at 200; the sleeps
		// below are sized against that value.
		select(config, R.id.id_learnconfig_learnmodelist, LearnConfig.MODE_AUTOPLAY);
		seek(config, R.id.id_learnconfig_descdelay, 0);
		seek(config, R.id.id_learnconfig_displayinterval, 200);
		Learn learn = openLearn();
		assertEquals("wordaa", text(learn, R.id.id_learn_word));
		View play = learn.findViewById(R.id.id_learn_1play);
		// While autoplay runs, play swaps its own background to the pause drawable.
		play.performClick();
		assertEquals(R.drawable.learn_1pause, background(play));
		Thread.sleep(500);
		play.performClick();
		assertEquals(R.drawable.learn_1play, background(play));
		Fixture.idle(10);
		String shown = text(learn, R.id.id_learn_word);
		// After about 500 ms the word has moved a few steps, but because of timer jitter only a
		// range is checked: wordab up to, but not including, wordah.
		assertTrue(shown, shown.compareTo("wordab") >= 0 && shown.compareTo("wordah") < 0);
		// Once paused, another 300 ms must leave the word where it stopped.
		Thread.sleep(300);
		Fixture.idle(10);
		assertEquals(shown, text(learn, R.id.id_learn_word));
		// At the group's end autoplay pauses by itself; play then starts it again.
		learn.findViewById(R.id.id_learn_1last).performClick();
		assertEquals("wordbd", text(learn, R.id.id_learn_word));
		// Play pressed on the group's last word has nothing to step to. Within 100 ms the button
		// is back to play and the word is unchanged.
		play.performClick();
		Thread.sleep(100);
		Fixture.idle(10);
		assertEquals(R.drawable.learn_1play, background(play));
		assertEquals("wordbd", text(learn, R.id.id_learn_word));
		// From the first word play runs again, so the self-pause did not leave autoplay stuck.
		learn.findViewById(R.id.id_learn_1first).performClick();
		play.performClick();
		assertEquals(R.drawable.learn_1pause, background(play));
		Thread.sleep(300);
		play.performClick();
		Fixture.idle(10);
		assertNotEquals("wordaa", text(learn, R.id.id_learn_word));
	}

	@Test
	public void learnSettingsAreSavedAndUsedByLearnAutoplayWithBothDelaysAtZero() throws Exception {
		setup();
		LearnConfig config = config();
		assertFalse(config.findViewById(R.id.id_learnconfig_speechautoplay).isEnabled()); // no speech folder
		select(config, R.id.id_learnconfig_learnmodelist, LearnConfig.MODE_AUTOPLAY);
		// Every spinner is set to position 1, yet each stores its own value: the language pair
		// stores 1, the fill number 2, the choice number 3, and the choice area
		// ChoiceArea_AllGroups.
		select(config, R.id.id_learnconfig_lanpairlist, 1);
		select(config, R.id.id_learnconfig_wordfillnum, 1);
		select(config, R.id.id_learnconfig_choicenumlist, 1);
		select(config, R.id.id_learnconfig_choicearea, 1);
		seek(config, R.id.id_learnconfig_descdelay, 0);
		seek(config, R.id.id_learnconfig_displayinterval, 0);
		seek(config, R.id.id_learnconfig_choicecutlength, 20);
		// The increase click is overridden by setting the bar to 3; decrease then takes it to 2,
		// which the label shows as Group: 2.
		config.findViewById(R.id.id_learnconfig_groupposition_increase).performClick();
		seek(config, R.id.id_learnconfig_groupposition, 3);
		config.findViewById(R.id.id_learnconfig_groupposition_decrease).performClick();
		assertEquals("Group: 2", text(config, R.id.id_label_learnconfig_groupposition));

		// Settings are read straight back from the preference file LearnConfig writes.
		SharedPreferences prefs = main.getSharedPreferences("PREFS_LEARNCONFIG", Context.MODE_PRIVATE);
		assertEquals(LearnConfig.MODE_AUTOPLAY, prefs.getInt(ConfigLearn.KEY_LEARNMODE, -1));
		assertEquals(1, prefs.getInt(ConfigLearn.KEY_LANPAIR, -1));
		assertEquals(2, prefs.getInt(ConfigLearn.KEY_WORDFILLNUM, -1));
		assertEquals(3, prefs.getInt(ConfigLearn.KEY_CHOICENUM, -1));
		assertEquals(ConfigLearn.ChoiceArea_AllGroups, prefs.getInt(ConfigLearn.KEY_CHOICEAREA, -1));
		assertEquals(0, prefs.getInt(ConfigLearn.KEY_DESCDELAY, -1));
		assertEquals(0, prefs.getInt(ConfigLearn.KEY_DISPLAYINTERVAL, -1));
		assertEquals(20, prefs.getInt(ConfigLearn.KEY_CHOICECUTLENGTH, -1));
		// The active dictionary counts groups from zero: bar value 2 is stored as group 1, which
		// is the second group.
		assertEquals(1, Running.getInstance().getDictActive().getGroupPos());

		// The settings screen opened again shows what was saved.
		main = Fixture.startApp();
		config = config();
		assertEquals(LearnConfig.MODE_AUTOPLAY, ((Spinner) config.findViewById(R.id.id_learnconfig_learnmodelist)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) config.findViewById(R.id.id_learnconfig_choicenumlist)).getSelectedItemPosition());
		assertEquals(2, ((SeekBar) config.findViewById(R.id.id_learnconfig_groupposition)).getProgress());
		assertEquals(20, ((SeekBar) config.findViewById(R.id.id_learnconfig_choicecutlength)).getProgress());

		// Learn shows the second group; autoplay on zero delays runs to the group's end and pauses.
		Learn learn = openLearn();
		// Group 1 starts at entry 30, wordbe, whose definition reads meaning 30.
		assertEquals("wordbe", await(learn, R.id.id_learn_word));
		assertEquals("meaning 30", text(learn, R.id.id_learn_translation).trim());
		View play = learn.findViewById(R.id.id_learn_1play);
		play.performClick();
		// With both delays at zero, autoplay runs to the end of its own group. The loop polls up
		// to 100 times, 10 ms apart, until the button shows play again; by then entry 59, the
		// second group's last, must be shown.
		for (int i = 0; i < 100 && background(play) != R.drawable.learn_1play; i++) {
			Thread.sleep(10);
			Fixture.idle(10);
		}
		assertEquals(R.drawable.learn_1play, background(play));
		assertEquals("meaning 59", text(learn, R.id.id_learn_translation).trim());
	}

	/**
	 * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
	 */
	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void fillHidesLettersAndTellsRightOrWrong() throws Exception {
		setup();
		select(config(), R.id.id_learnconfig_learnmodelist, LearnConfig.MODE_FILL);
		Learn learn = openLearn();
		// In fill mode the word field holds the meaning, and the word itself is split around one
		// hidden letter: the start and end texts together hold 5 of wordaa's 6 letters.
		assertEquals("meaning 0", text(learn, R.id.id_learn_word).trim());
		String start = text(learn, R.id.id_learn_item_wordfillstart);
		String end = text(learn, R.id.id_learn_item_wordfillend);
		assertEquals(5, start.length() + end.length());
		// The hidden letter is the one right after the start text, cut from the known word.
		String hidden = "wordaa".substring(start.length(), start.length() + 1);
		assertEquals("wordaa", start + hidden + end);
		EditText fill = (EditText) learn.findViewById(R.id.id_learn_item_wordfill);
		// z occurs nowhere in wordaa, so it is wrong whichever letter was hidden.
		fill.setText("z");
		assertTrue(shown(learn, R.id.id_learn_item_wrong));
		assertFalse(shown(learn, R.id.id_learn_item_right));
		assertEquals("Answer: " + hidden, text(learn, R.id.id_learn_item_answer));
		fill.setText("");
		// The right letter in upper case is accepted, so the check ignores case.
		fill.setText(hidden.toUpperCase());
		assertTrue(shown(learn, R.id.id_learn_item_right));
		assertFalse(shown(learn, R.id.id_learn_item_wrong));
		assertFalse(shown(learn, R.id.id_learn_item_answer));
		// Next moves to entry 1 and resets both the field and the right mark.
		learn.findViewById(R.id.id_learn_3next).performClick();
		assertEquals("meaning 1", text(learn, R.id.id_learn_word).trim());
		assertEquals("", fill.getText().toString());
		assertFalse(shown(learn, R.id.id_learn_item_right));
	}

	@Test
	public void choiceOffersChoicesWithOneRight() throws Exception {
		setup();
		select(config(), R.id.id_learnconfig_learnmodelist, LearnConfig.MODE_CHOICE);
		Learn learn = openLearn();
		int[] ids = { R.id.id_learn_choicelist_ele0, R.id.id_learn_choicelist_ele1, R.id.id_learn_choicelist_ele2, R.id.id_learn_choicelist_ele3, R.id.id_learn_choicelist_ele4 };
		// Waits for the first choice's text, which is filled in after the screen appears.
		await(learn, ids[0]);
		assertEquals("wordaa", text(learn, R.id.id_learn_word));
		// With no choice number set, four choices are offered and the fifth radio button stays
		// hidden.
		assertFalse(shown(learn, ids[4]));
		int right = -1, wrong = -1;
		// Each choice reads A) to D) followed by some entry's meaning. The one reading meaning 0
		// is right for wordaa, and wrong keeps the last other index.
		for (int i = 0; i < 4; i++) {
			String choice = text(learn, ids[i]);
			assertTrue(choice, choice.startsWith("ABCD".charAt(i) + ") meaning "));
			if (choice.equals("ABCD".charAt(i) + ") meaning 0"))
				right = i;
			else
				wrong = i;
		}
		assertTrue(right >= 0);
		((RadioButton) learn.findViewById(ids[wrong])).setChecked(true);
		assertTrue(shown(learn, R.id.id_learn_item_wrong));
		assertEquals("Answer: " + "ABCD".charAt(right), text(learn, R.id.id_learn_item_answer));
		((RadioButton) learn.findViewById(ids[right])).setChecked(true);
		assertTrue(shown(learn, R.id.id_learn_item_right));
		assertFalse(shown(learn, R.id.id_learn_item_wrong));
	}

	@Test
	public void markAndLevelAreSavedForTheShownWord() throws Exception {
		setup();
		Learn learn = openLearn();
		learn.findViewById(R.id.id_learn_next).performClick();
		assertEquals("wordab", text(learn, R.id.id_learn_word));
		View star = learn.findViewById(R.id.id_learn_markaskey);
		// favoritein is the unmarked star; favorite is the marked one.
		assertEquals(R.drawable.favoritein, background(star));
		star.performClick();
		assertEquals(R.drawable.favorite, background(star));
		// A touch on the rating bar opens a dialog whose own rating bar sets the level once
		// confirmed.
		learn.findViewById(R.id.id_learn_ratingbar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.id_dialoglearn_ratingbar)).setRating(3);
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		Fixture.idle(10);
		assertEquals(3, (int) ((RatingBar) learn.findViewById(R.id.id_learn_ratingbar)).getRating());
		// Both values land in the word's recite record, as iskey 1 and level 3.
		Cursor c = recite(learn, "wordab");
		assertEquals(1, c.getInt(c.getColumnIndex("iskey")));
		assertEquals(3, c.getInt(c.getColumnIndex("level")));
		// Seen again in a new Learn, the word shows its mark and level; unmarking is saved too.
		learn = openLearn();
		learn.findViewById(R.id.id_learn_next).performClick();
		star = learn.findViewById(R.id.id_learn_markaskey);
		assertEquals(R.drawable.favorite, background(star));
		assertEquals(3, (int) ((RatingBar) learn.findViewById(R.id.id_learn_ratingbar)).getRating());
		star.performClick();
		c = recite(learn, "wordab");
		assertEquals(0, c.getInt(c.getColumnIndex("iskey")));
	}

	/**
	 * The intent Learn's TabActivity gives its tab_learn tab, for tests that build Learn
	 * themselves and drive its lifecycle.
	 */
	static Intent learnIntent() throws Exception {
		return shadowOf(shadowOf(((TabActivity) open(2)).getTabHost()).getSpecByTag("tab_learn")).getContentAsIntent();
	}

	@Test
	public void leavingLearnStopsItsAutoplay() throws Exception {
		setup();
		LearnConfig config = config();
		select(config, R.id.id_learnconfig_learnmodelist, LearnConfig.MODE_AUTOPLAY);
		seek(config, R.id.id_learnconfig_descdelay, 0);
		seek(config, R.id.id_learnconfig_displayinterval, 200);
		ActivityController<Learn> controller = Robolectric.buildActivity(Learn.class, learnIntent()).setup();
		Learn learn = controller.get();
		await(learn, R.id.id_learn_word);
		learn.findViewById(R.id.id_learn_1play).performClick();
		// Autoplay has been started; Learn is then taken through pause, stop and destroy.
		controller.pause().stop().destroy();
		int pointer = learn.currentWordPointer;
		// Settling for 600, three times the display interval value, would step the pointer if the
		// timer still ran.
		Fixture.settle(600);
		assertEquals(pointer, learn.currentWordPointer);
	}

	@Test
	public void markBeforeTheGroupIsLoadedDoesNothing() throws Exception {
		setup();
		// Only create runs, so Learn is never started or resumed; a click on the star must leave
		// it unmarked.
		Learn learn = Robolectric.buildActivity(Learn.class, learnIntent()).create().get();
		View star = learn.findViewById(R.id.id_learn_markaskey);
		star.performClick();
		assertEquals(R.drawable.favoritein, background(star));
	}

	@Test
	public void levelSetBeforeTheGroupIsLoadedDoesNothing() throws Exception {
		setup();
		// Again only create has run; the level confirmed in the dialog must not reach Learn's
		// rating bar, which stays at 0.
		Learn learn = Robolectric.buildActivity(Learn.class, learnIntent()).create().get();
		learn.findViewById(R.id.id_learn_ratingbar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.id_dialoglearn_ratingbar)).setRating(3);
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		Fixture.idle(10);
		assertEquals(0, (int) ((RatingBar) learn.findViewById(R.id.id_learn_ratingbar)).getRating());
	}
}
