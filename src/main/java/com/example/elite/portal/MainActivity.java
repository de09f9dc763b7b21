/*
 * Hosts the portal's navigation drawer. On creation it starts SensorService if no instance is
 * running, and sends the user to LoginActivity when no profile is marked logged in. Otherwise it
 * fills the drawer header with that profile's name and email. It then opens the screen named by
 * the launching intent's menuFragment extra, or the announcement screen by default. Drawer
 * selections go through showFragment, which swaps the content fragment, launches the video list
 * activity or asks to confirm logout, then clears that item's badge and closes the drawer. The
 * badge TextViews are shared state, set up once and later incremented by showUnreadCount from
 * count extras.
 */
package com.example.elite.portal;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.example.elite.dhvtsu.database.AppDatabaseHelper;
import com.example.elite.dhvtsu.model.UserProfile;
import com.ironspruce.solutions.sentinel.main.R;

import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Created in onCreate before the login check; logOutUser reads and updates the logged-in
     * profile through it.
     */
    AppDatabaseHelper database;
    /**
     * The four badge fields hold the action views of drawer menu items and stay null until
     * setupMenuBadges runs, which onCreate skips when it redirects to login.
     */
    TextView announcementBadge;
    TextView attendanceBadge;
    TextView personalMessageBadge;
    TextView userNameView;
    TextView userEmailView;
    TextView videoBadge;
    /**
     * Set to this activity in onCreate and returned by getAppContext, so the service intent is
     * built from the activity context.
     */
    Context appContext;
    private SensorService sensorService;
    Intent serviceIntent;

    /**
     * Looks up each badge-bearing menu item's action view, casts it to TextView and gives all four
     * the same bold, vertically centred primaryDark style with empty text; the menu must give each
     * of these items a TextView action view for the cast to succeed.
     */
    private void setupMenuBadges(NavigationView navigationView) {
        attendanceBadge = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_attendance));
        int colorPrimaryDark=getResources().getColor(R.color.colorPrimaryDark);
        attendanceBadge.setGravity(Gravity.CENTER_VERTICAL);
        attendanceBadge.setTypeface(null,Typeface.BOLD);
        attendanceBadge.setTextColor(colorPrimaryDark);
        // Empty text is what showUnreadCount treats as having no count yet.
        attendanceBadge.setText("");

        announcementBadge = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_announcement));
        announcementBadge.setGravity(Gravity.CENTER_VERTICAL);
        announcementBadge.setTypeface(null,Typeface.BOLD);
        announcementBadge.setTextColor(colorPrimaryDark);
        announcementBadge.setText("");

        videoBadge = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_videos));
        videoBadge.setGravity(Gravity.CENTER_VERTICAL);
        videoBadge.setTypeface(null,Typeface.BOLD);
        videoBadge.setTextColor(colorPrimaryDark);
        videoBadge.setText("");
        
        personalMessageBadge = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_personal_message));
        personalMessageBadge.setGravity(Gravity.CENTER_VERTICAL);
        personalMessageBadge.setTypeface(null,Typeface.BOLD);
        personalMessageBadge.setTextColor(colorPrimaryDark);
        personalMessageBadge.setText("");
    }

    /**
     * Scans the services ActivityManager reports as running and matches on the fully qualified
     * class name, returning at the first match.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", "true");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", "false");
        return false;
    }

    /**
     * Only the four badge-bearing ids clear anything; other ids, such as profile, password change,
     * logout or 0, match no case and change nothing.
     */
    private void clearBadge(int menuId) {
        switch(menuId) {
            case R.id.nav_announcement:
                announcementBadge.setText("");
                break;
            case R.id.nav_attendance:
                attendanceBadge.setText("");
                break;
            case R.id.nav_videos:
                videoBadge.setText("");
                break;
            case R.id.nav_personal_message:
                personalMessageBadge.setText("");
                break;
        }
    }

    /**
     * Shared by drawer clicks and onCreate's startup choice. Videos start a separate activity and
     * logout opens a dialog, so both leave fragment null and skip the transaction; unknown ids
     * such as 0 also leave it null. The badge is cleared and the drawer closed for every id.
     */
    private void showFragment(int menuId) {
        Fragment fragment = null;
        switch(menuId) {
            case R.id.nav_mydetails:
                fragment = new ProfileFragment();
                break;
            case R.id.nav_attendance:
                fragment = new AttendanceFragment();
                break;
            case R.id.nav_videos:
                fragment = null;
                Intent videoListIntent = new Intent(MainActivity.this,VideoListDemoActivity.class);
                startActivity(videoListIntent);
                break;
            case R.id.nav_announcement:
                fragment = new AnnouncementFragment();
                break;
            case R.id.nav_change_account:
                fragment = new ChangePasswordFragment();
                break;
            case R.id.nav_personal_message:
                fragment = new PersonalMessageFragment();
                break;
            case R.id.nav_logout:
                fragment = null;
                confirmLogout();
                break;
        }
        clearBadge(menuId);

        if(fragment!=null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Replacing keeps a single fragment in content_main, and the transaction is not added
            // to the back stack.
            transaction.replace(R.id.content_main,fragment);
            transaction.commit();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

    }
    /**
     * Marks only the first logged-in profile as logged out by setting its flag to "0" and writing
     * it back. Navigating to LoginActivity and finishing happen only when updateEmployee returns
     * 1; otherwise the user stays here. An empty list does nothing.
     */
    private void logOutUser(){
        List<UserProfile> elist = database.getLoggedInEmployees();
        if(elist.size() > 0){
            elist.get(0).setIsLogin("0");
            UserProfile employee = elist.get(0);
            int updatedId = database.updateEmployee(employee);
            if(updatedId == 1){
                Intent loginIntent = new Intent(MainActivity.this,LoginActivity.class);
                startActivity(loginIntent);
                finish();
            }
        }

    }
    /**
     * Logout proceeds only through the Yes button; No just cancels the dialog.
     */
    private void confirmLogout(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Are you sure?");
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        logOutUser();
                    }
                });

        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Returning true shows the tapped item as selected in the drawer.
        showFragment(item.getItemId());
        return true;
    }
    /**
     * Reads one count extra, checked in the order announcement, attendance, video, personal
     * message, so only the first one present is used. The count is added to the number already on
     * that badge: text "3" and an extra of "2" give "5", while empty text simply becomes "2". With
     * no matching extra, or a count of 0, nothing changes, so the still-null currentBadge is never
     * touched.
     */
    public void showUnreadCount(Intent intent) {
        int unreadCount = 0;
        TextView currentBadge = null;

        if(intent.hasExtra("unreadAnnouncement")) {
            String unread = intent.getStringExtra("unreadAnnouncement");
            unreadCount = Integer.parseInt(unread);
            currentBadge = announcementBadge;
        } else if(intent.hasExtra("unreadAttendance")) {
            String unread = intent.getStringExtra("unreadAttendance");
            unreadCount = Integer.parseInt(unread);
            currentBadge = attendanceBadge;
        } else if(intent.hasExtra("unreadVideo")) {
            String unread = intent.getStringExtra("unreadVideo");
            unreadCount = Integer.parseInt(unread);
            currentBadge = videoBadge;
        } else if(intent.hasExtra("unreadPersonalMessage")) {
            String unread = intent.getStringExtra("unreadPersonalMessage");
            unreadCount = Integer.parseInt(unread);
            currentBadge = personalMessageBadge;
        }

        if(unreadCount>0) {
            String alreadyCount = currentBadge.getText().toString();
            if(alreadyCount.isEmpty() && alreadyCount.equals("")) {
                alreadyCount = String.valueOf(unreadCount);
            } else {
                int ac = Integer.parseInt(alreadyCount);
                alreadyCount = String.valueOf(ac + unreadCount);
            }

            currentBadge.setText(alreadyCount);
        }
    }
    public Context getAppContext() {
        return appContext;
    }
    /**
     * With the drawer open, Back only closes it; otherwise the task is moved to the background, so
     * the activity keeps running instead of finishing.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if(!drawer.isDrawerOpen(GravityCompat.START)) {
            moveTaskToBack(true);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        setContentView(R.layout.activity_main);
        database = new AppDatabaseHelper(this);
        // The instance is used only to name the service class for the start intent and the running
        // check.
        sensorService = new SensorService(getAppContext());
        serviceIntent = new Intent(getAppContext(), sensorService.getClass());
        // Starting only when no instance is listed avoids another onStartCommand, which would
        // schedule another polling timer in the service.
        if (!isServiceRunning(sensorService.getClass())) {
            startService(serviceIntent);
        }
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState aligns the toolbar's drawer icon with the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View header=navigationView.getHeaderView(0);
        userNameView = header.findViewById(R.id.txtNavUserFullName);
        userEmailView = header.findViewById(R.id.txtNavUserEmail);
        List<UserProfile> loggedIn = database.getLoggedInEmployees();
        // Without a logged-in profile, the activity hands over to LoginActivity and returns before
        // badges or any fragment are set up.
        if (loggedIn.isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // Only the first logged-in profile is shown.
        userNameView.setText(
                loggedIn.get(0).getFirstName() + " " +
                loggedIn.get(0).getLastName()
                );
        userEmailView.setText(
                loggedIn.get(0).getEmail()
                );

        setupMenuBadges(navigationView);
        // SensorService notifications set menuFragment to a menu id name; the announcement screen
        // is the default when the extra is absent.
        if(getIntent() != null && getIntent().hasExtra("menuFragment")) {
            String menuFragment = getIntent().getStringExtra("menuFragment");
            switch(menuFragment) {
                case "nav_announcement" :
                    showFragment(R.id.nav_announcement);
                    break;
                case "nav_attendance":
                    showFragment(R.id.nav_attendance);
                    break;
                case "nav_personal_message":
                    showFragment(R.id.nav_personal_message);
                    break;
                default:
                    // unknown target: no fragment is shown, only the drawer is closed
                    showFragment(0);
                    break;
            }
        } else {
            showFragment(R.id.nav_announcement);
        }
    }
    @Override
    protected void onDestroy() {
        // Stopping the service ends its polling, and SensorService.onDestroy then sends its
        // restart broadcast.
        stopService(serviceIntent);
        Log.i("MAINACT", "onDestroy!");
        super.onDestroy();
    }
}
