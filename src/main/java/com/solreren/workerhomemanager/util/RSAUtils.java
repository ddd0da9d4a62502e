package com.solreren.workerhomemanager.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

	/** The server's public key (X.509); the server keeps the private half. */
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDhHIdnUPxxHYS2aSt1RXvfPwJ+MAWdo3w8vWzNDwqIu7eOVGX+aGn6/Iq+zyaPoR7xo0faMEqg1e8j/sxNPeHj2lZGQZHp7zmWuuzX/fX9Cu9pqskKVItdL+BtahHKbN0i7B9GHQPbFwJHLKyQioMEbRd8xoO0oV9QTCVeRkRXfwIDAQAB";

	/**
	 * Base64 of the RSA encryption of "workerId:token", by which the server knows the caller holds
	 * that worker's current token.
	 */
	public static String getValidID(String workerId, String token) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] data = cipher.doFinal((workerId + ":" + token).getBytes(Charset.forName("UTF-8")));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
