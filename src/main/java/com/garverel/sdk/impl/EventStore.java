/*
 * Buffers events in a local file, one line each, and uploads them in batches. start moves the
 * store from state 0 to 1 and writes any events queued in pending. toStoredEvent stamps every
 * event with a timestamp, the next sequence number from config, the global properties and a
 * first-seen marker. flushIfDue, which acts only in state 2, posts the file's whole-line prefix
 * and afterwards keeps only the unsent tail. stop deletes the file and detaches the lifecycle
 * tracker, and the config must be set before start or any event conversion.
 */
package com.garverel.sdk.impl;

import android.util.Log;

import com.garverel.sdk.api.Event;
import com.garverel.sdk.api.UploadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*  State
    0 INIT -> 1 RUNNING (start)
    2: flushIfDue may report
    * -> 3 (stop)
 */
public final class EventStore {
    /**
     * 0 before start, 1 after start, 3 after stop. flushIfDue acts only when the value is 2.
     */
    public int state = 0;
    public ApiClient client;
    public ForegroundTracker tracker;
    public LocalConfig config;
    /**
     * Holds events recorded before start, and is set to null once they are written or dropped.
     */
    public ArrayList pending;
    public File file;

    /**
     * volatile because it is read on whichever thread runs flushIfDue.
     */
    public volatile UploadListener listener;

    public EventStore(File file, ForegroundTracker tracker) {
        this.file = file;
        this.tracker = tracker;
    }

    /**
     * Only the first call from state 0 has an effect. config must already be set.
     */
    public final void start(ApiClient client) {
        // Calls in any other state are ignored, so a stopped store cannot be restarted through
        // this method.
        if (state == 0) {
            this.client = client;
            state = 1;
            // Queued events get their sequence numbers only now, in queue order, but keep their
            // original timestamps because they are StoredEvents.
            ArrayList delayed = pending;
            if (delayed != null && !delayed.isEmpty()) {
                ArrayList events = new ArrayList<>();
                Iterator iterator = delayed.iterator();
                while (iterator.hasNext()) {
                    StoredEvent delayedEvent = (StoredEvent) iterator.next();
                    events.add(toStoredEvent(delayedEvent));
                }
                config.saveIfChanged();
                appendToFile(events);
                pending = null;
            }
        }
    }

    public final void stop() {
        // State 3 makes both start and flushIfDue no-ops afterwards.
        state = 3;
        Log.w("GarverelDiag", "eventStore stop");

        ArrayList delayed = pending;
        if (delayed != null) {
            delayed.clear();
            pending = null;
        }

        File file = this.file;
        if (file != null && file.exists()) {
            // Deleting the file drops every event that has not been uploaded yet.
            file.delete();
            this.file = null;
        }

        ForegroundTracker tracker = this.tracker;
        if (tracker != null) {
            tracker.unregister();
            this.tracker = null;
        }

    }

    /**
     * Used by Garverel.resetLocalState: the same as stop().
     */
    public final void shutdown() {
        stop();
    }

