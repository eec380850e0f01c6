/*
 * Receives a TrackData result, EMPTY when no core exists.
 */
package com.garverel.sdk.api;

public interface TrackDataCallback
{
    void onResult(TrackData data);
}
