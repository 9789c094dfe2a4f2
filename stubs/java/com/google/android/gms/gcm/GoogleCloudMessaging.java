// Stand-in for Google Play services (Google Cloud Messaging): register() plays the GCM server and
// issues a fresh registration id; getMessageType reads the "message_type" extra.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging sInstance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    /**
     * Returns "senderId[,senderId...]:" followed by a random UUID, new on every call. Throws
     * IOException when no sender id is given or one is null or empty.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("no sender id");
        }
        // Here there is no network call and any thread will do. The library blocks on the GCM
        // server and rejects a call from the main thread with an IOException.
        StringBuilder id = new StringBuilder();
        for (String senderId : senderIds) {
            if (senderId == null || senderId.isEmpty()) {
                throw new IOException("no sender id");
            }
            if (id.length() > 0) {
                id.append(',');
            }
            id.append(senderId);
        }
        return id.append(':').append(UUID.randomUUID()).toString();
    }

    /** A message with no "message_type" extra is a plain message. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
