/*
 * HTTP gateway that requests a URL and parses the response body into a JSONObject. getData sends
 * the request as POST and postData as GET. Otherwise the two methods follow the same steps:
 * connect with a 40-second connect timeout, read the body line by line, log it, disconnect, then
 * parse. Failed requests and unparsable bodies both end in an empty JSONObject.
 */
package com.drametro.parent.datagateway.backend;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: 远程数据 </p>
 */
public class RemoteData implements DataGatewayInterface{

	public RemoteData(Context context){
	}

	@Override
	public JSONObject getData(String url){
		String str = "";
		HttpURLConnection http = null;
		try{
			StringBuilder strUrl = new StringBuilder(url);
			URL requestUrl = new URL(strUrl.toString());
			http = (HttpURLConnection) requestUrl.openConnection();
			http.setDoOutput(true);
			http.setDoInput(true);
			// No body is written, so any parameters have to be in the url already.
			http.setRequestMethod("POST");
			http.setConnectTimeout(40000);
			http.setUseCaches(false);
			http.setInstanceFollowRedirects(true);
			http.connect();

			int code = http.getResponseCode();
			// Non-200 responses are not read, so str stays empty and the parse below falls back to
			// an empty JSONObject.
			if(code == HttpURLConnection.HTTP_OK){
				InputStreamReader in = new InputStreamReader(http.getInputStream());
				BufferedReader buffer = new BufferedReader(in);
				String strResult = "";

				while((str = buffer.readLine()) != null){
					strResult += str + "\n";
				}

				Log.i("json登录返回数据:", strResult);

				str = strResult;
				in.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The disconnect runs in finally, so the connection is released even when reading
			// throws.
			if(http != null) http.disconnect();
		}

		JSONObject json;
		try{
			// An empty or non-JSON body throws JSONException here; the error is logged and
			// replaced by an empty object, so callers see missing keys rather than an error.
			json = new JSONObject(str);
		}catch(JSONException e){
			Log.e("json返回数据解析错误:",e.getMessage());
			e.printStackTrace();
			json = new JSONObject();
		}
		return json;
	}

	@Override
	public JSONObject postData(String url){
		String str = "";
		HttpURLConnection http = null;

		try{
			StringBuilder strUrl = new StringBuilder(url);
			URL requestUrl = new URL(strUrl.toString());
			http = (HttpURLConnection) requestUrl.openConnection();
			http.setDoOutput(true);
			http.setDoInput(true);
			// The request goes out as GET, so parameters travel only in the url.
			http.setRequestMethod("GET");
			http.setConnectTimeout(40000);
			http.setUseCaches(false);
			http.setInstanceFollowRedirects(true);
			http.connect();

			int code = http.getResponseCode();
			if(code == HttpURLConnection.HTTP_OK){
				InputStreamReader in = new InputStreamReader(http.getInputStream());
				BufferedReader buffer = new BufferedReader(in);
				String strResult = "";

				while((str = buffer.readLine()) != null){
					strResult += str + "\n";
				}

				Log.i("json登录返回数据:", strResult);

				str = strResult;
				in.close();
			}

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(http != null) http.disconnect();
		}

		JSONObject json;
		try{
			json = new JSONObject(str);
		}catch(JSONException e){
			Log.e("json返回数据解析错误:",e.getMessage());
			e.printStackTrace();
			json = new JSONObject();
		}

		return json;
	}
}
