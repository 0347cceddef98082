/*
 * Generates 2048-bit RSA key pairs as encoded bytes and encrypts or decrypts UTF-8 text, cutting
 * input into blocks that each go through one doFinal call; ciphertext travels as URL-safe Base64
 * without padding.
 */
package com.zw.common.util;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

public class RSAUtil {
	
	public static final String RSA="RSA";
	private static final int MAX_ENCRYPT_BLOCK = 117;
	private static final int MAX_DECRYPT_BLOCK = 128;
	
	
	/**
	 * Holds the encoded key bytes, which callers must turn back into Key objects before calling
	 * encrytp or decrypt.
	 */
	public static final class RSA{
		public final byte[] publicKey;
		public final byte[] privateKey;
		
		public RSA(byte[] publicKey,byte[] privateKey) {
			this.publicKey=publicKey;
			this.privateKey=privateKey;
		}
	}
	
	public static RSA create()throws NoSuchAlgorithmException {
		KeyPairGenerator generator=KeyPairGenerator.getInstance(RSA);
		generator.initialize(2048, new SecureRandom());
		KeyPair key=generator.generateKeyPair();
		return new RSA(key.getPublic().getEncoded(),key.getPrivate().getEncoded());
	}
	
	/**公钥加密*/
	public static String encrytp(Key key,String msg)throws Exception{
		Cipher cipher=Cipher.getInstance(RSA);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		process(cipher,out,msg.getBytes("UTF-8"),MAX_ENCRYPT_BLOCK);
		return Base64.encodeBase64URLSafeString(out.toByteArray());
	}
	
	/**私钥解密*/
	public static String decrypt(Key key,String msg)throws Exception{
		Cipher cipher=Cipher.getInstance(RSA);
		cipher.init(Cipher.DECRYPT_MODE, key);
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		process(cipher,out,Base64.decodeBase64(msg),decryptBlock(key));
		return out.toString("UTF-8");
	}
	
	/**按max长度分段处理*/
	private static void process(Cipher cipher,ByteArrayOutputStream out,byte[] bytes,int max)throws Exception {
		// Walks offsets in steps of max and appends each block's output, e.g. 300 bytes with max
		// 117 give blocks of 117, 117 and 66 at offsets 0, 117 and 234.
		for(int index=0,offSet=0,len=0;(len=bytes.length-offSet)>0;offSet=index*max) {
			out.write(cipher.doFinal(bytes,offSet,len>max?max:len));
			index++;
		}
	}
	
	/**按密钥模长确定解密分段长度*/
	private static int decryptBlock(Key key) {
		// Ciphertext blocks are modulus-sized, so a 2048-bit key gives (2048+7)/8 = 256 bytes;
		// keys not exposing RSAKey fall back to 128.
		return key instanceof RSAKey ? (((RSAKey) key).getModulus().bitLength() + 7) / 8 : MAX_DECRYPT_BLOCK;
	}

}
