package com.fenrono.app.android.utils.net.alhazmy13.mediapicker.Image;

/**
 * Fluent contract: every setter returns ImagePicker.Builder so calls can be chained, and build()
 * ends the chain with the configured picker. The second directory overload takes an enum value
 * instead of a path string.
 */
public interface ImagePickerBuilderBase
{
    /**
     * Enable / Disable multi select photos
     */
    ImagePicker.Builder allowMultipleImages(boolean multi);

    /**
     * Set the compression level of the image
     */
    ImagePicker.Builder compressLevel(ImagePicker.ComperesLevel level);

    /**
     * Specify a location for the compressed image
     */
    ImagePicker.Builder directory(String directory);

    /**
     * Specify a location for the compressed image
     */
    ImagePicker.Builder directory(ImagePicker.Directory directory);

    /**
     * Scale the image
     */
    ImagePicker.Builder scale(int width, int height);

    /**
     * Set the output extension of the image
     */
    ImagePicker.Builder extension(ImagePicker.Extension extension);

    /**
     * Build the picker.
     */
    ImagePicker build();

    /**
     * Enable debugging mode
     */
    ImagePicker.Builder enableDebuggingMode(boolean debug);

    /**
     * Set the mode to work with
     */
    ImagePicker.Builder mode(ImagePicker.Mode mode);
}
