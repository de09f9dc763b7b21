/*
 * Runs in the background and polls the server for new attendance records, personal messages,
 * announcements and videos. A Timer task calls checkForUpdates, which reads the highest stored id
 * of each kind from the local database. It posts these ids with the logged-in profile's
 * credentials, and the JSON reply says which kinds have news. Each process method stores its rows
 * and posts a notification per row when the id it sent was positive. It then broadcasts the row
 * count on PassData_Action to receivers in the app's package. The timer, task, request queue and
 * requestCount are shared between the timer thread and the Volley callbacks.
 */
package com.example.elite.portal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.elite.dhvtsu.database.AppDatabaseHelper;
import com.example.elite.dhvtsu.model.Announcement;
import com.example.elite.dhvtsu.model.AttendanceRecord;
import com.example.elite.dhvtsu.model.PersonalMessage;
import com.example.elite.dhvtsu.model.UserProfile;
import com.example.elite.dhvtsu.model.Video;
import com.ironspruce.solutions.sentinel.main.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensorService extends Service {
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Incremented on every timer tick and sent in the ErrorConnection extra when a request fails.
     */
    public int requestCount = 0;
    long lastSyncTime=0;
    /**
     * Created by the first checkForUpdates call and reused for all later requests; stopped in
     * onDestroy.
     */
    private RequestQueue requestQueue;

    public SensorService() { }

    public SensorService(Context applicationContext) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    /**
     * Sends a broadcast with the restart action, unscoped to any package, before stopping the
     * timer and the request queue.
     */
    @Override
    public void onDestroy() {
        Log.i("EXIT", "ondestroy!");
        Intent broadcastIntent = new Intent("ac.in.ActivityRecognition.RestartSensor");
        sendBroadcast(broadcastIntent);
        stopTimer();
        if (requestQueue != null) requestQueue.stop();
    }
    /**
     * Video notifications open VideoListDemoActivity and all others open MainActivity, both
     * carrying menuFragment, which MainActivity reads to pick a screen. The manifest parent stack
     * is added so Back leads to the parent. Using the target's hash as request code gives each
     * target its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras rather than
     * reusing older ones.
     */
    private void showNotification(String title, String message, String menuFragment) {
        Intent resultIntent;
        if (menuFragment.equals("video")){
            resultIntent = new Intent(this, VideoListDemoActivity.class);
        }
        else
        {
            resultIntent=new Intent(this, MainActivity.class);
        }
        resultIntent.putExtra("menuFragment", menuFragment);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(menuFragment.hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);

        SharedPreferences preferences = getSharedPreferences("notif_channel", MODE_PRIVATE);
        // A counter kept in shared preferences gives every notification a new id, so new
        // notifications sit beside older ones rather than replacing them: a stored 5 posts id 5
        // and stores 6.
        int notificationNumber = preferences.getInt("notificationNumber", 0);

        String[] msg = message.split("-");
        Notification.Builder mBuilder = new Notification.Builder(this);
        Notification notif = mBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("{your tiny message}")
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(resultPendingIntent)
                .build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(notificationNumber, notif);

        SharedPreferences.Editor editor = preferences.edit();
        notificationNumber++;
        editor.putInt("notificationNumber", notificationNumber);
        // commit writes synchronously, so the next notification in the same loop reads the
        // incremented value.
        editor.commit();
    }
    /**
     * Stores every element of the attendances array, refilling one record object for each element.
     * Tap times arrive as yyyy-MM-dd HH:mm:ss and are reformatted to a 12-hour clock, so 14:05:09
     * becomes 2:05:09 PM in an English locale.
     */
    private void processAttendances(JSONObject response, int latestId) {
        int id;
        String formattedTime;
        String intime;
        String gateName;
        AttendanceRecord attendanceRecord = new AttendanceRecord();

        AppDatabaseHelper database = new AppDatabaseHelper(this);
        SimpleDateFormat fulldateSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat timeonlySDF = new SimpleDateFormat("h:mm:ss a");
        try {
            JSONArray list = response.getJSONArray("attendances");

            int attendanceCount = list.length();
            Log.i("Attendances", list.toString());
            if(attendanceCount > 0) {
                for(int x=0; x<list.length(); x++) {
                    id = list.getJSONObject(x).getInt("attendance_id");
                    intime = list.getJSONObject(x).getString("attendance_tap_time");
                    // A time in another format throws ParseException, which skips the remaining
                    // elements and the broadcast below.
                    formattedTime = timeonlySDF.format(fulldateSDF.parse(intime));
                    gateName = list.getJSONObject(x).getString("gate_name");
                    attendanceRecord.setDate(intime);
                    attendanceRecord.setId(id);
                    attendanceRecord.setGate(gateName);
                    attendanceRecord.setTime(formattedTime);
                    database.insertAttendance(attendanceRecord);

                    // When the id sent with the request was 0 or less, rows are stored without
                    // notifications; otherwise every row notifies.
                    if(latestId > 0) {
                        // The first ten characters of the tap time are its yyyy-MM-dd date, passed
                        // with the id to look up the action shown in the notification.
                        String notifAction = database.getAttendanceStatus(id,intime.substring(0,10));
                        this.showNotification("Attendance","Time:"+formattedTime+" "+
                                "Action:" + notifAction + "\n Gate:"+gateName,"nav_attendance");
                    }
                }
            }
            // Carries the raw response and the element count as a decimal string, the form
            // MainActivity.showUnreadCount parses; a count of 0 is broadcast too.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("PassData_Action");
            // Limits delivery to receivers in this app's package.
            broadcastIntent.setPackage(getPackageName());
            broadcastIntent.putExtra("attendance", response.toString());
            broadcastIntent.putExtra("unreadAttendance", String.valueOf(attendanceCount));
            sendBroadcast(broadcastIntent);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * Follows the same store, notify and broadcast flow for the video array, but the broadcast
     * carries only the count, not the response.
     */
    private void processVideos(JSONObject response, int latestVideoId) {
        int videoId;
        String embedCode;
        String isActive;
        String videoTitle;
        AppDatabaseHelper database = new AppDatabaseHelper(this);
        try {
            JSONArray list = response.getJSONArray("video");
            int newVideoCount = list.length();
            if (newVideoCount > 0) {
                for (int x = 0; x < newVideoCount; x++) {
                    videoId = list.getJSONObject(x).getInt("cms_vid_id");
                    embedCode = list.getJSONObject(x).getString("cms_embed_code");
                    isActive = list.getJSONObject(x).getString("cms_is_active");
                    videoTitle = list.getJSONObject(x).getString("cms_vid_title");
                    Log.i("Video is active : ",isActive);
                    Video video = new Video(videoId,embedCode,isActive,videoTitle);
                    database.saveVideo(video);

                    if (latestVideoId > 0) {
                        this.showNotification("New Video!", videoTitle, "video");
                    }
                }
            }
            database.close();

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("PassData_Action");
            broadcastIntent.setPackage(getPackageName());
            broadcastIntent.putExtra("unreadVideo", String.valueOf(newVideoCount));
            sendBroadcast(broadcastIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Each announcement notification uses the announcement's own title and body; the broadcast
     * carries both the response and the count.
     */
    private void processAnnouncements(JSONObject response, int latestCmsId) {
        Announcement announcement;
        int annId;
        String annTitle;
        String annBody;
        String annPhoto;
        String annIsFeatured;
        String annIsActive;

        AppDatabaseHelper database = new AppDatabaseHelper(this);
        try {
            JSONArray list = response.getJSONArray("announcements");
            int newAnnouncementCount = list.length();
            if (newAnnouncementCount > 0) {
                for (int x = 0; x < newAnnouncementCount; x++) {
                    annId = list.getJSONObject(x).getInt("cms_ann_id");
                    annTitle = list.getJSONObject(x).getString("cms_ann_title");
                    annBody = list.getJSONObject(x).getString("cms_ann_body");
                    annPhoto = list.getJSONObject(x).getString("cms_ann_photo");
                    annIsFeatured = list.getJSONObject(x).getString("cms_is_featured");
                    annIsActive = list.getJSONObject(x).getString("cms_is_active");

                    announcement = new Announcement(annId, annTitle, annBody, annPhoto, annIsFeatured, annIsActive);
                    database.insertAnnouncement(announcement);

                    if (latestCmsId > 0) {
                        this.showNotification(annTitle, annBody, "nav_announcement");
                    }
                }
            }
            database.close();

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("PassData_Action");
            broadcastIntent.setPackage(getPackageName());
            broadcastIntent.putExtra("announcementData", response.toString());
            broadcastIntent.putExtra("unreadAnnouncement", String.valueOf(newAnnouncementCount));
            sendBroadcast(broadcastIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Stores the personal_messages array and notifies with each message body under a fixed title;
     * the broadcast carries the response and the count.
     */
    private void processPersonalMessages(JSONObject response, int latestPersonalMessageId) {
        PersonalMessage personalMessage;
        int id;
        String body;
        String isActive;

        AppDatabaseHelper database = new AppDatabaseHelper(this);
        try {
            JSONArray list = response.getJSONArray("personal_messages");
            int newPersonalMessageCount = list.length();


            if (newPersonalMessageCount > 0) {
                for (int x = 0; x < newPersonalMessageCount; x++) {
                    id = list.getJSONObject(x).getInt("pn_id");
                    body = list.getJSONObject(x).getString("pn_body");
                    isActive = list.getJSONObject(x).getString("pn_is_active");

                    personalMessage = new PersonalMessage(id, body, isActive);
                    database.insertPersonalMessage(personalMessage);

                    if(latestPersonalMessageId > 0) {
                        this.showNotification("New Message", body,"nav_personal_message");
                    }
                }
            }
            database.close();

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("PassData_Action");
            broadcastIntent.setPackage(getPackageName());
            broadcastIntent.putExtra("personalMessageData", response.toString());
            broadcastIntent.putExtra("unreadPersonalMessage", String.valueOf(newPersonalMessageCount));
            sendBroadcast(broadcastIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds one POST per tick. The last stored id of each kind tells the server where to
     * continue. The credentials come from the first logged-in profile and stay empty strings when
     * there is none. The listener captures these ids, and they decide whether the process methods
     * notify.
     */
    private void checkForUpdates() {
        String employeeUsername = "";
        String employeePassword = "";
        int latestCmsId;
        int latestVideoId;
        int latestAttendanceId;
        int latestPersonalMessageId;
        String submitUrl = getString(R.string.server_url) + "api/mobile/updator";
        // The queue is created once and reused, since each new Volley queue starts its own
        // dispatcher threads.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        AppDatabaseHelper database = new AppDatabaseHelper(this);
        latestCmsId = database.getLastAnnouncementId();
        latestVideoId = database.getLastVideoId();
        latestAttendanceId = database.getLastAttendanceId();
        latestPersonalMessageId = database.getLastPersonalMessageId();

        List<UserProfile> elist = database.getLoggedInEmployees();
        if (elist.size() > 0) {
            employeeUsername = elist.get(0).getUsername();
            employeePassword = elist.get(0).getPassword();
        }
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("username", employeeUsername);
            jsonBody.put("password", employeePassword);
            jsonBody.put("mobile_latest_cms_id", latestCmsId);
            jsonBody.put("mobile_latest_video_id", latestVideoId);
            jsonBody.put("mobile_latest_attendance_id", latestAttendanceId);
            jsonBody.put("mobile_latest_personal_message_id", latestPersonalMessageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                submitUrl,
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean hasAnnouncementUpdate;
                        boolean hasNewVideo;
                        boolean hasNewAttendance;
                        boolean hasNewPersonalMessage;
                        try {
                            hasAnnouncementUpdate = response.getBoolean("has_announcement");
                            hasNewVideo = response.getBoolean("has_new_video");
                            hasNewAttendance = response.getBoolean("has_new_attendance");
                            hasNewPersonalMessage = response.getBoolean("has_new_personal_message");
                            Log.i("response", response.toString());
                            if(hasNewAttendance) {
                                processAttendances(response, latestAttendanceId);
                            }
                            if(hasNewPersonalMessage) {
                                Log.i("hasPersonalMessage", String.valueOf(hasNewPersonalMessage));
                                processPersonalMessages(response, latestPersonalMessageId);
                            }
                            if(hasAnnouncementUpdate) {
                                processAnnouncements(response, latestCmsId);
                            }
                            if(hasNewVideo) {
                                processVideos(response, latestVideoId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("VError", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("REGERROR", error.toString());
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("PassData_Action");
                        broadcastIntent.setPackage(getPackageName());
                        broadcastIntent.putExtra("ErrorConnection", requestCount);
                        sendBroadcast(broadcastIntent);
                    }
                }
        );

        requestQueue.add(jsonRequest);
    }
    /**
     * The first check runs one second after start, then repeatedly with a fixed delay of three
     * seconds, on the Timer's own background thread.
     */
    public void startTimer() {
        timer = new Timer();
        createTimerTask();
        int delay = 1000;
        int frequency = 3000;
        timer.schedule(timerTask, delay, frequency);
    }
    /**
     * Each run only queues a request and returns; the reply arrives later, so a new tick can start
     * while an earlier request is still pending.
     */
    public void createTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                Log.i("in timer", "in timer ++ : "+ requestCount++);
                checkForUpdates();
            }
        };
    }
    /**
     * Cancelling discards the scheduled runs, and clearing the field makes a repeated call do
     * nothing.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Every start command schedules a new timer. START_STICKY asks the system to recreate the
     * service after it is killed and call this again with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startTimer();
        return START_STICKY;
    }
}
