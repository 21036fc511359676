/*
 * Stub gateway whose two methods return null for any URL, so code given this stub must handle
 * null.
 */
package com.drametro.parent.datagateway.backend;

import android.content.Context;

import org.json.JSONObject;

/**
 * <p>Description:虚拟数据 </p>
 */
public class DummyData implements DataGatewayInterface{

	public DummyData(Context context){
	}
	
	public DummyData(){
		
	}
	
	@Override
	public JSONObject getData(String url) {
		return null;
	}

	@Override
	public JSONObject postData(String url) {
		return null;
	}

}
