package com.fenrono.app.android.webservice;

import android.content.Context;

import com.fenrono.app.android.dbclass.clsSysEvent;
import com.fenrono.app.android.dbhelper.SysEventsHandler;
import com.fenrono.app.android.unit.AppLog;
import com.sf.http.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calendar events from the web service: getSysEvents (changes, stored into the local SysEvents
 * table) and getSysEventList (the current list, handed back).
 */
public class SysEventWSHelper extends HttpPostTool {

    private Context mContext;

    public SysEventWSHelper(Context c) {
        super();
        mContext = c;
    }

    /**
     * Fetches the events changed after lastUpdateDateTime ("" = all) and writes them into the
     * SysEvents table (rows flagged IsDelete are removed there).
     */
    public boolean getSysEvents(String lastUpdateDateTime) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("pUpdateDateTime", lastUpdateDateTime == null ? "" : lastUpdateDateTime);
        List<clsSysEvent> list = request("getSysEvents", param);
        if (list == null)
            return false;
        return new SysEventsHandler(mContext).modifySysEvents(list);
    }

    /**
     * Every current event straight from the service (getSysEventList), without touching the
     * database; an empty list when the service does not answer.
     */
    public List<clsSysEvent> getSysEventList() throws JSONException {
        List<clsSysEvent> list = request("getSysEventList", new JSONObject());
        return list != null ? list : new ArrayList<clsSysEvent>();
    }

    /**
     * Null when the call fails.
     */
    private List<clsSysEvent> request(String method, JSONObject param) throws JSONException {
        AppLog.d("## " + method + " : " + param);

        HttpResponse res = postURLConnect(method, param);
        if (res == null || res.getResponseCode() != 200)
            return null;

        JSONObject returnValueOuterJSON = new JSONObject(res.getResponse());
        String returnValue = returnValueOuterJSON.getString("d");
        JSONArray returnValueJSONArray = new JSONArray(returnValue);

        List<clsSysEvent> list = new ArrayList<clsSysEvent>();
        for (int i = 0; i < returnValueJSONArray.length(); i++) {
            list.add(new clsSysEvent(returnValueJSONArray.getJSONObject(i)));
        }
        return list;
    }
}
