package com.landavo.api.global;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA helpers for sending card details: the server's public key comes as base64 text, and each
 * encrypted value goes back as base64.
 */
public class CreditCardUtil
{
	/**
	 * Reads a base64 X.509 RSA public key; PEM header and footer lines and whitespace are ignored.
	 * Returns null when the text is not such a key.
	 */
	public static PublicKey parseRsa64Str(String rsa64Str)
	{
		if (rsa64Str == null)
			return null;
		try
		{
			String body = rsa64Str.replaceAll("-----[^-]*-----", "").replaceAll("\\s", "");
			byte[] keyBytes = Base64.decode(body, Base64.DEFAULT);
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Encrypts the UTF-8 text with RSA and PKCS#1 padding, giving base64 without line breaks. A
	 * null text or key, or a failure, gives null.
	 */
	public static String encryptRsa(PublicKey publicKey, String text)
	{
		if (publicKey == null || text == null)
			return null;
		try
		{
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
