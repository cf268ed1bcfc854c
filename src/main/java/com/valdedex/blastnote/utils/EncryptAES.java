/*
 * Encrypts a string with the key and IV bytes decoded from the Base64 fields by passing the work
 * to MCrypt. It returns the ciphertext as Base64 text.
 */
package com.valdedex.blastnote.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptAES {
	String key_encoded = "MTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTI=";
	String piv_encoded = "MTIzNDU2Nzg5MDEyMzQ1Ng==";
	/**
	 * Decoded once when the instance's fields initialize; every encrypt call reuses the same
	 * bytes.
	 */
	byte[] b_key = Base64.decode(key_encoded, Base64.DEFAULT);
	byte[] b_iv = Base64.decode(piv_encoded,Base64.DEFAULT);
	public String encrypt(String cleartext) throws Exception {
		SecretKeySpec skc = new SecretKeySpec(b_key, "AES");
		IvParameterSpec ivc = new IvParameterSpec(b_iv);

		Cipher finalCipher = Cipher.getInstance("AES/CFB8/NoPadding");
		finalCipher.init(Cipher.ENCRYPT_MODE, skc, ivc);
		byte[] ciphertext = new MCrypt(b_key,b_iv).encrypt(cleartext);
		// Base64.DEFAULT wraps long output with line breaks, so the returned text can contain
		// newlines.
		return Base64.encodeToString(ciphertext, Base64.DEFAULT);
	}
	
}
