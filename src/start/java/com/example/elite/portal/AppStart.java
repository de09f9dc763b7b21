/*
 * Copies the JSON data under stubs/ to a temp file and starts PortalServer on port 8080 with it
 * and the photo folder. It then launches the launcher activity in Robolectric, prints the
 * activity's title and view tree, and stops the server.
 */
package com.example.elite.portal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import portal.PortalServer;

/**
 * The app's start: runs it under Robolectric, its host, as Android would. With the portal stand-in
 * from stubs/ on this machine, it launches the activity that the manifest names as launcher and
 * prints what its screen shows, each view's id and text. Not a test: run it by name (README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        File data = File.createTempFile("portal-data", ".json");
        // The server gets a temp copy, so whatever it does to its data file leaves the file under
        // stubs/ unchanged for the next run.
        Files.copy(new File("stubs/portal-data.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        PortalServer server = new PortalServer(8080, data, new File("stubs/photos"));
        server.start();
        // The finally block stops the server even when launching or printing throws, which frees
        // the port for the next run.
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume, so the printed views
            // are those of a visible screen.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("Started " + launcher.getName() + ": " + activity.getTitle());
            print(activity.getWindow().getDecorView(), "");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first, adding two spaces of indent per level. A view without an id is
     * not printed, but its children still are, and each TextView adds its quoted text.
     */
    private static void print(View view, String indent) {
        if (view.getId() != View.NO_ID && view.getResources() != null) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getResources().getResourceEntryName(view.getId())
                    + " (" + view.getClass().getSimpleName() + ")" + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
