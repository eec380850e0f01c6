package com.fenrono.app.android.blogclass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo or video attached to a blog post: {"id","image","thumbnail","video","is_video"}. The
 * thumbnail is never null; without one the full image stands in for it.
 */
public class BlogAttachment implements Serializable {

	protected String id;
	protected String image;
	protected String thumbnail;
	protected String video;
	boolean isVideo;

	public BlogAttachment(JSONObject data) {
		this.id = data.optString("id", data.optString("ID"));
		this.image = data.optString("image");
		this.thumbnail = data.optString("thumbnail");
		if (this.thumbnail.length() == 0) {
			this.thumbnail = this.image;
		}
		this.video = data.optString("video");
		this.isVideo = data.optBoolean("is_video", this.video.length() > 0);
	}

	public static ArrayList<BlogAttachment> parseJsonArray(JSONArray array) throws JSONException {
		ArrayList<BlogAttachment> list = new ArrayList<BlogAttachment>();
		for (int i = 0; i < array.length(); i++) {
			list.add(new BlogAttachment(array.getJSONObject(i)));
		}
		return list;
	}

	/**
	 * An object of attachments keyed by id, e.g. {"7":{...},"8":{...}}. A value without its own id
	 * takes the key.
	 */
	public static ArrayList<BlogAttachment> parseJsonObject(JSONObject object) throws JSONException {
		ArrayList<BlogAttachment> list = new ArrayList<BlogAttachment>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			BlogAttachment a = new BlogAttachment(object.getJSONObject(key));
			if (a.id.length() == 0) {
				a.id = key;
			}
			list.add(a);
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getVideo() {
		return video;
	}

	public boolean isVideo() {
		return isVideo;
	}
}
