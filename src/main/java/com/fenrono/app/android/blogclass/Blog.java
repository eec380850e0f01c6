/*
 * Builds a post model from a server JSON object and formats it for display and sharing. The JSON
 * constructor fills every field; the other constructor and the setters let code build or patch an
 * instance by hand. The getters return stored values, except that the date getters trim the value
 * and the attachment and sub-blog getters create empty lists on demand. The three "more view"
 * methods turn the post's attachments, followed by each sub blog's attachments, into lists that
 * match index for index. The post URL and share text combine Configure.HOST with a path template
 * chosen by LanguageSetting.mCurLanguage.
 */
package com.fenrono.app.android.blogclass;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.fenrono.app.android.R;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.LanguageSetting;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Blog implements Serializable {
	
	/**
	 * Path templates for one post: the "%id%" placeholder is replaced with getID() and the result
	 * is appended to Configure.HOST by getPostURL and getShareText.
	 */
	public static final String POST_PATH_EN = "/andy-blog/?action=post&id=%id%&lang=en";
	public static final String POST_PATH_JA = "/アンディのブログ/?action=post&id=%id%&lang=ja";
	public static final String POST_PATH_CN = "/华博/?action=post&id=%id%&lang=zh-hans";
	public static final String POST_PATH_ZH = "/華博/?action=post&id=%id%&lang=zh-hant";
	
	/**
	 * isMemberOnly compares post_status against STATUS_PRIVATE.
	 */
	public static final String STATUS_PRIVATE = "private";
	public static final String STATUS_PUBLIC = "public";
	
	/**
	 * Stays null when "attachments" is missing or is neither an array nor an object;
	 * getAttachments then swaps in an empty list.
	 */
	protected ArrayList<BlogAttachment> attachments;
	
	protected String ID;
	protected String post_author;
	protected String post_date;
	protected String post_date_gmt;
	protected String post_content;
	/**
	 * The constructor never sets this; when setShortenPostURL has stored a non-null value,
	 * getShareText uses it instead of the built post URL.
	 */
	protected String shortenPostURL;
	protected String post_title;
	protected String post_excerpt;
	protected String post_status;
	protected String comment_status;
	protected String ping_status;
	protected String post_password;
	protected String post_name;
	protected String to_ping;
	protected String pinged;
	protected String post_modified;
	protected String post_modified_gmt;
	protected String post_content_filtered;
	protected String post_parent;
	protected String guid;
	protected String menu_order;
	protected String post_type;
	protected String post_mime_type;
	protected String comment_count;
	/**
	 * Stored as text and parsed on each getAndyCommentCount call; the constructor does not set it,
	 * only setAndyCommentCount does.
	 */
	protected String andyCommentCount;
	protected String comments_count;
	protected boolean is_bookmark;
	protected String like_count;
	protected boolean is_like;
	/**
	 * True only when "sub" is present and its array has at least one element.
	 */
	protected boolean hasSubBlog;
	/**
	 * An empty list when "comments" is absent, a parsed list when it is an array, and left null
	 * when the key holds anything else.
	 */
	protected ArrayList<BlogComment> comments;
	protected ArrayList<SubBlog> sub_blogs;
	
	/**
	 * Every post field read with getString is required, so a missing key throws JSONException and
	 * no Blog is built. "sub", "attachments" and the count and flag keys are read from the outer
	 * object, not from data, so in a wrapped response they must sit beside "post".
	 */
	public Blog(JSONObject Json) throws JSONException {
		// the post fields are either wrapped in a "post" object or at the top level
		JSONObject data;
		if (Json.has("post")) {
			data = Json.getJSONObject("post");
		} else {
			data = Json;
		}
		
		this.ID = data.getString("ID");
		this.post_author = data.getString("post_author");
		this.post_date = data.getString("post_date");
		this.post_date_gmt = data.getString("post_date_gmt");
		
		// turn unicode line separators into html line breaks
		String contentString = data.getString("post_content");
		if(data.getString("post_content").indexOf("\u2028") >= 0){
			contentString = contentString.replaceAll(Character.toString('\u2028'), "<br>");
		}
		this.post_content = contentString;
		this.post_title = data.getString("post_title");
		this.post_excerpt = data.getString("post_excerpt");
		this.post_status = data.getString("post_status");
		this.comment_status = data.getString("comment_status");
		this.ping_status = data.getString("ping_status");
		this.post_password = data.getString("post_password");
		this.post_name = data.getString("post_name");
		this.to_ping = data.getString("to_ping");
		this.pinged = data.getString("pinged");
		this.post_modified = data.getString("post_modified");
		this.post_modified_gmt = data.getString("post_modified_gmt");
		this.post_content_filtered = data.getString("post_content_filtered");
		this.post_parent = data.getString("post_parent");
		this.guid = data.getString("guid");
		this.menu_order = data.getString("menu_order");
		this.post_type = data.getString("post_type");
		this.post_mime_type = data.getString("post_mime_type");
		this.comment_count = data.getString("comment_count");
		
		if (data.has("comments")) {
			if (data.get("comments") instanceof JSONArray) {
				this.comments = BlogComment.parseJsonArray(data.getJSONArray("comments"));
			}
		} else {
			this.comments = new ArrayList<BlogComment>();
		}
		
		// getJSONArray throws JSONException if "sub" holds something other than an array.
		if(Json.has("sub")){
			this.sub_blogs = SubBlog.parseSubBlogJson(Json.getJSONArray("sub"));
			if(Json.getJSONArray("sub")!=null && Json.getJSONArray("sub").length()>0)
				hasSubBlog = true;
			else
				hasSubBlog = false;
		}else{
			hasSubBlog = false;
		}
		
		// Attachments may come as an array or as an object; each form has its own BlogAttachment
		// parser.
		if(Json.has("attachments")){
			if (Json.get("attachments") instanceof JSONArray) {
				this.attachments = BlogAttachment.parseJsonArray(Json.getJSONArray("attachments"));
			}else if(Json.get("attachments") instanceof JSONObject) {
				this.attachments = BlogAttachment.parseJsonObject(Json.getJSONObject("attachments"));
			}
		}
		
		// The opt variants never throw: a missing key gives "" for the counts and false for the
		// flags.
		this.comments_count = Json.optString("comments_count");
		this.is_bookmark = Json.optBoolean("is_bookmark");
		this.like_count = Json.optString("like_count");
		this.is_like = Json.optBoolean("is_like");
	}
	
	public Blog(){}
	
	/**
	 * Returns one picture URL per attachment: the post's own attachments first, then each sub
	 * blog's in order. Index i here matches index i in getAllVideoForMoreView and
	 * getAllContentForMoreView. The null checks always pass, because getAttachments and
	 * getSub_blogs never return null.
	 */
	public ArrayList<String> getAllImageForMoreView(){
		ArrayList<String> mImages = new ArrayList<String>();
		if(getAttachments() != null){
			for(BlogAttachment a:getAttachments()){
				// A video contributes its thumbnail, so every entry, video or not, has a picture.
				if(a.isVideo)
					mImages.add(a.getThumbnail());
				else
					mImages.add(a.getImage());
			}
		}
		if(getSub_blogs() != null){
			for(SubBlog b: getSub_blogs()){
				for(BlogAttachment a:b.getAttachments()){
					if(a.isVideo)
						mImages.add(a.getThumbnail());
					else
						mImages.add(a.getImage());
				}
			}
		}
		return mImages;
	}
	
	/**
	 * Uses the same order as getAllImageForMoreView and adds null for each non-video attachment,
	 * so a post with attachments [image, video] gives [null, videoURL].
	 */
	public ArrayList<String> getAllVideoForMoreView(){
		ArrayList<String> mVideos = new ArrayList<String>();
		if(getAttachments() != null){
			for(BlogAttachment a:getAttachments()){
				if(a.isVideo)
					mVideos.add(a.getVideo());
				else
					mVideos.add(null);
			}
		}
		if(getSub_blogs() != null){
			for(SubBlog b: getSub_blogs()){
				for(BlogAttachment a:b.getAttachments()){
					if(a.isVideo)
						mVideos.add(a.getVideo());
					else
						mVideos.add(null);
				}
			}
		}
		return mVideos;
	}
	
	/**
	 * Adds one text per attachment, so the list lines up with the image list: the post's content
	 * repeats once for each of its attachments, and a sub blog's own content repeats once for each
	 * of that sub blog's attachments.
	 */
	public ArrayList<String> getAllContentForMoreView(){
		ArrayList<String> mText = new ArrayList<String>();
		if(getAttachments()!=null){
			for(BlogAttachment a:getAttachments()){
				mText.add(getPost_content());
			}
		}
		if(getSub_blogs()!=null){
			for(SubBlog b: getSub_blogs()){
				for(BlogAttachment a:b.getAttachments()){
					mText.add(b.getPost_content());
				}
			}
		}
		return mText;
	}
	
	public String getID() {
		return ID;
	}
	public String getPost_author() {
		return post_author;
	}
	/**
	 * Drops the last three characters. A value shorter than three characters throws
	 * StringIndexOutOfBoundsException, and an unset value throws NullPointerException.
	 */
	public String getPost_date() {
		
		return post_date.substring(0,post_date.length()-3);
	}
	public String getPost_date_gmt() {
		return post_date_gmt;
	}
	public String getPost_content() {
		return post_content;
	}
	public Spanned displayPost_content() {
		return Html.fromHtml(post_content);
	}
	public String getPost_title() {
		return post_title;
	}
	public Spanned displayPost_title() {
		return Html.fromHtml(post_title);
	}
	public String getPost_excerpt() {
		return post_excerpt;
	}
	public String getPost_status() {
		return post_status;
	}
	
	/**
	 * Throws NullPointerException when post_status was never set, for example on an instance made
	 * with the no-argument constructor.
	 */
	public boolean isMemberOnly(){
		return post_status.equals(STATUS_PRIVATE);
	}
	
	public String getComment_status() {
		return comment_status;
	}
	public String getPing_status() {
		return ping_status;
	}
	public String getPost_password() {
		return post_password;
	}
	public String getPost_name() {
		return post_name;
	}
	public String getTo_ping() {
		return to_ping;
	}
	public String getPinged() {
		return pinged;
	}
	/**
	 * Trims three characters the same way as getPost_date, with the same failures on short or null
	 * values.
	 */
	public String getPost_modified() {
		String resultDate =  post_modified.substring(0,post_modified.length()-3);
		return resultDate;
	}
	public String getPost_modified_gmt() {
		return post_modified_gmt;
	}
	public String getPost_content_filtered() {
		return post_content_filtered;
	}
	public String getPost_parent() {
		return post_parent;
	}
	public String getGuid() {
		return guid;
	}
	public String getMenu_order() {
		return menu_order;
	}
	public String getPost_type() {
		return post_type;
	}
	public String getPost_mime_type() {
		return post_mime_type;
	}
	public String getComment_count() {
		return comment_count;
	}
	
	/**
	 * Creates and stores an empty list on first use, so it never returns null and additions to the
	 * returned list are kept.
	 */
	public ArrayList<BlogAttachment> getAttachments(){
		if(this.attachments==null)
			this.attachments = new ArrayList<BlogAttachment>();
		
		return attachments;
	}
	
	public ArrayList<SubBlog> getSub_blogs(){
		if(this.sub_blogs==null)
			this.sub_blogs = new ArrayList<SubBlog>();
		
		return sub_blogs;
	}

	public String getComments_count() {
		return comments_count;
	}

	public boolean isIs_bookmark() {
		return is_bookmark;
	}

	public String getLike_count() {
		return like_count;
	}

	public boolean isIs_like() {
		return is_like;
	}
	
	public boolean isHasSubBlog() {
		return hasSubBlog;
	}

	public ArrayList<BlogComment> getComments() {
		return comments;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public void setPost_author(String post_author) {
		this.post_author = post_author;
	}

	public void setPost_date(String post_date) {
		this.post_date = post_date;
	}

	public void setPost_date_gmt(String post_date_gmt) {
		this.post_date_gmt = post_date_gmt;
	}

	public void setPost_content(String post_content) {
		this.post_content = post_content;
	}

	public void setPost_title(String post_title) {
		this.post_title = post_title;
	}

	public void setPost_excerpt(String post_excerpt) {
		this.post_excerpt = post_excerpt;
	}

	public void setPost_status(String post_status) {
		this.post_status = post_status;
	}

	public void setComment_status(String comment_status) {
		this.comment_status = comment_status;
	}

	public void setPing_status(String ping_status) {
		this.ping_status = ping_status;
	}

	public void setPost_password(String post_password) {
		this.post_password = post_password;
	}

	public void setPost_name(String post_name) {
		this.post_name = post_name;
	}

	public void setTo_ping(String to_ping) {
		this.to_ping = to_ping;
	}

	public void setPinged(String pinged) {
		this.pinged = pinged;
	}

	public void setPost_modified(String post_modified) {
		this.post_modified = post_modified;
	}

	public void setPost_modified_gmt(String post_modified_gmt) {
		this.post_modified_gmt = post_modified_gmt;
	}

	public void setPost_content_filtered(String post_content_filtered) {
		this.post_content_filtered = post_content_filtered;
	}

	public void setPost_parent(String post_parent) {
		this.post_parent = post_parent;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setMenu_order(String menu_order) {
		this.menu_order = menu_order;
	}

	public void setPost_type(String post_type) {
		this.post_type = post_type;
	}

	public void setPost_mime_type(String post_mime_type) {
		this.post_mime_type = post_mime_type;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public void setAttachments(ArrayList<BlogAttachment> attachments) {
		this.attachments = attachments;
	}

	public void setSub_blogs(ArrayList<SubBlog> sub_blogs) {
		this.sub_blogs = sub_blogs;
	}

	public void setComments_count(String comments_count) {
		this.comments_count = comments_count;
	}

	public void setIs_bookmark(boolean is_bookmark) {
		this.is_bookmark = is_bookmark;
	}

	public void setLike_count(String like_count) {
		this.like_count = like_count;
	}

	public void setIs_like(boolean is_like) {
		this.is_like = is_like;
	}

	public void setHasSubBlog(boolean hasSubBlog) {
		this.hasSubBlog = hasSubBlog;
	}

	public void setComments(ArrayList<BlogComment> comments) {
		this.comments = comments;
	}

	/**
	 * A null or non-numeric value is caught and gives 0, so callers always get a number.
	 */
	public int getAndyCommentCount() {
		try{
			return Integer.parseInt(this.andyCommentCount);
		}catch(Exception e){
			return 0;
		}
	}

	public void setAndyCommentCount(String andyCommentCount) {
		this.andyCommentCount = andyCommentCount;
	}

	public String getShortenPostURL() {
		return shortenPostURL;
	}

	public void setShortenPostURL(String shortenPostURL) {
		this.shortenPostURL = shortenPostURL;
	}
	
	/**
	 * A language code of 1, 2 or 3 picks the CN, EN or JA path; any other value keeps the ZH path.
	 * For example, with ID "42" and language 2 the result is Configure.HOST +
	 * "/andy-blog/?action=post&id=42&lang=en".
	 */
	public String getPostURL(){
		String url = POST_PATH_ZH;
		switch (LanguageSetting.mCurLanguage) {
		case 1:
			url = POST_PATH_CN;
			break;

		case 2:
			url = POST_PATH_EN;
			break;
			
		case 3:
			url = POST_PATH_JA;
			break;
		}
		url = url.replace("%id%", this.getID());
		return Configure.HOST + url;
	}
	
	public String getShareText(Context c){
		// Strips anything shaped like a tag, so a title of "<b>Hi</b>" becomes "Hi". The lines
		// that follow are CRLF-separated: title, post link, the localized share_dl_app text, and a
		// fixed app page link.
		String shareText = this.getPost_title().replaceAll("\\<[^>]*>","");
		shareText += "\r\n";
		
		String url = POST_PATH_ZH;
		switch (LanguageSetting.mCurLanguage) {
		case 1:
			url = POST_PATH_CN;
			break;

		case 2:
			url = POST_PATH_EN;
			break;
			
		case 3:
			url = POST_PATH_JA;
			break;
		}
		url = url.replace("%id%", this.getID());
		
		// A stored shortened URL takes priority over the host-plus-path URL chosen above.
		if(shortenPostURL ==null){
			shareText += Configure.HOST + url;
		}else{
			shareText += shortenPostURL;
		}
		
		shareText += "\r\n";
		shareText += c.getString(R.string.share_dl_app);
		shareText += "\r\n";
		shareText += "http://www.fanclub.example/app/";
		
		return shareText;
	}
	
	/**
	 * "\r\n" must be replaced before "\n"; otherwise "a\r\nb" would become "a\r<br>b". In the
	 * order used, "a\r\nb\nc" becomes "<p>a<br>b<br>c</p>".
	 */
	public static String ToHTMLContent(String string){
		StringBuilder result = new StringBuilder();
		result.append("<p>");
		result.append(string.replace("\r\n", "<br>").replace("\n", "<br>"));
		result.append("</p>");
		
		return result.toString();
	}
	
}
