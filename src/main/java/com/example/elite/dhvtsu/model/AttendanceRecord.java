/*
 * Plain holder filled only through setters; nothing checks that date and time agree or that either
 * follows a format.
 */
package com.example.elite.dhvtsu.model;

/**
 * One attendance entry. When stored it is a single scan (date holds yyyy-MM-dd HH:mm:ss); in the
 * list that getAttendances builds it is a check-in (date holds the day) closed by outTime, which
 * reads "--" until a check-out comes.
 */
public class AttendanceRecord {
    private int id;
    private String date;
    private String time;
    /**
     * A record that no check-out reaches keeps this placeholder; the database test expects it on
     * every open check-in.
     */
    private String outTime = "--";
    private String gate;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }

    public String getOutTime() { return outTime; }
    /**
     * Replaces the placeholder; callers pass whatever text should show as the out time.
     */
    public void setOutTime(String outTime) { this.outTime = outTime; }

    public String getGate() { return gate; }
    public void setGate(String gate) { this.gate = gate; }
}
