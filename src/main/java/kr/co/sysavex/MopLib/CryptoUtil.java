/*
 * Static helper that derives an AES key from a hash of the key bytes and encrypts with a fresh
 * random IV. It returns Base64 text without line breaks, and any failure becomes an
 * IllegalStateException.
 */
package kr.co.sysavex.MopLib;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Packet message cipher: AES-128/CBC/PKCS5Padding over the EUC-KR bytes, the key being the first
 * 16 bytes of SHA-256 of the shared key (the app id). The result is Base64 of IV followed by the
 * cipher text, so it travels as plain ASCII in the packet.
 */
public class CryptoUtil {
	public static String encrypt(String plain, byte[] key) {
		try {
			byte[] aesKey = new byte[16];
			System.arraycopy(MessageDigest.getInstance("SHA-256").digest(key), 0, aesKey, 0, 16);
			byte[] iv = new byte[16];
			// A new IV on every call makes equal messages encrypt differently; it is prepended so
			// the first 16 decoded bytes recover it.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
			byte[] enc = cipher.doFinal(plain.getBytes(MopConfig.CHARSET));
			// Example: a 20-byte message pads to 32 cipher bytes, so out is 48 bytes and the
			// Base64 text is 64 characters.
			byte[] out = new byte[16 + enc.length];
			System.arraycopy(iv, 0, out, 0, 16);
			System.arraycopy(enc, 0, out, 16, enc.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException("Mop message encryption failed", e);
		}
	}
}
