package net.dallafen.momemofree;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import net.dallafen.momemofree.stub.DictServer;

/**
 * The app's start, run by the README's start command (mvn -q test -Dtest=Start). It does the
 * host's part only: mounts the SD card, starts the dictionary server's stand-in, launches the
 * launcher activity Splash, lets its two seconds pass, opens the screen Splash asks for and prints
 * what MainScreen shows; then stops the server.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DictServer server = startDictServer();
		try {
			run();
		} finally {
			server.stop();
		}
	}

	/**
	 * The dictionary server's stand-in on the port the app's string resources name, serving a
	 * folder made for the example with two small .mdt dictionaries.
	 */
	private static DictServer startDictServer() throws Exception {
		File folder = Files.createTempDirectory("momemo-dictserver").toFile();
		folder.deleteOnExit();
		for (String name : new String[] { "Example Fruit", "Example Colours" }) {
			File mdt = Fixture.writeMdt(name, new String[][] { { name.substring(8).toLowerCase(), "an example entry" } });
			File served = new File(folder, mdt.getName());
			Files.move(mdt.toPath(), served.toPath());
			served.deleteOnExit();
		}
		URL list = new URL(RuntimeEnvironment.getApplication().getString(R.string.dict_online_downloadlinks));
		DictServer server = DictServer.start(list.getPort(), folder, "1.0.0");
		System.out.println("Dictionary server stand-in: http://127.0.0.1:" + list.getPort() + "/ serving " + folder);
		return server;
	}

	private static void run() {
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
