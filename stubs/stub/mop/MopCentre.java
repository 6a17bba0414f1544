/*
 * Stand-in for the Mop payment centre, the phone-payment gateway MopLib (kr.co.sysavex.MopLib) talks to.
 * A plain TCP server on 127.0.0.1 with an ephemeral port that speaks MopLib's packet protocol
 * (SocketClient/PacketBuffer/CryptoUtil): a 4-digit byte count, then id(4) + app id(20) + the message
 * encrypted with AES under the app id. It checks phones against the small table below, and every
 * payment request answers unpaid (code 9300) unless a test's own call of setPaid(true) says paid.
 * The platform stand-in, in the same process, checks out only transactions approved here (checkOut).
 */
package stub.mop;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kr.co.sysavex.MopLib.MopConfig;

public class MopCentre {
	static final Charset CS = Charset.forName("EUC-KR");
	/** Sender number of the centre's SMS. */
	static final String SMS_SENDER = "16000000";

	/** Phone, carrier, SSN, state: Y known (0000), N first payment (9200), S suspended (1016). */
	static final String[][] PHONES = {
		{"01023456789", "SKT", "8001011234567", "Y"},
		{"01012345678", "KTF", "9002022345678", "N"},
		{"01055556666", "LGT", "7503031234560", "S"},
	};

	static class Trx {
		String phone, amount, key, trxId, cert, state;
	}

	final ServerSocket server;
	final Random random = new Random();
	final Map<String, String[]> phones = new HashMap<String, String[]>();
	final Map<String, Trx> lastTrx = new HashMap<String, Trx>();
	final Map<String, String> lastSms = new HashMap<String, String>();
	/** Every centre's transactions by id, until checked out. */
	static final Map<String, Trx> TRX = new ConcurrentHashMap<String, Trx>();
	boolean paid;
	static int trxSeq;

