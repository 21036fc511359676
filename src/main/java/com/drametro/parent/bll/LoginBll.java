/*
 * Logs a user in against the remote API and, on success, saves the credentials and returned
 * account fields through LocalVariable. login returns a string whose prefix before '#' is 1 for
 * success or 0 for failure, followed by a message for display. It makes a blocking network call,
 * so it has to run off the main thread.
 */
package com.drametro.parent.bll;

import android.content.Context;
import android.util.Log;

import com.drametro.parent.utils.LocalVariable;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class LoginBll{
	private LocalVariable lv = null;
	public LoginBll(Context context){
		lv = new LocalVariable(context);
	}

	// 调用登录接口，验证用户名密码
	public String login(String _name, String _pwd){

		String strResult = "";
		HttpURLConnection http = null;
		String str = "";
		DataOutputStream out = null;
		boolean hasOut = false;
		InputStreamReader in = null;

		try{
			// Name and password are URL-encoded into the query string; no request body is written,
			// even though the method is POST.
			String link = "login&username=" + URLEncoder.encode(String.valueOf(_name), "UTF-8") + "&" + "password=" + URLEncoder.encode(String.valueOf(_pwd), "UTF-8");
			StringBuilder strUrl = new StringBuilder("http://www.parentapp.example/home/api/app/index.php?method=" + link);
			URL url = new URL(strUrl.toString());
			http = (HttpURLConnection) url.openConnection();
			http.setDoOutput(true);
			http.setDoInput(true);
			http.setRequestMethod("POST");
			http.setConnectTimeout(40000);
			http.connect();

			int code = http.getResponseCode();
			// A non-200 status yields the fixed connection-failure message without the body being
			// read.
			if(code != HttpURLConnection.HTTP_OK){
				str = "0#服务器连接失败，请确认网络状态后重试！";
			}else{
				in = new InputStreamReader(http.getInputStream());
				BufferedReader buffer = new BufferedReader(in);

				while((str = buffer.readLine()) != null){
					strResult += str + "\n";
				}

				Log.i("json登录返回数据:", "length=" + strResult.length());

				JSONObject json = new JSONObject(strResult);
				strResult = json.getString("status");
				// result is parsed before status is checked, so a reply without a result object
				// throws and falls through to the generic failure message.
				json = new JSONObject(json.getString("result"));

				if(strResult.equals("true")){
					str = "1#登录成功！";
					// 登录成功,把登录的账号和密码存入到本地
					lv.setLoginName(_name);
					lv.setLoginPWD(_pwd);

					// 把登录成功返回的内容存入到本地
					lv.setHvLogin(json.getString("hvLogin"));
					lv.setUid(json.getString("uid"));
					lv.setUserName(json.getString("name"));
				}else{
					str = "0#" + json.getString("errorMsg") + "!";
					Log.i("错误信息", str);
				}
			}

		}catch(Exception e){
			// Encoding, network and JSON errors all map to this one 0# message.
			str = "0#登录失败，请稍候重试！";
		}finally{
			try{
				if(hasOut){
					out.flush();
					out.close();
				}
				if(in != null) in.close();
				http.disconnect();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		return str;
	}

}
