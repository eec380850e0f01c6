package com.fenrono.app.android.webservice;

import android.content.Context;

import com.fenrono.app.android.dbclass.clsAndyVideo;
import com.fenrono.app.android.dbhelper.AndyVideosHandler;
import com.fenrono.app.android.unit.AppLog;
import com.sf.http.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Video channel list from the web service (getAndyVideos), stored into the local AndyVideos table.
 */
public class AndyVideoWSHelper extends HttpPostTool {

    private Context mContext;

    public AndyVideoWSHelper(Context c) {
        super();
        mContext = c;
    }

    /**
     * Fetches the videos changed after lastUpdateDateTime ("" = all) and writes them into the
     * AndyVideos table (unpublished ones are removed there). False when nothing could be stored.
     */
    public boolean getAndyVideos(String lastUpdateDateTime) {
        boolean result = false;
        try {
            JSONObject param = new JSONObject();
            param.put("pUpdateDateTime", lastUpdateDateTime == null ? "" : lastUpdateDateTime);
            AppLog.d("## getAndyVideos : " + lastUpdateDateTime);

            HttpResponse res = postURLConnect("getAndyVideos", param);

            if (res.getResponseCode() == 200) {

                JSONObject returnValueOuterJSON = new JSONObject(res.getResponse());
                String returnValue = returnValueOuterJSON.getString("d");
                JSONArray returnValueJSONArray = new JSONArray(returnValue);

                List<clsAndyVideo> list = new ArrayList<clsAndyVideo>();
                for (int i = 0; i < returnValueJSONArray.length(); i++) {
                    list.add(new clsAndyVideo(returnValueJSONArray.getJSONObject(i)));
                }
                result = new AndyVideosHandler(mContext).modifyAndyVideos(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
