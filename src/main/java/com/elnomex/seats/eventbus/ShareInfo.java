/*
 * Bundle of the title, content, link and image address for a share, plus an enabled flag; all
 * fields are set once in the constructor and are only read afterwards.
 */
package com.elnomex.seats.eventbus;

public class ShareInfo {
    private String title;
    private String content;
    private String url;
    private String imageUrl;
    private boolean enabled;

    public ShareInfo(String title, String content, String url, String imageUrl, boolean enabled) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.imageUrl = imageUrl;
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
