/*
 * Unit tests, run without Robolectric, for SocketClient's EUC-KR byte-width helpers and
 * PacketBuffer's fixed-width reads, plus the packet SocketClient returns when the centre cannot be
 * reached.
 */
package kr.co.sysavex.MopLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

/** Packet rules: widths are EUC-KR bytes, a Korean syllable counting 2. */
public class SocketClientTest {
	@Test
	public void byteLengthCountsKoreanTwice() {
		// Two syllables at 2 bytes each plus four ASCII characters gives 8.
		assertEquals(8, SocketClient.byteLength("보석ab12"));
	}

	@Test
	public void padRightFillsBytesAndKeepsLongerText() {
		// "보석" is 4 bytes, so six spaces bring it to 10; text that already exceeds the width comes
		// back unchanged.
		assertEquals("보석      ", SocketClient.padRight("보석", 10, " "));
		assertEquals("0101234567890", SocketClient.padRight("0101234567890", 5, " "));
	}

	@Test
	public void truncateOrPadNeverSplitsASyllable() {
		// "ab보" is 4 bytes; adding 석 would make 6, over the limit of 5, so the cut falls before it
		// and one space pads to 5.
		assertEquals("ab보 ", SocketClient.truncateOrPad("ab보석", 5));
		assertEquals(30, SocketClient.byteLength(SocketClient.truncateOrPad("[게임] 아주 큰 보석 상자 한 묶음", 30)));
	}

	@Test
	public void readStringReadsByteWidthsAndRefusesShortPackets() throws Exception {
		// The buffer holds 20 bytes: ten digits, then two syllables and two spaces in 6 bytes,
		// then four digits; once all are read, a 1-byte read throws IOException.
		PacketBuffer pb = new PacketBuffer("1234567890보석  0000".getBytes(MopConfig.CHARSET));
		assertEquals("1234567890", pb.readString(10));
		assertEquals("보석  ", pb.readString(6));
		assertEquals("0000", pb.readString(4));
		try {
			pb.readString(1);
			fail();
		} catch (IOException e) {
		}
	}

	@Test
	public void unreachableCentreAnswersNetworkErrorInTheRequestLayout() throws Exception {
		SocketClient client = new SocketClient();
		// The connection to port 1 fails, yet receiveMessage still returns a packet laid out like
		// a request: ten blank bytes, then the NETWORK_ERROR code.
		client.connect("127.0.0.1", 1);
		client.sendMessage("1310", "MOPTEST001", "x");
		PacketBuffer pb = client.receiveMessage();
		assertEquals("          ", pb.readString(10));
		assertEquals(MopConfig.NETWORK_ERROR, pb.readString(4));
	}
}
