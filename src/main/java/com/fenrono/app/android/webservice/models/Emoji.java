/*
 * One emoji entry; EmojiPackages finds it by filename, ignoring case.
 */
package com.fenrono.app.android.webservice.models;

public class Emoji {
    public String filename;
    public String absolute_path;
    public String name;
}
