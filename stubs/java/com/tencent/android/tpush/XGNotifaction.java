/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no package registry
 * serves. Only what the app calls is here.
 */
package com.tencent.android.tpush;

/**
 * A notification about to be shown, handed to XGPushNotifactionCallback.
 */
public class XGNotifaction {
    private final int notifyId;
    private final String title;
    private final String content;
    private final String customContent;

    XGNotifaction(int notifyId, String title, String content, String customContent) {
        this.notifyId = notifyId;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /** The custom key/value pairs as a JSON object text. */
    public String getCustomContent() {
        return customContent;
    }
}
