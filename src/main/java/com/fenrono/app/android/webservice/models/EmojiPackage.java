/*
 * A named, ordered group of emoji; version defaults to 1 and the list starts empty.
 */
package com.fenrono.app.android.webservice.models;

import java.util.ArrayList;

public class EmojiPackage {
    public String name;
    public int version = 1;
    public int ordering;
    public String icon;
    public ArrayList<Emoji> emoji = new ArrayList<>();
}
