/*
 * Keeps app-wide cached data in public static fields: news lists per category, shop, blog and
 * country data, event and privilege lists, and refresh flags. getNewsData, saveNewsData and
 * getNews select a news list by a category string, while the highlight and track lists get lookup
 * and in-place update by ID. clearSingleLanguageData empties the news, notice, event, privilege,
 * highlight and track data but leaves the shop, blog and country data untouched.
 */
package com.fenrono.app.android.unit;

import com.fenrono.app.android.blogclass.Blog;
import com.fenrono.app.android.blogclass.BlogComment;
import com.fenrono.app.android.blogclass.SubComment;
import com.fenrono.app.android.dbclass.clsActivityHighlight;
import com.fenrono.app.android.dbclass.clsAndyTrack;
import com.fenrono.app.android.dbclass.clsEvent;
import com.fenrono.app.android.dbclass.clsNews;
import com.fenrono.app.android.dbclass.clsNewsletter;
import com.fenrono.app.android.dbclass.clsNotice;
import com.fenrono.app.android.dbclass.clsPrivilege;
import com.fenrono.app.android.shopclass.CartProduct;
import com.fenrono.app.android.shopclass.Product;
import com.fenrono.app.android.shopclass.ShopCurrency;
import com.fenrono.app.android.webservice.models.SFCountry;

import java.util.ArrayList;
import java.util.List;

public class DataManager {

    public static ArrayList<clsNews> mColNews = null;
    public static ArrayList<clsNews> mColNews_movie = null;
    public static ArrayList<clsNews> mColNews_music = null;
    public static ArrayList<clsNews> mColNews_magazine = null;
    public static ArrayList<clsNews> mColNews_other = null;

    public static List<Product> mProduct = null;
    public static List<CartProduct> mCartProduct;
    public static String[] mCountrys;
    public static ArrayList<SFCountry> mCountryList;

    public static ShopCurrency mShopCurrency;

    public static List<Blog> mBlog = null;
    public static List<BlogComment> mBlogComment = null;
    public static List<SubComment> mSubComment = null;
    public static String mBlogID;
    public static int BLOG_VIEW_MODE;

    public static List<clsActivityHighlight> mColActivityHighlights = null;
    public static List<clsAndyTrack> mColAndyTracks = null;
    public static boolean SHOW_ANDY_COMMENT = false;

    public static ArrayList<clsEvent> mColEvents = null;
    public static List<clsNotice> mColNotices = null;
    /**
     * Fixed at three slots; clearSingleLanguageData swaps in a new array, so code holding the old
     * array keeps its old values.
     */
    public static String[] mPrivilegeHeads = new String[3];
    public static ArrayList<clsPrivilege> mColPrivileges = null;
    public static List<clsNewsletter> mColNewsletters = null;

    public static boolean refreshCollection = false;
    public static boolean refreshShoppingCart = false;
    public static boolean hasSysEvent = false;

    /**
     * Maps a category string to its list. An unknown type or an unloaded list yields a new empty
     * list that is not stored, so anything added to it is lost. A null type throws
     * NullPointerException at the first equals.
     */
    public static List<clsNews> getNewsData(String type) {

        ArrayList<clsNews> colNews = null;

        if(type.equals("news"))
            colNews  = mColNews;
        else if(type.equals("news_movie"))
            colNews  = mColNews_movie;
        else if(type.equals("news_music"))
            colNews  = mColNews_music;
        else if(type.equals("news_magazine"))
            colNews  = mColNews_magazine;
        else if(type.equals("news_other"))
            colNews  = mColNews_other;

        if(colNews == null) {
            colNews = new ArrayList<>();
            return colNews;
        }

        return colNews;
    }

    /**
     * Stores the list by reference under the matching category and ignores unknown types. The cast
     * accepts an ArrayList or null; any other List implementation throws ClassCastException.
     */
    public static void saveNewsData(String type, List<clsNews> data) {
        if(type.equals("news"))
            mColNews  = (ArrayList<clsNews>)data;
        else if(type.equals("news_movie"))
            mColNews_movie  = (ArrayList<clsNews>)data;
        else if(type.equals("news_music"))
            mColNews_music  = (ArrayList<clsNews>)data;
        else if(type.equals("news_magazine"))
            mColNews_magazine  = (ArrayList<clsNews>)data;
        else if(type.equals("news_other"))
            mColNews_other  = (ArrayList<clsNews>)data;
    }

    /**
     * Scans the category's list in order and returns the first item whose ID equals the given ID,
     * or null when none matches.
     */
    public static clsNews getNews(String type, String ID) {

        List<clsNews> colNews = getNewsData(type);
        clsNews news = null;

        if(colNews == null)
            return null;

        for(int i = 0; i< colNews.size(); i++) {
            news = colNews.get(i);
            if(news.getID().equals(ID))
                return news;
        }
        return null;
    }

    /**
     * Copies data onto the first stored highlight with the same ID through update, so the stored
     * object is kept. With no match or no list, nothing is inserted and the call does nothing.
     */
    public static void updateActivityHighlights(clsActivityHighlight data) {

        if(mColActivityHighlights == null)
            return;
        clsActivityHighlight activity = null;

        for(int i = 0; i< mColActivityHighlights.size(); i++) {
            activity = mColActivityHighlights.get(i);
            if(activity.getID().equals(data.getID())) {
                activity.update(data);
                break;
            }
        }
    }

    /**
     * Linear search by ID that returns null when the list is unloaded or has no match.
     */
    public static clsActivityHighlight getActivityHighlight(String ID) {

        if(mColActivityHighlights == null)
            return null;
        clsActivityHighlight activity = null;

        for(int i = 0; i< mColActivityHighlights.size(); i++) {
            activity = mColActivityHighlights.get(i);
            if(activity.getID().equals(ID))
                return activity;
        }
        return null;
    }

    /**
     * Works the same way as the highlight update: only the first track with a matching ID changes,
     * and a missing entry is not inserted.
     */
    public static void updateAndyTracks(clsAndyTrack data) {

        if(mColAndyTracks == null)
            return;
        clsAndyTrack track = null;

        for(int i = 0; i< mColAndyTracks.size(); i++) {
            track = mColAndyTracks.get(i);
            if(track.getID().equals(data.getID())) {
                track.update(data);
                break;
            }
        }
    }

    /**
     * Returns the first track with the given ID, or null when the list is null or nothing matches.
     */
    public static clsAndyTrack getAndyTrack(String ID) {

        if(mColAndyTracks == null)
            return null;
        clsAndyTrack track = null;

        for(int i = 0; i< mColAndyTracks.size(); i++) {
            track = mColAndyTracks.get(i);
            if(track.getID().equals(ID))
                return track;
        }
        return null;
    }

    /**
     * Clears lists in place rather than replacing them, so every holder of the same list object
     * sees it empty; lists that are still null stay null.
     */
    public static void clearSingleLanguageData() {
        if(mColNews != null)
            mColNews.clear();
        if(mColNews_movie != null)
            mColNews_movie.clear();
        if(mColNews_music != null)
            mColNews_music.clear();
        if(mColNews_magazine != null)
            mColNews_magazine.clear();
        if(mColNews_other != null)
            mColNews_other.clear();
        if(mColNotices != null)
            mColNotices.clear();
        if(mColEvents != null)
            mColEvents.clear();

        mPrivilegeHeads = new String[3];
        if(mColPrivileges != null)
            mColPrivileges.clear();
        if(mColActivityHighlights != null)
            mColActivityHighlights.clear();
        if(mColAndyTracks != null)
            mColAndyTracks.clear();
    }
}
