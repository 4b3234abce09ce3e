package net.dallafen.momemofree.model.pdb;

import java.io.ByteArrayOutputStream;

/**
 * LZSS decoder for the sections of Palm dictionaries whose compression flag is 1: a flag byte
 * whose bits, lowest first, tell whether the next item is a literal byte (1) or a two-byte
 * reference (0) into a 4096-byte ring buffer that starts filled with spaces. A reference holds
 * the position in its first byte and the high nibble of the second, and the length less three in
 * the low nibble.
 */
public class lzss {
	private static final int N = 4096;
	private static final int F = 18;
	private static final int THRESHOLD = 2;

	/**
	 * Reads len bytes from off as an unsigned big-endian number.
	 */
	public static int bytesToInt(byte[] b, int off, int len) {
		int value = 0;
		for (int i = off; i < off + len; i++) {
			value = (value << 8) | (b[i] & 0xff);
		}
		return value;
	}

	public ByteArrayOutputStream uncompress(byte[] in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] ring = new byte[N];
		for (int i = 0; i < N - F; i++) {
			ring[i] = ' ';
		}
		int r = N - F;
		int flags = 0;
		int p = 0;
		while (p < in.length) {
			flags >>= 1;
			if ((flags & 0x100) == 0) {
				flags = (in[p++] & 0xff) | 0xff00;
				if (p >= in.length) {
					break;
				}
			}
			if ((flags & 1) != 0) {
				byte c = in[p++];
				out.write(c);
				ring[r] = c;
				r = (r + 1) & (N - 1);
			} else {
				if (p + 1 >= in.length) {
					break;
				}
				int i = in[p++] & 0xff;
				int j = in[p++] & 0xff;
				i |= (j & 0xf0) << 4;
				j = (j & 0x0f) + THRESHOLD;
				for (int k = 0; k <= j; k++) {
					byte c = ring[(i + k) & (N - 1)];
					out.write(c);
					ring[r] = c;
					r = (r + 1) & (N - 1);
				}
			}
		}
		return out;
	}
}
