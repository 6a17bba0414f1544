/*
 * Wraps one received packet body and hands out consecutive fields, advancing pos so each read
 * starts where the last one ended.
 */
package kr.co.sysavex.MopLib;

import java.io.IOException;

/** An answer from the Mop centre, read field by field in byte widths. */
public class PacketBuffer {
	final byte[] data;
	int pos;

	public PacketBuffer(byte[] data) {
		this.data = data;
	}

	/** The next n bytes as text; throws when fewer than n bytes are left. */
	public String readString(int n) throws IOException {
		// A read past the end throws before pos moves, so a failed read consumes nothing; for
		// example, wanting 5 bytes with 3 left throws.
		if (n < 0 || pos + n > data.length) {
			throw new IOException("Mop packet too short: " + n + " bytes wanted, " + (data.length - pos) + " left");
		}
		String s = new String(data, pos, n, MopConfig.CHARSET);
		pos += n;
		return s;
	}
}
