package net.dallafen.momemofree;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start, run by the README's start command (mvn -q test -Dtest=Start). It does the
 * host's part only: mounts the SD card, launches the launcher activity Splash, lets its two
 * seconds pass, opens the screen Splash asks for and prints what MainScreen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.id_splash_item_version)).getText());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainScreen main = Robolectric.buildActivity(MainScreen.class, next).setup().get();
		System.out.println("MainScreen: " + main.getTitle());
		GridView grid = (GridView) main.findViewById(R.id.mainMenu);
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView label = (TextView) adapter.getView(i, null, grid).findViewById(R.id.mainmenu_item_label);
			System.out.println("  " + (i + 1) + ". " + label.getText());
		}
	}
}
