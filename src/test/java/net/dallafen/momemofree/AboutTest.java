/*
 * Drives the About screen and the Register screen under Robolectric against a local DictServer on
 * port 18080, which is given the newest version it should report. Each test starts the app through
 * Fixture and reaches About as index 7 of the main grid via SettingsTest.open. Version checks and
 * registration finish off the main thread, so the tests click, then wait on the toast count or on
 * a dialog before asserting. The @After hook stops whatever server a test started.
 */
package net.dallafen.momemofree;

import static net.dallafen.momemofree.Fixture.text;
import static net.dallafen.momemofree.Fixture.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.dallafen.momemofree.data.Config;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.model.CommonFunc;
import net.dallafen.momemofree.stub.DictServer;

/** About (grid entry 8), its version check and Register, with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	/**
	 * Stays null in tests that expect the connection to fail, and is replaced by startServer.
	 */
	private DictServer server;

	@After
	public void stopServer() {
		// Frees port 18080 for the next test.
		if (server != null) server.stop();
	}

	private void startServer(String newestVersion) {
		// The old server is stopped first because the new one binds the same port.
		if (server != null) server.stop();
		// The third argument is the version string the server reports as the newest, sent exactly
		// as given.
		server = DictServer.start(18080, Fixture.sdcard(), newestVersion);
	}

	/** Clicks the button and returns the text of the toast it leads to. */
	static String toastAfter(View button) throws InterruptedException {
		// Taking the count before the click makes the wait below react only to a new toast, not to
		// one an earlier step showed.
		int before = ShadowToast.shownToastCount();
		button.performClick();
		// Waits until the count rises, so a toast shown after performClick returns is still
		// caught.
		waitFor(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aboutShowsVersionEditionLinkAndSystemInfo() {
		MainScreen main = Fixture.startApp();
		About about = (About) SettingsTest.open(main, 7);
		assertEquals(about.getString(R.string.label_about_label_appversion) + "1.0.0\n"
				+ about.getString(R.string.message_about_license_free) + "\n"
				+ about.getString(R.string.message_about_copyright),
				text(about, R.id.id_about_item_copyright));
		TextView link = (TextView) about.findViewById(R.id.id_about_item_copyrightlink);
		assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
		URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
		// The link points at the local server's address.
		assertEquals("http://127.0.0.1:18080/", spans[0].getURL());
		spans[0].onClick(link);
		// Clicking the span starts an activity whose data is that same URL.
		assertEquals("http://127.0.0.1:18080/", shadowOf(about).getNextStartedActivity().getDataString());
		String info = text(about, R.id.id_label_about_systeminfo);
		assertTrue(info, info.contains(Build.DEVICE + " " + Build.PRODUCT + "\n"));
		assertTrue(info, info.matches("(?s).*\\d+x\\d+\n.*"));
		// Matches the digits-and-unit form of MemoryStatus.formatSize for free and total bytes;
		// the pattern has no "-", so both internal and external storage must be reported.
		String mem = "\\d+(B|KB|MB)/\\d+(B|KB|MB)\n";
		assertTrue(info, info.matches("(?s).*" + about.getString(R.string.label_about_label_internalmemorystatus)
				+ mem + about.getString(R.string.label_about_label_externalmemorystatus) + mem + ".*"));
		assertTrue(info, info.contains(about.getString(R.string.label_about_label_model) + Build.MODEL + "\n"));
		assertTrue(info, info.contains(about.getString(R.string.label_about_label_sdkversion) + Build.VERSION.SDK));
		// Before any check, the last-check line shows the not-yet message and ends the text.
		assertTrue(info, info.endsWith(about.getString(R.string.label_about_label_lastcheckversionddays)
				+ about.getString(R.string.message_about_checkdate_notyet) + "\n"));
		// the free edition offers no registration
		assertEquals(View.GONE, about.findViewById(R.id.id_about_btn_register).getVisibility());
	}

	@Test
	public void checkVersionAsksTheServer() throws Exception {
		MainScreen main = Fixture.startApp();
		About about = (About) SettingsTest.open(main, 7);
		View check = about.findViewById(R.id.id_about_btn_checkversion);
		// No server is running yet, so the check ends in the connection-error toast.
		assertEquals(about.getString(R.string.message_checkversion_connectionerror), toastAfter(check));

		startServer("1.0.0\n"); // the app's own version, sent with a trailing newline
		// The reported version matches the app's own once the trailing newline is ignored, so no
		// update is offered.
		assertEquals(about.getString(R.string.message_checkversion_noupdate), toastAfter(check));
		// After a successful check, the last-check line switches to the minutes-ago message.
		assertTrue(text(about, R.id.id_label_about_systeminfo)
				.endsWith(about.getString(R.string.message_about_checkdate_minutesago) + "\n"));
		// The successful check also stores a nonzero check date in the running configuration.
		assertTrue(Running.getInstance().getConfig().getLastCheckVersionDate() > 0);

		startServer("1.0.1");
		check.performClick();
		// Waits for a dialog with the update message, since the latest dialog may still be the
		// loading one when the wait begins.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& about.getString(R.string.message_asktoupdate_marketdownload)
						.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the click's posted work run before the started intent is read.
		Fixture.idle(100);
		Intent download = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// Accepting the update opens the market download link with ACTION_VIEW.
		assertEquals(about.getString(R.string.dictfree_downloadlink_androidmarket), download.getDataString());
	}

	@Test
	public void aNewVersionFoundAfterTheScreenWasLeftAsksNothing() throws Exception {
		MainScreen main = Fixture.startApp();
		startServer("1.0.1");
		About about = (About) SettingsTest.open(main, 7);
		about.findViewById(R.id.id_about_btn_checkversion).performClick();
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		loading.cancel();
		about.finish();
		// Joins the threads About started, so any late answer has been handled before the
		// assertion.
		DownloadDictTest.joinThreadsOf(About.class);
		Fixture.idle(100);
		// No new dialog appeared: the latest one is still the cancelled loading dialog.
		assertSame(loading, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void registerRefusesWrongLengthAndTheServerRefusesTheCode() throws Exception {
		MainScreen main = Fixture.startApp();
		startServer("1.0.0");
		// Register is built straight from an intent, because About hides its button in the free
		// edition.
		Register reg = Robolectric.buildActivity(Register.class, new Intent(main, Register.class)).setup().get();
		EditText machine = (EditText) reg.findViewById(R.id.id_label_register_item_machinecode);
		// The machine code is shown as exactly 15 digits and cannot take focus.
		assertTrue(machine.getText().toString(), machine.getText().toString().matches("\\d{15}"));
		assertFalse(machine.isFocusable());
		EditText code = (EditText) reg.findViewById(R.id.id_label_register_item_registercode);
		View register = reg.findViewById(R.id.id_register_btn_register);

		code.setText("abc1234");
		// A 7-character code is refused locally with a toast, and no confirmation dialog opens.
		assertEquals(reg.getString(R.string.message_register_invalidcode), toastAfter(register));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Eight characters pass the length check.
		code.setText("abcd1234");
		register.performClick();
		Fixture.idle(100);
		// The accepted code is written back in upper case.
		assertEquals("ABCD1234", code.getText().toString());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(reg.getString(R.string.message_register_asktoregister), shadowOf(ask).getMessage().toString());
		int before = ShadowToast.shownToastCount();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > before);
		// The server started here refuses the code, and Register stays open.
		assertEquals(reg.getString(R.string.message_register_failtoregister), ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
		Config config = Running.getInstance().getConfig();
		assertNotEquals(Config.EDITION_REGISTERED, config.getEdition());
		assertFalse(config.isRegValidate());
		assertFalse(CommonFunc.isRegister());
		// The stored edition is read from the "PREFS_CONFIG" preferences too, falling back to
		// Config.EDITION when the key is absent.
		assertNotEquals(Config.EDITION_REGISTERED, reg.getSharedPreferences("PREFS_CONFIG", Context.MODE_PRIVATE)
				.getInt(Config.KEY_EDITION, Config.EDITION));
	}
}
