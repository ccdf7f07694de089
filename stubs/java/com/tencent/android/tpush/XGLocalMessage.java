/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no package registry
 * serves. Only what the app calls is here.
 */
package com.tencent.android.tpush;

import java.util.HashMap;

/**
 * A notification the app asks the push service to show (XGPushManager.addLocalNotification).
 */
public class XGLocalMessage {
    private String title;
    private String content;
    private HashMap<Object, Object> customContent;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCustomContent(HashMap<Object, Object> customContent) {
        this.customContent = customContent;
    }

    String getTitle() {
        return title;
    }

    String getContent() {
        return content;
    }

    HashMap<Object, Object> getCustomContent() {
        return customContent;
    }
}
