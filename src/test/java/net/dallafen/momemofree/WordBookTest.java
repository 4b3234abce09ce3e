/*
 * Robolectric tests of the marked-word list reached from the main grid. markInLearn first marks
 * and rates words in Learn. Each test then opens the list and checks its sort and filter menus,
 * the rows that open WordResult, and the test menu that hands a group of listed words to
 * DataExchange. The screen helpers and the shared main field come from LearnTest, so each test
 * works on the app state they prepare, and groupSize replaces main with a fresh app start. Two
 * further tests check that notebook and history adapters close their database as expected.
 */
package net.dallafen.momemofree;

import static net.dallafen.momemofree.Fixture.text;
import static net.dallafen.momemofree.LearnTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import net.dallafen.momemofree.data.DataExchange;
import net.dallafen.momemofree.data.Setting;
import net.dallafen.momemofree.data.Word;
import net.dallafen.momemofree.db.DictHistoryDbAdapter;

/** The marked-word list (MainScreen entry 5) and its test of the listed words. */
@RunWith(RobolectricTestRunner.class)
public class WordBookTest {

	/** In Learn (browse), passes skip words, marks the next levels.length words, each with its level, and sees one more. */
	static void markInLearn(int skip, int... levels) throws Exception {
		Learn learn = openLearn();
		// The skip loop only presses Next, so the passed words are seen but stay unmarked.
		for (int i = 0; i < skip; i++)
			learn.findViewById(R.id.id_learn_next).performClick();
		for (int level : levels) {
			learn.findViewById(R.id.id_learn_markaskey).performClick();
			// A touch-down on the rating bar does not set the level itself; it opens a dialog, and
			// the level goes on that dialog's own bar before OK is pressed.
			learn.findViewById(R.id.id_learn_ratingbar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			((RatingBar) dialog.findViewById(R.id.id_dialoglearn_ratingbar)).setRating(level);
			dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
			Fixture.idle(10);
			// Sleeping a few milliseconds gives each mark a later time than the one before, which
			// the sort-by-time check depends on.
			Thread.sleep(3);
			// Next after each mark moves on, so levels.length words in a row are marked and Learn
			// ends one word past the last marked one.
			learn.findViewById(R.id.id_learn_next).performClick();
		}
	}

	/** Sets the active dictionary's group size in its details (dictionary manager, long press, "Details") and starts the app again. */
	static void groupSize(int position) throws Exception {
		DictManager manager = (DictManager) tab(open(4), "tab_dictmanager");
		ListView lv = manager.getListView();
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.dict_item_label).performLongClick();
		// Item 0 of the long-press dialog opens the details screen, whose intent is then taken
		// from the manager and started.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Fixture.idle(10);
		DictDetail detail = (DictDetail) start(shadowOf(manager).getNextStartedActivity());
		// position is the spinner index, not the size itself; callers pass 0 for groups of 10.
		select(detail, R.id.id_dictdetail_groupsize, position);
		detail.findViewById(R.id.id_dictdetail_button_save).performClick();
		// Save finishes the detail screen, and the app is started again so later screens work with
		// the new group size.
		assertTrue(detail.isFinishing());
		main = Fixture.startApp();
	}

