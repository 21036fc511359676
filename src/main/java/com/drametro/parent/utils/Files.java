/*
 * Byte cache on external storage under Constants.MSMK_CACHE_PATH, where each entry's file name is
 * MyHash.mixHashStr of its URL. saveImage creates the folder and writes the data, readImage
 * returns the bytes or null, and compare reports whether an entry exists. All three hash the URL
 * the same way, so a URL saved with saveImage is found by the other two.
 */
package com.drametro.parent.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 缓存有关的类 包括图片
 * */

public class Files {

				/**
				 * mkdir creates a single level, so the folder's parent must already exist.
				 */
				public static void mkdir() {
					File file = new File(Constants.MSMK_CACHE_PATH);
					if (!file.exists()) {
						file.mkdir();
					}
				}

				/**
				 * 保存文件
				 * 
				 * @param URL
				 *            文件地址
				 * @param data
				 *            文件数据
				 * @throws IOException
				 */
				public static void saveImage(String URL, byte[] data)
						throws IOException {
					mkdir();
					// Hashing the URL gives a file name with no slashes or colons to translate.
					String name = MyHash.mixHashStr(URL);
					saveData(Constants.MSMK_CACHE_PATH, name, data);
				}

				// 读文件
				public static byte[] readImage(String filename) throws IOException {
					String name = MyHash.mixHashStr(filename);
					byte[] imgdata = readData(Constants.MSMK_CACHE_PATH, name);
					return imgdata;
				}

				/**
				 * 以下都是file的辅助功能 其他文件类辅助 readData() saveData()
				 * **/
				// 保存文件到指定的位置
				private static void saveData(String path, String fileName, byte[] data)
						throws IOException {
					File file = new File(path + fileName);
					if (!file.exists()) {
						file.createNewFile();
					}
					// Opening FileOutputStream truncates an existing file, so saving the same URL
					// again replaces its content.
					FileOutputStream outStream = new FileOutputStream(file);
					try {
						outStream.write(data);
					} finally {
						outStream.close();
					}
				}

				// 从指定的路径读取文件
				private static byte[] readData(String path, String name)
						throws IOException {
					String paths = path + name;
					File file = new File(paths);
					// A missing file returns null instead of throwing.
					if (file.exists()) {
						InputStream inputstream = new FileInputStream(file);
						// Only sets the starting buffer capacity, with 10240 used when it is not
						// positive; the buffer grows as needed, so the whole file is read either
						// way.
						int dataLength = inputstream.toString().length();
						if (dataLength <= 0) {
							dataLength = 10240;// 为了避免文本文件的长度为0，返回10k的字节空间。
						}
						ByteArrayOutputStream buf = new ByteArrayOutputStream(
								dataLength);
						byte[] tmp = new byte[1024];
						int len = 0;
						try {
							while ((len = inputstream.read(tmp)) != -1) {
								buf.write(tmp, 0, len);
							}
						} finally {
							inputstream.close();
						}
						return buf.toByteArray();
					} else {
						return null;
					}
				}
									
				//查询文件是否存在
				public static boolean compare(String url){
					// Any exception while checking is printed and reported as false.
					boolean temp = false;
					String name = MyHash.mixHashStr(url);
					String paths = Constants.MSMK_CACHE_PATH + name;
					try{
						File file = new File(paths);
						if(file!=null&file.exists()){
							temp = true;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					return temp;
				}
				
}
