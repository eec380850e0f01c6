package com.fenrono.app.android.bloghelper;

import android.content.Context;

import com.fenrono.app.android.blogclass.Blog;
import com.fenrono.app.android.blogclass.BlogAttachment;
import com.fenrono.app.android.blogclass.BlogComment;
import com.fenrono.app.android.blogclass.SubBlog;
import com.fenrono.app.android.blogclass.SubComment;
import com.fenrono.app.android.unit.Andy;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.UserKeeper;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Blog (andyblog.php) calls. Every call is synchronous and is made from an AsyncTask.
 * GET requests are "?at=action&k=v", posts are form fields with "at". Writes answer
 * {"error":0,...} (0 = ok), lists are bare JSON arrays of post wrappers or comments.
 * Methods whose callers have no try block swallow every error and answer null, false or an empty
 * list; the others throw so their caller can show the message.
 */
public class BlogAPIHelper extends HttpTool {

	public BlogAPIHelper() {
		super();
	}

	/*-------------------------------------*/
	/////////////// transport ///////////////
	/*-------------------------------------*/

	private static String enc(String value) {
		if (value == null) return "";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	/** GET base?at=action&k=v...; null when the call failed. */
	private String getAction(String at, String... keyValues) {
		StringBuilder url = new StringBuilder("?at=").append(enc(at));
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			url.append('&').append(keyValues[i]).append('=').append(enc(keyValues[i + 1]));
		}
		try {
			return getResponse(url.toString());
		} catch (Exception e) {
			// getResponse throws NullPointerException when no response came back
			AppLog.d("## blog GET " + at + " failed: " + e);
			return null;
		}
	}

