/*
 * Keeps the app's announcements, videos, employee profiles, gate attendance scans and personal
 * messages in a local SQLite database, and maps rows to and from the model classes. Many methods
 * first look up the logged-in employee, which is the newest employee row whose login flag is 1,
 * and cache that username in a shared field. That username then scopes the attendance and message
 * queries. Attendance is stored as one row per scan, and getAttendances pairs each day's scans
 * into check-in and check-out records by counting the earlier scans that day. Readers fetch
 * columns by position, so the column order in onCreate must stay in step with them.
 */
package com.example.elite.dhvtsu.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.example.elite.dhvtsu.model.Announcement;
import com.example.elite.dhvtsu.model.AttendanceRecord;
import com.example.elite.dhvtsu.model.PersonalMessage;
import com.example.elite.dhvtsu.model.UserProfile;
import com.example.elite.dhvtsu.model.Video;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AppDatabaseHelper extends SQLiteOpenHelper{
    /**
     * Username of the logged-in employee, refreshed by most reader and writer methods before they
     * query. If no employee is logged in, it keeps its previous value, and it starts as null.
     * String.valueOf on a null value binds the four-letter text "null" as the query argument, so
     * those queries then find no rows unless a user has that exact name.
     */
    String current_username;

    /**
     * Opens the database named "DHVTSU" at schema version 1. Raising this number makes onUpgrade
     * run on existing installs.
     */
    public AppDatabaseHelper(Context context){
        super(context, "DHVTSU", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here sets the cursor indexes used by getAnnouncements and
        // getLatestAnnouncement: 0 id, 1 title, 2 body, 3 photo, 4 featured flag, 5 active flag.
        // The id is not autoincrement, so callers supply it.
        db.execSQL("CREATE TABLE cms_announcements " +
                "(cms_ann_id INTEGER PRIMARY KEY , " +
                "cms_ann_title TEXT, " +
                "cms_ann_body TEXT, "+
                "cms_ann_photo TEXT, "+
                "cms_is_featured TEXT, "+
                "cms_is_active TEXT " +
                ");");

        db.execSQL("CREATE TABLE cms_video " +
                "(cms_vid_id INTEGER PRIMARY KEY , " +
                "cms_embed_code TEXT, " +
                "cms_vid_title TEXT, " +
                "cms_is_active TEXT " +
                ");");

        // getLoggedInEmployees reads this table by position. Index 0 is employee_id, and the
        // NULL-allowed level, course and section columns sit at 20 to 22, before employee_num at
        // 23.
        db.execSQL("CREATE TABLE employees " +
                "(employee_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "employee_username TEXT, " +
                "employee_password TEXT, " +
                "employee_firstname TEXT, " +
                "employee_middlename TEXT, " +
                "employee_lastname TEXT, " +
                "employee_photo TEXT, " +
                "employee_email TEXT, " +
                "employee_contact TEXT, " +
                "employee_rfid TEXT, " +
                "employee_address TEXT, " +
                "employee_birthdate TEXT, " +
                "employee_birthplace TEXT, " +
                "employee_gender TEXT, " +
                "employee_telephone TEXT NULL, " +
                "employee_emergency_contact_name TEXT, " +
                "employee_emergency_contact_num TEXT, " +
                "employee_user_type TEXT, " +
                "employee_job_title TEXT NULL, " +
                "employee_department TEXT NULL, " +
                "employee_level TEXT NULL, " +
                "employee_course TEXT NULL, " +
                "employee_section TEXT NULL, " +
                "employee_num TEXT, " +
                "employee_type TEXT NULL, " +
                "employee_is_active TEXT, " +
                "employee_is_login TEXT " +
                ");");

        // Each row is one scan. The attendance_date column holds a "yyyy-MM-dd HH:mm:ss" string
        // written by insertAttendance, so the SQLite date() function and LIKE prefix matching both
        // work on it.
        db.execSQL("CREATE TABLE attendances " +
                "(attendance_id INTEGER PRIMARY KEY , " +
                "attendance_date TEXT, " +
                "attendance_time TEXT, "+
                "attendance_gate TEXT, "+
                "employee_username TEXT " +
                ");");

        db.execSQL("CREATE TABLE personal_message " +
                "(pm_id INTEGER PRIMARY KEY , " +
                "pm_message TEXT, " +
                "pm_user_name TEXT, "+
                "pm_date_received TEXT, "+
                "pm_is_active TEXT " +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping every table discards all stored rows, including the login flag, before onCreate
        // rebuilds the empty schema.
        db.execSQL("DROP TABLE IF EXISTS " + "cms_announcements");
        db.execSQL("DROP TABLE IF EXISTS " + "cms_video");
        db.execSQL("DROP TABLE IF EXISTS " + "employees");
        db.execSQL("DROP TABLE IF EXISTS " + "attendances");
        db.execSQL("DROP TABLE IF EXISTS " + "personal_message");

        onCreate(db);
    }

    public void insertAnnouncement(Announcement ann){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("cms_ann_id", ann.getId());
        values.put("cms_ann_title",  ann.getTitle());
        values.put("cms_ann_body",  ann.getBody());
        values.put("cms_ann_photo",  ann.getPhoto());
        values.put("cms_is_active",  ann.getIsActive());
        values.put("cms_is_featured",  ann.getIsFeatured());
        // With CONFLICT_IGNORE, an announcement whose id is
        // already stored is skipped, and the stored row stays unchanged.
        db.insertWithOnConflict( "cms_announcements", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Precondition: an employee must be logged in. With no such row, getLoggedInEmployees()
     * returns an empty list and get(0) throws IndexOutOfBoundsException.
     */
    public void insertAttendance(AttendanceRecord att) {
        SQLiteDatabase db = this.getWritableDatabase();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        // The incoming date is parsed and then re-formatted, so it is stored in one fixed pattern.
        // If parsing fails, date keeps the current time set just above, and the scan is stored
        // with that time instead.
        try {
            date = formatter.parse(att.getDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String date_string = formatter.format(date);

        ContentValues values = new ContentValues();
        values.put("attendance_id",  att.getId());
        values.put("attendance_date",  date_string);
        values.put("attendance_time",  att.getTime());
        values.put("attendance_gate",  att.getGate());
        values.put("employee_username",  getLoggedInEmployees().get(0).getUsername());
        // Unlike the other inserts, this one uses no conflict strategy. A repeated attendance_id
        // makes the insert fail and leaves the existing row in place.
        db.insert( "attendances", null, values);
    }

    public void insertPersonalMessage(PersonalMessage pm){

        // getLoggedInEmployees runs a query on each call, so this line runs it twice: once to test
        // the size and once to read the username.
        if (getLoggedInEmployees().size() > 0)
            current_username = getLoggedInEmployees().get(0).getUsername();

        // The received date is the local clock at insert time, not a value carried by the message.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss ");
        String date_string = formatter.format(calendar.getTime());

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("pm_id", pm.getId());
        values.put("pm_message",  pm.getMessage());
        values.put("pm_is_active",  pm.getIsActive());
        values.put("pm_date_received",  date_string);
        values.put("pm_user_name",  current_username);
        // With CONFLICT_IGNORE, a message id that is already stored is skipped, and the stored row
        // keeps its original date and user.
        db.insertWithOnConflict( "personal_message", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Acts as an upsert keyed on the video id. The existence check runs first so that the same
     * ContentValues can drive either an update or an insert.
     */
    public void saveVideo(Video video){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        boolean is_update = videoExists(video.getId());
        values.put("cms_vid_id",  video.getId());
        values.put("cms_embed_code",  video.getEmbedCode());
        values.put("cms_is_active",  video.getIsActive());
        values.put("cms_vid_title", video.getTitle());

        if (is_update) {
            video.setIsActive("1");
            db.update("cms_video", values, "cms_vid_id =? ", new String[]{String.valueOf(video.getId())});
            db.close();
            Log.i("is_inserted? ", "no");
        } else {
            db.insert( "cms_video", null, values);
            Log.i("is_inserted? ", "yes");
            db.close();
        }

    }

    public boolean videoExists(int id){
        // The int id is concatenated into the SQL. Only the row count is used to decide whether
        // the video exists.
        String select_query = "SELECT  * FROM cms_video WHERE cms_vid_id = " + id;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(select_query, null);

        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else{
            cursor.close();
            return false;
        }
    }

    /**
     * Fills every column except employee_id, which AUTOINCREMENT assigns. The method returns true
     * on every path.
     */
    public boolean insertEmployee(UserProfile emp){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("employee_username", emp.getUsername());
        values.put("employee_password", emp.getPassword());
        values.put("employee_firstname", emp.getFirstName());
        values.put("employee_middlename", emp.getMiddleName());
        values.put("employee_lastname", emp.getLastName());
        values.put("employee_photo", emp.getPhoto());
        values.put("employee_email", emp.getEmail());
        values.put("employee_contact", emp.getContact());
        values.put("employee_rfid", emp.getRfid());
        values.put("employee_address", emp.getAddress());
        values.put("employee_birthdate", emp.getBirthdate());
        values.put("employee_birthplace", emp.getBirthplace());
        values.put("employee_gender", emp.getGender());
        values.put("employee_telephone", emp.getTelephone());
        values.put("employee_emergency_contact_name", emp.getEmergencyContactName());
        values.put("employee_emergency_contact_num", emp.getEmergencyContactNum());
        values.put("employee_user_type", emp.getUserType());
        values.put("employee_job_title", emp.getJobTitle());
        values.put("employee_department", emp.getDepartment());
        values.put("employee_num", emp.getNum());
        values.put("employee_type", emp.getType());
        values.put("employee_is_active", emp.getIsActive());
        values.put("employee_is_login", emp.getIsLogin());
        values.put("employee_level", emp.getLevel());
        values.put("employee_course", emp.getCourse());
        values.put("employee_section", emp.getSection());
        db.insert("employees", null, values);
        db.close();
        return true;
    }

    public int getLastPersonalMessageId(){
        int id = 0;

        if (getLoggedInEmployees().size() > 0)
            current_username = getLoggedInEmployees().get(0).getUsername();

        // The subquery finds the highest pm_id across all users, and the outer filter keeps it
        // only if it belongs to the current user. For example, if the newest stored message is id
        // 40 for another user, the result is 0 even when the current user owns id 39.
        String query =
                "SELECT pm_id FROM " + "personal_message" + " WHERE " + "pm_id" +
                        " =( SELECT MAX("+"pm_id"+") FROM " + "personal_message" + ") AND " +
                        " pm_user_name = ? " +
                        " ORDER BY " + "pm_id" + " DESC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(current_username)});
        // The query has LIMIT 1, so the loop runs at most once. An empty result leaves id at 0.
        if (cursor.moveToFirst()) {
            do {
                id = Integer.parseInt(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return id;
    }

    /**
     * Matches on employee_id and returns the number of rows changed, so 0 means no row had that
     * id. Level, course and section are not in the values, so their stored values stay unchanged.
     */
    public int updateEmployee(UserProfile emp){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("employee_id", emp.getId());
        values.put("employee_username", emp.getUsername());
        values.put("employee_password", emp.getPassword());
        values.put("employee_firstname", emp.getFirstName());
        values.put("employee_middlename", emp.getMiddleName());
        values.put("employee_lastname", emp.getLastName());
        values.put("employee_photo", emp.getPhoto());
        values.put("employee_email", emp.getEmail());
        values.put("employee_contact", emp.getContact());
        values.put("employee_rfid", emp.getRfid());
        values.put("employee_address", emp.getAddress());
        values.put("employee_birthdate", emp.getBirthdate());
        values.put("employee_birthplace", emp.getBirthplace());
        values.put("employee_gender", emp.getGender());
        values.put("employee_telephone", emp.getTelephone());
        values.put("employee_emergency_contact_name", emp.getEmergencyContactName());
        values.put("employee_emergency_contact_num", emp.getEmergencyContactNum());
        values.put("employee_user_type", emp.getUserType());
        values.put("employee_job_title", emp.getJobTitle());
        values.put("employee_department", emp.getDepartment());
        values.put("employee_num", emp.getNum());
        values.put("employee_type", emp.getType());
        values.put("employee_is_active", emp.getIsActive());
        values.put("employee_is_login", emp.getIsLogin());
        return db.update("employees", values, "employee_id =? ", new String[]{String.valueOf(emp.getId())});
    }

    /**
     * Returns one page of announcements, newest first. For example, with max_id 50 and limit 10,
     * it returns up to ten rows whose ids are 50 or lower, ordered 50, 49 and down. A caller can
     * then pass the smallest id seen minus one to fetch the next page.
     */
    public List<Announcement> getAnnouncements(int max_id, int limit){
        List<Announcement> list_ann = new ArrayList<Announcement>();

        String query =
                "SELECT * FROM " + "cms_announcements" + " WHERE " + "cms_ann_id" +" <=" + max_id +
                        " ORDER BY " + "cms_ann_id" + " DESC " +
                        " LIMIT " + limit;
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Announcement announcement = new Announcement();
                announcement.setId(Integer.parseInt(cursor.getString(0)));
                announcement.setTitle(cursor.getString(1));
                announcement.setBody(cursor.getString(2));
                announcement.setPhoto(cursor.getString(3));
                announcement.setIsFeatured(cursor.getString(4));
                announcement.setIsActive(cursor.getString(5));

                list_ann.add(announcement);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list_ann;
    }

    /**
     * Returns a new, empty PersonalMessage when the current user has no messages, so callers get
     * an object rather than null.
     */
    public PersonalMessage getLatestPersonalMessage(){

        if (getLoggedInEmployees().size() > 0)
            current_username = getLoggedInEmployees().get(0).getUsername();

        PersonalMessage personalMessage = new PersonalMessage();
        String query =
                "SELECT * FROM " + "personal_message" + " WHERE " + "pm_user_name" +" = ? " +
                        " ORDER BY " + "pm_id" + " DESC " +
                        " LIMIT " + 1;
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(current_username)});

        if (cursor.moveToFirst()) {
            do {
                personalMessage.setId(Integer.parseInt(cursor.getString(0)));
                personalMessage.setMessage(cursor.getString(1));
                personalMessage.setUserName(cursor.getString(2));
                personalMessage.setDateReceived(cursor.getString(3));
                personalMessage.setIsActive(cursor.getString(4));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return personalMessage;
    }

    /**
     * Pages the current user's messages the same way getAnnouncements pages announcements: ids at
     * or below max_id, newest first, at most limit rows.
     */
    public List<PersonalMessage> getPersonalMessages(int max_id, int limit){

        if (getLoggedInEmployees().size() > 0)
            current_username = getLoggedInEmployees().get(0).getUsername();

        List<PersonalMessage> list_personal_message = new ArrayList<PersonalMessage>();

        String query =
                "SELECT * FROM " + "personal_message" + " WHERE " + "pm_user_name" +" = ? " +
                        " AND " + "pm_id" + " <=" + max_id +
                        " ORDER BY " + "pm_id" + " DESC " +
                        " LIMIT " + limit;
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(current_username)});

        if (cursor.moveToFirst()) {
            do {
                PersonalMessage personalMessage = new PersonalMessage();
                personalMessage.setId(Integer.parseInt(cursor.getString(0)));
                personalMessage.setMessage(cursor.getString(1));
                personalMessage.setUserName(cursor.getString(2));
                personalMessage.setDateReceived(cursor.getString(3));
                personalMessage.setIsActive(cursor.getString(4));

                list_personal_message.add(personalMessage);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list_personal_message;
    }

    /**
     * Builds one record per check-in for the current user between the two dates, inclusive. Both
     * bounds go through SQLite date(), so they need a form that date() accepts. The result is
     * reversed at the end, so the newest check-in comes first.
     */
    public List<AttendanceRecord> getAttendances(String start_date, String end_date){

        if (getLoggedInEmployees().size() > 0)
            current_username = getLoggedInEmployees().get(0).getUsername();

        List<AttendanceRecord> list_att = new ArrayList<AttendanceRecord>();

        String query =
                "SELECT * FROM " + "attendances" + " WHERE " + "employee_username" +" = ?" +
                        " AND " +
                        "date(" + "attendance_date" + ") BETWEEN " +
                        "date(?)" +
                        " AND date(?)" +
                        " ORDER BY " + "attendance_id" + " ASC ";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, new String[]{
                String.valueOf(current_username), String.valueOf(start_date), String.valueOf(end_date)});
        // These hold the last record's fields. Their empty defaults ensure that a check-out seen
        // before any check-in on the list matches nothing and is dropped.
        String old_out_time = "";
        String old_gate = "";
        String old_date = "";
        int last_index = 0;
        int old_id = 0;
        // date carries over between rows. If a row's date fails to parse, the previous row's date
        // is reused. If the very first row fails, date is still null and day_fmt.format throws.
        Date date = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat day_fmt = new SimpleDateFormat("yyyy-MM-dd");
        Log.i("listAttendance", String.valueOf(cursor.getCount()));
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {

                    AttendanceRecord attendanceRecord = new AttendanceRecord();
                    int new_id = Integer.parseInt(cursor.getString(0));

                    String date_string = cursor.getString(1);
                    try {
                        date = formatter.parse(date_string);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    String time = cursor.getString(2);
                    String gate = cursor.getString(3);
                    String new_date = day_fmt.format(date) ;
                    // This runs one count query per scan. Because the count includes every scan
                    // that day up to this id, it gives the scan's position within the day.
                    String attend_status = getAttendanceStatus(new_id, new_date);

                    if (list_att.size() > 0) {
                        last_index = list_att.size() - 1;
                        old_id = list_att.get(last_index).getId();
                        old_date = list_att.get(last_index).getDate();
                        old_out_time = list_att.get(last_index).getOutTime();
                        old_gate = list_att.get(last_index).getGate();

                    }
                    // A check-out on the same day completes the last open check-in record
                    if (attend_status.equals("out") && new_date.equals(old_date) && old_out_time.equals("--") && new_id > old_id) {
                        AttendanceRecord att_rec = list_att.get(last_index);
                        att_rec.setOutTime(time);
                        // When the person leaves by a different gate, both gates are kept, joined
                        // with a comma, as in "A, B".
                        if (!old_gate.equals(gate)){
                            String new_gate = old_gate + ", " + gate;
                            att_rec.setGate(new_gate);
                        }
                        list_att.set(last_index, att_rec);
                    }

                    // A check-in always starts a new record. Its out time is left as the
                    // AttendanceRecord default, which the check-out test above compares against
                    // "--".
                    if (attend_status.equals("in")) {
                        attendanceRecord.setId(new_id);
                        attendanceRecord.setDate(new_date);
                        attendanceRecord.setTime(time);
                        attendanceRecord.setGate(gate);
                        list_att.add(attendanceRecord);

                    }

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        Collections.reverse(list_att);
        return list_att;
    }

    /**
     * This reads the highest announcement id from all users' data, with no user filter. When the
     * table is empty, it returns an empty Announcement.
     */
    public Announcement getLatestAnnouncement(){
        String query = "SELECT * FROM " + "cms_announcements" + " ORDER BY " + "cms_ann_id" + " DESC  LIMIT 1";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        Announcement announcement = new Announcement();
        if (cursor.moveToFirst()) {
            do {
                announcement.setId(Integer.parseInt(cursor.getString(0)));
                announcement.setTitle(cursor.getString(1));
                announcement.setBody(cursor.getString(2));
                announcement.setPhoto(cursor.getString(3));
                announcement.setIsFeatured(cursor.getString(4));
                announcement.setIsActive(cursor.getString(5));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return announcement;
    }

    public int getLastAnnouncementId(){
        int ann_id = 0;
        // The subquery and ORDER BY/LIMIT both select the maximum id. The result is that id, or 0
        // when the table has no announcements.
        String query =
                "SELECT " + "cms_ann_id" + " FROM " + "cms_announcements" + " WHERE " + "cms_ann_id" +
                        " =( SELECT MAX("+"cms_ann_id"+") FROM " + "cms_announcements" + ")" +
                        " ORDER BY " + "cms_ann_id" + " DESC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                ann_id = Integer.parseInt(cursor.getString(0));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return ann_id;
    }

    public List<Video> getActiveVideos(){
        List<Video> list_video = new ArrayList<Video>();
        // The flag column is TEXT. The integer 1 is compared under that column's text affinity, so
        // rows stored with "1" match.
        String query = "SELECT cms_vid_id, cms_embed_code, cms_vid_title, cms_is_active FROM cms_video WHERE cms_is_active = 1 ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    Video video = new Video();
                    video.setId(Integer.parseInt(cursor.getString(0)));
                    video.setEmbedCode(cursor.getString(1));
                    video.setTitle(cursor.getString(2));
                    video.setIsActive(cursor.getString(3));

                    list_video.add(video);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return list_video;
    }

    /**
     * Considers only active videos, so a higher inactive id is ignored. The method returns 0 when
     * no active video exists.
     */
    public int getLastVideoId(){
        int vid_id = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT cms_vid_id FROM cms_video WHERE cms_is_active = 1 ORDER BY cms_vid_id DESC LIMIT 1", null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    vid_id = Integer.parseInt(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return vid_id;
    }

    /**
     * Because of LIMIT 1, the list holds at most one employee: the logged-in row with the highest
     * employee_id. Callers test size() > 0 before get(0) to handle the case where nobody is logged
     * in.
     */
    public List<UserProfile> getLoggedInEmployees(){
        List<UserProfile> list_employees = new ArrayList<UserProfile>();
        String query =
                "SELECT * FROM " + "employees" + " WHERE " + "employee_is_login" + " = 1 " +
                        " ORDER BY " + "employee_id" + " DESC LIMIT 1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                UserProfile emp = new UserProfile();
                emp.setId(Integer.parseInt(cursor.getString(0)));
                emp.setUsername(cursor.getString(1));
                emp.setPassword(cursor.getString(2));
                emp.setFirstName(cursor.getString(3));
                emp.setMiddleName(cursor.getString(4));
                emp.setLastName(cursor.getString(5));
                emp.setPhoto(cursor.getString(6));
                emp.setEmail(cursor.getString(7));
                emp.setContact(cursor.getString(8));
                emp.setRfid(cursor.getString(9));
                emp.setAddress(cursor.getString(10));
                emp.setBirthdate(cursor.getString(11));
                emp.setBirthplace(cursor.getString(12));
                emp.setGender(cursor.getString(13));
                emp.setTelephone(cursor.getString(14));
                emp.setEmergencyContactName(cursor.getString(15));
                emp.setEmergencyContactNum(cursor.getString(16));
                emp.setUserType(cursor.getString(17));
                emp.setJobTitle(cursor.getString(18));
                emp.setDepartment(cursor.getString(19));
                // Indexes 20 to 22 (level, course, section) are not read, so those fields stay
                // unset on the returned profile. Index 23 is employee_num, as created in onCreate.
                emp.setNum(cursor.getString(23));
                emp.setType(cursor.getString(24));
                emp.setIsActive(cursor.getString(25));
                // The login flag is located by column name rather than by position. It resolves to
                // index 26.
                emp.setIsLogin(cursor.getString(cursor.getColumnIndex("employee_is_login")));

                list_employees.add(emp);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list_employees;
    }

    /**
     * Returns the newest attendance id for the current user only, or 0 when that user has no
     * scans.
     */
    public int getLastAttendanceId(){
        int att_id = 0;

        if (getLoggedInEmployees().size() > 0)
            current_username = getLoggedInEmployees().get(0).getUsername();

        String query = "SELECT " + "attendance_id" + " FROM " + "attendances" +
                        " WHERE " + "employee_username" + " = ?" +
                        " ORDER BY " + "attendance_id" + " DESC LIMIT 1";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(current_username)});

        if (cursor.moveToFirst()) {
            do {
                att_id = Integer.parseInt(cursor.getString(0));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return att_id;
    }

    /**
     * Counts the current user's scans on one day, up to and including att_id. LIKE with % on both
     * sides matches any stored date string that contains the day text. The day passed in is
     * "yyyy-MM-dd", so it matches scans from that calendar day.
     */
    private int countAttendancesOnDate(String date, int att_id){
        int c = 0;
        if (getLoggedInEmployees().size() > 0)
            current_username = getLoggedInEmployees().get(0).getUsername();

        String query ="SELECT " + "attendance_id" +
                      " FROM " + "attendances" + " WHERE attendance_date LIKE ?" +
                      " AND employee_username = ?" +
                      " AND attendance_id <= " + att_id;

        SQLiteDatabase db = this.getReadableDatabase();
        // The day and the username are bound as arguments, but att_id is concatenated into the SQL
        // as an int.
        Cursor cursor = db.rawQuery(query, new String[]{"%" + date + "%", String.valueOf(current_username)});
        if (cursor.getCount() > 0)
            c = cursor.getCount();
        cursor.close();

        return c;
    }

    // An odd number of scans on the same day up to this record means a check-in
    public String getAttendanceStatus(int att_id, String date){
        String status = "";

        int c = countAttendancesOnDate(date, att_id);
        if ((c % 2 == 0)){
            status = "out";
        } else{
            status = "in";
        }

        return status;
    }
}
