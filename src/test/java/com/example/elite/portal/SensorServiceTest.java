/*
 * Runs SensorService against PortalServer and checks what a sync does. The first sync stores the
 * sample items without notifying. Items added to the served data file later are stored, each
 * notified with a link to its own screen, and shown on an open attendance screen. New
 * CacheDispatcher threads are counted to check that repeated syncs share one Volley request queue.
 * The second test checks that destroying the service sends a broadcast whose manifest receiver
 * starts the service again.
 */
package com.example.elite.portal;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.android.volley.CacheDispatcher;
import com.example.elite.dhvtsu.database.AppDatabaseHelper;
import com.ironspruce.solutions.sentinel.main.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import portal.PortalServer;

import static com.example.elite.portal.PortalTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SensorServiceTest {

    @Test
    public void syncStoresNewItemsThenNotifiesAndTheAttendanceScreenReloads() throws Exception {
        PortalServer server = startPortal();
        ServiceController<SensorService> service = null;
        try {
            final AppDatabaseHelper database = storeUser("Maria");
            MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("menuFragment", "nav_attendance")).setup().get();
            final ListView attendance = main.findViewById(R.id.attendance_lists);
            // These are the threads alive before the service starts, so only request queues that
            // it creates are counted below.
            Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();
            service = Robolectric.buildService(SensorService.class).create().startCommand(0, 1);

            // These are the latest ids and the active video count that the sample data leaves
            // after the first sync.
            waitFor(() -> database.getLastAttendanceId() == 2 && database.getLastPersonalMessageId() == 2
                    && database.getLastAnnouncementId() == 3 && database.getActiveVideos().size() == 2);
            NotificationManager notificationManager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue("the first sync posts no notification", shadowOf(notificationManager).getAllNotifications().isEmpty());

            // The new attendance is stamped today at 08:00, in yyyy-MM-dd HH:mm:ss form.
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
            // Ids 7 and 8 sit above the stored latest ids of 2 and 2, and both belong to EMAIL.
            // The updator of PortalServer therefore returns just these two on the next sync.
            data.getJSONArray("attendances").put(new JSONObject().put("user_email", EMAIL).put("attendance_id", 7)
                    .put("attendance_tap_time", today + " 08:00:00").put("gate_name", "Main Gate"));
            data.getJSONArray("personal_messages").put(new JSONObject().put("user_email", EMAIL).put("pn_id", 8)
                    .put("pn_body", "Staff meeting at three.").put("pn_is_active", "1"));
            // PortalServer reads the file on every request, so the next sync sees this edit
            // without a restart.
            Files.write(dataFile.toPath(), data.toString().getBytes("UTF-8"));

            // The test waits for one attendance row on the open screen and two notifications, one
            // for the new attendance and one for the message.
            waitFor(() -> attendance.getAdapter().getCount() == 1 && shadowOf(notificationManager).size() == 2);
            // Each notification opens the screen that it names, not the one posted last.
            Map<String, String> screens = new HashMap<>();
            for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
                Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
                // A content intent may save several intents, and the last of them is the activity
                // that opens on top.
                Intent open = opens[opens.length - 1];
                assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
                screens.put(shadowOf(notification).getContentTitle().toString(), open.getStringExtra("menuFragment"));
            }
            assertEquals(Map.of("Attendance", "nav_attendance", "New Message", "nav_personal_message"), screens);
            long newQueues = Thread.getAllStackTraces().keySet().stream()
                    .filter(thread -> thread instanceof CacheDispatcher && !threadsBefore.contains(thread)).count();
            assertEquals("every sync goes through one request queue", 1, newQueues);
        } finally {
            // Destroying the service before stopping the server ends its syncing first.
            if (service != null) service.destroy();
            server.stop();
        }
    }

    @Test
    public void restartBroadcastStartsTheServiceAgain() throws Exception {
        // The service is created and destroyed at once. Destroying it sends the restart broadcast,
        // which is taken as the last broadcast recorded.
        Robolectric.buildService(SensorService.class).create().destroy();
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent restart = sent.get(sent.size() - 1);
        // Robolectric does not deliver to manifest receivers: hand the broadcast on as Android would.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(restart, 0);
        // Exactly one manifest receiver matches. It is instantiated by class name and called
        // directly, and the service it starts shows up as the next started service.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, restart);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SensorService.class.getName(), started.getComponent().getClassName());
    }
}
