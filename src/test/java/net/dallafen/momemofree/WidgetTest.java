/*
 * Builds learn data with LearnTest's setup and WordBookTest.markInLearn, then calls newProcess to
 * clear the static state of Running and WidgetRecite, as a separate widget process would have it.
 * The widget is created through the shadow AppWidgetManager. press gives each button action to a
 * new WidgetRecite and inflates the RemoteViews it left, so the only state that carries over
 * between presses is the static fields and storage. The marked helper reads the iskey column
 * straight from the recite database for the dictionary id kept by newProcess.
 */
package net.dallafen.momemofree;

import static net.dallafen.momemofree.Fixture.text;
import static net.dallafen.momemofree.LearnTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import net.dallafen.momemofree.data.ConfigLearn;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.data.Word;
import net.dallafen.momemofree.db.ReciteDbAdapter;

/** The recite widget, driven as the home screen drives it: update broadcasts and its buttons' broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	/** The widget runs in a process of its own: no screen has read the settings, and the widget holds nothing yet. */
	static void newProcess() {
		// The active dictionary's id must be read before Running's instance is cleared on the next
		// line; marked needs it.
		dictId = Running.getInstance().getDictActive().getRsId() + "";
		// The static fields are set by name, so renaming any of them in Running or WidgetRecite
		// makes ReflectionHelpers throw here.
		ReflectionHelpers.setStaticField(Running.class, "instance", null);
		for (String f : new String[] { "dictActive", "reciteAdapter", "mCursor" })
			ReflectionHelpers.setStaticField(WidgetRecite.class, f, null);
		// word is set to an empty Word, not to null.
		ReflectionHelpers.setStaticField(WidgetRecite.class, "word", new Word());
	}

	static String shown(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/** Sends a button's broadcast and returns the widget as that broadcast left it. */
	static View press(String action) {
		// A new provider for each press, as the system creates one for each broadcast.
		WidgetRecite provider = new WidgetRecite();
		provider.onReceive(main, new Intent(action));
		// onReceive fills remoteViews, and apply inflates it with no parent into a View that can
		// be queried.
		return provider.remoteViews.apply(main, null);
	}

	static String dictId;

	static boolean marked(String word) {
		ReciteDbAdapter db = new ReciteDbAdapter(main);
		db.open();
		// The lookup matches the word exactly within dictId; an iskey of 1 means the word is
		// marked.
		Cursor c = db.fetchWordExact(word, dictId);
		return c.getInt(c.getColumnIndex("iskey")) == 1;
	}

	@Test
	public void widgetShowsAMarkedWordRefreshesAndMarksIt() throws Exception {
		setup();
		WordBookTest.markInLearn(0, 1, 2);
		// The learn mode is set to fill before the reset, and further down it must stay stored in
		// PREFS_LEARNCONFIG after the widget runs.
		select(config(), R.id.id_learnconfig_learnmodelist, LearnConfig.MODE_FILL);
		newProcess();
		AppWidgetManager manager = AppWidgetManager.getInstance(main);
		int id = shadowOf(manager).createWidget(WidgetRecite.class, R.layout.ac_widget_recite);
		View widget = shadowOf(manager).getViewFor(id);
		assertEquals("wordab", shown(widget, R.id.id_widgetrecite_word));
		assertEquals("[ ab1 ]", shown(widget, R.id.id_widgetrecite_ipa));
		assertEquals("meaning 1", shown(widget, R.id.id_widgetrecite_translation).trim());
		assertEquals(View.VISIBLE, widget.findViewById(R.id.id_widgetrecite_markaskey).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.id_widgetrecite_unmarkaskey).getVisibility());
		// The user's learn settings are kept.
		assertEquals(LearnConfig.MODE_FILL, main.getSharedPreferences("PREFS_LEARNCONFIG", Context.MODE_PRIVATE).getInt(ConfigLearn.KEY_LEARNMODE, -1));

		widget = press(WidgetRecite.ACTION_REFRESH);
		assertEquals("wordaa", shown(widget, R.id.id_widgetrecite_word));
		// The filled star unmarks the shown word, the empty one marks it again.
		widget = press(WidgetRecite.ACTION_MARK);
		assertFalse(marked("wordaa"));
		assertEquals(View.VISIBLE, widget.findViewById(R.id.id_widgetrecite_unmarkaskey).getVisibility());
		press(WidgetRecite.ACTION_UNMARK);
		assertTrue(marked("wordaa"));
		// Unmarking and marking wordaa left the other marked word, wordab, as it was.
		assertTrue(marked("wordab"));
		// After the last marked word, refresh starts again from the first.
		widget = press(WidgetRecite.ACTION_REFRESH);
		assertEquals("wordab", shown(widget, R.id.id_widgetrecite_word));
	}

	@Test
	public void widgetWithOneMarkedWordKeepsShowingIt() throws Exception {
		setup();
		WordBookTest.markInLearn(2, 3);
		newProcess();
		AppWidgetManager manager = AppWidgetManager.getInstance(main);
		int id = shadowOf(manager).createWidget(WidgetRecite.class, R.layout.ac_widget_recite);
		assertEquals("wordac", shown(shadowOf(manager).getViewFor(id), R.id.id_widgetrecite_word));
		// With one marked word, refresh shows the same word again.
		assertEquals("wordac", shown(press(WidgetRecite.ACTION_REFRESH), R.id.id_widgetrecite_word));
	}

	@Test
	public void previousShowsTheWordBeforeTheShownOne() throws Exception {
		setup();
		WordBookTest.markInLearn(0, 1, 2, 3);
		newProcess();
		AppWidgetManager manager = AppWidgetManager.getInstance(main);
		int id = shadowOf(manager).createWidget(WidgetRecite.class, R.layout.ac_widget_recite);
		String first = shown(shadowOf(manager).getViewFor(id), R.id.id_widgetrecite_word);
		String second = shown(press(WidgetRecite.ACTION_NEXT), R.id.id_widgetrecite_word);
		assertNotEquals(first, second);
		// Next and then previous bring back the first word shown.
		assertEquals(first, shown(press(WidgetRecite.ACTION_PREVIOUS), R.id.id_widgetrecite_word));
	}

	@Test
	public void widgetsNextButtonSendsNext() throws Exception {
		setup();
		WordBookTest.markInLearn(0, 1, 2);
		newProcess();
		AppWidgetManager manager = AppWidgetManager.getInstance(main);
		int id = shadowOf(manager).createWidget(WidgetRecite.class, R.layout.ac_widget_recite);
		// The click fires the next button's pending broadcast; the last broadcast sent must carry
		// ACTION_NEXT.
		shadowOf(manager).getViewFor(id).findViewById(R.id.id_widgetrecite_next).performClick();
		Fixture.idle(10);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(WidgetRecite.ACTION_NEXT, sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void widgetWithoutExternalStorageIsUpdated() throws Exception {
		setup();
		newProcess();
		// Storage is removed only after the reset, and the widget still wires its refresh button.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AppWidgetManager manager = AppWidgetManager.getInstance(main);
		int id = shadowOf(manager).createWidget(WidgetRecite.class, R.layout.ac_widget_recite);
		assertTrue(shadowOf(manager).getViewFor(id).findViewById(R.id.id_widgetrecite_refresh).hasOnClickListeners());
	}
}
