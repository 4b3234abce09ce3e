/*
 * Stand-in for the app's dictionary server, which can't be had here. It listens on a loopback port
 * and answers the four addresses the app's string resources name:
 *   GET /dictlist            the online dictionary list (DownloadDictManager, read by
 *                            DownloadDictFunc.parseOnlineDictXML), built from the headers of the
 *                            .mdt files in the folder it is given;
 *   GET /dict?id=N           the bytes of the .mdt file with list id N;
 *   GET /version             the newest version, as given at start (About's update check);
 *   GET /register/MACHINE/CODE  the licence check (Register): as a stand-in it refuses every
 *                            registration, with a reply that holds no "1".
 * Language names come from the app's language table (R.array.languages); a file languages.txt in
 * the folder, one name a line, replaces them.
 *
 * Alone: java DictServer.java PORT MDTFOLDER NEWESTVERSION
 */
package net.dallafen.momemofree.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DictServer {
	/** The app's language ids, as in its R.array.languages. */
	static final String[] LANGUAGES = { "English", "Chinese (Simplified)", "Chinese (Traditional)",
			"Japanese", "Korean", "French", "German", "Spanish", "Italian", "Russian", "Portuguese",
			"Dutch", "Swedish", "Polish", "Greek", "Turkish", "Arabic", "Thai", "Vietnamese", "Other" };

	private final HttpServer http;
	private final ExecutorService pool;
	private final File folder;
	private final String newestVersion;
	/** Ids stay with a file name for the server's life, so a listed id always serves that file. */
	private final Map<String, Integer> ids = new LinkedHashMap<>();

	private DictServer(int port, File mdtFolder, String newestVersion) throws IOException {
		this.folder = mdtFolder;
		this.newestVersion = newestVersion;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newFixedThreadPool(2);
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Listens on 127.0.0.1:port, waiting up to ten seconds for the port to be free. */
	public static DictServer start(int port, File mdtFolder, String newestVersion) {
		for (int tries = 0;; tries++) {
			try {
				return new DictServer(port, mdtFolder, newestVersion);
			} catch (BindException e) {
				if (tries == 100)
					throw new IllegalStateException("dictionary server stand-in: port " + port + " is busy", e);
				try {
					Thread.sleep(100);
				} catch (InterruptedException stop) {
					throw new IllegalStateException(stop);
				}
			} catch (IOException e) {
				throw new IllegalStateException("dictionary server stand-in: cannot listen on " + port, e);
			}
		}
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		if (args.length != 3) {
			System.err.println("usage: DictServer PORT MDTFOLDER NEWESTVERSION");
			System.exit(2);
		}
		start(Integer.parseInt(args[0]), new File(args[1]), args[2]);
		System.out.println("dictionary server stand-in on http://127.0.0.1:" + args[0] + "/ serving "
				+ new File(args[1]).getAbsolutePath());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getQuery();
			if (path.equals("/dictlist")) {
				reply(ex, 200, "text/xml; charset=UTF-8", list().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/dict") && query != null && query.matches("id=\\d+")) {
				File f = fileOf(Integer.parseInt(query.substring(3)));
				if (f == null)
					reply(ex, 404, "text/plain", "no such dictionary".getBytes(StandardCharsets.UTF_8));
				else
					reply(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
			} else if (path.equals("/version")) {
				reply(ex, 200, "text/plain", newestVersion.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/register/")) {
				// the licence server's stand-in grants nothing: the reply holds no "1"
				reply(ex, 200, "text/plain", "0".getBytes(StandardCharsets.UTF_8));
			} else {
				reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			reply(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized List<File> mdtFiles() {
		File[] files = folder.listFiles((d, n) -> n.endsWith(".mdt") && new File(d, n).isFile());
		List<File> list = new ArrayList<>(files == null ? List.of() : Arrays.asList(files));
		list.sort((a, b) -> a.getName().compareTo(b.getName()));
		for (File f : list)
			ids.putIfAbsent(f.getName(), ids.size() + 1);
		return list;
	}

	private synchronized File fileOf(int id) {
		for (File f : mdtFiles())
			if (ids.get(f.getName()) == id)
				return f;
		return null;
	}

	private String[] languages() {
		File names = new File(folder, "languages.txt");
		try {
			return names.isFile() ? Files.readAllLines(names.toPath(), StandardCharsets.UTF_8)
					.toArray(new String[0]) : LANGUAGES;
		} catch (IOException e) {
			return LANGUAGES;
		}
	}

	/** The list, one dict element a readable .mdt file, in the form parseOnlineDictXML reads. */
	String list() {
		String[] lans = languages();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dicts>\n");
		for (File f : mdtFiles()) {
			Header h = Header.read(f);
			if (h == null)
				continue;
			xml.append("<dict>");
			tag(xml, "dictid", ids.get(f.getName()) + "");
			tag(xml, "name", h.name);
			tag(xml, "count", h.wordCount + "");
			tag(xml, "size", f.length() + "");
			tag(xml, "desc", h.desc);
			tag(xml, "preview", h.preview);
			tag(xml, "lanfromid", h.lanFrom + "");
			tag(xml, "lantoid", h.lanTo + "");
			tag(xml, "lanfrom", language(lans, h.lanFrom));
			tag(xml, "lanto", language(lans, h.lanTo));
			tag(xml, "filename", f.getName());
			xml.append("</dict>\n");
		}
		return xml.append("</dicts>\n").toString();
	}

	private static String language(String[] lans, int id) {
		return id >= 0 && id < lans.length ? lans[id] : lans[lans.length - 1];
	}

	private static void tag(StringBuilder xml, String name, String text) {
		xml.append('<').append(name).append('>').append(text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;")).append("</").append(name).append('>');
	}

	/**
	 * The parts of a .mdt header the list needs, at the offsets the app reads: version, languages
	 * and word count as big-endian ints from 0, name (64 bytes) at 16, description (128) at 112;
	 * the raw index's start at 298 and the data's start at 306. The preview is the first indexed
	 * word with its translation.
	 */
	static class Header {
		int lanFrom, lanTo, wordCount;
		String name, desc, preview = "";

		static Header read(File f) {
			try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
				if (in.length() < 314)
					return null;
				Header h = new Header();
				in.seek(4);
				h.lanFrom = in.readInt();
				h.lanTo = in.readInt();
				h.wordCount = in.readInt();
				h.name = text(in, 16, 64);
				h.desc = text(in, 112, 128);
				in.seek(298);
				long ridx = in.readInt();
				in.seek(306);
				long data = in.readInt();
				if (h.wordCount > 0 && ridx >= 314 && ridx < in.length()) {
					in.seek(ridx);
					ByteArrayOutputStream word = new ByteArrayOutputStream();
					for (int b; (b = in.read()) > 0;)
						word.write(b);
					h.preview = word.toString(StandardCharsets.UTF_8);
					int pos = in.readInt(), size = in.readInt();
					if (size >= 0 && size < 4096 && data + pos + size <= in.length()) {
						in.seek(data + pos);
						byte[] trans = new byte[size];
						in.readFully(trans);
						h.preview += ": " + new String(trans, StandardCharsets.UTF_8);
					}
				}
				return h;
			} catch (IOException | RuntimeException e) {
				return null;
			}
		}

		private static String text(RandomAccessFile in, int at, int len) throws IOException {
			byte[] b = new byte[len];
			in.seek(at);
			in.readFully(b);
			return new String(b, StandardCharsets.UTF_8).trim();
		}
	}
}
