package com.fenrono.app.android.dbclass;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * One member newsletter from getMemberNewsletter: a date and a title and page address per
 * language (0 tc, 1 sc, 2 en, 3 jp).
 */
public class clsNewsletter {
    private static final String[] LANG = {"tc", "sc", "en", "jp"};

    private String ID;
    private String date;
    private String[] titles = new String[4];
    private String[] urls = new String[4];

    public clsNewsletter(JSONObject json) {
        this.ID = json.optString("ID");
        this.date = json.optString("date");
        for (int i = 0; i < LANG.length; i++) {
            titles[i] = json.optString("title_" + LANG[i]);
            urls[i] = json.optString("url_" + LANG[i]);
        }
    }

    /**
     * Newest first; dates are "yyyy-MM-dd" text, so text order is time order.
     */
    public static Comparator<clsNewsletter> SORT_BY_DATE = new Comparator<clsNewsletter>() {
        @Override
        public int compare(clsNewsletter lhs, clsNewsletter rhs) {
            return rhs.getDate().compareTo(lhs.getDate());
        }
    };

    private static int index(int lang) {
        return (lang >= 0 && lang < LANG.length) ? lang : 0;
    }

    public String getID() {
        return ID;
    }

    /**
     * "yyyy-MM-dd".
     */
    public String getDate() {
        return date;
    }

    public String getTitle(int lang) {
        return titles[index(lang)];
    }

    public String getUrl(int lang) {
        return urls[index(lang)];
    }
}
