/*
 * Holds one ad's title, description, content, click URL and action type as the host sets them.
 * Every field starts as null or 0, and each getter returns what the matching setter last stored,
 * with no checks or copying.
 */
package com.jalnotra.obj;

/** The ad's texts and its click target, as the host fills them. */
public class AdBean {

	private String title = null;
	private String description = null;
	private String content = null;
	private String clickUrl = null;
	/** 1 view, 2 download **/
	private int actionType = 0;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
}
