/*
 * Callers connect, send one request, read its answer and close; connect first closes any earlier
 * socket. Each step stores its failure in error instead of throwing. receiveMessage then builds a
 * local answer, so the send_13xx readers always get a packet to parse.
 */
package kr.co.sysavex.MopLib;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One connection to the Mop centre. A packet is a 4-digit byte count followed by that many bytes
 * (EUC-KR). A request body is the 4-character message id, the app id padded to 20 bytes and the
 * encrypted message; the answer body holds the fixed-width fields the send_13xx methods read.
 * Network failures never throw: the answer then carries the code MopConfig.NETWORK_ERROR.
 */
public class SocketClient {
	/**
	 * 30 seconds, used both for connecting and for each blocking read.
	 */
	static final int TIMEOUT = 30000;

	Socket socket;
	/**
	 * Recorded even when no socket exists, so a local answer can follow the layout of the request
	 * that was meant to be sent.
	 */
	String lastId = "";
	/**
	 * null until a step fails; once set, receiveMessage skips reading from the socket.
	 */
	String error;

	public void connect(String host, int port) {
		close();
		// Clears the failure of any earlier connection, so only this attempt's outcome counts.
		error = null;
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
		} catch (Exception e) {
			error = "Mop centre connection failed: " + e.getMessage();
			socket = null;
		}
	}

	public void sendMessage(String id, String appId, String message) {
		lastId = id;
		if (socket == null) {
			return;
		}
		try {
			// The length prefix counts body bytes; for example, a 4-byte id, the 20-byte app id
			// and an 8-byte message give 32, written as 0032.
			byte[] body = (id + truncateOrPad(appId, 20) + message).getBytes(MopConfig.CHARSET);
			OutputStream out = socket.getOutputStream();
			out.write(padLeft(Integer.toString(body.length), 4, '0').getBytes(MopConfig.CHARSET));
			out.write(body);
			out.flush();
		} catch (Exception e) {
			error = "Mop centre send failed: " + e.getMessage();
		}
	}

	public PacketBuffer receiveMessage() {
		if (socket != null && error == null) {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] len = new byte[4];
				in.readFully(len);
				// The four prefix bytes are decimal digits giving the body size. A non-numeric
				// prefix throws NumberFormatException, and the catch records it in error.
				byte[] body = new byte[Integer.parseInt(new String(len, MopConfig.CHARSET).trim())];
				in.readFully(body);
				return new PacketBuffer(body);
			} catch (Exception e) {
				error = "Mop centre answer failed: " + e.getMessage();
			}
		}
		// A local answer in the layout of the request sent: 1300 has no key.
		String head = lastId.endsWith("00") ? "" : padRight("", 10, " ");
		// The text is always exactly 100 bytes. After a failed 1330 request, the answer is 10
		// spaces, then 9999, then the text: 114 bytes in all. A request whose id ends in 00 gets
		// no leading spaces.
		String msg = truncateOrPad(error == null ? "Mop centre not connected" : error, 100);
		try {
			return new PacketBuffer((head + MopConfig.NETWORK_ERROR + msg).getBytes(MopConfig.CHARSET));
		} catch (UnsupportedEncodingException e) {
			// Only reached if the runtime lacks the EUC-KR character set.
			throw new IllegalStateException(e);
		}
	}

	public void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
			}
			// Cleared even if close fails, so later sends and reads see no connection.
			socket = null;
		}
	}

	/** Byte length of s in the packet character set (a Korean syllable counts 2). */
	public static int byteLength(String s) {
		try {
			return s.getBytes(MopConfig.CHARSET).length;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** s followed by pad until it is len bytes long; a longer s is returned unchanged. */
	public static String padRight(String s, int len, String pad) {
		StringBuilder sb = new StringBuilder(s);
		// Appends whole pads while the byte count is below len; with the one-byte space this class
		// passes, the result is exactly len bytes.
		for (int n = byteLength(s); n < len; n += byteLength(pad)) {
			sb.append(pad);
		}
		return sb.toString();
	}

	static String padLeft(String s, int len, char pad) {
		StringBuilder sb = new StringBuilder();
		// Counts characters, not bytes; the class uses it only for the digit-only length prefix.
		for (int n = s.length(); n < len; n++) {
			sb.append(pad);
		}
		return sb.append(s).toString();
	}

	/** s cut to at most len bytes without splitting a character, then padded with spaces to len bytes. */
	public static String truncateOrPad(String s, int len) {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			// Measures each character alone. For "ab" followed by two Korean syllables with len 5,
			// a and b take 2 bytes and the first syllable brings it to 4. The second syllable
			// would make 6, so the loop stops, and one space pads the result to 5.
			int b = byteLength(s.substring(i, i + 1));
			if (n + b > len) {
				break;
			}
			sb.append(s.charAt(i));
			n += b;
		}
		return padRight(sb.toString(), len, " ");
	}
}
