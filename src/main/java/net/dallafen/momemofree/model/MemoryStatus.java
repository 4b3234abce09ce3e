package net.dallafen.momemofree.model;

import android.os.Environment;

import java.io.File;

/**
 * Free and total bytes of the internal storage and of the SD card.
 */
public class MemoryStatus {

	public static long getAvailableInternalMemorySize() {
		return availableBytes(Environment.getDataDirectory());
	}

	public static long getTotalInternalMemorySize() {
		return totalBytes(Environment.getDataDirectory());
	}

	public static long getAvailableExternalMemorySize() {
		if (!CommonFunc.isSDCardPresent()) return -1;
		return availableBytes(Environment.getExternalStorageDirectory());
	}

	public static long getTotalExternalMemorySize() {
		if (!CommonFunc.isSDCardPresent()) return -1;
		return totalBytes(Environment.getExternalStorageDirectory());
	}

	private static long availableBytes(File path) {
		return path.getUsableSpace();
	}

	private static long totalBytes(File path) {
		return path.getTotalSpace();
	}

	/**
	 * Formats a byte count as KB or MB; a negative count (no card) as "-".
	 */
	public static String formatSize(long size) {
		if (size < 0) return "-";
		String suffix = "B";
		if (size >= 1024) {
			suffix = "KB";
			size /= 1024;
			if (size >= 1024) {
				suffix = "MB";
				size /= 1024;
			}
		}
		return size + suffix;
	}
}
