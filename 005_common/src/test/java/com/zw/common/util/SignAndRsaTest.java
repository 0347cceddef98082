/*
 * Checks request signing, hex and URL-safe Base64 over plain values and over name-value pairs, and
 * an RSA round trip with a freshly generated key pair. The keys go through their encoded forms and
 * KeyFactory before use.
 */
package com.zw.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Collections;

import org.apache.http.message.BasicNameValuePair;
import org.junit.jupiter.api.Test;

/** Request signature (MD5 of the values then the key) and an RSA round trip over several blocks. */
class SignAndRsaTest {

	@Test
	void signsAndEncrypts() throws Exception {
		// Values a and b are followed by the key c before hashing.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Validate.getSignHex("c", "a", "b"));
		// The same digest in URL-safe Base64 without padding.
		assertEquals("kAFQmDzST7DWlj99KOF_cg", Validate.getSignBase64("c", "a", "b"));
		// For pairs only the values are signed, with the non-ASCII value hashed as its encoded
		// bytes.
		assertEquals("3f983d361c7d587bec4584671d0956d4", Validate.getSignHex("key", Arrays.asList(
				new BasicNameValuePair("x", "1"), new BasicNameValuePair("y", "名"))));

		RSAUtil.RSA rsa = RSAUtil.create();
		KeyFactory kf = KeyFactory.getInstance(RSAUtil.RSA);
		String msg = String.join("", Collections.nCopies(30, "签名ab")); // 240 bytes: three blocks
		// Encrypted with the public key rebuilt from its X.509 bytes and decrypted with the
		// private key rebuilt from its PKCS#8 bytes.
		String secret = RSAUtil.encrytp(kf.generatePublic(new X509EncodedKeySpec(rsa.publicKey)), msg);
		assertNotEquals(msg, secret);
		assertEquals(msg, RSAUtil.decrypt(kf.generatePrivate(new PKCS8EncodedKeySpec(rsa.privateKey)), secret));
	}
}
