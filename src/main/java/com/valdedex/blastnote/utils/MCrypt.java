package com.valdedex.blastnote.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CFB8 mode without padding, the cipher that EncryptAES sets up for the note server's
 * upload protocol.
 */
public class MCrypt {
	private SecretKeySpec keyspec;
	private IvParameterSpec ivspec;

	public MCrypt(byte[] key, byte[] iv) {
		keyspec = new SecretKeySpec(key, "AES");
		ivspec = new IvParameterSpec(iv);
	}

	public byte[] encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
		return cipher.doFinal(text.getBytes("UTF-8"));
	}
}
