/*
 * Deletes the plain files directly inside a given directory, and every database the app's context
 * lists.
 */
package com.drametro.parent.utils;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cached files and databases.
 */
public class DataCleanManager {

	public static void cleanCustomCache(String filePath) {
		File directory = new File(filePath);
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File item : files) {
			// Subdirectories and their contents are left alone; a path that is not a readable
			// directory does nothing.
			if (item.isFile()) {
				item.delete();
			}
		}
	}

	public static void cleanDatabases(Context context) {
		for (String name : context.databaseList()) {
			context.deleteDatabase(name);
		}
	}
}
