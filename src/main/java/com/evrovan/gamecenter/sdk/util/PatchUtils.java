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
		try (OutputStream out = new FileOutputStream(newApk)) {
			Patch.patch(read(oldApk), read(patchFile), out);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	private static byte[] read(String path) throws IOException {
		File f = new File(path);
		byte[] data = new byte[(int) f.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
			in.readFully(data);
		}
		return data;
	}
}
