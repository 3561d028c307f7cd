/*
 * Decrypts a DES-encrypted message. The text's bytes are passed through unnamed.HexDecoder to get
 * the cipher bytes, and the key string's bytes form a DESKeySpec. Cipher "DES" then decrypts with
 * the provider's default mode and padding into a String in the platform charset. A null message
 * returns null, and a wrong key or bad input surfaces as one of the declared checked exceptions.
 */
package com.welravia.wifiapp.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class DesHelper {

	public static String decrypt(String message, String key) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		if (message==null){
			return null;
		}
        byte[] bytes;
		
            // Decode the encoded text into raw cipher bytes
            unnamed.HexDecoder decoder = new unnamed.HexDecoder();
            byte[] bytes2 = new byte[message.length()];
 
            // This String.getBytes overload copies only the low 8 bits of each char, so the
            // message has to be plain ASCII.
            message.getBytes(0, message.length(), bytes2, 0);
 
            ByteArrayInputStream lvByteArrayInputStream = new ByteArrayInputStream(bytes2);
            ByteArrayOutputStream lvByteArrayOutputStream = new ByteArrayOutputStream();
            decoder.decode(lvByteArrayInputStream, lvByteArrayOutputStream);
            bytes = lvByteArrayOutputStream.toByteArray();
        
			byte[] rawKey = key.getBytes();
			SecureRandom sr = new SecureRandom(); 
			// DESKeySpec uses the first 8 bytes of rawKey and throws InvalidKeyException when
			// there are fewer than 8.
			DESKeySpec dks = new DESKeySpec(rawKey);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key2 = keyFactory.generateSecret(dks);
			// "DES" without a mode or padding lets the provider choose its defaults. The
			// encrypting side must have used the same defaults, or doFinal throws
			// BadPaddingException or IllegalBlockSizeException.
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key2, sr);
			byte[] b = cipher.doFinal(bytes);
			// new String(b) decodes the bytes with the platform default charset.
			String result = new String(b);
			return result;
	}
}
