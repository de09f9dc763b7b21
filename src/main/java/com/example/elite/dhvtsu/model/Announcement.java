/*
 * Holds one announcement as plain fields, filled either by the full constructor or by setters
 * after the empty one; nothing is checked, so any field may be null.
 */
package com.example.elite.dhvtsu.model;

public class Announcement {
    /**
     * AnnouncementFragment pages and orders by this value. Later pages continue below the last
     * listed id, and a synced announcement goes on top only if its id is above the top row's.
     */
    private int id;
    private String title;
    private String body;
    private String photo;
    private String isFeatured;
    private String isActive;

    public Announcement() { }

    public Announcement(int id, String title, String body, String photo, String isFeatured, String isActive) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.photo = photo;
        this.isFeatured = isFeatured;
        this.isActive = isActive;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }

    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }

    public String getIsFeatured() { return isFeatured; }
    public void setIsFeatured(String isFeatured) { this.isFeatured = isFeatured; }

    public String getIsActive() { return isActive; }
    public void setIsActive(String isActive) { this.isActive = isActive; }
}
