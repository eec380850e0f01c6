/*
 * Posts member join and payment requests as JSON through postURLConnect. Join replies become
 * member objects or a readable error message, and payment replies yield a redirect URL. On a
 * non-200 status or a parse failure, each method keeps its defaults: an empty member list with
 * null Msg, or a null URL.
 */
package com.fenrono.app.android.webservice;

import android.content.Context;
import android.util.Log;

import com.fenrono.app.android.dbclass.clsMember;
import com.fenrono.app.android.unit.LanguageSetting;
import com.sf.http.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsertMemberHelper extends HttpPostTool {

	private Context mContext;

	public InsertMemberHelper(Context context) {
		super();
		this.mContext = context;

	}

	/**
	 * mColMembers is always set, possibly to an empty list. Msg is set only when the reply's "d"
	 * contains an "error" key.
	 */
	public class InsertMberResult {
		public List<clsMember> mColMembers;
		public String Msg;

	}

	/**
	 * memberid is sent as mem_number, memberpw as id and mamber_cur as name. The lang value comes
	 * from LanguageSetting.getRemoteLanguage().
	 */
	public InsertMberResult insertMber(String memberid, String memberpw, String mamber_cur, String contact, String cur, String pid) {
		List<clsMember> datas = new ArrayList<clsMember>();
		InsertMberResult result = new InsertMberResult();

		try {
			JSONObject params = new JSONObject();
			params.put("lang", LanguageSetting.getRemoteLanguage());
			params.put("mem_number", memberid);
			params.put("id", memberpw);
			params.put("name", mamber_cur);
			params.put("contact", contact);
			params.put("cur", cur);
			params.put("pid", pid);

			HttpResponse response = postURLConnect("JoinMemberActivity", params);

			if (response.getResponseCode() == 200) {

				final JSONObject jResult = new JSONObject(response.getResponse());
				// "d" may be a JSON object or a string holding JSON, and both forms end up as
				// dObj.
				Object obj = jResult.get("d");
				JSONObject dObj;
				if( obj instanceof JSONObject) dObj =  (JSONObject)obj;
				else dObj = new JSONObject(obj.toString());

                Log.d("TAG", "" + dObj);

                if (!dObj.has("error")) {
					// Each element of joined_mem_info becomes one clsMember, kept in server order.
					final JSONArray jArray = dObj.getJSONArray("joined_mem_info");

					for (int i = 0; i < jArray.length(); i++) {
						final JSONObject jObject = (JSONObject) jArray.get(i);
						datas.add(new clsMember(jObject));
					}
				} else {
					// strip the JSON punctuation so the error can be shown as plain text
					result.Msg = dObj.getString("error");
					// For example, {"a":["x","y"]} becomes " a x\n\ry ".
					result.Msg = result.Msg
							.replace("\"", "")
							.replace("[", "")
							.replace("]", "")
							.replace(",", "\n\r")
							.replace("{", " ")
							.replace("}", " ")
							.replace(":", " ");
				}

			}
		} catch (Exception e) {

			e.printStackTrace();
		}
        result.mColMembers = datas;
		return result;

	}

	/**
	 * Sends the same fields as insertMber plus username, with lang taken from mCurLanguage.
	 * Returns "d" as a string, or null on any failure.
	 */
	public String checkout(String memberid, String memberpw, String mamber_cur, String contact, String cur, String pid, String username) {
		String redirectURL = null;

		try {
			JSONObject params = new JSONObject();
			// 1 maps to sc, 2 to en, 3 to jp, and any other value, including 0, maps to tc.
			switch (LanguageSetting.mCurLanguage) {
				case 1:
					params.put("lang", "sc");
					break;
				case 2:
					params.put("lang", "en");
					break;
				case 3:
					params.put("lang", "jp");
					break;
				default:
					params.put("lang", "tc");
					break;
			}
			params.put("mem_number", memberid);
			params.put("id", memberpw);
			params.put("name", mamber_cur);
			params.put("contact", contact);
			params.put("cur", cur);
			params.put("pid", pid);
			params.put("username", username);

			HttpResponse response = postURLConnect("PayMemberActivity", params);

			if (response.getResponseCode() == 200) {

				final JSONObject jResult = new JSONObject(response.getResponse());

				redirectURL = jResult.getString("d");
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return redirectURL;
	}
}
