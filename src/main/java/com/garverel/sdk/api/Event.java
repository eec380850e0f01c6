/*
 * Carries an event code, a numeric value and string properties; every constructor copies
 * properties into its own insertion-ordered map, so a null map gives empty props and a copy shares
 * no map with its source.
 */
package com.garverel.sdk.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class Event
{
    public final String code;

    public final long value;

    public Map<String, String> props;

    public Event(String code, long value, Map<String, String> props)
    {
        this.props = new LinkedHashMap<>();
        this.code = code;
        this.value = value;
        if (props != null)
        {
            this.props.putAll(props);
        }
    }

    public Event(String code, long value)
    {
        this(code, value, null);
    }

    public Event(Event event)
    {
        this(event.code, event.value);
        this.props.putAll(event.props);
    }
}
