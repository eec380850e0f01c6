package com.fenrono.app.android.blogclass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sub post: a post whose post_parent is another post. It has the same JSON shape as Blog (a
 * "post" wrapper or the flat keys, with its own attachments).
 */
public class SubBlog extends Blog {

	public SubBlog() {
		super();
	}

	public SubBlog(JSONObject json) throws JSONException {
		super(json);
	}

	public static ArrayList<SubBlog> parseSubBlogJson(JSONArray array) throws JSONException {
		ArrayList<SubBlog> list = new ArrayList<SubBlog>();
		for (int i = 0; i < array.length(); i++) {
			list.add(new SubBlog(array.getJSONObject(i)));
		}
		return list;
	}
}
