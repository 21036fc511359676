/*
 * Plain holder for an album's name, mNum string and cover URL.
 */
package com.drametro.parent.bean;

//相簿实体类
public  class Album{
	public String mName;
	public String mNum;
	public String mCoverUrl;
	
	public Album(){
		
	}
	}
