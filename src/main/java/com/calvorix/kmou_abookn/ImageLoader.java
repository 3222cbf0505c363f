package com.calvorix.kmou_abookn;

import android.content.Context;

import java.io.File;

// Owns the photo cache: one file per address in a folder of the app's cache directory.
public class ImageLoader {
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "photos");
		cacheDir.mkdirs();
	}

	File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	public void clearCache() {
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			f.delete();
		}
	}
}
