/*
 * Holds one album's id, name, cover image URL and picture count; picNum is an int and reads 0
 * until it is set.
 */
package com.drametro.parent.bean;

/**
 * One class photo album: name, cover url and number of photos.
 */
public class PhotoAlbumBean {
	private String id;
	private String name;
	private String url;
	private int picNum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getPicNum() {
		return picNum;
	}

	public void setPicNum(int picNum) {
		this.picNum = picNum;
	}
}
