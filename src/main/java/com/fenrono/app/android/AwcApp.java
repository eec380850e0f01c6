package com.fenrono.app.android;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.request.target.ViewTarget;
import com.fenrono.app.android.blogclass.Blog;
import com.fenrono.app.android.blogclass.SubBlog;
import com.fenrono.app.android.unit.Configure;

/**
 * The application object (manifest android:name). It fills Configure's package name and local
 * version once at start, starts JPush, and holds the blog post and sub post being edited, which
 * the blog editor screens pass to each other through here instead of through an Intent.
 */
public class AwcApp extends Application {

    private static AwcApp sInstance;

    private Blog mEditingBlog;
    private SubBlog mEditingSubBlog;

    /**
     * The running application, or null before onCreate.
     */
    public static AwcApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        Configure.packageName = getPackageName();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            Configure.localVersion = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        JPushInterface.setDebugMode(Configure.GetJPushDebugMode());
        JPushInterface.init(this);

        // Glide keeps its request under its own tag id: the blog editors tag each thumbnail with its
        // attachment and load it with Glide. (The id can be set once per process.)
        try {
            ViewTarget.setTagId(R.id.glide_tag);
        } catch (IllegalArgumentException alreadySet) {
        }
    }

    public Blog getEditingBlog() {
        return mEditingBlog;
    }

    public void setEditingBlog(Blog blog) {
        mEditingBlog = blog;
    }

    public SubBlog getEditingSubBlog() {
        return mEditingSubBlog;
    }

    public void setEditingSubBlog(SubBlog subBlog) {
        mEditingSubBlog = subBlog;
    }
}
