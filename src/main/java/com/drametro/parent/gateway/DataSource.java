/*
 * Wraps the school app's HTTP API for the parent client. Each public method builds a query string,
 * sends it through the backend from getBackend via getData or postData, and turns the JSON reply
 * into beans, lists, a map, a message string or a flag. Most builders append map values in a fixed
 * order with no separators, so each value has to carry its own "&key=value" text; the "moduleId=0"
 * comparison in getShowIndex relies on this. login writes the credentials and session fields to
 * LocalVariable, and getSchool later reads uid, sid and hvLogin back from it. JSON parse failures
 * are caught and printed, so callers get the empty or partly filled default instead of an
 * exception.
 */
package com.drametro.parent.gateway;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.drametro.parent.bean.AttendanceBean;
import com.drametro.parent.bean.CommentBean;
import com.drametro.parent.bean.ImageBean;
import com.drametro.parent.bean.InnerClass;
import com.drametro.parent.bean.ParentBean;
import com.drametro.parent.bean.PhotoAlbumBean;
import com.drametro.parent.bean.SchoolClassBean;
import com.drametro.parent.bean.VideoSourceListBean;
import com.drametro.parent.bean.VideoSourceUrlBean;
import com.drametro.parent.datagateway.backend.DataGatewayInterface;
import com.drametro.parent.datagateway.backend.RemoteData;
import com.drametro.parent.utils.Constants;
import com.drametro.parent.utils.LocalVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSource {

	/**
	 * Context kept for creating the RemoteData backend on first use. The constructor also passes
	 * it to LocalVariable.
	 */
	private final Context mcontext;
	/**
	 * Null until the first getBackend call. After that, every request from this instance reuses
	 * the same backend object.
	 */
	private DataGatewayInterface _backend;
	/**
	 * Local store shared by the methods below. login writes credentials and session values to it,
	 * getSchool reads uid, sid and hvLogin from it and writes the avatar, and the list parsers
	 * call its formatDate.
	 */
	private LocalVariable lv=null;
	public DataSource(Context context){
		this.mcontext = context;
		lv = new LocalVariable(context);
	}

	/**
	 * Creates the backend lazily. Construction stays cheap, and the RemoteData object is built
	 * only when a request is actually made.
	 */
	public DataGatewayInterface getBackend() {
		if (_backend == null)
			_backend = new RemoteData(mcontext);
		return _backend;
	}
	/**
	 * 登录
	 * @param _name name
	 * @param _pwd  password
	 */
	public String login(String _name, String _pwd){
		// Stays empty if the reply cannot be parsed, so an empty return means neither success nor
		// a server-reported error was read.
		String message = "";

		// Uri.encode percent-escapes the name and password, so characters such as '&' or '=' in
		// them cannot split the query into extra parameters.
		String link = "login&username=" + Uri.encode(_name) + "&password=" + Uri.encode(_pwd);
		JSONObject result = getBackend().getData("http://www.school-app.example/home/api/app/index.php?method=" + link);

		try {
			String strResult=result.getString("status");
			// "result" is parsed before the status check because both branches need it: the
			// session fields on success, errorMsg on failure.
			JSONObject jo_data=new JSONObject(result.getString("result"));
			// Status is compared as the text "true" here. Most other methods read it with
			// getBoolean.
			if(strResult.equals("true")){
				// Messages use a flag prefix: "1#..." on success and "0#<errorMsg>!" on failure.
				// For example, errorMsg "locked" gives "0#locked!", so a caller can split on '#'
				// to read the outcome.
				message = "1#登录成功！";
				// These values persist for later calls. hvLogin and uid go into getSchool's query.
				lv.setLoginName(_name);
				lv.setLoginPWD(_pwd);
				lv.setHvLogin(jo_data.getString("hvLogin"));
				lv.setUid(jo_data.getString("uid"));
				lv.setUserName(jo_data.getString("name"));
			}else{
				message = "0#"+jo_data.getString("errorMsg")+"!";
				Log.e("错误信息", message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
	/**
	 * 绑定设备
	 */
	public String syncDevice(String _uid,String _pushtoken){
		// Returned unchanged when status is not true or parsing fails, so an empty string signals
		// that the device was not bound.
		String message = "";
		String link = "syncDevice&device_type=android&app_type=parent&uid="+_uid+"&pushtoken="+_pushtoken;
		JSONObject data = getBackend().getData("http://www.school-app.example/home/api/app/index.php?method=" + link);
		try {
			// Only the status field is read. Nothing from the result body is used.
			if(data.getString("status").equals("true")){
				message="绑定pushuserid成功！";

			}else{

				Log.i("错误信息", message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * 获取用户的学校、班级信息
	 */
	public List<SchoolClassBean> getSchool() {
		// The empty list is the result when the status is false or the reply is unreadable.
		List<SchoolClassBean> school_list=new ArrayList<SchoolClassBean>();
		// Builds the query entirely from stored session values, so it depends on login having
		// stored uid and hvLogin first.
		String link = "school&uid="+lv.getUid()+"&sid="+lv.getSid()+"&hvLogin="+lv.getHvLogin();
		JSONObject result = getBackend().getData("http://www.school-app.example/home/api/app/index.php?method=" + link);
		try {
			String strResult=result.getString("status");
			JSONObject jo_data=new JSONObject(result.getString("result"));
			
			if(strResult.equals("true")){
			
				//获取用户头像
				String user_icon= jo_data.getString("userInfo");
				// userInfo arrives as a nested JSON string. Its avatar URL is saved to
				// LocalVariable rather than returned.
				JSONObject jo_user=new JSONObject(user_icon);
				String user_url=jo_user.getString("avatar");
				lv.setUserIcon(user_url);
				
				String school_str = jo_data.getString("schoolData");

				// Each school entry carries its own classData array. The inner loop turns every
				// class into an InnerClass added to that school's banji list.
				JSONArray school_ja = new JSONArray(school_str);
				school_list = new ArrayList<SchoolClassBean>();
				for (int i = 0; i < school_ja.length(); i++) {
					SchoolClassBean school_bean = new SchoolClassBean();
					JSONObject jo = new JSONObject(school_ja.get(i).toString());
					school_bean.setName(jo.getString("name"));
					school_bean.setSchoolid(jo.getString("schoolid"));
					JSONArray banji_ja = new JSONArray(jo.getString("classData"));
					for (int j = 0; j < banji_ja.length(); j++) {
						InnerClass innerclass = new InnerClass();
						JSONObject bj_jo = new JSONObject(banji_ja.get(j).toString());
						innerclass.setBj_name(bj_jo.getString("name"));
						innerclass.setId(bj_jo.getString("id"));
						school_bean.banji.add(innerclass);
					}
					school_list.add(school_bean);
				}
				
				return school_list;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return school_list ;
	}

	/**
	 * 获取有历史记录的日期并显示
	 */
	public String[] getHistoryDate(Map<?, ?> map){
		// Stays null when status is false or parsing fails, so callers must check for null before
		// reading it.
		String[] result_date = null;
		StringBuilder str_buider = new StringBuilder();
		str_buider.append(map.get("method"));
		str_buider.append(map.get("uid"));
		str_buider.append(map.get("sid"));
		str_buider.append(map.get("cid"));
		str_buider.append(map.get("hvLogin"));
		// An empty moduleId value is left out of the query. Any other value is appended between
		// hvLogin and starttime.
		if(!map.get("moduleId").equals("")){
			str_buider.append(map.get("moduleId"));
		}
		str_buider.append(map.get("starttime"));
		str_buider.append(map.get("endtime"));
		Log.i("拼接字符串", str_buider.toString());
		JSONObject result = null;
		result = getBackend().getData("http://www.school-app.example/home/api/app/index.php?method=" + str_buider.toString());
		try {
			if(result.getBoolean("status")){
				JSONObject jo = new JSONObject(result.getString("result"));
				JSONArray dates = new JSONArray(jo.getString("dates"));
				if(!dates.equals(null)){
					int len = dates.length();
					// The array is sized to the dates count. An empty dates array therefore yields
					// a zero-length array, not null.
					result_date = new String[len];
					for(int i=0; i < len; i++){
						result_date[i] = dates.getString(i);
					}
					return result_date;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result_date;
	}
	/**
	 * 成长记录和最新消息初始化并加载
	 */
	public ArrayList<ParentBean> getShowIndex(Map<?, ?> map) {
		// Shared result list. It is returned empty when the reply is missing or unreadable.
		ArrayList<ParentBean> list_news_data = new ArrayList<ParentBean>(); 
		StringBuilder str_buider=new StringBuilder();
		str_buider.append(map.get("method"));
		str_buider.append(map.get("uid"));
		str_buider.append(map.get("sid"));
		str_buider.append(map.get("cid"));
		str_buider.append(map.get("hvLogin"));
		// A non-null search value also sends minorder and maxorder right after it. All three go in
		// together or not at all.
		if(map.get("search")!=null){
			str_buider.append(map.get("search"));
			str_buider.append(map.get("minorder"));
			str_buider.append(map.get("maxorder"));
		}
		// Only endtime is tested. When it is present, starttime is appended too, even if starttime
		// is absent.
		if(map.get("endtime") != null){
			str_buider.append(map.get("starttime"));
			str_buider.append(map.get("endtime"));
		}
		str_buider.append(map.get("moduleId"));
		Log.i("拼接字符串", str_buider.toString());
		JSONObject result = getBackend().getData("http://www.school-app.example/home/api/app/index.php?method=" + str_buider.toString());
		try {
			String json = null;
			// A null reply leaves json null, so the method skips parsing and returns the empty
			// list.
			if(result !=null){
				json = result.get("result").toString();
			}
			if(json !=null){
				JSONObject jo = new JSONObject(json);
				String dataJson = jo.getString("data");
				JSONObject jo1 = new JSONObject(dataJson);
				JSONArray ja;
				// The map value includes its key text. "moduleId=0" reads entries from newData,
				// and any other module reads from info.
				if(map.get("moduleId").equals("moduleId=0")){
					ja = new JSONArray(jo1.getString("newData"));
				}else {
					ja = new JSONArray(jo1.getString("info"));
				}
				if(!ja.equals(null)){
					int len = ja.length();
					for (int j=0; j < len; j++) {
						ParentBean bean = new ParentBean();
						JSONObject jo_in = new JSONObject(ja.get(j).toString());
						bean.setId(jo_in.getString("id"));
						bean.setModuleId(jo_in.getString("moduleId"));
						bean.setTitle(jo_in.getString("title"));
						// ctime is split at its first space. For "X 10:15", date becomes "X" and
						// goes through lv.formatDate, while time becomes " 10:15" with the leading
						// space kept, because the substring starts at the space index.
						if(jo_in.getString("ctime") != null && !"null".equals(jo_in.getString("ctime")) && !"".equals(jo_in.getString("ctime"))){
							String time = jo_in.getString("ctime").substring(jo_in.getString("ctime").indexOf(" "), jo_in.getString("ctime").length());
							String date = jo_in.getString("ctime").substring(0, jo_in.getString("ctime").indexOf(" "));

							bean.setCtime(time);
							bean.setCdate(lv.formatDate(date));
						}
						bean.setCommentNum(jo_in.getString("commentNum"));

						// Only module "5" entries carry an albumId. Other modules leave it unset.
						if(jo_in.getString("moduleId").equals("5")){
							bean.setAlbumId(jo_in.getString("albumId"));
						}
						// Modules 9, 10 and 11 carry a photoList array. Each URL in it is appended
						// to the bean's own photo list in server order.
						if(jo_in.getString("moduleId").equals("9") || jo_in.getString("moduleId").equals("10") || jo_in.getString("moduleId").equals("11")){
							JSONArray ja_url = new JSONArray(jo_in.getString("photoList"));
							if(ja_url.toString()!=""){
								int max = ja_url.length();
								for(int i=0; i < max; i++){
									String imgUrl = ja_url.getString(i);
									bean.getPhotoList().add(imgUrl);
									Log.i("imgurl",ja_url.getString(i));
								}
							}
						}
						bean.setContent(jo_in.getString("content"));
						// The order field arrives as text and is parsed to an int with
						// Integer.parseInt.
						bean.setOrder(Integer.parseInt(jo_in.getString("order")));
						bean.setAvatar(jo_in.getString("avatar"));
						bean.setStyle(jo_in.getString("style"));
						bean.setView(jo_in.getString("view"));
						bean.setTeacherId(jo_in.getString("teacherId"));
						bean.setTeacherName(jo_in.getString("teacherName"));
						list_news_data.add(bean);
					}
					return list_news_data;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list_news_data;
	}
	/**
	 * 班级相册分页显示	 
	 */
	public ArrayList<ParentBean> getShowIndex5(Map<?, ?> map){
		// Album item paging: same prefix as getShowIndex, plus an optional albumId, and always
		// reads the info array.
		ArrayList<ParentBean> list_news_data = new ArrayList<ParentBean>(); 
		StringBuilder str_buider=new StringBuilder();
		str_buider.append(map.get("method"));
		str_buider.append(map.get("uid"));
		str_buider.append(map.get("sid"));
		str_buider.append(map.get("cid"));
		str_buider.append(map.get("hvLogin"));
		if(map.get("search")!=null){
			str_buider.append(map.get("search"));
			str_buider.append(map.get("minorder"));
			str_buider.append(map.get("maxorder"));
		}
		// albumId is appended only when present, after the search triple and before moduleId.
		if(map.get("albumId") != null){
			str_buider.append(map.get("albumId"));
		}
		str_buider.append(map.get("moduleId"));
		Log.i("拼接字符串", str_buider.toString());
		JSONObject result = getBackend().getData("http://www.school-app.example/home/api/app/index.php?method=" + str_buider.toString());
		try {
			// The parse path is result → data → info, with no newData branch here.
			String json = result.get("result").toString();
			JSONObject jo = new JSONObject(json);
			String dataJson = jo.getString("data");
			JSONObject jo1 = new JSONObject(dataJson);
			JSONArray ja = new JSONArray(jo1.getString("info"));
			if(!ja.equals(null)){
				int len = ja.length();
				for (int j=0; j < len; j++) {
					ParentBean bean = new ParentBean();
					JSONObject jo_in = new JSONObject(ja.get(j).toString());
					bean.setId(jo_in.getString("id"));
					bean.setModuleId(jo_in.getString("moduleId"));
					bean.setModuleName(jo_in.getString("moduleName"));
					bean.setTeacherId(jo_in.getString("teacherId"));
					bean.setTeacherName(jo_in.getString("teacherName"));
					bean.setTitle(jo_in.getString("title"));
					// ctime is split at the first space the same way as in getShowIndex: the date
					// part is formatted, and the time part keeps its leading space.
					if(jo_in.getString("ctime") != null && !"null".equals(jo_in.getString("ctime")) && !"".equals(jo_in.getString("ctime"))){
						String time = jo_in.getString("ctime").substring(jo_in.getString("ctime").indexOf(" "), jo_in.getString("ctime").length());
						String date = jo_in.getString("ctime").substring(0, jo_in.getString("ctime").indexOf(" "));
						bean.setCtime(time);
						bean.setCdate(lv.formatDate(date));
						Log.i("ctime",bean.getCtime());
						Log.i("Cdate",bean.getCdate());
					}
					bean.setContent(jo_in.getString("content"));
					bean.setOrder(Integer.parseInt(jo_in.getString("order")));
					bean.setAvatar(jo_in.getString("avatar"));
					bean.setCommentNum(jo_in.getString("commentNum"));
					bean.setView(jo_in.getString("view"));
					list_news_data.add(bean);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("数据大小", ""+list_news_data.size());
		return list_news_data;
	}
	/**
	 * 老师留言分页显示
	 */
	public ArrayList<ParentBean> getShowIndex9(Map<String, String> map){
		// Teacher message paging. The time range is appended before moduleId and the search triple
		// after it, so the query order differs from getShowIndex.
		ArrayList<ParentBean> list_data = new ArrayList<ParentBean>();

		StringBuilder str_buider=new StringBuilder();
		str_buider.append(map.get("method"));
		str_buider.append(map.get("uid"));
		str_buider.append(map.get("sid"));
		str_buider.append(map.get("cid"));
		str_buider.append(map.get("hvLogin"));
		// The time range is sent only when both starttime and endtime are present.
		if(map.get("starttime") != null && map.get("endtime")!=null){
			str_buider.append(map.get("starttime"));
			str_buider.append(map.get("endtime"));
		}
		str_buider.append(map.get("moduleId"));

		if(map.get("search")!=null){
			str_buider.append(map.get("search"));
			str_buider.append(map.get("minorder"));
			str_buider.append(map.get("maxorder"));
		}
		Log.i("拼接字符串", str_buider.toString());

		JSONObject result = getBackend().getData("http://www.school-app.example/home/api/app/index.php?method=" + str_buider.toString());
		try {

			String json = result.get("result").toString();
			JSONObject jo = new JSONObject(json);
			String dataJson = jo.getString("data");
			JSONObject jo1 = new JSONObject(dataJson);
			JSONArray ja = new JSONArray(jo1.getString("info"));
			if(!ja.equals(null)){
				int len = ja.length();
				for (int j=0; j < len; j++) {
					ParentBean bean = new ParentBean();
					JSONObject jo_in = new JSONObject(ja.get(j).toString());
					bean.setId(jo_in.getString("id"));
					bean.setModuleId(jo_in.getString("moduleId"));
					bean.setModuleName(jo_in.getString("moduleName"));
					bean.setTeacherId(jo_in.getString("teacherId"));
					bean.setTeacherName(jo_in.getString("teacherName"));
					bean.setTitle(jo_in.getString("title"));

					bean.setContent(jo_in.getString("content"));
					bean.setOrder(Integer.parseInt(jo_in.getString("order")));
					if(jo_in.getString("ctime") != null && !"null".equals(jo_in.getString("ctime")) && !"".equals(jo_in.getString("ctime"))){
						String time = jo_in.getString("ctime").substring(jo_in.getString("ctime").indexOf(" "), jo_in.getString("ctime").length());
						String date = jo_in.getString("ctime").substring(0, jo_in.getString("ctime").indexOf(" "));
						bean.setCtime(time);
						bean.setCdate(lv.formatDate(date));
					}
					bean.setAvatar(jo_in.getString("avatar"));
					bean.setCommentNum(jo_in.getString("commentNum"));
					bean.setView(jo_in.getString("view"));
					// Every entry here is read for a photoList. Each URL is added to the bean's
					// photo list.
					JSONArray ja_url = new JSONArray(jo_in.getString("photoList"));
					if(ja_url.toString()!=""){
						int max = ja_url.length();
						for(int i=0; i < max; i++){
							String imgUrl = ja_url.getString(i);
							bean.getPhotoList().add(imgUrl);
							Log.i("imgurl",ja_url.getString(i));
						}
					}
					list_data.add(bean);
				}
				return list_data;
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list_data;
	}
	/**
	 * 获取详情列表显示留言
	 */
	public ArrayList<CommentBean> getCommentData(Map<?, ?> map) {
		// Comments for one item, selected by moduleId and contentId appended after hvLogin.
		ArrayList<CommentBean> listData = new ArrayList<CommentBean>();

		StringBuilder str_buider=new StringBuilder();
		str_buider.append(map.get("method"));
		str_buider.append(map.get("uid"));
		str_buider.append(map.get("sid"));
		str_buider.append(map.get("cid"));
		str_buider.append(map.get("hvLogin"));
		str_buider.append(map.get("moduleId"));
		str_buider.append(map.get("contentId"));
		Log.i("拼接字符串", str_buider.toString());

		JSONObject result = getBackend().getData("http://www.school-app.example/home/api/app/index.php?method=" + str_buider.toString());
		try {
			if(result.getBoolean("status")){
				String json = result.getString("result");
				JSONObject jo = new JSONObject(json);
				// The comment entries sit under commentData inside the result object.
				json = jo.getString("commentData");
				JSONArray ja = new JSONArray(json);
				int len = ja.length();
				for (int i=0; i < len; i++) {
					CommentBean bean = new CommentBean();
					JSONObject jo_in = new JSONObject(ja.get(i).toString());
					// Mapping: name goes to userName and avatar to imageUrl. ctime is stored
					// whole, not split into date and time the way the list methods do it.
					bean.setId(jo_in.getString("id"));
					bean.setUserName(jo_in.getString("name"));
					bean.setContent(jo_in.getString("content"));
					bean.setImageUrl(jo_in.getString("avatar"));
					bean.setCommentTime(jo_in.getString("ctime"));
					listData.add(bean);
				}
				return listData;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listData;
	}
	/**
	 * 获取首页信息
	 */
	public ArrayList<ImageBean> getIndexInfo(Map<?, ?> map){
		// Home page data. Some values go into the static ImageBean.str array and the rest come
		// back as a list.
		ArrayList<ImageBean> listData = new ArrayList<ImageBean>();
		StringBuilder str_buider=new StringBuilder();
		str_buider.append(map.get("method"));
		str_buider.append(map.get("uid"));
		str_buider.append(map.get("sid"));
		str_buider.append(map.get("cid"));
		str_buider.append(map.get("hvLogin"));
		Log.i("拼接字符串", str_buider.toString());
		JSONObject result = getBackend().getData("http://www.school-app.example/home/api/app/index.php?method=" + str_buider.toString());
		try {
			boolean flag = result.getBoolean("status");
			if(flag){
				String json = result.getString("result");
				json = new JSONObject(json).getString("data");
				JSONObject jo = new JSONObject(json);
				// Fills the shared static ImageBean.str from keys "1", "2", "3", "4", "6" and "7"
				// into slots 0 to 5, so slot 4 holds key "6". Any other reader of ImageBean.str
				// sees these values after this call.
				ImageBean.str[0]=jo.getString("1");
				ImageBean.str[1]=jo.getString("2");
				ImageBean.str[2]=jo.getString("3");
				ImageBean.str[3]=jo.getString("4");
				ImageBean.str[4]=jo.getString("6");
				ImageBean.str[5]=jo.getString("7");
				// Key "5" holds an array. Each entry becomes an ImageBean whose url comes from its
				// content field.
				json = jo.getString("5");
				JSONArray ja = new JSONArray(json);
				if(ja!=null){
					int len = ja.length();
					for (int i=0; i < len; i++) {
						ImageBean bean = new ImageBean();
						JSONObject jo_in = new JSONObject(ja.get(i).toString());
						bean.setId(jo_in.getString("id"));
						bean.setAlbumId(jo_in.getString("albumId"));
						bean.setUrl(jo_in.getString("content"));
						bean.setTitle(jo_in.getString("title"));
						listData.add(bean);
					}
					return listData;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return listData;
	}
	/**
	 * 分页显示栏目
	 */
	public ArrayList<ParentBean> getmoduleId(Map<?, ?> map){
		// Generic module paging, parsed like getShowIndex9 but without photoList. Any Exception
		// during parsing leaves the beans added so far in the returned list.
		ArrayList<ParentBean> listData = new ArrayList<ParentBean>();

		StringBuilder str_buider=new StringBuilder();
		str_buider.append(map.get("method"));
		str_buider.append(map.get("uid"));
		str_buider.append(map.get("sid"));
		str_buider.append(map.get("cid"));
		str_buider.append(map.get("hvLogin"));
		if(map.get("search")!=null){
			str_buider.append(map.get("search"));
			str_buider.append(map.get("minorder"));
			str_buider.append(map.get("maxorder"));
		}
		str_buider.append(map.get("moduleId"));

		Log.i("拼接字符串", str_buider.toString());
		JSONObject result = getBackend().getData("http://www.school-app.example/home/api/app/index.php?method=" + str_buider.toString());
		try {

			String json = result.get("result").toString();
			JSONObject jo = new JSONObject(json);
			String dataJson = jo.getString("data");
			JSONObject jo1 = new JSONObject(dataJson);
			JSONArray ja = new JSONArray(jo1.getString("info"));
			if(!ja.equals(null)){
				int len = ja.length();
				for (int j=0; j < len; j++) {
					ParentBean bean = new ParentBean();
					JSONObject jo_in = new JSONObject(ja.get(j).toString());
					bean.setId(jo_in.getString("id"));
					bean.setModuleId(jo_in.getString("moduleId"));
					bean.setModuleName(jo_in.getString("moduleName"));
					bean.setTeacherId(jo_in.getString("teacherId"));
					bean.setTeacherName(jo_in.getString("teacherName"));
					bean.setTitle(jo_in.getString("title"));

					bean.setContent(jo_in.getString("content"));
					bean.setOrder(Integer.parseInt(jo_in.getString("order")));
					// ctime is split at the first space. The date part goes to formatDate, and the
					// time part keeps its leading space.
					if(jo_in.getString("ctime") != null && !"null".equals(jo_in.getString("ctime")) && !"".equals(jo_in.getString("ctime"))){
						String time = jo_in.getString("ctime").substring(jo_in.getString("ctime").indexOf(" "), jo_in.getString("ctime").length());
						String date = jo_in.getString("ctime").substring(0, jo_in.getString("ctime").indexOf(" "));
						bean.setCtime(time);
						bean.setCdate(lv.formatDate(date));
					}
					bean.setAvatar(jo_in.getString("avatar"));
					bean.setCommentNum(jo_in.getString("commentNum"));
					bean.setView(jo_in.getString("view"));

					listData.add(bean);
				}
				return listData;
			} 

		} catch (Exception e) {
			e.printStackTrace();
		}

		return listData;
	}
	/**
	 * 班级相册显示
	 */
	public ArrayList<PhotoAlbumBean> getAlbum(Map<?, ?> map){
		// Album list. Here data is itself the array, not an object wrapping info.
		ArrayList<PhotoAlbumBean> listData = new ArrayList<PhotoAlbumBean>();
		StringBuilder str_buider=new StringBuilder();
		str_buider.append(map.get("method"));
		str_buider.append(map.get("uid"));
		str_buider.append(map.get("sid"));
		str_buider.append(map.get("cid"));
		str_buider.append(map.get("hvLogin"));
		str_buider.append(map.get("moduleId"));
		Log.i("拼接字符串", str_buider.toString());
		JSONObject result = getBackend().getData("http://www.school-app.example/home/api/app/index.php?method=" + str_buider.toString());

		try {
			boolean flag = result.getBoolean("status");
			if(flag) {
				String json = result.getString("result");
				json = new JSONObject(json).getString("data");
				JSONArray ja = new JSONArray(json);
				if(ja!=null){
					int len = ja.length();
					for (int i=0; i < len; i++) {
						PhotoAlbumBean bean = new PhotoAlbumBean();
						JSONObject jo = new JSONObject(ja.get(i).toString());
						bean.setId(jo.getString("id"));
						bean.setName(jo.getString("name"));
						bean.setUrl(jo.getString("url"));
						// picNum is read with getInt, so a numeric string in the JSON is also
						// accepted.
						bean.setPicNum(jo.getInt("picNum"));
						listData.add(bean);
					}
					return listData;
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listData;
	}
	/**
	 * 获取考勤记录
	 */
	public ArrayList<AttendanceBean> getAttendCountDetail(Map<?, ?> map){
		// Attendance records. The optional mdate is appended before hvLogin.
		ArrayList<AttendanceBean> listData = new ArrayList<AttendanceBean>();
		StringBuilder str_buider=new StringBuilder();
		str_buider.append(map.get("method"));
		str_buider.append(map.get("uid"));
		str_buider.append(map.get("sid"));
		str_buider.append(map.get("cid"));
		if(map.get("mdate")!=null){
			str_buider.append(map.get("mdate"));
		}
		str_buider.append(map.get("hvLogin"));
		Log.i("拼接字符串", str_buider.toString());
		JSONObject result = getBackend().getData("http://www.school-app.example/home/api/app/index.php?method=" + str_buider.toString());
		try {
			if(result.getBoolean("status")){
				String json = result.getString("result");
				JSONObject jo = new JSONObject(json);
				json = jo.getString("data");
				JSONObject jo1 = new JSONObject(json);
				// The path is result → data → records. Each record holds a date and an array of
				// time strings.
				json = jo1.getString("records");
				JSONArray ja = new JSONArray(json);
				if(ja!=null){
					int len = ja.length();
					for (int i=0; i < len; i++) {
						AttendanceBean bean = new AttendanceBean();
						// A fresh list for each record, so beans never share their time lists.
						ArrayList<String> list = new ArrayList<String>();
						JSONObject jo2 = new JSONObject(ja.get(i).toString());
						bean.setDay(jo2.getString("date"));
						JSONArray jsonarray = new JSONArray(jo2.getString("time"));
						for(int j=0; j<jsonarray.length(); j++){
							list.add(jsonarray.getString(j));
						}
						bean.setTime(list);
						listData.add(bean);
					}
					return listData;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listData;
	}

	/**
	 * 家长端发布
	 */
	public void sendPic(Map<?, ?> map) {
		// Builds the URL differently from the other methods: no "method=" prefix, and values are
		// appended straight after '?'.
		String Api ="http://www.test-server.example/home/api/app/index.php?";
		// String.valueOf turns a missing key into the text "null", which then becomes part of the
		// URL.
		String uid=String.valueOf(map.get("uid"));
		String sid=String.valueOf(map.get("sid"));
		String cid=String.valueOf(map.get("cid"));
		String hvLogin=String.valueOf(map.get("hvLogin"));
		String content = String.valueOf(map.get("content"));
		String file=String.valueOf(map.get("file"));
		String Url=Api+uid+sid+cid+hvLogin+content+file;

		// The reply is only logged. Nothing is returned, so callers cannot learn the outcome.
		JSONObject result = getBackend().getData(Url);
		Log.i("发送图片数据结果",Url);
		Log.i("发送图片数据结果",result.toString());
	}

	/**
	 * 获取详情
	 */
	public  Map<String,String> getDetail(Map<?, ?> map){
		// Returns an empty map when status is false. On a parse exception, both keys are filled
		// with the fallback texts below.
		Map<String,String> d_map= new HashMap<String, String>();

		StringBuilder str_buider = new StringBuilder();
		str_buider.append(map.get("method"));
		str_buider.append(map.get("uid"));
		str_buider.append(map.get("sid"));
		str_buider.append(map.get("cid"));
		str_buider.append(map.get("moduleId"));
		str_buider.append(map.get("contentId"));
		str_buider.append(map.get("hvLogin"));
		Log.i("拼接字符串", str_buider.toString());
		// Unlike most builders, hvLogin is appended last here, after moduleId and contentId.
		JSONObject result = getBackend().getData("http://www.school-app.example/home/api/app/index.php?method="+str_buider.toString());
		try {
			boolean flag = result.getBoolean("status");
			if(flag){
				String json = result.getString("result");
				json = new JSONObject(json).getString("data");
				JSONObject jo = new JSONObject(json);
				String detil = jo.getString("content");
				String style = jo.getString("style");
				d_map.put("content", detil);
				d_map.put("style", style);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The fallback values overwrite anything stored before the failure, so callers always
			// find both keys set after an exception.
			d_map.put("content", "异常，未获得数据");
			d_map.put("style", "异常，不清楚");
		}
		return d_map;
	}
	/**
	 * 保存上传图片
	 */
	public boolean saveParentsRecord(Map<?, ?> map) {
		// Saves a parent post. The photo id and URL lists must already be formatted as query text
		// by the caller.
		StringBuilder str_buider = new StringBuilder();
		str_buider.append(map.get("method"));
		str_buider.append(map.get("uid"));
		str_buider.append(map.get("sid"));
		str_buider.append(map.get("cid"));
		str_buider.append(map.get("hvLogin"));
		str_buider.append(map.get("photoIdList"));
		str_buider.append(map.get("photoUrlList"));
		str_buider.append(map.get("content"));
		str_buider.append(map.get("title"));
		Log.i("拼接字符串", str_buider.toString());
		JSONObject data = getBackend().getData("http://www.school-app.example/home/api/app/index.php?method=" + str_buider.toString());
		try {
			// Returns true only when status reads true. A false status or any exception returns
			// false.
			boolean flag = data.getBoolean("status");
			if(flag){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return false;
	}
	/**
	 * 添加留言
	 */
	public boolean addComment(Map<?, ?> map) {
		StringBuilder str_buider = new StringBuilder();
		str_buider.append(map.get("method"));
		str_buider.append(map.get("uid"));
		str_buider.append(map.get("sid"));
		str_buider.append(map.get("cid"));
		str_buider.append(map.get("hvLogin"));
		str_buider.append(map.get("moduleId"));
		str_buider.append(map.get("id"));
		str_buider.append(map.get("content"));
		Log.i("拼接字符串", str_buider.toString());
		JSONObject data = getBackend().getData("http://www.school-app.example/home/api/app/index.php?method=" + str_buider.toString());
		// Defaults to false, so a reply without a readable status counts as failure.
		boolean flag = false;
		try {
			flag = data.getBoolean("status");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 *  获取视频源列表数据
	 */
	public ArrayList<VideoSourceListBean> getSourceList(Map<?, ?> map) {
		// Video sources are fetched with postData, using the Constants.VIDEO_SOURCE_LIST prefix
		// instead of a method parameter.
		ArrayList<VideoSourceListBean> listData = new ArrayList<VideoSourceListBean>();
		JSONObject jsonResult = null;
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(map.get("uid"));
		stringBuilder.append(map.get("sid"));
		stringBuilder.append(map.get("cid"));
		stringBuilder.append(map.get("hvLogin"));

		Log.i("视屏拼接字符串", stringBuilder.toString());
		jsonResult = getBackend().postData(Constants.VIDEO_SOURCE_LIST + stringBuilder.toString());

		try {
			// There are three outcomes. Success gives one bean per source; a false status gives a
			// single bean carrying errorNo and errorMsg; a null or empty reply gives an empty
			// list.
			if(jsonResult!=null && jsonResult.length()>0){
				if(jsonResult.getBoolean("status")){
					String json = jsonResult.getString("result");
					json = new JSONObject(json).getString("sources");
					JSONArray jsonArray = new JSONArray(json);
					if(jsonArray!=null){
						for (int i = 0; i < jsonArray.length(); i++) {
							VideoSourceListBean bean = new VideoSourceListBean();
							JSONObject jo = new JSONObject(jsonArray.getJSONObject(i).toString());
							// -1 marks a source as not selected. This method never selects one.
							bean.setIndex(-1);
							bean.setId(jo.getInt("id"));
							bean.setComment(jo.getString("comment"));
							bean.setStatus(jo.getInt("status"));
							listData.add(bean);							
						}
						return listData;
					} else {
						return listData;
					}
				}else{
					// On failure, the list holds one bean with only the error fields set. Callers
					// tell it apart from a real source by checking those fields.
					String json = jsonResult.getString("result");
					JSONObject jo = new JSONObject(json);
					VideoSourceListBean bean = new VideoSourceListBean();
					bean.setErrorNo(jo.getString("errorNo"));
					bean.setErrorMsg(jo.getString("errorMsg"));
					listData.add(bean);
					return listData;
				}
			}else {
				listData = new ArrayList<VideoSourceListBean>();
				return listData;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listData;
	}
	/**
	 *  获取视频源列表数据，只保留可用项，并标记index对应的选中项
	 */
	public ArrayList<VideoSourceListBean> getSourceList1(Map<?, ?> map) {
		ArrayList<VideoSourceListBean> listData = new ArrayList<VideoSourceListBean>();
		JSONObject jsonResult = null;
		// index is a position in the server's full source array. It is compared with i before
		// unavailable entries are filtered out.
		int index = Integer.parseInt(map.get("index").toString());

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(map.get("uid"));
		stringBuilder.append(map.get("sid"));
		stringBuilder.append(map.get("cid"));
		stringBuilder.append(map.get("hvLogin"));

		Log.i("视屏拼接字符串", stringBuilder.toString());
		jsonResult = getBackend().postData(Constants.VIDEO_SOURCE_LIST + stringBuilder.toString());

		try {
			if(jsonResult!=null && jsonResult.length()>0){
				if(jsonResult.getBoolean("status")){
					String json = jsonResult.getString("result");
					json = new JSONObject(json).getString("sources");
					JSONArray jsonArray = new JSONArray(json);
					if(jsonArray!=null){
						for (int i = 0; i < jsonArray.length(); i++) {
							VideoSourceListBean bean = new VideoSourceListBean();
							JSONObject jo = new JSONObject(jsonArray.getJSONObject(i).toString());
							// Only status 0 entries are kept. For statuses [0, 1, 0] with index 2,
							// two beans result and the second carries index 2. With index 1, that
							// entry is dropped and no bean is marked.
							if(jo.getInt("status")==0){
								if(i == index){
									bean.setIndex(index);
								}else {
									bean.setIndex(-1);
								}
								bean.setId(jo.getInt("id"));
								bean.setComment(jo.getString("comment"));
								bean.setStatus(jo.getInt("status"));
								listData.add(bean);
							}

						}
						return listData;
					} else {
						return listData;
					}
				}else{
					String json = jsonResult.getString("result");
					JSONObject jo = new JSONObject(json);
					VideoSourceListBean bean = new VideoSourceListBean();
					bean.setErrorNo(jo.getString("errorNo"));
					bean.setErrorMsg(jo.getString("errorMsg"));
					listData.add(bean);
					return listData;
				}
			}else {
				listData = new ArrayList<VideoSourceListBean>();
				return listData;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listData;
	}
	/**
	 *  获取视屏url数据
	 */
	public VideoSourceUrlBean getSourceUrl(Map<?, ?> map) {
		// Filled with url, comment and expiresIn on success or with the error fields on failure.
		// If parsing stops partway, the partly filled bean is returned.
		VideoSourceUrlBean bean = new VideoSourceUrlBean();
		JSONObject jsonResult = null;

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(map.get("uid"));
		stringBuilder.append(map.get("sid"));
		stringBuilder.append(map.get("cid"));
		stringBuilder.append(map.get("hvLogin"));
		stringBuilder.append(map.get("id"));
		Log.i("视屏url拼接字符串", stringBuilder.toString());
		jsonResult = getBackend().postData(Constants.VIDEO_SOURCE_URL + stringBuilder.toString());

		try {
			if(jsonResult!=null && jsonResult.length()>0){
				if(jsonResult.getBoolean("status")){
					String json = jsonResult.getString("result");
					JSONObject jo = new JSONObject(json);
					bean.setUrl(jo.getString("url"));
					bean.setComment(jo.getString("comment"));
					// expiresIn is read with getInt, alongside the url and comment.
					bean.setExpiresIn(jo.getInt("expiresIn"));
				}else{
					String json = jsonResult.getString("result");
					JSONObject jo = new JSONObject(json);
					bean.setErrorNo(jo.getString("errorNo"));
					bean.setErrorMsg(jo.getString("errorMsg"));
				}
			} else {
				// A null or empty reply yields a fresh bean with no fields set.
				bean = new VideoSourceUrlBean();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
