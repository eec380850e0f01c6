/*
 * Event carrying a media type and a file path as public fields.
 */
package com.fenrono.app.android.utils.bus;

public class EventMediaSelected
{
    public String type;
    public String path;

    public EventMediaSelected(String aType, String aPath)
    {
        type = aType;
        path = aPath;
    }
}
