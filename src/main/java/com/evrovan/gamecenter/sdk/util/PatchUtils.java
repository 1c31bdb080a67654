/*
 * Rebuilds a new apk from an old apk and a bsdiff patch by loading both files fully into memory
 * and writing the result to the output file; any exception becomes -1.
 */
package com.evrovan.gamecenter.sdk.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import io.sigpipe.jbsdiff.Patch;

/**
 * 增量更新：用 bsdiff 补丁把旧 apk 合成新 apk。
 */
public class PatchUtils {

	/** @return 0 on success, -1 on failure */
	public static int patch(String oldApk, String newApk, String patchFile) {
		try {
			// The output file is created or truncated before patching, so after a failure an empty
			// or partial newApk is left behind.
			OutputStream out = new FileOutputStream(newApk);
			try {
				Patch.patch(read(oldApk), read(patchFile), out);
				return 0;
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	private static byte[] read(String path) throws IOException {
		File f = new File(path);
		byte[] data = new byte[(int) f.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(f));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		return data;
	}
}
