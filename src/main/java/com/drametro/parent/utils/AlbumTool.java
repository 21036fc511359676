/*
 * Returns the name of the folder that directly holds a slash-separated path; for example
 * "a/b/c.jpg" gives "b".
 */
package com.drametro.parent.utils;

public class AlbumTool {
	
	public static String getDir(String path){
		String str = path.substring(0, path.lastIndexOf('/'));
		return str.substring(str.lastIndexOf('/')+1, str.length());
	}
}
