/*
 * Plain holder for one post: its ids, module, title, content, date and time, comment count, album,
 * avatar, style, view, teacher, an int sort order and a photo list. Every value except order is a
 * string.
 */
package com.drametro.parent.bean;

import java.util.ArrayList;

/**
 * One post of the feeds (growth record, notices, class photos, notes).
 */
public class ParentBean {
	private String id;
	private String moduleId;
	private String moduleName;
	private String title;
	/**
	 * In the class-photo feed this is the photo's URL, which PhotoDetilAdapter loads and passes to
	 * BigImage.
	 */
	private String content;
	private String ctime;
	/**
	 * PhotoDetilAdapter accepts 今天, 昨天, a hyphenated year-month-day, or gone to hide the date
	 * header of a same-day row.
	 */
	private String cdate;
	/**
	 * Kept as text, but PhotoDetilAdapter.setCommentNum parses it as an integer, so it must hold
	 * digits.
	 */
	private String commentNum;
	private String albumId;
	private String avatar;
	private String style;
	private String view;
	private String teacherId;
	private String teacherName;
	private int order;
	/**
	 * Final and created with the bean. getPhotoList hands out this same list, so callers fill it
	 * in place.
	 */
	private final ArrayList<String> photoList = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getCdate() {
		return cdate;
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public ArrayList<String> getPhotoList() {
		return photoList;
	}
}
