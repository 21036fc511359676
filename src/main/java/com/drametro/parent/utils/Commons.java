/*
 * Android helpers for device details, preferences stored under LocalVariable.NAME, a network
 * check, stream and bitmap byte conversion, HTML wrapping, downsampled image decoding and a
 * URL-keyed file cache on external storage. For the cache, existFolder makes sure storage is
 * mounted and the folder exists, and urlToFileName turns a URL into a file name under
 * Constants.MSMK_CACHE_PATH. checkPicPath looks that file up, and downTempFile fetches the URL
 * over HTTP GET and writes it there, so a download is later found by checkPicPath. Methods that
 * read mContext need the Context constructor, and getScreenSize needs that context to be an
 * Activity.
 */
package com.drametro.parent.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Commons {
	
	/**
	 * Stays null after the no-argument constructor, so methods that read it can only be used on
	 * instances built with a Context.
	 */
	private Context mContext =null;
	
	/**
	 * Shared field that each method reassigns with a fresh LocalVariable before reading stored
	 * values.
	 */
	private LocalVariable lv = null;

	public Commons(){
	}
	
	public Commons(Context _context)
	{
		this.mContext = _context;
	}
	/**
	 * 删除在本地生成的多余文件
	 */
	public void delPic(){
		lv = new LocalVariable(mContext);
		String path = lv.getPicPath();
		// An empty stored path means nothing to delete.
		if(!"".equals(path)){
			File file = new File(path);
			if(file!=null){
				file.delete();
			}
		}
	}
	/**
	 * 取取设备标识
	 * @return
	 */
	public String getDeviceIMEI(){
		TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE); 
		return telephonyManager.getDeviceId(); 
	}
	
	/**
	 * 取取系统版本
	 * @return
	 */
	public String getSysVer(){
		String sysver = Build.VERSION.RELEASE;
		// Drops the last dotted part of the release string, e.g. "4.2.2" becomes "4.2"; a release
		// with no dot, e.g. "10", is returned whole.
		return sysver.lastIndexOf(".") < 0 ? sysver : sysver.substring(0,sysver.lastIndexOf("."));
	}
	
	/**
	 * 取系统分辨率
	 * @return
	 */
	public String getScreenSize(){
		// Casts mContext to Activity, so a non-Activity context throws ClassCastException. The
		// result reads like "h:1920 w:1080".
		Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
		String sSize = "h:";
		sSize += display.getHeight();
		sSize += " w:";
		sSize +=display.getWidth();
		return sSize;
		
	}
	
	/**
	 * 取取手机号码,如无取值，则说明SIM卡没有写入
	 * @return
	 */
	public String getPhoneNum(){
		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}
	
	/**
	 * 常用语
	 * @return
	 */
	public ArrayList<String> getCommonWords(){
		ArrayList<String> arrList = null;
		lv = new LocalVariable(mContext);
		String arr = lv.getCommonWords();
		// An empty stored string returns null rather than an empty list. Otherwise it splits on
		// commas, so "hi,bye," gives [hi, bye], because split drops trailing empty parts.
		if(!"".equals(arr)){
			arrList = new ArrayList<String>();
			String[] arrs = arr.split(",");
			for(String temp : arrs){
				arrList.add(temp);
			}
		}
		return arrList;
	}
	
	/**
	 * 保存本地数据
	 * @param context
	 * @param SPKey 根据KEY保存值
	 * @param SPValue 存入值
	 */
	public void saveStrSP(Context context,String SPKey,String SPValue){
        // All four preference helpers share the "drametro_preferences" file, so string and boolean
        // keys must not collide.
        SharedPreferences sp = context.getSharedPreferences( LocalVariable.NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString( SPKey, SPValue);
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
	}
	
	/**
	 * 取出本地数据
	 * @param context
	 * @param SPKey 根据KEY取出值
	 * @return
	 */
	public String getStrSP(Context context,String SPKey){
        SharedPreferences sp = context.getSharedPreferences( LocalVariable.NAME, Context.MODE_PRIVATE);
        // A key that was never saved reads as "".
        return sp.getString(SPKey, "");
	}
	
	/**
	 * 保存本地数据
	 * @param context
	 * @param SPKey 根据KEY保存值
	 * @param SPValue 存入值
	 */
	public void saveBoolSP(Context context,String SPKey,Boolean SPValue){
        SharedPreferences sp = context.getSharedPreferences( LocalVariable.NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean( SPKey, SPValue);
        editor.commit();
	}
	
	/**
	 * 取出本地数据
	 * @param context
	 * @param SPKey 根据KEY取出值
	 * @return
	 */
	public Boolean getBoolSP(Context context,String SPKey){
        SharedPreferences sp = context.getSharedPreferences( LocalVariable.NAME, Context.MODE_PRIVATE);
        // A key that was never saved reads as false.
        return sp.getBoolean(SPKey, false);
	}
	
	
	//检测网络状态
		//false 当前没有可用网络  true 网络正常可用
		public boolean checkNetState(Activity act)
		{
			boolean netstate = false;
			ConnectivityManager mConnectivity=(ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info=mConnectivity.getActiveNetworkInfo();

			// Counts as online only when there is an active network and the background data
			// setting is on; otherwise a long toast is shown on act.
			if(info!=null&&mConnectivity.getBackgroundDataSetting())
			{
				netstate = true;
			}
			else
			{
				netstate = false;
				Toast.makeText(act, "未发现可用网络，无法继续操作", Toast.LENGTH_LONG).show();
			}
			return netstate;
		}
		// 把bitmap转化为byte数据
		public byte[] Bitmap2Bytes(Bitmap bm) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Encodes as JPEG at quality 70, so the bytes are lossy and any transparency is lost.
			bm.compress(Bitmap.CompressFormat.JPEG, 70, baos);
			return baos.toByteArray();
		}
		/**
		 * 将流转换成byte数据
		 * @param inputStream
		 * @return
		 * @throws Exception
		 */
		public byte[] readStream(InputStream inputStream)throws Exception {   
			ByteArrayOutputStream bout = new ByteArrayOutputStream();   
			byte[] buffer = new byte[1024];   
			int len = 0;   
			// Copies in 1024-byte chunks until end of stream, then closes the caller's stream,
			// which cannot be reused afterwards.
			while((len = inputStream.read(buffer)) != -1)   
			{   
				bout.write(buffer, 0, len);
			}   
			bout.close();   
			inputStream.close();   
			return bout.toByteArray();   
		}
		
		public void ExitSys(Context context){
			// Builds a confirm/cancel dialog; only the confirm button changes state, and cancel
			// just dismisses it.
			AlertDialog.Builder builder = new AlertDialog.Builder(context); // 先得到构造器
			builder.setTitle("系统提示"); // 设置标题
			builder.setMessage("确定退出系统？"); // 设置内容
			builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 确定登出时将sid等信息清除
					lv = new LocalVariable(mContext);
					// Reads and writes through mContext rather than the context argument, so this
					// instance must have been built with a Context. Without auto-login, the
					// session fields are blanked; with it, they are kept.
					if(!lv.getAutoLogin()){
						lv.setHvLogin("");
						lv.setCid("");
						lv.setSid("");
						lv.setSName("");
						lv.setSClass("");
						lv.setUserName("");
						lv.setAutoLogin(false);
						lv.setSavePassWord(true);
					}else{
						lv.setAutoLogin(true);
						lv.setSavePassWord(true);
					}
					// Runs after the preference writes, so the stored login state is updated
					// before the app exits.
					MyApplication.getInstance().exit();
				}
			});
			builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});

			// 参数都设置完成了，创建并显示出来
			builder.show();
		}
		
		/**
		 * 将流转换位byte数据
		 * @param stream
		 * @return
		 */
		public static byte[] getBytes(InputStream stream){
			// Returns null for a null stream or on IOException; the stream is closed only when
			// reading succeeds.
			if(stream != null){
				try {
					// 创建只能在内存在使用的临时文件，有输出流
					ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
					// 创建缓存
					byte[] b = new byte[1000];
					// n决定读取多少次
					int n;
					while ((n=stream.read(b)) !=-1) {
						out.write(b, 0, n);
					}
					// 关闭流
					stream.close();
					out.close();
					//返回二进制数组（转换结束）
					return out.toByteArray();
				} catch (IOException e) {
					
				}
			}
			return null;
		}
		/**
		 * 将 %、# 以及 ' 转义，并包装成完整的html页面
		 * @param text
		 * @param title 标题，为空时不显示
		 * @return
		 */
		public String getRealHtml(String text,String title){
			String html = "";
			// Escapes % first so that the %23 and %27 it adds are not escaped again; for example
			// "50% #1" becomes "50%25 %231".
			html = text.replaceAll("%", "%25").replaceAll("#", "%23").replaceAll("'", "%27");
			// Only an empty title leaves out the bold heading and the two line breaks.
			if("".equals(title)){
				html = "<!DOCTYPE html PUBLIC -//W3C//DTD XHTML 1.0 Transitional//ENhttp://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd><html xmlns=http://www.w3.org/1999/xhtml><head><meta http-equiv=Content-Type content=text/html; charset=utf-8/><body bgcolor=\"#f6f6f6\">"+ html + "</body></html>";
			}else{
				html = "<!DOCTYPE html PUBLIC -//W3C//DTD XHTML 1.0 Transitional//ENhttp://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd><html xmlns=http://www.w3.org/1999/xhtml><head><meta http-equiv=Content-Type content=text/html; charset=utf-8/><body bgcolor=\"#f6f6f6\"><big><b>"+ title +"</b></big><br><br>" + html + "</body></html>";
			}
			return html;
		}
		/**
		 * 优化显示图片
		 * @param _path
		 * @return 解码失败时返回null
		 */
		public Bitmap loadPicOpt(String _path,Bitmap b){
			BitmapFactory.Options options;
			Bitmap bitmap = null;
			try {
				options = new BitmapFactory.Options();
				// The first pass fills only outWidth and outHeight, without allocating pixels, so
				// the sample size can be chosen before the real decode.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(_path, options);
				options.inJustDecodeBounds = false;
				//此处做了优化，保持图片拍照的比例
				int be = 1;
				// The longer side divided by 800, truncated, is the sample factor; for example
				// 3264x2448 gives 3264/800 = 4.08, so 4, and a side of 800 or less keeps 1.
				if(options.outWidth > options.outHeight){
					if(options.outWidth>800){
						be = (int) (options.outWidth / (float) 800);
					}
				}else{
					if(options.outHeight>800){
						be = (int) (options.outHeight / (float) 800);
					}
				}
				if (be <= 0){
					be = 1;
				}
				options.inSampleSize = be;
				bitmap = BitmapFactory.decodeFile(_path, options);
			} catch (OutOfMemoryError e) {
				// On OutOfMemoryError a garbage collection is requested and null is returned.
				System.gc();
			} catch (Exception e) {
				// 解码失败时返回null
			}
		return bitmap;
	 }
	 /**
     * 检查存在不存在并返回路径
     * @param url
     */
    public String checkPicPath(String url)
    {
            String tempFile = "";

            try {
            	// Returns "" when storage is not usable, when url is empty (the empty path never
            	// exists), or when no cached file exists; otherwise it returns the full cache
            	// path.
            	if (!existFolder(Constants.MSMK_CACHE_PATH))
                return "";

            if (!"".equals(url))
                    tempFile = Constants.MSMK_CACHE_PATH + urlToFileName(url);

            File file = new File(tempFile);
            if (file != null && file.exists())
                    return tempFile;
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
                
            return "";
    }
    /**
     * 下载文件
     * @param fileUrl
     */
    public String downTempFile(String fileUrl)
    {
            String tempFile = "";
            try {
                    if (!existFolder(Constants.MSMK_CACHE_PATH))
                            return "";

                    if ("".equals(tempFile))
                            tempFile = Constants.MSMK_CACHE_PATH + urlToFileName(fileUrl);

                    //创建用以保存下载文件的文件夹和文件
                    File outputFile = new File(tempFile);
                    
                    // An empty URL returns "" without any network access.
                    if (!"".equals(fileUrl))
                    {
                            URL urlCall = new URL(fileUrl);
                            HttpURLConnection http = (HttpURLConnection) urlCall.openConnection();
                            http.setRequestMethod("GET");
                            // Waits up to 40 seconds for the connection.
                            http.setConnectTimeout(40000);
                            http.setRequestProperty("content-type", "charset=utf-8");
                            http.connect();

                            // Only HTTP 200 writes the file; any other status returns "" and
                            // creates nothing.
                            if (http.getResponseCode() == HttpURLConnection.HTTP_OK)
                            {
                                    InputStream is = http.getInputStream();
                                    FileOutputStream fos = new FileOutputStream(outputFile);

                                    byte[] bt = new byte[1024];
                                    int i = -1;

                                    // Copies the body in 1024-byte chunks, overwriting any earlier
                                    // file with the same name.
                                    while ( (i = is.read(bt)) > 0 )
                                            fos.write(bt, 0, i);

                                    fos.flush();
                                    fos.close();
                                    is.close();
                            }
                            else
                            {
                            	return "";
                            }
                    }
                    else
                    {
                    	return "";
                    }

            } catch (IOException e)
            {
                    // Any I/O error, including a malformed URL, returns "".
                    return "";
            }
            // The returned path matches what checkPicPath builds for the same URL, since both use
            // urlToFileName.
            return tempFile;
    }
    
    /**
     * 检查目录是否存在
     * @param folderUrl 目录路径
     */
    public boolean existFolder(String folderUrl)
    {
            boolean isState = false;
            
            if (existSDcard())
            {
                // Creates the Drametro folder under the storage root, then folderUrl. mkdir makes
                // one level only, so folderUrl's parent must already exist.
                String sdPath = Environment.getExternalStorageDirectory().getPath() + "/";
                    File file = new File(sdPath);
                    if (file.canRead())
                    {
                            //检查 XXX(Drametro) 文件夹, 不存在则直接创建.
                    		file = new File(sdPath + "Drametro/");
                            if (!file.exists())
                                    file.mkdir();
                            
                            //检查 XXX(DrameTro)/Temp(cache) 文件夹, 不存在则直接创建.
                            file = new File(folderUrl);
                            if (!file.exists())
                                    file.mkdir();
                            // Set once the storage root is readable; the results of the mkdir
                            // calls are not checked.
                            isState = true;
                    }
            }

            return isState;
    }
    
    /**
     * 检查是否存在sdcard 是否可读
     * @return
     */
    public boolean existSDcard()
    {
            // A read-only mount is reported as a different state, so it returns false.
            return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /*
     * url 转成文件名称
     */
    public String urlToFileName(String url)
    {
            // Slashes become "-" and colons become "#", so "a:b/c" becomes "a#b-c"; an empty url
            // gives "".
            String tmp = "";

            if (!"".equals(url))
                    tmp = url.replace("/", "-").replace(":", "#");

            return tmp;
    }
	
		
	
}