    public final void appendToFile(List list) {
        // At 10485760 bytes or more, the whole batch is dropped silently. The config is still
        // saved below, so the sequence numbers those events consumed stay used.
        if (file.exists() && file.length() >= 10485760) {
            return;
        }
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file, true))) {
            Iterator<StoredEvent> iterator = list.iterator();
            while (iterator.hasNext()) {
                StoredEvent evt = iterator.next();
                evt.writeTo(writer);
                writer.write('\n');
            }
        } catch (Exception ignored) {
        }
        // Runs after the writer is closed, even if writing failed.
        config.saveIfChanged();
    }

    public final StoredEvent toStoredEvent(Event event) {
        long timestamp;
        if (event instanceof StoredEvent) {
            // Throws NullPointerException when client is null, so events cannot be converted
            // before a client is set.
            client.getClass();
            timestamp = ((StoredEvent) event).timestamp;
        } else {
            client.getClass();
            timestamp = System.currentTimeMillis();
        }
        // The event takes the current counter value, and the config keeps the next one. Example:
        // eventSeq 7 gives the event sequence 7 and leaves 8.
        long seq = config.eventSeq;
        long newSeq = seq + 1L;
        if (seq != newSeq) {
            config.dirty = true;
            config.eventSeq = newSeq;
        }

        StoredEvent evt = new StoredEvent(seq, timestamp, event);
        // Global properties only fill keys the event does not already set, so per-event values
        // win.
        Iterator iterator = config.globalProps.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry prop = (Map.Entry) iterator.next();
            if (evt.props.containsKey(prop.getKey())) {
                continue;
            }
            evt.props.put((String) prop.getKey(), (String) prop.getValue());
        }
        String code = event.code;
        // Codes starting with "*" never get the "*f" marker. Other codes get it only on their
        // first occurrence, tracked in seenEventCodes.
        if (!code.startsWith("*")) {
            if (!config.seenEventCodes.contains(code)) {
                config.seenEventCodes.add(code);
                config.dirty = true;
                evt.props.put("*f", "1");
            }
        }
        return evt;
    }

    public final void flushIfDue() {
        if (state == 2) {
            Log.i("GarverelDiag", "flushIf check lastReportTime=" + config.lastReportTime + " minReportInterval=" + config.minReportInterval + " statsEnabled=" + config.statsEnabled + " fileExists=" + (file != null && file.exists()) + " fileLen=" + (file == null ? -1 : file.length()));
            // A null lastReportTime means no report has been made yet. Otherwise, an elapsed time
            // up to and including minReportInterval skips the upload.
            if (config.lastReportTime != null && System.currentTimeMillis() - config.lastReportTime <= config.minReportInterval) {
                return;
            }
            // With statistics disabled, the store stops, which also deletes the pending file.
            if (!config.statsEnabled) {
                stop();
                return;
            }
            config.getClass();
            EventFileBody body = new EventFileBody(this.file);
            // A length of 0 means no complete line or an unreadable file, so no request or
            // listener callback happens.
            if (body.length != 0L) {
                Log.i("Garverel", "flush start bytes=" + body.length);
                // A non-null result is treated as success. The listener then reads
                // client.responseCode or client.lastError.
                if (client.request("POST", "/event-report", new LinkedHashMap(), body) != null) {
                    // lastReportTime is only advanced when the counter has passed 1.
                    if (config.eventSeq > 1L) {
                        Long currentTimeMillis = System.currentTimeMillis();
                        if (!currentTimeMillis.equals(config.lastReportTime)) {
                            config.dirty = true;
                            config.lastReportTime = currentTimeMillis;
                        }
                        config.saveIfChanged();
                    }
                    File file = this.file;
                    long length = body.length;
                    // remain is what was appended, or left as an incomplete line, after the
                    // uploaded prefix. Example: a 1200-byte file with 1000 bytes sent copies bytes
                    // 1000 to 1199.
                    long remain = file.length() - length;
                    if (remain <= 0) {
                        file.delete();
                    } else {
                        // 只保留尚未上报的部分
                        File parent = file.getParentFile();
                        String fname = file.getName();
                        String tmpname = fname + ".tmp";
                        File tmp = new File(parent, tmpname);
                        try (FileOutputStream fos = new FileOutputStream(tmp)) {
                            FileInputStream fis = new FileInputStream(file);
                            try {
                                long transfered = 0;
                                while (transfered < remain) {
                                    // transferTo may move fewer bytes than asked, so the loop
                                    // repeats from the advanced position.
                                    transfered += fis.getChannel().transferTo(length + transfered, remain - transfered, fos.getChannel());
                                }
                            } catch (Throwable throwable) {
                                try {
                                    fis.close();
                                } catch (Throwable throwable1) {
                                    throwable.addSuppressed(throwable1);
                                }

                                throw throwable;
                            }
                            fis.close();
                            // The original is deleted before the rename. If the rename fails, the
                            // unsent tail stays only in the .tmp file.
                            file.delete();
                            tmp.renameTo(file);
                        } catch (Exception e) {
                            Log.e("Garverel", "truncate file failed");
                        }
                    }
                    Log.d("Garverel", "report event success");
                    UploadListener listener = this.listener;
                    if (listener != null) {
                        listener.onSuccess("/event-report", client.responseCode);
                    }
                } else {
                    UploadListener listener = this.listener;
                    if (listener != null) {
                        listener.onFailure("/event-report", client.lastError);
                    }
                }

                // Checked again after the request so that a disabled setting stops the store.
                if (!config.statsEnabled) {
                    stop();
                }
            }
        }
    }
}
