/*
 * Unpacks 7z archives into a directory through a native routine loaded when the class initialises.
 * extract works on an archive file already on disk. extractFromAssets first copies an asset to a
 * temporary file inside the target directory, unpacks that, then deletes it. Both create the
 * target directory when it is missing, and both report success only when the native call returns
 * 1.
 */
package com.hu.andun7z;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.vellaria.simplekeyboard.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AndUn7z {

	static {
		// An UnsatisfiedLinkError from the system loader is not rethrown; loading is handed to ReLinker
		// with the same library name instead.
		try {
			System.loadLibrary("un7z");
		} catch (UnsatisfiedLinkError ignored) {
			ReLinker.loadLibrary(App.getInstance(), "un7z");
		}
	}

	private static native int un7zip(String archivePath, String targetPath);

	public static boolean extract(String archivePath, String targetPath) {
		File targetFile = new File(targetPath);
		if(!targetFile.exists() || !targetFile.isDirectory())
			targetFile.mkdirs();

		return un7zip(archivePath, targetPath) == 1;
	}

	public static boolean extractFromAssets(Context context, String zippedAsset, String targetPath) {
		File targetFile = new File(targetPath);
		if (!targetFile.exists() || !targetFile.isDirectory()) targetFile.mkdirs();
		// The temporary archive is written into the target directory as a hidden file named .temp,
		// and it is deleted after unpacking whether or not that succeeded.
		String archivePath = targetPath + File.separator + ".temp";
		try {
			AndUn7z.copyAsset(context, zippedAsset, archivePath);
		} catch (Exception e) {
			// A failed copy returns false before the native call, so nothing is unpacked.
			e.printStackTrace();
			return false;
		}
		boolean success = AndUn7z.un7zip(archivePath, targetPath) == 1;
		new File(archivePath).delete();  // delete temp file
		return success;
	}

	private static void copyAsset(Context context, String assetName, String targetName)
	throws IOException {
		InputStream in = context.getAssets().open(assetName);
		FileOutputStream out = new FileOutputStream(targetName);
		// Copies in 4 MiB chunks (1024 * 1024 * 4 bytes), writing only as many bytes as each read
		// returned.
		byte[] buffer = new byte[1024 * 1024 * 4];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		out.flush();
		out.close();
		in.close();
	}
}
