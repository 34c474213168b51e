/*
 * launch seeds the servers_url preference, registers the created VPN service's binder for
 * bindService and builds LauncherActivity. step then advances 100 ms and carries out whatever
 * activity start, service start or consent dialog the app left pending, and screen turns the
 * current activity into one line. The static fields carry this state between calls, and start
 * repeats step until the line ends with 0:05 or 300 steps pass.
 */
package com.norlezo.vpn.activity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import de.blinkt.openvpn.core.OpenVPNService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The app's start (README): Robolectric plays the Android system and nothing more. It points the
 * servers_url setting at a list on this machine, launches LauncherActivity, starts each activity
 * and the VPN service the app asks for, answers the consent dialog and the VPN permission prompt
 * with OK, and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Built once in launch; the same instance answers bindService and receives every startService
     * intent in step.
     */
    static ServiceController<OpenVPNService> service;
    static ActivityController<? extends Activity> controller;
    static Activity current;
    static boolean grantVpnPermission = true;

    /** Launches the app against the server list at url. */
    static void launch(String url) {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("servers_url", url).commit();
        service = Robolectric.buildService(OpenVPNService.class).create();
        Intent bind = new Intent(app, OpenVPNService.class).setAction("de.blinkt.openvpn.START_SERVICE");
        // Binding with the START_SERVICE action makes onBind return a LocalBinder, so the app's
        // bindService reaches this very service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OpenVPNService.class), service.get().onBind(bind));
        current = (controller = Robolectric.buildActivity(LauncherActivity.class)).setup().get();
    }

    /** About 100 ms of the system's time: runs what is due and starts what the app asked for. */
    static void step() throws Exception {
        // Real time for background threads, such as the service's socket thread, to post their
        // results before the looper is idled.
        Thread.sleep(100);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        // An activity of this app becomes the current one, built with the intent so its extras
        // reach it; the previous activity is left as it is.
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(app.getPackageName())) {
            current = (controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)).setup().get();
        } else if (next != null && grantVpnPermission) {
            shadowOf(current).receiveResult(next, Activity.RESULT_OK, null);
        }
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) service.withIntent(started).startCommand(0, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog stays latest after dismissal, so isShowing keeps a clicked dialog from
        // being clicked again on later steps.
        if (current instanceof LoaderActivity && dialog != null && dialog.isShowing()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** The screen and what it shows. */
    static String screen() {
        String shown = current.getClass().getSimpleName();
        if (current instanceof HomeActivity) {
            HomeActivity home = (HomeActivity) current;
            shown += ": " + home.countryNameView.getText() + " | " + home.logView.getText() + " | " + home.timerView.getText();
        } else if (current instanceof LoaderActivity) {
            shown += ": " + ((TextView) ((ViewGroup) current.findViewById(android.R.id.content)).getChildAt(0)).getText();
        }
        return current.isFinishing() ? shown + " (finished)" : shown;
    }

    @Test
    public void start() throws Exception {
        launch(System.getProperty("servers_url", "http://127.0.0.1:8000/servers.csv"));
        String shown = screen();
        System.out.println(shown);
        // Ends after at most 300 steps, about 30 s of looper time, with no failure if 0:05 is
        // never reached.
        for (int i = 0; i < 300 && !shown.endsWith("0:05"); i++) {
            step();
            if (!screen().equals(shown)) System.out.println(shown = screen());
        }
    }
}
