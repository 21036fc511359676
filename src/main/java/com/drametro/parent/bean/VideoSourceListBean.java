/*
 * Holds one camera's index, numeric id, comment and status, alongside errorNo and errorMsg fields
 * for an error answer. Nothing here checks which set is filled.
 */
package com.drametro.parent.bean;

/**
 * One camera of the class's live video, or the error answer of the source list.
 */
public class VideoSourceListBean {
	/**
	 * index and id are ints and read 0 until they are set.
	 */
	private int index;
	private int id;
	private String comment;
	private int status;
	private String errorNo;
	private String errorMsg;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setStatus(int status) {
		this.status = status;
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
