/*
 * Starts the app through Fixture.startApp and checks that each of MainScreen's eight grid entries
 * starts the expected activity, and that this activity builds. A second test builds MainScreen
 * with storage removed and answers its quit dialog, and a third imports a small StarDict file.
 */
package net.dallafen.momemofree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import net.dallafen.momemofree.data.Dict;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Listed by grid position: entry i must start SCREENS[i], so this order has to follow
	 * MainScreen's adapter.
	 */
	private static final Class<?>[] SCREENS = { Tabs_Dict.class, Tabs_Learn.class, Tabs_Test.class,
			Tabs_DictManager.class, WordReciteList.class, Configurations.class, Help.class, About.class };

	@Test
	public void splashOpensMainScreenWhoseEightEntriesOpenTheirScreens() {
		MainScreen main = Fixture.startApp();
		assertEquals(main.getString(R.string.app_name_free), main.getTitle().toString());
		GridView grid = (GridView) main.findViewById(R.id.mainMenu);
		ListAdapter adapter = grid.getAdapter();
		assertEquals(8, adapter.getCount());
		for (int i = 0; i < 8; i++) {
			adapter.getView(i, null, grid).findViewById(R.id.mainmenu_item_icon).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(SCREENS[i].getName(), started.getComponent().getClassName());
			// Building each started screen with setup shows that it gets through create and resume
			// without throwing.
			Robolectric.buildActivity(SCREENS[i].asSubclass(android.app.Activity.class), started).setup();
		}
	}

	@Test
	public void withoutSdCardMainScreenAsksToQuit() {
		// MainScreen is built directly here, not through Fixture.startApp, so it starts with no SD
		// card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
		Fixture.idle(100);
		// The quit dialog is the first dialog shown, and its positive button ends MainScreen.
		Dialog dialog = ShadowDialog.getShownDialogs().get(0);
		assertEquals(main.getString(R.string.message_nosdcard_quitdialog),
				shadowOf((android.app.AlertDialog) dialog).getMessage().toString());
		((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
		Fixture.idle(100);
		assertTrue(main.isFinishing());
	}

	@Test
	public void importedStarDictIsListed() throws Exception {
		MainScreen main = Fixture.startApp();
		// importFile returns the imported Dict, whose name comes from the file's base name "tiny".
		Dict d = Fixture.importFile(main, Fixture.writeStarDict("tiny", new String[][] { { "apple", "a fruit" }, { "book", "pages" } }));
		assertNotNull(d);
		assertEquals("tiny", d.getName());
	}
}
