/*
 * Holds one video: an id, its HTML embed code, an active flag kept as a string and a title.
 */
package com.example.elite.dhvtsu.model;

public class Video {
    private int id;
    /**
     * VideoListDemoActivity loads this text as an HTML page into its WebView when the video's
     * title is tapped.
     */
    private String embedCode;
    private String isActive;
    private String title;

    public Video() { }

    public Video(int id, String embedCode, String isActive, String title) {
        this.id = id;
        this.embedCode = embedCode;
        this.isActive = isActive;
        this.title = title;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getEmbedCode() { return embedCode; }
    public void setEmbedCode(String embedCode) { this.embedCode = embedCode; }

    public String getIsActive() { return isActive; }
    public void setIsActive(String isActive) { this.isActive = isActive; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
