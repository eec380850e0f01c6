/*
 * Holds a channel and a referrer string, either possibly null, and parses the referrer as an
 * ampersand-separated list of URL-encoded key=value pairs.
 */
package com.garverel.sdk.api;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TrackData
{
    /**
     * Both fields null; handed out when no core exists.
     */
    public static final TrackData EMPTY = new TrackData(null, null);

    private final String channel;

    private final String referrer;

    public TrackData(String channel, String referrer)
    {
        this.channel = channel;
        this.referrer = referrer;
    }

    public String getChannel()
    {
        return channel;
    }

    public String getReferrer()
    {
        return referrer;
    }

    /**
     * Splits on '&' and then at the first '=', so "a=b=c&flag&x=%20y" gives a to "b=c", flag to ""
     * and x to " y". Later duplicate keys overwrite earlier ones; a null or empty referrer returns
     * the immutable empty map instead of a new HashMap.
     */
    public Map<String, String> decodeReferrerAsMap()
    {
        if (referrer != null && !referrer.isEmpty())
        {
            String[] ss1 = referrer.split("&");
            HashMap<String, String> map = new HashMap<String, String>();
            for (String s : ss1)
            {
                String k;
                String v;
                int idx = s.indexOf('=');
                if (idx == -1)
                {
                    k = s;
                    v= "";
                }
                else
                {
                    k = s.substring(0, idx);
                    v = s.substring(idx + 1);
                }
                try {
                    k = URLDecoder.decode(k, "utf-8");
                } catch (IllegalArgumentException e) {
                    // malformed escape: keep the key as it is
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform must support utf-8, so this is not expected to run.
                    throw new RuntimeException(e);
                }
                try {
                    v = URLDecoder.decode(v, "utf-8");
                } catch (IllegalArgumentException e) {
                    // malformed escape: keep the value as it is
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
                map.put(k, v);
            }
            return map;
        }
        return Collections.EMPTY_MAP;
    }

    @Override
    public String toString()
    {
        return "TrackData{" + "channel='" + channel + '\'' + ", referrer='" + referrer + '\'' + '}';
    }
}
