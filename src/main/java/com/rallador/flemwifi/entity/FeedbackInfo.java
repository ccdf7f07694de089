/*
 * Plain data holder for one feedback entry and the server's reply to it. Values go in through the
 * setters and come out through the getters, with no checks or logic; the defaults are Java's own,
 * null strings and zero times.
 */
package com.rallador.flemwifi.entity;


/**
 * One feedback entry from the server with its reply; times are as the server sends them.
 */
public class FeedbackInfo {
    private String id;
    private String content;
    private long feedbackTime;
    /**
     * This stays null until a reply is set, so an unanswered entry gives null here and 0 from
     * getReplyTime.
     */
    private String reply;
    private long replyTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getFeedbackTime() {
        return feedbackTime;
    }

    public void setFeedbackTime(long feedbackTime) {
        this.feedbackTime = feedbackTime;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public long getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(long replyTime) {
        this.replyTime = replyTime;
    }
}
