package com.fenrono.app.android.dbclass;

/**
 * Data holder for a title plus a date, a date and kind, or an image id; fields that a constructor
 * does not set keep null or 0.
 */
public class News1 {
	public String title;
	public String date;
	public String kind;
	public int imgid;

	public News1(String title, String date) {
		this.title = title;
		this.date = date;
	}

	public News1(String title, String date, String kind) {
		super();
		this.title = title;
		this.date = date;
		this.kind = kind;
	}

	public News1(String title, int imgid) {
		super();
		this.title = title;
		this.imgid = imgid;
	}

}
