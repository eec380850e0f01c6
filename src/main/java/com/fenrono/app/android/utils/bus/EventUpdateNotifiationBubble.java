/*
 * Holds no data; an instance signals only through its type.
 */
package com.fenrono.app.android.utils.bus;

public class EventUpdateNotifiationBubble
{
    public EventUpdateNotifiationBubble()
    {

    }
}
