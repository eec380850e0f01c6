package com.fenrono.app.android.webservice.models;

/**
 * Reply of the photo upload: where the stored picture can be read and its size in pixels.
 */
public class UploadFileResult {
    private String absolute_path;
    private int image_width;
    private int image_height;

    public String getAbsolute_path() {
        return absolute_path;
    }

    public int getImage_width() {
        return image_width;
    }

    public int getImage_height() {
        return image_height;
    }
}
