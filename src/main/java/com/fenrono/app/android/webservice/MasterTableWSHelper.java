/*
 * Requests the getMasterTable and getMemberDetail payloads. In both replies, "d" is a string
 * holding a JSON array. getBannerSettings runs a SimpleBackgroundTask: its onRun posts with empty
 * timestamps, keeps the BannerSetting entry sorted by SEQ, and its onSuccess passes the list to
 * the callback. getMasterTable runs on the calling thread and stores the AppAD list through
 * AppADHandler and the auto-close seconds through AppADSetting. getMemberDetail stores the first
 * detail object in Andy.mDetail.
 */
package com.fenrono.app.android.webservice;

import android.app.Activity;
import android.content.Context;

import com.fenrono.app.android.dbclass.clsAppAD;
import com.fenrono.app.android.dbclass.clsBannerSetting;
import com.fenrono.app.android.dbhelper.AppADHandler;
import com.fenrono.app.android.unit.Andy;
import com.fenrono.app.android.unit.AppADSetting;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.utils.SimpleBackgroundTask;
import com.sf.http.HttpResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterTableWSHelper extends HttpPostTool {
	/**
	 * Used by getMasterTable for AppADSetting and AppADHandler.
	 */
	private Context mContext;

	public MasterTableWSHelper(Context context) {
		this.mContext = context;
	}

	/**
	 * The callback is not invoked when the result is null, which happens when the request fails or
	 * the reply has no BannerSetting entry.
	 */
	public void getBannerSettings(Activity context, HttpPostTool.Callback<List<clsBannerSetting>> cb) {

		GetBannerTask task = new GetBannerTask(context,cb);
		task.execute();
	}

	class GetBannerTask extends SimpleBackgroundTask<List<clsBannerSetting>> {
		private Callback<List<clsBannerSetting>> cb;

		public GetBannerTask(Activity context, Callback<List<clsBannerSetting>> cb) {
			super(context);
			this.cb = cb;
		}

		@Override
		protected List<clsBannerSetting> onRun(Object... params) {
			List<clsBannerSetting> bss = null;

			try {
				JSONObject jsonParam = new JSONObject();
				// Both timestamps are sent empty here, while getMasterTable passes the caller's
				// values.
				jsonParam.put("pBannerSettingUpdateDateTime", "");
				jsonParam.put("pAppADUpdateDateTime", "");

				HttpResponse response = postURLConnect("getMasterTable", jsonParam);

				if (response.getResponseCode() == 200) {

					final JSONObject jResult2 = new JSONObject(response.getResponse());

					final String dArray = jResult2.getString("d");
					final JSONArray jTempArray = new JSONArray(dArray);

					for (int i = 0; i < jTempArray.length(); i++) {
						final JSONObject jObject1 = jTempArray.getJSONObject(i);
						String dataType = jObject1.getString("DataType");
						// If several BannerSetting entries appear, the last one parsed replaces
						// the earlier ones.
						if (dataType.equals("BannerSetting")) {
							bss = parseBannerSetting(jObject1.getString("DataValue"));
							AppLog.d(bss.toString());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (bss != null) {
				// Sorts ascending by SEQ, so values 3, 1, 2 become 1, 2, 3. Equal SEQ values
				// compare as 0 and keep their order, because Collections.sort is stable.
				Collections.sort(bss, new Comparator<clsBannerSetting>() {
					@Override
					public int compare(clsBannerSetting lhs, clsBannerSetting rhs) {
						return lhs.getSEQ() < rhs.getSEQ() ? -1 : (lhs.getSEQ() > rhs.getSEQ() ? 1 : 0);
					}
				});
			}

			return bss;
		}

		@Override
		protected void onSuccess(List<clsBannerSetting> result) {
			if (result != null) {
				if (cb != null) {
					cb.onSuccess(result);
				}

			}
		}
	}

	/**
	 * Skips BannerSetting entries. An exception at any point stops the processing of later entries
	 * and the AppAD update.
	 */
	public void getMasterTable(String banner_update, String ad_update) {
		try {

			JSONObject jsonParam = new JSONObject();
			jsonParam.put("pBannerSettingUpdateDateTime", banner_update);
			jsonParam.put("pAppADUpdateDateTime", ad_update);

			AppLog.d("## pBannerSettingUpdateDateTime : " + banner_update);
			AppLog.d("## pAppADUpdateDateTime : " + ad_update);

			HttpResponse response = postURLConnect("getMasterTable", jsonParam);

			if (response.getResponseCode() == 200) {

				final JSONObject jResult2 = new JSONObject(response.getResponse());

				final String dArray = jResult2.getString("d");
				final JSONArray jTempArray = new JSONArray(dArray);

				// Stays null when the reply has no AppAD entry, in which case modifyAppADs
				// receives null.
				List<clsAppAD> arrAD = null;

				for (int i = 0; i < jTempArray.length(); i++) {
					final JSONObject jObject1 = jTempArray.getJSONObject(i);
					String dataType = jObject1.getString("DataType");
					if (dataType.equals("BannerSetting")) {
						// banner settings are loaded by GetBannerTask instead

					} else if (dataType.equals("AppAD")) {
						arrAD = parseAppAD(jObject1.getString("DataValue"));
					} else if (dataType.equals("AppAD_AutoClose_Seconds")) {
						// getInt also accepts a numeric string such as "5".
						int time = jObject1.getInt("DataValue");
						AppADSetting.setAppAD_AutoClose_Seconds(mContext, time);
					}
				}
				// Runs once after every entry has been read, so the auto-close setting is already
				// stored when the ads are written.
				new AppADHandler(mContext).modifyAppADs(arrAD);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Each array element becomes one clsBannerSetting in array order. Malformed JSON throws
	 * JSONException to the caller.
	 */
	private List<clsBannerSetting> parseBannerSetting(String jString) throws JSONException {

		List<clsBannerSetting> arrBS = new ArrayList<clsBannerSetting>();
		JSONArray jArray = new JSONArray(jString);
		for (int i = 0; i < jArray.length(); i++) {
			final JSONObject jObject = jArray.getJSONObject(i);
			clsBannerSetting ci = new clsBannerSetting(jObject);
			arrBS.add(ci);
		}

		return arrBS;
	}

	/**
	 * Same as parseBannerSetting, but builds clsAppAD objects for getMasterTable.
	 */
	private List<clsAppAD> parseAppAD(String jString) throws JSONException {

		List<clsAppAD> arrAD = new ArrayList<clsAppAD>();
		JSONArray jArray = new JSONArray(jString);
		for (int i = 0; i < jArray.length(); i++) {
			final JSONObject jObject = jArray.getJSONObject(i);
			clsAppAD ci = new clsAppAD(jObject);
			arrAD.add(ci);
		}

		return arrAD;
	}

	/**
	 * Only the first array element is used. An empty array or a detail without member_id throws,
	 * leaving Andy.mDetail unchanged.
	 */
	public void getMemberDetail(String memberid) {
		try {
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("ploginid", memberid);

			HttpResponse response = postURLConnect("getMemberDetail", jsonParam);

			if (response.getResponseCode() == 200) {
				final JSONObject jResult2 = new JSONObject(response.getResponse());

				final String dArray = jResult2.getString("d");
				final JSONArray jTempArray = new JSONArray(dArray);
				final JSONObject detail = jTempArray.getJSONObject(0);

				// throws if the detail has no member_id
				detail.getString("member_id");
				// Andy.mDetail is a static field, so the detail is visible to any code that reads
				// it and is replaced on each successful call.
				Andy.mDetail = detail;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
