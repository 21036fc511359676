/*
 * Gathers app-wide helpers around one Context: date and time strings, a two-entry navigation
 * popup, device and version info, image download and rotation, and typed setters and getters that
 * store values through Commons under literal keys. Each setter and getter pair uses the same key
 * string, so renaming one side alone breaks the round trip. formatDate and showWindow keep state
 * in instance fields, so their results depend on earlier calls on the same object. The network,
 * version and bitmap helpers catch their exceptions and return a fallback (null, the bare prefix,
 * or the unrotated input) instead of throwing.
 */
package com.drametro.parent.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.drametro.parent.R;
import com.drametro.parent.adapter.GroupAdapter;
import com.drametro.parent.ui.BabyInSchool;
import com.drametro.parent.ui.Main;
import com.drametro.parent.ui.ParentNotes;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LocalVariable {

	public static final String NAME = "drametro_preferences";
	/**
	 * Holds the last raw date string seen by formatDate. It starts as a sentinel, so a first call
	 * is never treated as a repeat unless the input equals that sentinel.
	 */
	String TEMP = "visible";
	
	/**
	 * Used for system services, starting activities and every preference read and write; comm is
	 * built from it once in the constructor.
	 */
	private final Context mContext;
	private final Commons comm;
	/**
	 * Popup state is created on the first showWindow call and reused on every later call.
	 */
	private ListView lv_group;
	private List<String> groups;
	private PopupWindow popupWindow;
	private View view;

	public LocalVariable(final Context mContext) {
		this.mContext = mContext;
		comm = new Commons(mContext);
	}

	/**
	 * The "00" pattern pads to at least two digits, e.g. 3 gives "03" and 12 stays "12"; larger
	 * values keep all their digits.
	 */
	public String setZero2Add(int month) {
		DecimalFormat per = new DecimalFormat("00");
		String result = per.format(month);
		return result;
	}

	/**
	 * Expects "year-month-day" with the day after the last hyphen. Returns a label for today or
	 * yesterday, the date itself otherwise, or "gone" when the same raw date was the previous
	 * argument. Example: "2015-3-5" on 5 March 2015 returns the today label, and an immediate
	 * second call with "2015-3-5" returns "gone". Input without a hyphen, or with a non-numeric
	 * day, throws.
	 */
	public String formatDate(String date){
		Calendar calDate = Calendar.getInstance();
		int dateDay = Integer.parseInt(date.substring((date.lastIndexOf("-")+1),date.length()));
		String dateYearMonth = date.substring(0, date.lastIndexOf("-"));
		// The month is built unpadded, so the prefix matches only when the input has no leading
		// zero: on 5 March 2015 this is "2015-3", which "2015-03-05" does not equal.
		String today = calDate.get(Calendar.YEAR)+"-"+(calDate.get(Calendar.MONTH)+1);
		int todayDay = calDate.get(Calendar.DATE);
		// Stepping back one day lets Calendar roll over the month and year, e.g. 1 January 2015
		// gives "2014-12" and day 31.
		calDate.add(Calendar.DATE, -1);
		String yesterday = calDate.get(Calendar.YEAR)+"-"+(calDate.get(Calendar.MONTH)+1);
		int yesterdayDay = calDate.get(Calendar.DATE);
		Log.i("today", today);
		if(dateYearMonth.equals( today) && dateDay == todayDay){
			// TEMP keeps the raw input, not the label, so the next call compares against the
			// unconverted date.
			if(!date.equals(TEMP)){
				TEMP = date;
				date = "今天";
			}else{
				date = "gone";
			}
		}else if(dateYearMonth.equals( yesterday) && dateDay==yesterdayDay){
			if(!date.equals(TEMP)){
				TEMP = date;
				date = "昨天";
			}else{
				date = "gone";
			}
		}else{		
			if(!date.equals(TEMP)){
				TEMP = date;
			}else{
				date = "gone";
			}
		}
		return date;
	}
	
    @SuppressLint("SimpleDateFormat")
    public String getCurrentTime(){
    	// A new formatter is made on each call and uses the device's default time zone.
    	SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
    	Date curDate = new Date(System.currentTimeMillis());//获取当前时间
    	String str = formatter.format(curDate);
    	return str;
    }

    @SuppressLint("SimpleDateFormat")
    public String getCurrentTime(String dataType){
    	// dataType must be a SimpleDateFormat pattern; an invalid pattern makes this constructor
    	// throw IllegalArgumentException.
    	SimpleDateFormat formatter = new SimpleDateFormat (dataType);
    	Date curDate = new Date(System.currentTimeMillis());//获取当前时间
    	String str = formatter.format(curDate);
    	return str;
    }

    @SuppressLint("SimpleDateFormat")
    public String getRandomTime(Date date, int num){
    	// Shifts date by num days and keeps the time of day, e.g. num = 1 on 2015-03-05 10:00:00
    	// gives "2015-03-06 10:00:00"; a negative num goes back.
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cla = Calendar.getInstance();
		cla.setTime(date);
		cla.add(Calendar.DAY_OF_YEAR, num);
		String str = df.format(cla.getTime());
    	return str;
    }

	@SuppressLint("ShowToast")
	public void showWindow(View parent, int first, int second) {
		// first and second index into this array, so each must be 0 to 2. The list is built only
		// while popupWindow is null, so indices passed on later calls are ignored and the entries
		// from the first call remain.
		final String[] title = {"首页", "幼儿园", "亲子记录"};
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.popup_group_list, null);
			lv_group = (ListView) view.findViewById(R.id.lvGroup);
			groups = new ArrayList<String>();
			groups.add(title[first]);
			groups.add(title[second]);
			// 加载适配器
			GroupAdapter groupAdapter = new GroupAdapter(mContext, groups);
			lv_group.setAdapter(groupAdapter);
			popupWindow = new PopupWindow(view , 250, LayoutParams.WRAP_CONTENT);
		}	
		// Focusable and outside-touchable, together with a background drawable, let a tap outside
		// the popup close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int xPos = windowManager.getDefaultDisplay().getWidth()/2 - popupWindow.getWidth()/2; 
		// Anchored at the top of parent's window with no offset.
		popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0); 
		// Each call sets a new listener that replaces the previous one; it reads groups, which
		// still holds the labels from the first call.
		lv_group.setOnItemClickListener(new OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView,  int position, long id) { 
				Toast.makeText(mContext, groups.get(position), Toast.LENGTH_SHORT).show();
				if (popupWindow != null) { 	
					Intent go = new Intent();
					// Routing compares the tapped label with the title entries; any label other
					// than the first two opens ParentNotes.
					if(groups.get(position).equals("首页")){
						go.setClass(mContext, Main.class) ;
						// Sid and Cid are read from preferences at tap time, so Main gets the
						// latest stored values.
						go.putExtra("sid", getSid());
						go.putExtra("cid", getCid());
						go.putExtra("date", "");
						go.putExtra("flag", "true");
					}else if(groups.get(position).equals("幼儿园")){
						go.setClass(mContext, BabyInSchool.class) ;
					}else{
						go.putExtra("date", "") ;
						go.setClass(mContext, ParentNotes.class) ;	
					}
					mContext.startActivity(go);
					// Dismissed after startActivity; the popup object is kept for reuse.
					popupWindow.dismiss(); 
				} 	
			} 	
		});
	}

	public String getInfo() {
		String model = Build.MODEL;
		Log.i("手机版本信息", model);
		return model;
	}

	/**
	 * On any failure, such as a missing package entry, only the prefix is returned.
	 */
	public String getVersion() {  
		try {  
			PackageManager manager = mContext.getPackageManager();  
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			String version = info.versionName;  			
			return "版本：" + version;  
		} catch (Exception e) {  
			e.printStackTrace();  
			return "版本：";
		}  
	}

	/**
	 * Blocks on network I/O; a bad URL, a connection error or data BitmapFactory cannot decode all
	 * yield null, and exceptions are only printed.
	 */
	public Bitmap getNetBitmap(String url) {
		Bitmap bitmap = null;
		URL url_Bitmap;
		try {
			url_Bitmap = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) url_Bitmap.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream inputStream= conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Rotates 90 degrees clockwise about the centre, so a 200x100 input becomes 100x200. On
	 * success the input bitmap is recycled and the caller must use the returned one; on null input
	 * or failure the original is returned.
	 */
	public Bitmap createPhotos(Bitmap bitmap){  
	    if(bitmap != null){  
	        Bitmap bm = null;  
	        Matrix matrix = new Matrix();  
	        try {  
	            matrix.setRotate(90, bitmap.getWidth() / 2,  
	                    bitmap.getHeight() / 2);  
	            bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),  
	                    bitmap.getHeight(), matrix, true);  
	            // Recycling happens only after createBitmap succeeds, so the caller gets the
	            // rotated copy and the source's pixels are freed.
	            bitmap.recycle();  
	            bitmap = bm;  
	        } catch (Exception ex) {  
	            System.out.print("创建图片失败！" + ex);  
	        }  
	    }  
	    return bitmap;  
	}

	/**
	 * The accessors below delegate to Commons with a literal key; each getter reads what its
	 * matching setter last wrote under the same key.
	 */
	public void setOnlineConfigParams(String uploadUrl){
		comm.saveStrSP(mContext, "UploadUrl", uploadUrl);
	}

	public String getOnlineConfigParams(){
		String onlineConfigParams = comm.getStrSP(mContext, "UploadUrl");
		return onlineConfigParams;
	}

	public void setAutoLogin(boolean AutoLogin){
		comm.saveBoolSP(mContext, "AutoLogin", AutoLogin);
	}
	public boolean getAutoLogin(){
		boolean AutoLogin = comm.getBoolSP(mContext, "AutoLogin");
		return AutoLogin;
	}
	
	public void setLoginName(String loginName){
		comm.saveStrSP(mContext, "LoginName", loginName);
	}
	public void setSavePassWord(boolean SavePassWord){
		comm.saveBoolSP(mContext, "SavePassWord", SavePassWord);
	}
	public boolean getSavePassWord(){
		boolean SavePassWord = comm.getBoolSP(mContext, "SavePassWord");
		return SavePassWord;
	}

	public String getLoginName(){
		String loginName = comm.getStrSP(mContext, "LoginName");
		return loginName;
	}

	public void setPushAppId(String pushAppId){
		comm.saveStrSP(mContext, "PushAppId", pushAppId);
	}

	public void setPushChannelId(String pushChannelId){
		comm.saveStrSP(mContext, "PushChannelId", pushChannelId);
	}

	public void setPushUserId(String pushUserId){
		comm.saveStrSP(mContext, "PushUserId", pushUserId);
	}

	public String getPushAppId(){
		String pushAppId = comm.getStrSP(mContext, "PushAppId");
		return pushAppId;
	}

	public String getPushChannelId(){
		String pushChannelId = comm.getStrSP(mContext, "PushChannelId");
		return pushChannelId;
	}

	public String getPushUserId(){
		String pushUserId = comm.getStrSP(mContext, "PushUserId");
		return pushUserId;
	}

	public void setLoginPWD(String loginPWD){
		comm.saveStrSP(mContext, "LoginPWD", loginPWD);
	}

	public String getLoginPWD(){
		String loginPWD = comm.getStrSP(mContext, "LoginPWD");
		return loginPWD;
	}

	public void setUserName(String userName){
		comm.saveStrSP(mContext, "UserName", userName);
	}

	public String getUserName(){
		String userName = comm.getStrSP(mContext, "UserName");
		return userName;
	}

	public void setIMEI(String iMEI){
		comm.saveStrSP(mContext, "IMEI", iMEI);
	}

	public String getIMEI(){
		String iMEI = comm.getStrSP(mContext, "IMEI");
		return iMEI;
	}

	public void setSysVer(String sysVer){
		comm.saveStrSP(mContext, "SysVer", sysVer);
	}

	public String getSysVer(){
		String sysVer = comm.getStrSP(mContext, "SysVer");
		return sysVer;
	}

	public void setScreenSize(String screenSize){
		comm.saveStrSP(mContext, "ScreenSize", screenSize);
	}

	public String getScreenSize(){
		String screenSize = comm.getStrSP(mContext, "ScreenSize");
		return screenSize;
	}

	public void setPhoneNum(String phoneNum){
		comm.saveStrSP(mContext, "PhoneNum", phoneNum);
	}

	public String getPhoneNum(){
		String phoneNum = comm.getStrSP(mContext, "PhoneNum");
		return phoneNum;
	}

	public void setHvLogin(String hvLogin){
		comm.saveStrSP(mContext, "HvLogin", hvLogin);
	}

	/**
	 * Stored under "UserIcon", the key that getUserIconUrl reads.
	 */
	public void setUserIcon(String icon){
		comm.saveStrSP(mContext, "UserIcon", icon);
	}

	public String getHvLogin(){
		String hvLogin = comm.getStrSP(mContext, "HvLogin");
		return hvLogin;
	}

	/**
	 * This key is lowercase, unlike the others; getFenlei reads the same spelling.
	 */
	public void setFenlei(String fenlei){
		comm.saveStrSP(mContext, "fenlei", fenlei);
	}

	public String getFenlei(){
		String fenlei = comm.getStrSP(mContext, "fenlei");
		return fenlei;
	}

	public void setUid(String Uid){
		comm.saveStrSP(mContext, "Uid", Uid);
	}

	public String getUid(){
		String Uid = comm.getStrSP(mContext, "Uid");
		return Uid;
	}

	public void setSid(String Sid){
		comm.saveStrSP(mContext, "Sid", Sid);
	}

	/**
	 * Also read by showWindow's listener for the extras passed to Main.
	 */
	public String getSid(){
		String Sid = comm.getStrSP(mContext, "Sid");
		return Sid;
	}

	public void setSName(String SName){
		comm.saveStrSP(mContext, "SName", SName);
	}

	public String getSName(){
		String SName = comm.getStrSP(mContext, "SName");
		return SName;
	}

	public String getUserIconUrl(){
		String UserIconUrl = comm.getStrSP(mContext, "UserIcon");
		return UserIconUrl;
	}

	public void setCid(String Cid){
		comm.saveStrSP(mContext, "Cid", Cid);
	}

	public String getCid(){
		String Cid = comm.getStrSP(mContext, "Cid");
		return Cid;
	}

	public void setSClass(String SClass){
		comm.saveStrSP(mContext, "SClass", SClass);
	}

	public String getSClass(){
		String SClass = comm.getStrSP(mContext, "SClass");
		return SClass;
	}

	public void setCommonWords(String CommonWords){
		comm.saveStrSP(mContext, "CommonWords", CommonWords);
	}

	public String getCommonWords(){
		String CommonWords = comm.getStrSP(mContext, "CommonWords");
		return CommonWords;
	}

	public void setPicPath(String PicPath){
		comm.saveStrSP(mContext, "PicPath", PicPath);
	}

	public String getPicPath(){
		String PicPath = comm.getStrSP(mContext, "PicPath");
		return PicPath;
	}

	/**
	 * Booleans go through saveBoolSP and getBoolSP rather than the string methods.
	 */
	public void setReSelClass(boolean ReSelClass){
		comm.saveBoolSP(mContext, "ReSelClass", ReSelClass);
	}
	public boolean getReSelClass(){
		boolean ReSelClass = comm.getBoolSP(mContext, "ReSelClass");
		return ReSelClass;
	}

	public void setReSelSchool(boolean ReSelSchool){
		comm.saveBoolSP(mContext, "ReSelSchool", ReSelSchool);
	}
	public boolean getReSelSchool(){
		boolean ReSelSchool = comm.getBoolSP(mContext, "ReSelSchool");
		return ReSelSchool;
	}
}
