/*
 * Builds a reply comment from a JSON object by filling the comment fields inherited from
 * BlogComment. The no-argument constructor leaves them at their defaults.
 */
package com.fenrono.app.android.blogclass;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SubComment extends BlogComment implements Serializable {
	
	/**
	 * Each key is read with getString, so a single missing key throws JSONException and leaves no
	 * partial object for the caller.
	 */
	public SubComment(JSONObject data) throws JSONException{
		this.comment_ID  = data.getString("comment_ID");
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

	}
	
	public SubComment(){
		
	}

}
