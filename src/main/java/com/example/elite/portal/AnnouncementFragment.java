/*
 * Lists stored announcements from AppDatabaseHelper newest first, in pages of pageSize. onResume
 * registers a receiver and loads the first page, and onPause unregisters it, so the receiver runs
 * only while the fragment is resumed. The scroll listener posts a request for the next page when
 * the last row is visible, and loadNextPage appends that page to the adapter. The loadingMore and
 * reachedEnd flags stop repeated or pointless requests.
 */
package com.example.elite.portal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.elite.dhvtsu.database.AppDatabaseHelper;
import com.example.elite.dhvtsu.model.Announcement;
import com.ironspruce.solutions.sentinel.main.R;

import java.util.List;

/**
 * Shows the stored announcements newest first, a page at a time. The next page loads when the
 * list is scrolled to its end, and a synced announcement is put at the top.
 */
public class AnnouncementFragment extends Fragment {
    AnnouncementReceiver announcementReceiver;
    /**
     * Kept from onAttach so the receiver is registered and unregistered on the same context.
     */
    Context appContext;
    ListView announcementList;
    AppDatabaseHelper portalDatabase;
    AnnouncementAdapter announcementAdapter;
    /**
     * The same list the adapter was built with. ArrayAdapter's addAll and insert change it, so
     * loadNextPage and the receiver read the rows as shown.
     */
    List<Announcement> announcements;
    /**
     * True from the moment a next page is posted until loadNextPage has added it.
     */
    boolean loadingMore = false;
    /**
     * Set once a page comes back empty; loadAnnouncements clears it, since a fresh first page may
     * have more below it.
     */
    boolean reachedEnd = false;
    private int pageSize = 8;

    /***
     * Load the first page, starting from the newest announcement
     */
    private void loadAnnouncements() {
        // Starts at the newest id, so each resume rebuilds the list and drops the pages loaded
        // before.
        announcements = portalDatabase.getAnnouncements(portalDatabase.getLastAnnouncementId(), pageSize);
        reachedEnd = false;
        announcementAdapter = new AnnouncementAdapter(getActivity(), announcements);
        announcementList.setAdapter(announcementAdapter);
    }

    /***
     * Append the page below the last listed announcement and mark the end when it is empty
     */
    private void loadNextPage() {
        // onScroll posts this only when the list holds at least pageSize rows, so the list is
        // never empty here. With ids 20 down to 13 listed and pageSize 8, the call passes 12 and
        // 8.
        int lastId = announcements.get(announcements.size() - 1).getId();
        List<Announcement> page = portalDatabase.getAnnouncements(lastId - 1, pageSize);
        if (page.isEmpty()) reachedEnd = true;
        announcementAdapter.addAll(page);
        loadingMore = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_announcement, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Announcements");

        announcementList = view.findViewById(R.id.announcement_lists);
        portalDatabase = new AppDatabaseHelper(getActivity());

        announcementList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Called once before onResume has loaded the first page. The next page is posted,
                // so that it is added after the list has finished its layout.
                if (announcements != null && view.getLastVisiblePosition() == totalItemCount - 1 && announcements.size() >= pageSize && !loadingMore && !reachedEnd) {
                    // Set here rather than in loadNextPage, so scroll events that arrive before
                    // the post runs post nothing. A first page shorter than pageSize fails the
                    // size check above, because it already holds every row.
                    loadingMore = true;
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            loadNextPage();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        announcementReceiver = new AnnouncementReceiver();
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction("PassData_Action");
        // A new receiver on each resume, paired with unregisterReceiver in onPause;
        // "PassData_Action" broadcasts reach it only in between.
        appContext.registerReceiver(announcementReceiver, receiverFilter);
        loadAnnouncements();
    }

    @Override
    public void onPause() {
        super.onPause();
        appContext.unregisterReceiver(announcementReceiver);
    }

    class AnnouncementAdapter extends ArrayAdapter<Announcement> {
        public AnnouncementAdapter(Context context, List<Announcement> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when the list offers one and inflates a new row otherwise. Both
            // text views are set each time, so a reused row keeps no old text.
            View rowView = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.announcement_row, parent, false);
            ((TextView) rowView.findViewById(R.id.ann_title)).setText(getItem(position).getTitle());
            ((TextView) rowView.findViewById(R.id.ann_body)).setText(getItem(position).getBody());
            return rowView;
        }
    }

    /***
     * Raise the badge and put a newly synced announcement at the top
     */
    private class AnnouncementReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            FragmentActivity activity = getActivity();
            // Every broadcast updates the badge, whether or not it carries announcement data, but
            // only when the host is MainActivity.
            if (activity instanceof MainActivity) ((MainActivity) activity).showUnreadCount(intent);
            if (intent.hasExtra("announcementData")) {
                Announcement latest = portalDatabase.getLatestAnnouncement();
                // Only one newer than the top of the list: it may have been listed already.
                int topId = announcements.isEmpty() ? 0 : announcements.get(0).getId();
                // With 20 at the top and a latest stored id of 21, row 21 is inserted; if the
                // latest is 20, it is already listed and nothing changes. An empty list compares
                // against 0.
                if (latest.getId() > topId) {
                    announcementAdapter.insert(latest, 0);
                }
            }
        }
    }
}
