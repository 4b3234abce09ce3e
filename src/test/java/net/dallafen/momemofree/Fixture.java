package net.dallafen.momemofree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.model.DictionaryFunc;

/** Test helpers: the app's start as the host runs it, and small dictionaries made in code. */
public class Fixture {

	/** Mounts the SD card and runs Splash until it has opened MainScreen. */
	public static MainScreen startApp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		idle(2000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(MainScreen.class, next).setup().get();
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static File sdcard() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * Writes a StarDict dictionary (NAME.ifo, NAME.idx, NAME.dict) on the card from word and
	 * translation pairs and returns its .ifo file.
	 */
	public static File writeStarDict(String name, String[][] entries) throws IOException {
		String[][] sorted = entries.clone();
		Arrays.sort(sorted, (a, b) -> a[0].compareToIgnoreCase(b[0]));
		ByteArrayOutputStream idx = new ByteArrayOutputStream();
		ByteArrayOutputStream dict = new ByteArrayOutputStream();
		for (String[] e : sorted) {
			byte[] trans = e[1].getBytes(StandardCharsets.UTF_8);
			idx.write(e[0].getBytes(StandardCharsets.UTF_8));
			idx.write(0);
			idx.write(int32(dict.size()));
			idx.write(int32(trans.length));
			dict.write(trans);
		}
		File base = new File(sdcard(), name);
		write(new File(base.getPath() + ".idx"), idx.toByteArray());
		write(new File(base.getPath() + ".dict"), dict.toByteArray());
		String ifo = "StarDict's dict ifo file\nversion=2.4.2\nwordcount=" + sorted.length
				+ "\nidxfilesize=" + idx.size() + "\nbookname=" + name + "\n";
		File ifoFile = new File(base.getPath() + ".ifo");
		write(ifoFile, ifo.getBytes(StandardCharsets.UTF_8));
		return ifoFile;
	}

	/**
	 * Writes the app's own one-file dictionary NAME.mdt on the card from word and translation
	 * pairs and returns it. Layout as DictionaryFunc reads it: a 314-byte header (version, languages,
	 * word count, name, creator, description, date, ipa; at 290 the offset index range, at 298 the
	 * word index range, at 306 the translation range, each as begin and end), then the offset index
	 * (one int per word: its entry in the word index), the word index (word, 0, translation offset,
	 * translation size, like a StarDict .idx) and the translations.
	 */
	public static File writeMdt(String name, String[][] entries) throws IOException {
		String[][] sorted = entries.clone();
		Arrays.sort(sorted, (a, b) -> a[0].compareToIgnoreCase(b[0]));
		ByteArrayOutputStream offsets = new ByteArrayOutputStream();
		ByteArrayOutputStream idx = new ByteArrayOutputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (String[] e : sorted) {
			byte[] trans = e[1].getBytes(StandardCharsets.UTF_8);
			offsets.write(int32(idx.size()));
			idx.write(e[0].getBytes(StandardCharsets.UTF_8));
			idx.write(0);
			idx.write(int32(data.size()));
			idx.write(int32(trans.length));
			data.write(trans);
		}
		int moidxb = 314, ridxb = moidxb + offsets.size(), datab = ridxb + idx.size();
		java.nio.ByteBuffer head = java.nio.ByteBuffer.allocate(314);
		head.putInt(1).putInt(0).putInt(0).putInt(sorted.length);
		head.put(Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 64));
		head.put(Arrays.copyOf("Fixture".getBytes(StandardCharsets.UTF_8), 32));
		head.put(Arrays.copyOf("made in a test".getBytes(StandardCharsets.UTF_8), 128));
		head.put(Arrays.copyOf("2026-01-01".getBytes(StandardCharsets.UTF_8), 10));
		head.putInt(0);
		head.position(290);
		head.putInt(moidxb).putInt(ridxb).putInt(ridxb).putInt(datab).putInt(datab).putInt(datab + data.size());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(head.array());
		offsets.writeTo(out);
		idx.writeTo(out);
		data.writeTo(out);
		File mdt = new File(sdcard(), name + ".mdt");
		write(mdt, out.toByteArray());
		return mdt;
	}

	/**
	 * Imports a dictionary file as the import dialog does (checkDictionary, then importDictionary
	 * from the given screen) and waits for the import thread. Returns the dictionary as stored.
	 */
	public static Dict importFile(Activity host, File file) throws InterruptedException {
		Dict dict = DictionaryFunc.checkDictionary(file.getPath(), host);
		int before = Running.getInstance().getDicts().length;
		DictionaryFunc.importDictionary(dict, host, false);
		for (int i = 0; i < 200 && Running.getInstance().getDicts().length == before; i++) {
			Thread.sleep(20);
		}
		idle(100);
		Dict[] dicts = Running.getInstance().getDicts();
		return dicts.length > before ? dicts[dicts.length - 1] : null;
	}

	static byte[] int32(int v) {
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}

	static void write(File f, byte[] data) throws IOException {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
	}
}