	MopCentre() throws IOException {
		for (String[] p : PHONES) {
			phones.put(p[0], p.clone());
		}
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::acceptLoop, "mop-centre");
		t.setDaemon(true);
		t.start();
	}

	public static MopCentre start() throws IOException {
		return new MopCentre();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Only a test's own call may make the centre approve payments. */
	public synchronized void setPaid(boolean paid) {
		this.paid = paid;
	}

	/** Text of the last SMS the centre sent to phone, or null. */
	public synchronized String lastSms(String phone) {
		return lastSms.get(phone);
	}

	/** The last SMS to phone as the GSM SMS-DELIVER PDU (UCS-2) a handset receives, or null. */
	public synchronized byte[] lastSmsPdu(String phone) {
		String text = lastSms.get(phone);
		if (text == null) {
			return null;
		}
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0);                             // no SMSC address
		pdu.write(0x04);                          // SMS-DELIVER, no more messages
		pdu.write(SMS_SENDER.length());
		pdu.write(0x81);
		String digits = SMS_SENDER + (SMS_SENDER.length() % 2 == 1 ? "F" : "");
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0);                             // protocol id
		pdu.write(0x08);                          // UCS-2
		pdu.writeBytes(new byte[] {0x62, 0x21, 0x61, 0x50, 0, 0, 0});
		byte[] ud = text.getBytes(Charset.forName("UTF-16BE"));
		pdu.write(ud.length);
		pdu.writeBytes(ud);
		return pdu.toByteArray();
	}

	/** Whether trxId was approved for amount; a transaction is checked out only once. */
	public static boolean checkOut(String trxId, long amount) {
		Trx t = trxId == null ? null : TRX.get(trxId);
		return t != null && t.state.equals("APPROVED") && Long.parseLong(t.amount) == amount && TRX.remove(trxId, t);
	}

	public void stop() throws IOException {
		server.close();
	}

	void acceptLoop() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "mop-centre-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	void serve(Socket s) {
		try (Socket sock = s) {
			sock.setSoTimeout(60000);
			DataInputStream in = new DataInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			while (true) {
				byte[] len = new byte[4];
				in.readFully(len);
				byte[] body = new byte[Integer.parseInt(new String(len, CS).trim())];
				in.readFully(body);
				String id = new String(body, 0, 4, CS);
				String appId = new String(body, 4, 20, CS).trim();
				byte[] plain = decrypt(new String(body, 24, body.length - 24, CS), appId);
				byte[] answer = answer(id, appId, new Fields(plain)).getBytes(CS);
				out.write(String.format("%04d", answer.length).getBytes(CS));
				out.write(answer);
				out.flush();
			}
		} catch (Exception e) {
			// connection closed, timed out or not speaking the protocol
		}
	}

	static byte[] decrypt(String message, String appId) throws Exception {
		byte[] all = Base64.getDecoder().decode(message.trim());
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(appId.getBytes(CS)), 16);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(all, 0, 16));
		return c.doFinal(all, 16, all.length - 16);
	}

	/** Fixed-width fields of a decrypted message, read in bytes. */
	static class Fields {
		final byte[] bytes;
		int pos;

		Fields(byte[] bytes) {
			this.bytes = bytes;
		}

		String next(int n) {
			int len = Math.max(0, Math.min(n, bytes.length - pos));
			String s = new String(bytes, pos, len, CS);
			pos += len;
			return s.trim();
		}
	}

	synchronized String answer(String id, String appId, Fields f) {
		if (id.equals("1300")) {
			String phone = f.next(16);
			String[] code = checkPhone(phone, f.next(3));
			return code[0] + pad(code[1], 100) + pad(phone, 16);
		}
		if (id.equals("1310") || id.equals("1320")) {
			f.next(10);
			String phone = f.next(16);
			String[] code = checkPhone(phone, f.next(3));
			String amount = f.next(8);
			String ssn = f.next(id.equals("1310") ? 7 : 13);
			lastTrx.remove(appId);
			if (code[0].equals("0000") || code[0].equals("9200")) {
				String[] p = phones.get(phone);
				if (!p[2].endsWith(ssn) || ssn.length() < 7) {
					code = new String[] {"9005", "주민등록번호가 일치하지 않습니다"};
				} else if (!paid) {
					code = new String[] {"9300", "결제가 승인되지 않았습니다(미결제)"};
				} else {
					Trx t = new Trx();
					t.phone = phone;
					t.amount = amount;
					t.key = String.format("%010d", random.nextInt(1000000000));
					t.trxId = String.format("MOP%012d", ++trxSeq);
					t.cert = String.format("%06d", random.nextInt(1000000));
					// manual: the code sent proves the phone; auto: the SMS number must come back
					t.state = id.equals("1310") ? "APPROVED" : "AUTH";
					if (t.state.equals("AUTH")) {
						lastSms.put(phone, "[Mop] 인증번호 " + t.cert + " (" + amount + "원 결제)");
					}
					lastTrx.put(appId, t);
					TRX.put(t.trxId, t);
					return t.key + "0000" + pad("결제 요청이 접수되었습니다", 100) + pad(phone, 16) + pad(amount, 8) + t.trxId;
				}
			}
			return pad("", 10) + code[0] + pad(code[1], 100) + pad(phone, 16) + pad(amount, 8) + pad("", 15);
		}
		if (id.equals("1330") || id.equals("1335") || id.equals("1340")) {
			f.next(1);
			String cert = "";
			if (!id.equals("1340")) {
				f.next(16 + 3 + 8);
				cert = f.next(10);
			}
			String cancel = f.next(1);
			Trx t = lastTrx.get(appId);
			String code, msg;
			if (t == null) {
				code = "9103";
				msg = "결제 거래가 없습니다";
			} else if (cancel.equals("Y") || t.state.equals("CANCELLED")) {
				t.state = "CANCELLED";
				code = "9994";
				msg = "결제가 취소되었습니다";
			} else if (t.state.equals("AUTH") && !id.equals("1340")) {
				if (t.cert.equals(cert)) {
					t.state = "APPROVED";
					phones.get(t.phone)[3] = "Y";
				}
				code = t.state.equals("APPROVED") ? "0000" : "1012";
				msg = code.equals("0000") ? "결제가 완료되었습니다" : "인증번호가 일치하지 않습니다";
			} else if (t.state.equals("AUTH")) {
				code = MopConfig.WAITING;
				msg = "인증을 기다리고 있습니다";
			} else {
				code = "0000";
				msg = "결제가 완료되었습니다";
			}
			if (t == null) {
				return pad("", 10) + code + pad(msg, 100) + pad("", 16) + pad("", 8) + pad("", 15);
			}
			return t.key + code + pad(msg, 100) + pad(t.phone, 16) + pad(t.amount, 8) + (code.equals("0000") ? t.trxId : pad("", 15));
		}
		return pad("", 10) + "9998" + pad("알 수 없는 전문 " + id, 100) + pad("", 39);
	}

	String[] checkPhone(String phone, String mno) {
		String[] p = phones.get(phone);
		if (p == null) {
			return new String[] {"9201", "등록되지 않은 휴대폰 번호입니다"};
		} else if (!p[1].equals(mno)) {
			return new String[] {"1013", "이동통신사가 일치하지 않습니다"};
		} else if (p[3].equals("S")) {
			return new String[] {"1016", "결제가 정지된 휴대폰입니다"};
		}
		return p[3].equals("Y") ? new String[] {"0000", "정상"} : new String[] {"9200", "첫 결제: 주민등록번호 13자리가 필요합니다"};
	}

	/** s cut or padded with spaces to exactly n bytes. */
	static String pad(String s, int n) {
		StringBuilder sb = new StringBuilder();
		int used = 0;
		for (int i = 0; i < s.length(); i++) {
			int w = s.substring(i, i + 1).getBytes(CS).length;
			if (used + w > n) {
				break;
			}
			sb.append(s.charAt(i));
			used += w;
		}
		for (; used < n; used++) {
			sb.append(' ');
		}
		return sb.toString();
	}
}
