/*
 * Holds a camera's play URL with its comment and expiresIn value, next to the errorNo and errorMsg
 * of an error answer.
 */
package com.drametro.parent.bean;

/**
 * The play address of one camera, or the error answer.
 */
public class VideoSourceUrlBean {
	private String url;
	private String comment;
	/**
	 * An int with a setter only; it reads 0 until set.
	 */
	private int expiresIn;
	private String errorNo;
	private String errorMsg;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setExpiresIn(int expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getErrorNo() {
		return errorNo;
	}

	public void setErrorNo(String errorNo) {
		this.errorNo = errorNo;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
