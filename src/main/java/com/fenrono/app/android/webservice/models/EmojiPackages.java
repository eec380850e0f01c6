/*
 * Wraps one EmojiPackage read from the key "package" and answers lookups by file name.
 */
package com.fenrono.app.android.webservice.models;

import com.google.gson.annotations.SerializedName;

public class EmojiPackages {
    /**
     * Java cannot use the reserved word package as a field name, so the key is mapped here.
     */
    @SerializedName("package")
    public EmojiPackage data;

    /**
     * Scans the emoji in list order and returns the path of the first case-insensitive filename
     * match, or an empty string if data is null or nothing matches.
     */
    public String findImageUrl_by_filename(String filename){
        
        if(data != null){
            for(Emoji emoji : data.emoji){
                if(emoji.filename.equalsIgnoreCase(filename))
                    return emoji.absolute_path;
            }
        }
        return "";
    }

    /**
     * Same scan as above, but returns the matching name.
     */
    public String findNameKey_by_filename(String filename){
        
        if(data != null){
            for(Emoji emoji : data.emoji){
                if(emoji.filename.equalsIgnoreCase(filename))
                    return emoji.name;
            }
        }
        return "";
    }
}
