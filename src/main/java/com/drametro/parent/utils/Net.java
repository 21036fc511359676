/*
 * Downloads a URL into memory with the Apache HTTP client and can stop that transfer; a static
 * helper reports the active network type. downloadResource creates a new client on each call and
 * keeps it and the response stream in fields. cancel uses those fields to end the read loop, shut
 * the client down and close the stream, and it runs at the end of every 200 response. isNetType's
 * result decides whether a request goes through a fixed carrier proxy.
 */
package com.drametro.parent.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class Net {
	private DefaultHttpClient httpClient;
	private InputStream inputstream;
	/**
	 * Set by cancel and checked once per 1 KB chunk, so a cancel from another thread ends the read
	 * loop early.
	 */
	private boolean isStop = false;
	
	/**
	 * Returns the body on status 200 and an empty array for any other status; a cancelled transfer
	 * returns the bytes read so far.
	 */
	public byte[] downloadResource(Context context, String pathurl) throws ClientProtocolException, IOException {
		isStop = false;
		HttpGet get = new HttpGet(pathurl);
		httpClient = new DefaultHttpClient();
		byte[] data = new byte[0];
		String netType = isNetType(context);
		// When the active mobile network's extra info equals this APN name, the request goes
		// through a fixed proxy on port 80.
		if(netType!=null) 
			if(netType.equals("cmwap")) {
				HttpHost proxy = new HttpHost("10.0.0.172", 80); 
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy); 
			}
		// Allows 5 s to connect and 60 s of silence between reads.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 5000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 60000);
		HttpResponse response = httpClient.execute(get);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			inputstream = response.getEntity().getContent();
			int contentlength = (int) response.getEntity().getContentLength();
			ByteArrayOutputStream bytestream = null;
			if (inputstream != null) {
				// An unknown length comes back as -1, so the buffer starts at 10 KB and grows as
				// needed.
				if (contentlength <= 0) {
					contentlength = 1024 * 10;
				}
				bytestream = new ByteArrayOutputStream(contentlength);
				byte[] temp = new byte[1024];
				int len = 0;
				while ((len = inputstream.read(temp)) != -1) {
					if (isStop) {
						break;
					}
					bytestream.write(temp, 0, len);
				}
			}
			cancel();
			data = bytestream.toByteArray();
		}
		return data;
	}

	/**
	 * Synchronized so that two cancels run one after the other; nulling httpClient makes any later
	 * call skip the shutdown.
	 */
	public synchronized void cancel() throws IOException {
		if (httpClient != null) {
			isStop = true;
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
		if (inputstream != null) {
			inputstream.close();
		}
	}
	
	/**
	 * Returns null for a null context, an empty string when no network is active, the type name on
	 * Wi-Fi, and otherwise the network's extra info, which is an APN name on mobile and may be
	 * null.
	 */
	public static String isNetType(Context context) {
		if (context == null) {
			return null;
		}
		String ret = null;
		ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectMgr.getActiveNetworkInfo();
		if (mobNetInfo != null) {
			if (mobNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				ret = mobNetInfo.getTypeName();
			} else {
				ret = mobNetInfo.getExtraInfo();
			}
		} else {
			ret = new String();
		}

		return ret;
	}
}
