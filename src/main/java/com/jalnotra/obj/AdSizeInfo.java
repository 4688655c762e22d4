package com.jalnotra.obj;

/** The pixel size of a built ad, reported back to the host. */
public class AdSizeInfo {

	private int width = 0;
	private int height = 0;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
