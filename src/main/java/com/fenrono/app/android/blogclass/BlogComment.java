/*
 * Maps one comment's JSON onto string fields kept as the server's text, with ids and dates never
 * parsed into numbers. parseJsonArray runs the JSONObject constructor on each element in order, so
 * the list keeps the server's order, and the first bad element aborts the whole parse with a
 * JSONException. Only some fields have getters here.
 */
package com.fenrono.app.android.blogclass;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One comment of a blog post, built from a flat JSON object whose keys are the field names. It is
 * Serializable so it can travel in a Bundle (reply screen, push notification).
 */
public class BlogComment implements Serializable {

	protected String comment_ID;
	protected String comment_post_ID;
	protected String comment_author;
	protected String comment_author_email;
	protected String comment_author_url;
	protected String comment_author_IP;
	protected String comment_date;
	protected String comment_date_gmt;
	protected String comment_content;
	protected String comment_karma;
	protected String comment_approved;
	protected String comment_agent;
	protected String comment_type;
	protected String comment_parent;
	protected String user_id;
	protected String nickname;
	protected boolean is_featured;
	protected int sub_comment_count;

	/**
	 * Leaves every string null, is_featured false and sub_comment_count 0.
	 */
	public BlogComment() {
	}

	/**
	 * The sixteen comment keys are required. is_featured and sub_comment_count are optional (a push
	 * payload may lack them) and default to false and 0.
	 */
	public BlogComment(JSONObject data) throws JSONException {
		// getString throws a JSONException when a key is missing, so a comment lacking any one of
		// these sixteen keys is rejected as a whole.
		this.comment_ID = data.getString("comment_ID");
		this.comment_post_ID = data.getString("comment_post_ID");
		this.comment_author = data.getString("comment_author");
		this.comment_author_email = data.getString("comment_author_email");
		this.comment_author_url = data.getString("comment_author_url");
		this.comment_author_IP = data.getString("comment_author_IP");
		this.comment_date = data.getString("comment_date");
		this.comment_date_gmt = data.getString("comment_date_gmt");
		this.comment_content = data.getString("comment_content");
		this.comment_karma = data.getString("comment_karma");
		this.comment_approved = data.getString("comment_approved");
		this.comment_agent = data.getString("comment_agent");
		this.comment_type = data.getString("comment_type");
		this.comment_parent = data.getString("comment_parent");
		this.user_id = data.getString("user_id");
		this.nickname = data.getString("nickname");
		// optBoolean and optInt fall back to false and 0 when the key is absent, so a payload
		// without sub_comment_count gives a count of 0.
		this.is_featured = data.optBoolean("is_featured");
		this.sub_comment_count = data.optInt("sub_comment_count");
	}

	public static ArrayList<BlogComment> parseJsonArray(JSONArray array) throws JSONException {
		ArrayList<BlogComment> list = new ArrayList<BlogComment>();
		// getJSONObject throws when an element is not an object, and this ends the loop with no
		// partial list returned.
		for (int i = 0; i < array.length(); i++) {
			list.add(new BlogComment(array.getJSONObject(i)));
		}
		return list;
	}

	public String getComment_ID() {
		return comment_ID;
	}

	public String getComment_post_ID() {
		return comment_post_ID;
	}

	public String getComment_author() {
		return comment_author;
	}

	public String getComment_content() {
		return comment_content;
	}

	public String getComment_date() {
		return comment_date;
	}

	public String getComment_parent() {
		return comment_parent;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public boolean isFeatured() {
		return is_featured;
	}

	public int getSubCommentCount() {
		return sub_comment_count;
	}

	@Override
	public String toString() {
		// Shows the ids and the content, e.g. comment 12 on post 5 by user 3 saying Hi gives
		// "BlogComment{12, post 5, user 3, Hi}".
		return "BlogComment{" + comment_ID + ", post " + comment_post_ID + ", user " + user_id + ", "
				+ comment_content + "}";
	}
}