	/** POST form at=action&k=v...; null when the call failed. */
	private String postAction(String at, String... keyValues) {
		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("at", at));
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			nvps.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]));
		}
		try {
			return postResponse(nvps);
		} catch (Exception e) {
			AppLog.d("## blog POST " + at + " failed: " + e);
			return null;
		}
	}

	private static JSONObject object(String text) {
		if (text == null) return null;
		try {
			Object o = new org.json.JSONTokener(text.trim()).nextValue();
			return o instanceof JSONObject ? (JSONObject) o : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** true for {"error":0} or {"error":"0"} (also {"status":"success"}). */
	private static boolean isOk(JSONObject reply) {
		if (reply == null) return false;
		if (reply.has("error")) return "0".equals(reply.optString("error"));
		return "success".equalsIgnoreCase(reply.optString("status"));
	}

	private static boolean isOk(String text) {
		return isOk(object(text));
	}

	/** The error text of a failed write, for the callers that show it. */
	private static String errorOf(String text) {
		JSONObject o = object(text);
		if (o == null) return "service unavailable";
		String msg = o.optString("msg", o.optString("message"));
		return msg.length() > 0 ? msg : "service unavailable";
	}

	private static Blog toBlog(JSONObject o) throws Exception {
		Blog blog = new Blog(o);
		blog.setAndyCommentCount(o.optString("andy_comment_count", "0"));
		return blog;
	}

	/** A JSON array of post wrappers; an empty list on any failure. */
	private static ArrayList<Blog> blogs(String text) {
		ArrayList<Blog> list = new ArrayList<Blog>();
		if (text == null) return list;
		try {
			JSONArray array = new JSONArray(text.trim());
			for (int i = 0; i < array.length(); i++) {
				list.add(toBlog(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			AppLog.d("## blog list: " + e);
		}
		return list;
	}

	/*-------------------------------------*/
	/////////////// post lists //////////////
	/*-------------------------------------*/

	public ArrayList<Blog> getAllBlogs(String uid, String imei, int perPage, int page) {
		return blogs(getAction("get_posts", "userid", uid, "imei", imei,
				"per_page", String.valueOf(perPage), "page", String.valueOf(page)));
	}

	public ArrayList<Blog> getBookmarkedBlogs(String uid, String imei, int perPage, int page) {
		return blogs(getAction("get_bookmarked_posts", "userid", uid, "imei", imei,
				"per_page", String.valueOf(perPage), "page", String.valueOf(page)));
	}

	public ArrayList<Blog> getRepliedBlogs(String uid) {
		return blogs(getAction("get_replied_posts", "userid", uid));
	}

	public ArrayList<Blog> getHiddenBlogs(String uid, String imei) {
		return blogs(getAction("get_hidden_posts", "userid", uid, "imei", imei));
	}

	/** Member-only (private) posts. The flag is sent along; the server does not need it. */
	public ArrayList<Blog> getMemberBlogs(String uid, String imei, int perPage, int page, boolean flag) {
		return blogs(getAction("get_member_posts", "userid", uid, "imei", imei,
				"per_page", String.valueOf(perPage), "page", String.valueOf(page), "flag", flag ? "1" : "0"));
	}

	private ArrayList<Blog> search(String type, int perPage, int page, String userId, String keyword) {
		return blogs(getAction("search_posts", "type", type, "keyword", keyword, "userid", userId,
				"per_page", String.valueOf(perPage), "page", String.valueOf(page)));
	}

	public ArrayList<Blog> getAllBlogsByFilter(int perPage, int page, String userId, String keyword) {
		return search("all", perPage, page, userId, keyword);
	}

	public ArrayList<Blog> getArticleBlogsByFilter(int perPage, int page, String userId, String keyword) {
		return search("article", perPage, page, userId, keyword);
	}

	public ArrayList<Blog> getPhotoBlogsByFilter(int perPage, int page, String userId, String keyword) {
		return search("photo", perPage, page, userId, keyword);
	}

	public ArrayList<Blog> getVideoBlogsByFilter(int perPage, int page, String userId, String keyword) {
		return search("video", perPage, page, userId, keyword);
	}

	/** One post, or null when there is no such post (or the reply is an error object). */
	public Blog getPostById(String memberId, String postId, String deviceId) throws Exception {
		JSONObject o = object(getAction("get_post", "post_id", postId, "userid", memberId, "imei", deviceId));
		if (o == null || o.length() == 0 || (o.has("error") && !isOk(o))) return null;
		return toBlog(o);
	}

	/** The current unpublished draft of Andy's account, with its sub posts and attachments, or null. */
	public Blog getDraftBlog() throws Exception {
		JSONObject o = object(getAction("get_draft", "userid", Andy.userid));
		if (o == null || o.length() == 0 || (o.has("error") && !isOk(o))) return null;
		return toBlog(o);
	}

	public ArrayList<SubBlog> getSubBlogs(String blogId) {
		ArrayList<SubBlog> list = new ArrayList<SubBlog>();
		String text = getAction("get_sub_posts", "post_id", blogId);
		if (text == null) return list;
		try {
			JSONArray array = new JSONArray(text.trim());
			for (int i = 0; i < array.length(); i++) {
				list.add(new SubBlog(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			AppLog.d("## sub posts: " + e);
		}
		return list;
	}

	/*-------------------------------------*/
	//////////// authoring (Andy) ///////////
	/*-------------------------------------*/

	/** The new post's id, or null on failure. parentId "0" makes a top-level post. */
	public String addBlog(String userId, String parentId, String title, String htmlContent, boolean isDraft) {
		JSONObject o = object(postAction("add_post", "userid", userId, "parent_id", parentId,
				"title", title, "content", htmlContent, "draft", isDraft ? "1" : "0"));
		if (!isOk(o)) return null;
		String id = o.optString("post_id");
		return id.length() > 0 ? id : null;
	}

	public boolean updateBlog(String id, String title, String htmlContent) {
		return isOk(postAction("update_post", "post_id", id, "title", title, "content", htmlContent));
	}

	/** Publishes a draft as private (member only) or public. A failure throws. */
	public boolean publishBlog(String id, String title, String htmlContent, boolean memberOnly) throws Exception {
		String reply = postAction("publish_post", "post_id", id, "title", title, "content", htmlContent,
				"status", memberOnly ? Blog.STATUS_PRIVATE : "publish");
		if (!isOk(reply)) throw new Exception(errorOf(reply));
		return true;
	}

	public boolean delBlog(String id) throws Exception {
		return isOk(postAction("delete_post", "post_id", id));
	}

	/** Hides a visible post or shows a hidden one again. */
	public boolean hiddeBlog(String id) throws Exception {
		return isOk(postAction("toggle_hidden_post", "post_id", id));
	}

	/**
	 * Uploads a JPEG as a multipart post (file part "media") and answers the new attachment, or
	 * null when the server refused it. A transport failure throws.
	 */
	public BlogAttachment uploadMedia(Context c, String blogId, String filePath) throws Exception {
		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("at", "upload_media"));
		nvps.add(new BasicNameValuePair("post_id", blogId == null ? "" : blogId));
		HashMap<String, String> files = new HashMap<String, String>();
		files.put("media", filePath);
		JSONObject o = object(postToURL(c, nvps, files));
		if (o == null || (o.has("error") && !isOk(o))) return null;
		if (o.has("attachment")) o = o.getJSONObject("attachment");
		return new BlogAttachment(o);
	}

	/** Removes an attachment; a failure throws with the server's message. */
	public boolean removeBlogAttachment(Context c, String attachmentId) throws Exception {
		String reply = postAction("remove_attachment", "attachment_id", attachmentId);
		if (!isOk(reply)) throw new Exception(errorOf(reply));
		return true;
	}

	/*-------------------------------------*/
	/////////// likes and bookmarks /////////
	/*-------------------------------------*/

	public boolean likeBlog(String id, String uid, String imei) {
		return isOk(postAction("like_post", "post_id", id, "userid", uid, "imei", imei));
	}

	public boolean unlikeBlog(String id, String uid, String imei) {
		return isOk(postAction("unlike_post", "post_id", id, "userid", uid, "imei", imei));
	}

	public boolean bookmarkBlog(String id, String uid) {
		return isOk(postAction("bookmark_post", "post_id", id, "userid", uid));
	}

	public boolean cancelBookmarkBlog(String id, String uid) {
		return isOk(postAction("remove_bookmark_post", "post_id", id, "userid", uid));
	}

	/**
	 * A short link for a post URL. It asks the app's own server (the andyblog.php base, which
	 * follows the server setting), never the external shortener of Configure.API_SHORTEN_URL.
	 * null means "use the full URL".
	 */
	public String getShortenURL(String longUrl) throws Exception {
		JSONObject o = object(getAction("shorten_url", "url_long", longUrl));
		if (!isOk(o)) return null;
		String shortUrl = o.optString("url_short");
		return shortUrl.length() > 0 ? shortUrl : null;
	}

	/*-------------------------------------*/
	//////////////// comments ///////////////
	/*-------------------------------------*/

	/**
	 * One page of a post's comments after comment id afterId (0 = from the start). userId "0" means
	 * every commenter, another id only that user's comments. No post yet gives an empty list.
	 */
	public ArrayList<BlogComment> getBlogComments(Blog blog, int afterId, String userId) {
		ArrayList<BlogComment> list = new ArrayList<BlogComment>();
		if (blog == null) return list;
		String text = getAction("get_comments", "post_id", blog.getID(), "after_id", String.valueOf(afterId),
				"userid", userId == null ? "0" : userId);
		if (text == null) return list;
		try {
			list.addAll(BlogComment.parseJsonArray(new JSONArray(text.trim())));
		} catch (Exception e) {
			AppLog.d("## comments: " + e);
		}
		return list;
	}

	public ArrayList<SubComment> getSubComments(BlogComment c, int afterId) {
		ArrayList<SubComment> list = new ArrayList<SubComment>();
		if (c == null) return list;
		String text = getAction("get_sub_comments", "comment_id", c.getComment_ID(), "after_id", String.valueOf(afterId));
		if (text == null) return list;
		try {
			JSONArray array = new JSONArray(text.trim());
			for (int i = 0; i < array.length(); i++) {
				list.add(new SubComment(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			AppLog.d("## replies: " + e);
		}
		return list;
	}

	public boolean addComment(String loginId, String blogId, String email, String uid, String memberName, String content) {
		return isOk(postAction("add_comment", "loginid", loginId, "post_id", blogId, "email", email,
				"userid", uid, "nickname", memberName, "content", content));
	}

	public boolean addSubComment(String loginId, String blogId, String email, String uid, String memberName,
			String content, String parentCommentId) {
		return isOk(postAction("add_comment", "loginid", loginId, "post_id", blogId, "email", email,
				"userid", uid, "nickname", memberName, "content", content, "parent_id", parentCommentId));
	}

	public boolean commentHiddenToggle(String commentId) {
		return isOk(postAction("toggle_hidden_comment", "comment_id", commentId));
	}

	public boolean deleteComment(String commentId) {
		return isOk(postAction("delete_comment", "comment_id", commentId));
	}

	/** The same request as ReportDM.reportComment, made synchronously. */
	public boolean reportComment(Context c, int blogId, int commentId, String reason, String other) {
		return isOk(postAction("report_comment", "blog_id", String.valueOf(blogId), "comment_id", String.valueOf(commentId),
				"loginid", UserKeeper.getLoginID(c), "password", UserKeeper.getLoginPwd(c),
				"reason", reason, "other", other));
	}

	/*-------------------------------------*/
	////////////////// member ///////////////
	/*-------------------------------------*/

	/**
	 * Asks member.php whether the member is still valid. A missing answer throws, so the caller
	 * keeps the login rather than clearing it.
	 */
	public boolean validateMembership(String memberId) throws Exception {
		HttpResponse response = httpGet(enc(memberId), Configure.API_URL + "/member.php?at=validate_membership&member_id=");
		if (response == null) throw new Exception("service unavailable");
		JSONObject o = object(EntityUtils.toString(response.getEntity()));
		if (o == null) throw new Exception("service unavailable");
		return isOk(o) && o.optBoolean("valid");
	}
}
