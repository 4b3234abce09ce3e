/*
 * Exercises the dictionary manager list against a database that Fixture fills by importing two
 * StarDict files, "alpha" and then "beta". open reaches DictManager through the fourth grid entry
 * and the first tab of Tabs_DictManager. row draws the list rows and returns their ViewHolder,
 * menu long-presses a row label and picks a menu entry, and ok confirms the latest dialog. Results
 * are read back from the database through stored, from Running, or from drawn rows. As the tests
 * use them, menu entries 0, 1, 3, 4 and 5 open the detail screen, set the active dictionary,
 * delete, move up and move down.
 */
package net.dallafen.momemofree;

import static net.dallafen.momemofree.Fixture.text;
import static net.dallafen.momemofree.Fixture.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.dallafen.momemofree.DictManager.EfficientAdapter.ViewHolder;
import net.dallafen.momemofree.data.Config;
import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.data.Word;
import net.dallafen.momemofree.db.DictManagerDbAdapter;
import net.dallafen.momemofree.model.DictionaryFunc;
import net.dallafen.momemofree.model.LearnFunc;
import net.dallafen.momemofree.model.SpeechBrowser;

/** The dictionary manager, run from MainScreen on dictionaries imported by the app. */
@RunWith(RobolectricTestRunner.class)
public class DictManagerTest {
	private MainScreen main;
	private DictManager manager;

	@Before
	public void twoImportedDictionaries() throws Exception {
		main = Fixture.startApp();
		Fixture.importFile(main, Fixture.writeStarDict("alpha", new String[][] { { "apple", "a fruit" }, { "book", "pages" } }));
		Fixture.importFile(main, Fixture.writeStarDict("beta", new String[][] { { "cat", "an animal" }, { "dog", "an animal" } }));
	}

	@Test
	public void listShowsEachDictionaryWithColourLevelAndActiveMarkAndActivatesTheFirst() {
		// Imported dictionaries start inactive, and opening the manager activates the first one.
		assertFalse(stored()[0].getActive() || stored()[1].getActive());
		open();
		Dict[] dicts = stored();
		assertEquals(2, manager.getListAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			ViewHolder row = row(i);
			assertEquals(new String[] { "alpha", "beta" }[i], row.text.getText().toString());
			// The icon shows the stored six-hex-digit colour at full alpha, so "0510ab" is drawn
			// as 0xff0510ab.
			assertEquals(0xff000000 | Integer.parseInt(dicts[i].getColor(), 16), pixel(row));
			// Drawables are compared by constant state, since each lookup returns a new Drawable
			// object for the same resource.
			assertSame(same(R.drawable.icon_level0), row.level.getDrawable().getConstantState());
			// Only the active row shows check_right.
			assertSame(same(i == 0 ? R.drawable.check_right : R.drawable.check_disable), row.button.getBackground().getConstantState());
		}
		assertTrue(dicts[0].getActive());
		assertFalse(dicts[1].getActive());
	}

	@Test
	public void startAddsBothIpaAndSpeechToAnOlderDictionaryTable() {
		// Replaces the app's database with one whose table has neither the ipa nor the speech
		// column.
		File file = new File(Fixture.sdcard(), "momemo/momemo.db");
		assertTrue(file.delete());
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// The removed text must match DATABASE_CREATE exactly, or the table keeps both columns and
		// the test checks nothing.
		old.execSQL(DictManagerDbAdapter.DATABASE_CREATE.replace(", ipa integer, speech text DEFAULT '' ", ""));
		old.execSQL("insert into dictmanager (name, desc, file, color) values ('old', '', 'old', '000000')");
		old.close();
		main = Fixture.startApp();
		assertEquals(1, stored().length);
		// The restarted app added the columns, and the old row reads the speech default, an empty
		// string.
		assertEquals("", stored()[0].getSpeechPath());
	}

	@Test
	public void checkButtonAndMenuSetTheActiveDictionary() {
		open();
		// The check button asks first, and only the confirmation switches the active dictionary.
		row(1).button.performClick();
		ok();
		assertActive("beta");
		// Menu entry 1 does the same for row 0.
		menu(0, 1);
		ok();
		assertActive("alpha");
	}

