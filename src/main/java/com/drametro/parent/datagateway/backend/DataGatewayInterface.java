/*
 * Contract for fetching a JSON object from a URL string.
 */
package com.drametro.parent.datagateway.backend;

import org.json.JSONObject;

/**
 * <p>Description: 数据接口</p>
 */
public interface DataGatewayInterface {

	JSONObject getData(String url);
	
	JSONObject postData(String url);
	
}
