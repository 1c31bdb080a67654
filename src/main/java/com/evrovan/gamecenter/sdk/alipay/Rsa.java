package com.evrovan.gamecenter.sdk.alipay;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密。
 */
public class Rsa {

	/**
	 * @param publicKey Base64 of an X.509 RSA public key
	 * @return Base64 of the RSA/ECB/PKCS1Padding cipher text, or null on failure
	 */
	public static String encrypt(String content, String publicKey) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(content.getBytes(Charset.forName("UTF-8"))), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
