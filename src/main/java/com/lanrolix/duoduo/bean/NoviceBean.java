/*
 * Carries one announcement, guide or message as public string fields with getters and setters. It
 * is Serializable so a whole entry can travel as an Intent extra.
 */
package com.lanrolix.duoduo.bean;

import java.io.Serializable;

/**
 * An announcement, guide or message; time is in seconds, user is the sender's JSON text.
 */
public class NoviceBean implements Serializable {
    /**
     * Readers parse it with Long.parseLong and multiply by 1000 before building a Date.
     */
    public String time;
    /**
     * The announcements list loads this as each row's picture.
     */
    public String photo;
    public String content_h5;
    public String content;
    public String title;
    public String type;
    public String user;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
