/*
 * Holds one comment's id, author name, text, avatar image URL and time as strings, filled through
 * setters and read by commentAdapter.
 */
package com.drametro.parent.bean;

/**
 * One comment on a post.
 */
public class CommentBean {
	private String id;
	private String userName;
	private String content;
	/**
	 * The commenter's avatar, which commentAdapter loads into the row icon.
	 */
	private String imageUrl;
	private String commentTime;

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}
}