	/**
	 * Joins the name text of every adapter row with single spaces, building each row view fresh
	 * through getView; an empty list gives the empty string.
	 */
	static String rows(WordReciteList list) {
		ListView lv = list.getListView();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.append(i == 0 ? "" : " ").append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.id_listreciteword_item_name)).getText());
		return out.toString();
	}

	/**
	 * Clicks the menu item, idles and returns the latest dialog, so it only fits items that open
	 * one.
	 */
	static AlertDialog menuDialog(WordReciteList list, int item) {
		shadowOf(list).clickMenuItem(item);
		Fixture.idle(10);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void markedWordsAreListedSortedFilteredAndOpenInWordResult() throws Exception {
		setup();
		// Levels 3, 1 and 2 go to wordaa, wordab and wordac, which the sort-by-level check below
		// relies on.
		markInLearn(0, 3, 1, 2);
		WordReciteList list = (WordReciteList) open(5);
		assertEquals("wordaa wordab wordac", rows(list));
		shadowOf(list).clickMenuItem(R.id.doSortByAlpha);
		assertEquals("wordaa wordab wordac", rows(list));
		// A second click on the same sort reverses it to descending.
		shadowOf(list).clickMenuItem(R.id.doSortByAlpha);
		assertEquals("wordac wordab wordaa", rows(list));
		shadowOf(list).clickMenuItem(R.id.doSortByLevel);
		// By level, lowest first: wordab (1), wordac (2), wordaa (3).
		assertEquals("wordab wordac wordaa", rows(list));
		shadowOf(list).clickMenuItem(R.id.doSortByTime);
		// By time the latest mark, wordac, comes first.
		assertEquals("wordac wordab wordaa", rows(list));

		// The word filter with no condition (mark off, no level) lists every learned word.
		AlertDialog filter = menuDialog(list, R.id.doFilterByWord);
		ListView dicts = (ListView) filter.findViewById(R.id.id_dialog_filter_dictlist);
		assertEquals(1, dicts.getCount());
		assertTrue(dicts.isItemChecked(0));
		// Turning the mark toggle off also brings in wordad, the unmarked word Learn showed after
		// the last mark.
		filter.findViewById(R.id.id_dialog_filter_markaskey).performClick();
		filter.getButton(Dialog.BUTTON_POSITIVE).performClick();
		Fixture.idle(10);
		// Sorted again so the four rows come out in a known order.
		shadowOf(list).clickMenuItem(R.id.doSortByAlpha);
		assertEquals("wordaa wordab wordac wordad", rows(list));
		// Marked words of level 2.
		filter = menuDialog(list, R.id.doFilterByWord);
		// Clicking the toggle again, from the off state the last filter left, asks for marked
		// words, and with level 2 only wordac matches.
		filter.findViewById(R.id.id_dialog_filter_markaskey).performClick();
		((RatingBar) filter.findViewById(R.id.id_dialog_filter_ratingbar)).setRating(2);
		filter.getButton(Dialog.BUTTON_POSITIVE).performClick();
		Fixture.idle(10);
		assertEquals("wordac", rows(list));

		// Time filter: all were seen under 5 minutes ago.
		shadowOf(menuDialog(list, R.id.doFilterByTime)).clickOnItem(1);
		Fixture.idle(10);
		assertEquals("", rows(list));
		assertEquals(list.getString(R.string.message_dict_nowordinnotebook), ShadowToast.getTextOfLatestToast());
		// Item 0 of the time filter brings back the rows that the word filter still selects.
		shadowOf(menuDialog(list, R.id.doFilterByTime)).clickOnItem(0);
		Fixture.idle(10);
		assertEquals("wordac", rows(list));

		// A row opens WordResult for the marked word; its mark and level are changed there.
		list = (WordReciteList) open(5);
		shadowOf(list.getListView()).performItemClick(1);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(WordResult.class.getName(), started.getComponent().getClassName());
		assertEquals(WordResult.WORD_RESULT_TYPE_MARKEDWORD, started.getIntExtra(Setting.WORD_RESULT_TYPE, -1));
		// The clicked word reaches WordResult through the DataExchange singleton, not through an
		// intent extra.
		assertEquals("wordab", DataExchange.getInstance().getActiveWord().getWord());
		WordResult result = (WordResult) start(started);
		assertEquals(R.drawable.favorite, background(result.findViewById(R.id.id_result_markaskey)));
		((RatingBar) result.findViewById(R.id.id_result_ratingbar)).setRating(4);
		// The word arrives marked, so this click clears the mark: the stored iskey becomes 0 while
		// the level set just before stays 4.
		result.findViewById(R.id.id_result_markaskey).performClick();
		Cursor c = recite(result, "wordab");
		assertEquals(0, c.getInt(c.getColumnIndex("iskey")));
		assertEquals(4, c.getInt(c.getColumnIndex("level")));
	}

	@Test
	public void theTestDialogsBarAtZeroTakesTheFirstGroup() throws Exception {
		setup();
		// Ten words marked at level 1 fit a single group, hence "Group 1 of 1".
		markInLearn(0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
		WordReciteList list = (WordReciteList) open(5);
		AlertDialog test = menuDialog(list, R.id.doTestWord);
		((SeekBar) test.findViewById(R.id.id_wordlistfilter_groupposition)).setProgress(0);
		assertEquals("Group 1 of 1", ((TextView) test.findViewById(R.id.id_label_wordlistfilter_groupposition)).getText().toString());
		test.getButton(Dialog.BUTTON_POSITIVE).performClick();
		Fixture.idle(10);
		assertEquals(10, DataExchange.getInstance().getTestWordList().length);
	}

	@Test
	public void theNotebookListClosesTheAdapterItOpenedFirst() throws Exception {
		main = Fixture.startApp();
		ActivityController<WordCustomList> list = Robolectric.buildActivity(WordCustomList.class, new Intent(main, WordCustomList.class)
				.putExtra(Setting.WORD_LIST_TYPE, WordCustomList.WORD_LIST_TYPE_NOTEBOOK)).setup();
		// The database handle is read by reflection from the adapter the activity made during
		// setup, before the lifecycle below runs.
		SQLiteDatabase db = ReflectionHelpers.getField(ReflectionHelpers.getField(list.get(), "dictNotebookAdapter"), "db");
		// The extra pause and resume before stop and destroy is the sequence checked; the
		// adapter's database must be closed after it.
		list.pause().resume().pause().stop().destroy();
		assertFalse(db.isOpen());
	}

	@Test
	public void theMenusTestTakesTheChosenGroupOfListedWords() throws Exception {
		setup();
		markInLearn(0, 1, 1, 1, 1, 1, 1, 1, 1, 1);
		WordReciteList list = (WordReciteList) open(5);
		shadowOf(list).clickMenuItem(R.id.doTestWord);
		// Nine marked words are too few for a test, so only a toast appears.
		assertEquals(list.getString(R.string.message_wordlist_noenoughwordsfortest), ShadowToast.getTextOfLatestToast());
		// Three more marks make twelve words, so with groups of 10 the alphabetical second group
		// holds just the last two.
		markInLearn(9, 1, 1, 1);
		groupSize(0); // groups of 10
		list = (WordReciteList) open(5);
		shadowOf(list).clickMenuItem(R.id.doSortByAlpha);
		AlertDialog test = menuDialog(list, R.id.doTestWord);
		// One increase moves the bar to the second group.
		test.findViewById(R.id.id_wordlistfilter_groupposition_increase).performClick();
		assertEquals("Group 2 of 2", ((TextView) test.findViewById(R.id.id_label_wordlistfilter_groupposition)).getText().toString());
		test.getButton(Dialog.BUTTON_POSITIVE).performClick();
		Fixture.idle(10);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(Tabs_Test.class.getName(), started.getComponent().getClassName());
		// Starting the test finishes the list screen and sets both testing flags in DataExchange.
		assertTrue(list.isFinishing());
		Word[] words = DataExchange.getInstance().getTestWordList();
		assertEquals(2, words.length);
		assertEquals("wordak", words[0].getWord());
		assertEquals("wordal", words[1].getWord());
		assertTrue(words[1].getIsKey());
		assertTrue(DataExchange.getInstance().getIsTestingWithSelectedWords());
		assertTrue(DataExchange.getInstance().getIsTesting());
	}

	@Test
	public void closingOneHistoryAdapterLeavesAnotherOneOpen() {
		MainScreen app = Fixture.startApp();
		DictHistoryDbAdapter first = new DictHistoryDbAdapter(app).open();
		DictHistoryDbAdapter second = new DictHistoryDbAdapter(app).open();
		// The second adapter must still answer a query after the first one closes; no history
		// exists yet, so the count is 0.
		first.close();
		assertEquals(0, second.fetchAllData().getCount());
		second.close();
	}
}
