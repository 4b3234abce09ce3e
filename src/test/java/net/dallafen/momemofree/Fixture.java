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
import java.util.function.BooleanSupplier;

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

	/** Lets the screens' threads and timers run for about this long (real and looper time). */
	public static void settle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			idle(50);
		}
	}

	/** Waits, letting the screens' threads run, until done holds (about five seconds at most). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle(20);
		}
		org.junit.Assert.assertTrue(done.getAsBoolean());
	}

	public static String text(Activity screen, int id) {
		return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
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
	 * Writes a Palm dictionary NAME.pdb on the card from word and translation pairs and returns it.
	 * Each record after record 0 holds two "word TAB translation NEWLINE" lines, compressed with
	 * LZSS (compressFlag 1, Dict.PDB_COMPRESS_LZSS) or zlib (2, Dict.PDB_COMPRESS_ZLIB). Record 0
	 * holds the flag in its byte 7 and, from its byte 16, each record's compressed length as a short.
	 */
	public static File writePdb(String name, String[][] entries, int compressFlag) throws IOException {
		String[][] sorted = entries.clone();
		Arrays.sort(sorted, (a, b) -> a[0].compareToIgnoreCase(b[0]));
		java.util.List<byte[]> sections = new java.util.ArrayList<byte[]>();
		int size = 0;
		for (int i = 0; i < sorted.length; i += 2) {
			StringBuilder text = new StringBuilder();
			for (int k = i; k < Math.min(i + 2, sorted.length); k++) {
				text.append(sorted[k][0]).append('\t').append(sorted[k][1]).append('\n');
			}
			byte[] plain = text.toString().getBytes(StandardCharsets.UTF_8);
			byte[] packed = compressFlag == Dict.PDB_COMPRESS_ZLIB ? deflate(plain) : lzss(plain);
			sections.add(packed);
			size += packed.length;
		}
		int record0 = 78 + 8 * (sections.size() + 1) + 2;
		int at = record0 + 16 + 2 * sections.size();
		java.nio.ByteBuffer pdb = java.nio.ByteBuffer.allocate(at + size);
		pdb.put(Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 32));
		pdb.putShort((short) 0).putShort((short) 1);
		pdb.putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0);
		pdb.put("Dict".getBytes(StandardCharsets.US_ASCII)).put("MoMe".getBytes(StandardCharsets.US_ASCII));
		pdb.putInt(0).putInt(0).putShort((short) (sections.size() + 1));
		pdb.putInt(record0).putInt(0);
		for (int i = 0; i < sections.size(); i++) {
			pdb.putInt(at).putInt(i + 1);
			at += sections.get(i).length;
		}
		pdb.putShort((short) 0);
		pdb.put(new byte[] { 0, 0, 0, 0, 0, 0, 0, (byte) compressFlag }).put(new byte[8]);
		for (byte[] section : sections) {
			pdb.putShort((short) section.length);
		}
		for (byte[] section : sections) {
			pdb.put(section);
		}
		File file = new File(sdcard(), name + ".pdb");
		write(file, pdb.array());
		return file;
	}

	/**
	 * LZSS as model.pdb.lzss reads it: before each eight items a flag byte, whose bits (lowest
	 * first) mark a literal byte (1) or a reference (0). A reference repeats 3 to 18 bytes from a
	 * 4096-byte ring in which output starts at 4078: the ring position in its first byte and the
	 * high nibble of the second, the length less 3 in the low nibble. Repeats of 3 bytes or more
	 * become references.
	 */
	static byte[] lzss(byte[] in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream group = new ByteArrayOutputStream();
		int flags = 0, items = 0;
		for (int p = 0; p < in.length;) {
			int best = 0, from = 0;
			for (int s = 0; s < p; s++) {
				int n = 0;
				while (n < 18 && p + n < in.length && in[s + n] == in[p + n]) {
					n++;
				}
				if (n > best) {
					best = n;
					from = s;
				}
			}
			if (best >= 3) {
				int ring = (4078 + from) & 4095;
				group.write(ring & 0xff);
				group.write(((ring >> 4) & 0xf0) | (best - 3));
				p += best;
			} else {
				flags |= 1 << items;
				group.write(in[p++]);
			}
			if (++items == 8 || p == in.length) {
				out.write(flags);
				group.writeTo(out);
				group.reset();
				flags = 0;
				items = 0;
			}
		}
		return out.toByteArray();
	}

	static byte[] deflate(byte[] in) {
		java.util.zip.Deflater deflater = new java.util.zip.Deflater();
		deflater.setInput(in);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		while (!deflater.finished()) {
			out.write(chunk, 0, deflater.deflate(chunk));
		}
		deflater.end();
		return out.toByteArray();
	}

	/**
	 * Imports a dictionary file as the import dialog does (checkDictionary, then importDictionary
	 * from the given screen) and waits for the import thread. Returns the dictionary as stored.
	 */
	public static Dict importFile(Activity host, File file) throws InterruptedException {
		Dict dict = DictionaryFunc.checkDictionary(file.getPath(), host);
		int before = Running.getInstance().getDicts().length;
		DictionaryFunc.importDictionary(dict, host, false);
		return waitForImport(before);
	}

	/** Waits for the import thread to add a dictionary beyond the given count; returns it, or null. */
	public static Dict waitForImport(int before) throws InterruptedException {
		for (int i = 0; i < 200 && Running.getInstance().getDicts().length == before; i++) {
			Thread.sleep(20);
			idle(20);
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