	@Test
	public void moveDownAndUpSaveAndShowTheOrder() {
		open();
		// Moving alpha down both redraws the list and saves the new order.
		menu(0, 5);
		assertEquals("beta", row(0).text.getText().toString());
		assertEquals("beta", stored()[0].getName());
		menu(1, 4);
		assertEquals("alpha", row(0).text.getText().toString());
		assertEquals("alpha", stored()[0].getName());
	}

	@Test
	public void moveUpWhileNoOrderIsSetPutsTheRowAboveItsNeighbour() throws Exception {
		Fixture.importFile(main, Fixture.writeStarDict("gamma", new String[][] { { "egg", "food" } }));
		Fixture.importFile(main, Fixture.writeStarDict("delta", new String[][] { { "fish", "animal" } }));
		DictManagerDbAdapter db = new DictManagerDbAdapter(main).open();
		for (Dict d : stored())
			db.updateDictOrder(d.getRsId(), 0); // as rows stored without an order read
		db.close();
		open();
		// Rows are alpha, beta, gamma and delta in import order, so moving delta up gives alpha,
		// beta, delta, gamma.
		menu(3, 4);
		String[] names = new String[4];
		for (int i = 0; i < 4; i++)
			names[i] = stored()[i].getName();
		assertArrayEquals(new String[] { "alpha", "beta", "delta", "gamma" }, names);
	}

