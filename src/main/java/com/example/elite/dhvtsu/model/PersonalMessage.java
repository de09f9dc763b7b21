/*
 * Holds one personal message as plain fields. The three-argument constructor fills id, text and
 * the active flag, and leaves userName and dateReceived null until their setters run.
 */
package com.example.elite.dhvtsu.model;

public class PersonalMessage {
    private int id;
    private String message;
    private String userName;
    private String dateReceived;
    /**
     * Kept as a string, like the active flags of the other model classes, not as a boolean.
     */
    private String isActive;

    public PersonalMessage() { }

    public PersonalMessage(int id, String message, String isActive) {
        this.id = id;
        this.message = message;
        this.isActive = isActive;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public void setUserName(String userName) { this.userName = userName; }

    public String getDateReceived() { return dateReceived; }
    public void setDateReceived(String dateReceived) { this.dateReceived = dateReceived; }

    public String getIsActive() { return isActive; }
    public void setIsActive(String isActive) { this.isActive = isActive; }
}
