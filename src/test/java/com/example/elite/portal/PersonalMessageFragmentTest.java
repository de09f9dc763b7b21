/*
 * Checks paging and reload on the messages screen. Ten stored messages show newest first, eight at
 * the start, and bringing the last row into view loads the remaining two. A message then inserted
 * directly and announced with a PassData_Action broadcast carrying personalMessageData must head
 * the list once it is laid out again.
 */
package com.example.elite.portal;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.elite.dhvtsu.database.AppDatabaseHelper;
import com.example.elite.dhvtsu.model.PersonalMessage;
import com.ironspruce.solutions.sentinel.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.example.elite.portal.PortalTestSupport.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PersonalMessageFragmentTest {

    @Test
    public void newestPageShowsAndTheEndOfTheListLoadsTheNext() throws Exception {
        AppDatabaseHelper database = storeUser("Maria");
        for (int id = 1; id <= 10; id++) database.insertPersonalMessage(new PersonalMessage(id, "Message " + id, "1"));
        MainActivity main = openScreen(R.id.nav_personal_message);
        final PersonalMessageFragment screen = (PersonalMessageFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_main);
        assertEquals("Messages", main.getTitle().toString());
        // The first page holds eight of the ten rows, Message 10 down to Message 3.
        assertEquals(8, screen.messages.size());
        assertEquals("Message 10", screen.messages.get(0).getMessage());
        assertEquals("Message 3", screen.messages.get(7).getMessage());

        ListView list = main.findViewById(R.id.personal_message_lists);
        list.setSelection(7);
        waitFor(() -> screen.messages.size() == 10);
        assertEquals("Message 1", screen.messages.get(9).getMessage());

        database.insertPersonalMessage(new PersonalMessage(11, "Message 11", "1"));
        main.sendBroadcast(new Intent("PassData_Action").setPackage(main.getPackageName())
                .putExtra("personalMessageData", "{}").putExtra("unreadPersonalMessage", "1"));
        idle();
        assertEquals(11, list.getCount());
        // Back at the top, the test waits until no layout is pending, so getChildAt(0) is the view
        // for row 0, the newest message.
        list.setSelection(0);
        waitFor(() -> !list.isLayoutRequested());
        assertEquals("Message 11", ((TextView) list.getChildAt(0).findViewById(R.id.pm_message)).getText().toString());
    }
}
