/*
 * Shows the locally stored personal messages as a list that loads one page at a time. The first
 * page of pageSize messages is loaded when the view is created and again on each resume. Scrolling
 * to the last row starts a MessageLoader thread, which queries the next page after the last shown
 * message's id and waits three seconds. The thread then passes the page to MessageHandler on the
 * main thread. The handler shows a footer loader while the page loads, then appends it and removes
 * the footer. A broadcast receiver updates MainActivity's unread count and puts the newest stored
 * message at the top when the intent carries personal message data.
 */
package com.example.elite.portal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.elite.dhvtsu.database.AppDatabaseHelper;
import com.example.elite.dhvtsu.model.PersonalMessage;
import com.ironspruce.solutions.sentinel.main.R;

import java.util.ArrayList;
import java.util.List;

public class PersonalMessageFragment extends Fragment {
    MessageReceiver messageReceiver = new MessageReceiver();
    Context appContext;
    IntentFilter receiverFilter;
    ListView messageList;
    AppDatabaseHelper portalDatabase;
    MessageAdapter messageAdapter;
    List<PersonalMessage> messages;
    boolean hasMore = true;
    MessageHandler messageHandler;
    View footerView;
    LinearLayout messageLayout;
    /**
     * Set before a loader thread starts and cleared when its page is delivered, so only one page
     * load runs at a time.
     */
    boolean loadingMore = false;
    /**
     * Becomes true once a page comes back empty, and the scroll listener then stops requesting
     * pages.
     */
    boolean reachedEnd = false;
    private int pageSize = 8;
    /**
     * Written by the loader thread to the id of the last message in the list, or 0 when the list
     * is empty.
     */
    private int lastMessageId = 0;

    /***
     * Append the next page of messages and mark the end when none were loaded
     */
    private void onMessagesLoaded(List<PersonalMessage> messages) {
        // Appends to the same list object the adapter was built with, so notifyDataSetChanged
        // shows the new rows.
        this.messages.addAll(messages);
        // An empty page means no older messages are left.
        if (messages.size() <= 0) reachedEnd = true;
        messageAdapter.notifyDataSetChanged();
        portalDatabase.close();
    }

    /***
     * Load the first page of messages into the list
     */
    private void loadMessages() {
        // The first page uses the same getPersonalMessages query as the loader, but starts from
        // the id the database reports as the last one.
        int lastId = portalDatabase.getLastPersonalMessageId();
        messages = portalDatabase.getPersonalMessages(lastId, pageSize);
        // A new list and adapter replace the old ones, so each call resets the view to the first
        // page and drops any pages loaded earlier.
        messageAdapter = new MessageAdapter(getActivity(), messages);
        // Lets ArrayAdapter's own mutators refresh the list; the code also calls
        // notifyDataSetChanged after changing the backing list directly.
        messageAdapter.setNotifyOnChange(true);
        messageList.setAdapter(messageAdapter);
        portalDatabase.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_message, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Messages");

        messageList = getActivity().findViewById(R.id.personal_message_lists);
        messageLayout = getActivity().findViewById(R.id.personalMessageParent);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once without a parent and reused each time the footer is added and removed.
        footerView = inflater.inflate(R.layout.footer_loader, null);

        // Created on the main thread, so its messages are handled there, where the list view may
        // be changed.
        messageHandler = new MessageHandler();
        portalDatabase = new AppDatabaseHelper(getActivity());

        loadMessages();

        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads only when the last row is visible, the list holds at least a full page, no
                // load is pending and the end has not been reached. For example, with 8 messages
                // and no footer, showing position 7 of 8 starts a load.
                if (view.getLastVisiblePosition() == totalItemCount -1 && PersonalMessageFragment.this.messages.size() >= pageSize && !loadingMore && !reachedEnd) {
                    // Set before the thread starts, so later scroll callbacks cannot start a
                    // second loader.
                    loadingMore = true;
                    new MessageLoader().start();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        messageReceiver = new MessageReceiver();
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("PassData_Action");
        appContext.registerReceiver(messageReceiver, receiverFilter);
        // Runs after onViewCreated, so the first page is also loaded here when the fragment first
        // appears, and again on every return.
        loadMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
        appContext.unregisterReceiver(messageReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public class MessageAdapter extends ArrayAdapter<PersonalMessage> {
        List<PersonalMessage> items = new ArrayList<>();
        public MessageAdapter(Context context, List<PersonalMessage> items) {
            // Layout resource 0 is passed because getView inflates personal_message_row itself.
            super(context, 0, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each call inflates a fresh row; convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.personal_message_row, parent, false);
            TextView messageView = rowView.findViewById(R.id.pm_message);
            TextView dateView = rowView.findViewById(R.id.pm_date_receive);

            messageView.setText(items.get(position).getMessage());
            dateView.setText(items.get(position).getDateReceived());

            return rowView;
        }
    }

    /***
     * Refresh list when new data comes
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            FragmentActivity activity = getActivity();

            // The unread count is updated for every broadcast on this action, whatever extras it
            // carries.
            if (activity instanceof MainActivity) ((MainActivity)activity).showUnreadCount(intent);
            if (intent.hasExtra("personalMessageData")) {
                // Reads the newest stored message and closes the database right after.
                PersonalMessage personalMessage = portalDatabase.getLatestPersonalMessage();
                portalDatabase.close();
                if (!personalMessage.equals(null)) {
                    // Inserting at index 0 puts the new message at the top of the list.
                    messages.add(0, personalMessage);
                    messageAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /***
     * Message loader thread
     */
    private class MessageLoader extends Thread {
        /**
         * Runs off the main thread, so the query and the three-second pause do not block the UI;
         * list changes go through messageHandler.
         */
        public void run() {
            // Message 0 asks the handler to show the footer loader.
            messageHandler.sendEmptyMessage(0);
            // The id of the last shown message serves as the query's starting point for the next
            // page.
            lastMessageId = !messages.isEmpty() ? messages.get(messages.size() - 1).getId() : 0;
            // This local list hides the field of the same name.
            List<PersonalMessage> messages = portalDatabase.getPersonalMessages(lastMessageId, pageSize);
            messages.remove(0);
            try{
                // The pause keeps the footer loader visible for at least three seconds before the
                // page is delivered.
                Thread.sleep(3000);
            }catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Message 1 carries the loaded page as its object.
            Message msgData = messageHandler.obtainMessage(1, messages);
            messageHandler.sendMessage(msgData);
        }
    }

    /***
     * Show the loading footer and repaint the list view when new data comes
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Case 0 shows the footer. Case 1 appends the page, removes the footer and clears
            // loadingMore, which allows the next scroll-triggered load.
            switch (msg.what) {
                case 0:
                    messageList.addFooterView(footerView);
                    break;
                case 1:
                    onMessagesLoaded((List<PersonalMessage>)msg.obj);
                    messageList.removeFooterView(footerView);
                    loadingMore = false;
                    break;
            }
        }
    }
}