	@Test
	public void afterAColourChangeTheListIsToldOfADeletedDictionary() throws Exception {
		open();
		row(0).icon.performClick();
		IntentForResult started = shadowOf(manager).getNextStartedActivityForResult();
		// The result goes straight to the manager without running ColorPicker.
		shadowOf(manager).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().putExtra(ColorPicker.EXTRA_COLOR, 0xff0510ab).putExtra(ColorPicker.EXTRA_DICTPOSITION, 0));
		menu(0, 3);
		ok();
		waitFor(() -> manager.getListAdapter().getCount() == 1);
		// The ListView also reports one row, so the view learned of the deletion, not only the
		// adapter.
		assertEquals(1, manager.getListView().getCount());
	}

	@Test
	public void colourPickedInColorPickerIsSavedAsRrggbbAndShown() {
		open();
		String old = stored()[0].getColor();
		row(0).icon.performClick();
		IntentForResult started = shadowOf(manager).getNextStartedActivityForResult();
		ColorPicker picker = Robolectric.buildActivity(ColorPicker.class, started.intent).setup().get();
		SeekBar red = picker.findViewById(R.id.color_picker_red);
		// parseColor needs the "#" prefix before the stored hex digits.
		assertEquals(Color.red(Color.parseColor("#" + old)), red.getProgress());
		red.setProgress(0x05);
		((SeekBar) picker.findViewById(R.id.color_picker_green)).setProgress(0x10);
		((SeekBar) picker.findViewById(R.id.color_picker_blue)).setProgress(0xab);
		picker.findViewById(R.id.color_picker_ok).performClick();
		assertTrue(picker.isFinishing());
		// Robolectric does not carry the picker's result back by itself, so it is delivered by
		// hand.
		shadowOf(manager).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The colour is stored as six lower-case hex digits without alpha.
		assertEquals("0510ab", stored()[0].getColor());
		assertEquals("0510ab", Running.getInstance().getDicts()[0].getColor());
		assertEquals(0xff0510ab, pixel(row(0)));
	}

	@Test
	public void detailShowsTheDictionaryAndSavesItsSettingsSpeechFolderAndIpaTable() throws Exception {
		File voice = new File(Fixture.sdcard(), "voice");
		voice.mkdirs();
		// A nonzero group position lets the test tell a reset from a kept value.
		groupPos(stored()[0].getRsId(), 1); // as Learn leaves it after the first group
		open();
		menu(0, 0);
		DictDetail detail = Robolectric.buildActivity(DictDetail.class, shadowOf(manager).getNextStartedActivity()).setup().get();
		assertEquals("alpha", ((EditText) detail.findViewById(R.id.id_dict_name)).getText().toString());
		assertTrue(((EditText) detail.findViewById(R.id.id_dict_detail)).getText().toString().contains("alpha"));

		detail.findViewById(R.id.id_dictdetail_ipahelp).performClick();
		IPATable table = Robolectric.buildActivity(IPATable.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		WebView web = table.findViewById(R.id.id_ipatable_webkit);
		assertEquals("file:///android_asset/ipa.html", shadowOf(web).getLastLoadedUrl());

		detail.findViewById(R.id.id_dictdetail_btnspeech).performClick();
		IntentForResult toBrowser = shadowOf(detail).getNextStartedActivityForResult();
		SpeechBrowser browser = Robolectric.buildActivity(SpeechBrowser.class, toBrowser.intent).setup().get();
		Fixture.idle(100);
		ListAdapter folders = browser.getListAdapter();
		// Scans every folder row for "voice/", since the browser lists the whole card.
		for (int i = 0; i < folders.getCount(); i++) {
			View folder = folders.getView(i, null, browser.getListView());
			if (((TextView) folder.findViewById(R.id.directory_label)).getText().toString().equals("voice/")) {
				folder.findViewById(R.id.directory_label).performLongClick();
			}
		}
		// The first entry of the long-press menu chooses that folder.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertTrue(browser.isFinishing());
		shadowOf(detail).receiveResult(toBrowser.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		String speech = voice.getPath() + "/";
		// The chosen folder comes back as its path with a trailing "/".
		assertEquals(speech, ((TextView) detail.findViewById(R.id.id_dictdetail_speech)).getText().toString());

		((Spinner) detail.findViewById(R.id.id_dictdetail_lanfrom)).setSelection(2);
		((Spinner) detail.findViewById(R.id.id_dictdetail_lanto)).setSelection(3);
		((Spinner) detail.findViewById(R.id.id_dictdetail_ipa)).setSelection(2);
		((Spinner) detail.findViewById(R.id.id_dictdetail_groupsize)).setSelection(1);
		((CheckBox) detail.findViewById(R.id.id_dictdetail_hide)).setChecked(true);
		((CheckBox) detail.findViewById(R.id.id_dictdetail_active4dict)).setChecked(false);
		detail.findViewById(R.id.id_dictdetail_button_save).performClick();
		assertTrue(detail.isFinishing());
		Dict saved = stored()[0];
		assertEquals(2, saved.getLanFrom());
		assertEquals(3, saved.getLanTo());
		assertEquals(2, saved.getIpa());
		// Spinner index 1 maps to a group size of 20.
		assertEquals(20, saved.getGroupSize());
		// A changed group size resets the group position to 0; the next test shows it staying put
		// when the size is unchanged.
		assertEquals(0, saved.getGroupPos());
		assertTrue(saved.getHide());
		assertFalse(saved.getActive4dict());
		assertEquals(speech, saved.getSpeechPath());
	}

	@Test
	public void detailSaveKeepsTheGroupPositionWhenTheSizeStays() {
		groupPos(stored()[0].getRsId(), 1);
		open();
		menu(0, 0);
		DictDetail detail = Robolectric.buildActivity(DictDetail.class, shadowOf(manager).getNextStartedActivity()).setup().get();
		((CheckBox) detail.findViewById(R.id.id_dictdetail_hide)).setChecked(true);
		detail.findViewById(R.id.id_dictdetail_button_save).performClick();
		assertTrue(stored()[0].getHide());
		assertEquals(1, stored()[0].getGroupPos());
	}

	@Test
	public void detailCancelWithChangesAsksFirstAndCanLeaveWithoutSaving() {
		open();
		menu(0, 0);
		DictDetail detail = Robolectric.buildActivity(DictDetail.class, shadowOf(manager).getNextStartedActivity()).setup().get();
		((CheckBox) detail.findViewById(R.id.id_dictdetail_hide)).setChecked(true);
		// Cancelling with an unsaved change asks first instead of finishing.
		detail.findViewById(R.id.id_dictdetail_button_cancel).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(detail.getString(R.string.message_dictinfo_askquitandsave), shadowOf(ask).getMessage().toString());
		assertFalse(detail.isFinishing());
		// The negative button leaves without saving, so hide stays false.
		ask.getButton(Dialog.BUTTON_NEGATIVE).performClick();
		Fixture.idle(100);
		assertTrue(detail.isFinishing());
		assertFalse(stored()[0].getHide());
	}

	@Test
	public void pdbDictionaryDetailShowsItsEncodingAndSavesAnother() throws Exception {
		Dict pdb = Fixture.importFile(main, Fixture.writePdb("gamma", new String[][] { { "egg", "food" }, { "fish", "animal" } }, 1));
		// The imported PDB dictionary records UTF-8 as its encoding.
		assertEquals("UTF-8", pdb.getEncode());
		open();
		menu(2, 0);
		DictDetail detail = Robolectric.buildActivity(DictDetail.class, shadowOf(manager).getNextStartedActivity()).setup().get();
		Fixture.idle(100);
		Spinner encode = detail.findViewById(R.id.id_dictdetail_unicode);
		assertEquals("UTF-8", encode.getSelectedItem().toString());
		assertEquals(pdb.getDesc(), ((EditText) detail.findViewById(R.id.id_dict_detail)).getText().toString());
		encode.setSelection(1);
		detail.findViewById(R.id.id_dictdetail_button_save).performClick();
		// Spinner index 1 is GBK; the PDB dictionary is the third stored one, at index 2.
		assertEquals("GBK", stored()[2].getEncode());
	}

	@Test
	public void deleteFromTheMenuAndFromDetailRemovesRowsAndIndexFiles() throws Exception {
		open();
		Dict[] dicts = stored();
		// Each imported dictionary has an index file named after its file plus "moidx".
		File alphaIndex = new File(dicts[0].getFile() + "moidx");
		File betaIndex = new File(dicts[1].getFile() + "moidx");
		assertTrue(alphaIndex.exists() && betaIndex.exists());
		menu(0, 3);
		ok();
		waitFor(() -> manager.getListAdapter().getCount() == 1);
		assertEquals("beta", row(0).text.getText().toString());
		assertFalse(alphaIndex.exists());

		// A learned word in beta lets the test check that deletion also clears learned records.
		learn(dicts[1], "cat", 0, 2, true);
		menu(0, 0);
		DictDetail detail = Robolectric.buildActivity(DictDetail.class, shadowOf(manager).getNextStartedActivity()).setup().get();
		// The detail screen's options menu offers a delete too, which is confirmed with the
		// positive button.
		shadowOf(detail).clickMenuItem(R.id.doDel);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(Dialog.BUTTON_POSITIVE).performClick();
		waitFor(detail::isFinishing);
		assertEquals(0, stored().length);
		assertFalse(betaIndex.exists());
		// Only the first statistic value is checked, and it drops to 0 once beta is gone.
		assertEquals(0, LearnFunc.getReciteStatistic(main, dicts[1].getRsId())[0]);
	}

	@Test
	public void levelIconOpensThatDictionarysReciteStatistics() throws Exception {
		Dict[] dicts = stored();
		learn(dicts[0], "apple", 0, 3, true);
		learn(dicts[1], "cat", 0, 2, true);
		// Beta's learned words must not be counted in alpha's statistics opened below.
		learn(dicts[1], "dog", 12, 2, false);
		open();
		// Alpha, with one word rated 3, shows icon_level4.
		assertSame(same(R.drawable.icon_level4), row(0).level.getDrawable().getConstantState());
		row(0).level.performClick();
		ReciteStatistic stats = Robolectric.buildActivity(ReciteStatistic.class, shadowOf(manager).getNextStartedActivity()).setup().get();
		TextView learned = stats.findViewById(R.id.id_recitestatistic_learnedcount);
		// The counts are filled in after loading, so the test waits for the learned count first.
		waitFor(() -> learned.getText().toString().equals("1"));
		// Alpha holds two words: apple is learned, marked and at level 3, and book is still at
		// level 0.
		assertEquals("2", text(stats, R.id.id_recitestatistic_totalcount));
		assertEquals("1", text(stats, R.id.id_recitestatistic_markcount));
		assertEquals("1", text(stats, R.id.id_recitestatistic_level0count));
		assertEquals("0", text(stats, R.id.id_recitestatistic_level2count));
		assertEquals("1", text(stats, R.id.id_recitestatistic_level3count));
	}

	@Test
	public void reciteStatisticsWithNothingLearnedShowEveryWordNewAndOtherCountsZero() throws Exception {
		open();
		row(0).level.performClick();
		ReciteStatistic stats = Robolectric.buildActivity(ReciteStatistic.class, shadowOf(manager).getNextStartedActivity()).setup().get();
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertEquals("0", text(stats, R.id.id_recitestatistic_learnedcount));
		assertEquals("0", text(stats, R.id.id_recitestatistic_markcount));
		// With nothing learned, level 0 holds both words and the other counts stay 0.
		assertEquals("2", text(stats, R.id.id_recitestatistic_level0count));
		assertEquals("0", text(stats, R.id.id_recitestatistic_level5count));
	}

	@Test
	public void freeEditionRefusesToImportPastTheLimit() throws Exception {
		assertEquals(Config.EDITION_FREE, Config.EDITION);
		// Starts at 2 because two dictionaries already exist, so the list ends at exactly the
		// limit.
		for (int i = 2; i < Config.LIMIT_DICT_COUNT; i++) {
			Fixture.importFile(main, Fixture.writeStarDict("extra" + i, new String[][] { { "word", "trans" } }));
		}
		open();
		assertEquals(Config.LIMIT_DICT_COUNT, manager.getListAdapter().getCount());
		manager.findViewById(R.id.id_dictmanager_btnadd).performClick();
		// At the limit the add button starts no activity and shows the edition-limit toast
		// instead.
		assertNull(shadowOf(manager).getNextStartedActivity());
		assertEquals(java.text.MessageFormat.format(manager.getString(R.string.message_editionlimit_dictimport),
				manager.getString(R.string.message_about_license_free), "" + Config.LIMIT_DICT_COUNT),
				ShadowToast.getTextOfLatestToast());
	}

	/** MainScreen's fourth entry opens Tabs_DictManager, whose first tab is DictManager. */
	private void open() {
		GridView grid = (GridView) main.findViewById(R.id.mainMenu);
		// Grid index 3 is the fourth entry.
		grid.getAdapter().getView(3, null, grid).findViewById(R.id.mainmenu_item_icon).performClick();
		Tabs_DictManager tabs = Robolectric.buildActivity(Tabs_DictManager.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The tab's content intent is taken from the tab host and built by hand, because
		// Robolectric does not start it.
		Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		manager = Robolectric.buildActivity(DictManager.class, tab).setup().get();
		// Lets posted work, such as filling the list, run before the test looks at rows.
		Fixture.idle(100);
	}

	/** Draws every row as the list does and returns the one asked for. */
	private ViewHolder row(int position) {
		ViewHolder asked = null;
		ListAdapter adapter = manager.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with no recycled view, so every call returns new holders; a
			// position outside the list returns null.
			ViewHolder h = (ViewHolder) adapter.getView(i, null, manager.getListView()).getTag();
			if (i == position) {
				asked = h;
			}
		}
		return asked;
	}

	/** Long-presses a row's label and picks an entry of the menu (R.array.dictitemmanger_menu). */
	private void menu(int position, int item) {
		row(position).text.performLongClick();
		// The long-press menu is the latest dialog, and the item index picks the action.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		Fixture.idle(100);
	}

	private void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		Fixture.idle(100);
	}

	private Dict[] stored() {
		// Reads from the database each time, so the result reflects what was saved, not what is
		// shown.
		return DictionaryFunc.getAllDicts(main);
	}

	private void assertActive(String name) {
		for (Dict d : stored()) {
			// Uses the name as the assertion message; each stored dictionary must be active
			// exactly when its name matches.
			assertEquals(d.getName(), d.getName().equals(name), d.getActive());
		}
		// The running state must agree with the database about the active dictionary.
		assertEquals(name, Running.getInstance().getDictActive().getName());
	}

	private Drawable.ConstantState same(int drawable) {
		return manager.getDrawable(drawable).getConstantState();
	}

	private static int pixel(ViewHolder row) {
		// Samples one pixel inside the icon bitmap to read the colour it was drawn with.
		return ((BitmapDrawable) row.icon.getDrawable()).getBitmap().getPixel(3, 3);
	}

	private void groupPos(int rsId, int pos) {
		DictManagerDbAdapter db = new DictManagerDbAdapter(main).open();
		// Writes the group position straight to the database, bypassing any screen.
		db.updateDictGroupPos(rsId, pos);
		db.close();
	}

	/** Stores a learned word as the Learn screen does: added, rated, maybe marked. */
	private void learn(Dict dict, String text, int offset, int level, boolean marked) {
		Word w = new Word();
		w.setWord(text);
		w.setDict(dict);
		w.setOffset(offset);
		w.setLength(7);
		// The id returned by addLearnedWord is set on the word before its level and mark are
		// written.
		w.setRsId(LearnFunc.addLearnedWord(w, main));
		LearnFunc.setWordLevel(w, level, main);
		w.setIsKey(marked);
		LearnFunc.markWord(w, main);
	}

}
