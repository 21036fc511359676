package com.drametro.parent.bean;

public class InnerClass {
	/**
	 * id and bj_name are public, so callers can bypass the getters and setters.
	 */
	public String id;
	public String bj_name;
	/**
	 * Selection state lives only in memory and starts unselected.
	 */
	private boolean isSel = false;// 是否是选中状态
	/**
	 * @return the isSel
	 */
	public boolean isSel() {
		return isSel;
	}
	/**
	 * @param isSel the isSel to set
	 */
	public void setSel(boolean isSel) {
		this.isSel = isSel;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the bj_name
	 */
	public String getBj_name() {
		return bj_name;
	}
	/**
	 * @param bj_name the bj_name to set
	 */
	public void setBj_name(String bj_name) {
		this.bj_name = bj_name;
	}
	
}
