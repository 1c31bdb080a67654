/*
 * Hashes a string's UTF-8 bytes through HttpUtils.getMD5, or streams a file through MessageDigest
 * in 8 KB blocks.
 */
package com.evrovan.gamecenter.sdk.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * MD5 摘要，32 位小写十六进制。
 */
public class MD5 {

	public static String crypt(String s) {
		return HttpUtils.getMD5(s.getBytes(Charset.forName("UTF-8")));
	}

	/** MD5 of a file's content, or null when it cannot be read. */
	public static String checkSum(String filePath) {
		try {
			InputStream in = new FileInputStream(filePath);
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					md.update(buf, 0, n);
				}
				// %032x pads with leading zeros, so a digest that starts with zero bytes still
				// gives 32 characters.
				return String.format("%032x", new BigInteger(1, md.digest()));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
