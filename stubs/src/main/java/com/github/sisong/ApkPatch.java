/*
 * Stand-in for the ApkPatch library (com.github.sisong.ApkPatch, a native patcher in the original), written from its
 * caller com.support.download.Update. It hands on to io.sigpipe:jbsdiff, so its patch file is a bsdiff patch
 * (as jbsdiff's Diff writes it), not the original library's own format. The whole files are patched in memory,
 * so the memory limit, temporary file and thread count are only logged.
 */
package com.github.sisong;

import android.util.Log;

import io.sigpipe.jbsdiff.Patch;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ApkPatch {
	private static final int OK = 0;
	private static final int READ_ERROR = 1;
	private static final int PATCH_ERROR = 2;
	private static final int WRITE_ERROR = 3;

	public static int patch(String oldApkPath, String patchFilePath, String outNewApkPath,
			long maxUncompressMemory, String tempUncompressFilePath, int threadNum) {
		Log.i("ApkPatch", "patch " + oldApkPath + " " + patchFilePath + " " + outNewApkPath + " "
				+ maxUncompressMemory + " " + tempUncompressFilePath + " " + threadNum);
		byte[] oldBytes;
		byte[] patchBytes;
		try {
			oldBytes = Files.readAllBytes(Paths.get(oldApkPath));
			patchBytes = Files.readAllBytes(Paths.get(patchFilePath));
		} catch (Exception e) {
			Log.e("ApkPatch", "cannot read input: " + e);
			return READ_ERROR;
		}
		ByteArrayOutputStream newBytes = new ByteArrayOutputStream();
		try {
			Patch.patch(oldBytes, patchBytes, newBytes);
		} catch (Exception e) {
			Log.e("ApkPatch", "patch does not apply: " + e);
			return PATCH_ERROR;
		}
		try (OutputStream out = new FileOutputStream(outNewApkPath)) {
			newBytes.writeTo(out);
		} catch (IOException e) {
			Log.e("ApkPatch", "cannot write " + outNewApkPath + ": " + e);
			return WRITE_ERROR;
		}
		return OK;
	}
}
