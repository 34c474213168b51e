/*
 * End-to-end Robolectric tests that drive the real activities. runApp serves a server list from a
 * local HTTP server and steps the app from its launcher, while a listening loopback socket acts as
 * the VPN endpoint. The server store, the ready flag, VPN status and StartApp's fields are static
 * and outlive a test. So setUp resets them, and tearDown stops the activity, the service and both
 * servers. Helpers build list lines, find the shown rating dialog and tap picker rows, and
 * stepUntil bounds every wait.
 */
package com.norlezo.vpn.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.norlezo.vpn.R;
import com.norlezo.vpn.model.ServerEntry;
import com.norlezo.vpn.util.RatingDialog;
import com.norlezo.vpn.util.StartupHelper;
import com.sun.net.httpserver.HttpServer;

import de.blinkt.openvpn.core.VpnStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * What the app does, run from LauncherActivity under the system that StartApp plays.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listening loopback socket; japan()'s config points at its port, so a connection attempt can
     * succeed.
     */
    ServerSocket vpnServer;
    HttpServer listServer;

    @Before
    public void setUp() throws Exception {
        // These statics outlive each test in the shared process, so every test starts from an
        // empty store, no VPN state and startup not ready.
        LauncherActivity.loaderShown = false;
        BaseActivity.serverStore.setServers(new ArrayList<ServerEntry>());
        VpnStatus.updateStateString("", "", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        // ready is private and has no reset method, so reflection clears it.
        Field ready = StartupHelper.class.getDeclaredField("ready");
        ready.setAccessible(true);
        ready.set(null, false);
        StartApp.grantVpnPermission = true;
        // Port 0 lets the system pick a free port; the socket has a backlog of 50 and is bound to
        // loopback only.
        vpnServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void tearDown() throws Exception {
        // Only a HomeActivity is driven through pause, stop and destroy; other screens are simply
        // dropped.
        if (atHome()) StartApp.controller.pause().stop().destroy();
        StartApp.current = null;
        if (StartApp.service != null) StartApp.service.destroy();
        StartApp.service = null;
        if (listServer != null) listServer.stop(0);
        vpnServer.close();
        // Gives stopping threads a moment to post their callbacks, which the idle then runs before
        // the next test starts.
        Thread.sleep(50);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Builds one list line of exactly 15 fields: 0 host, 1 IP, 2 to 4 score, ping and speed, 5
     * name, 6 code, 7 to 10 ones, 11 log type, 12 operator, 13 an empty message and 14 the Base64
     * config. The empty field is not trailing, so split keeps it.
     */
    static String line(String host, String ip, String name, String code, String config) {
        return host + "," + ip + ",1,1,1," + name + "," + code + ",1,1,1,1,2weeks,op,,"
                + Base64.getEncoder().encodeToString(config.getBytes()) + "\n";
    }

    String japan() {
        // Japan's config names vpnServer's port, so it is the server that connects.
        return line("jp1", "127.0.0.1", "Japan", "JP", "client\n<ca>\nremote 0\n</ca>\nremote 127.0.0.1 " + vpnServer.getLocalPort());
    }

    String korea() throws Exception {
        // Binding and then closing a socket yields a loopback port nothing listens on, so Korea's
        // connection is refused. Its IP differs from Japan's, so marking it failed leaves Japan in
        // the store.
        ServerSocket closed = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        closed.close();
        return line("kr1", "127.0.0.2", "Korea Republic of", "KR", "remote 127.0.0.1 " + closed.getLocalPort());
    }

    /** Serves the list on 127.0.0.1 and runs the app from LauncherActivity until done, 15 s at most. */
    void runApp(final String list, BooleanSupplier done) throws Exception {
        listServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same body, sent with its exact length.
        listServer.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, list.getBytes().length);
            exchange.getResponseBody().write(list.getBytes());
            exchange.close();
        });
        listServer.start();
        StartApp.launch("http://127.0.0.1:" + listServer.getAddress().getPort() + "/");
        stepUntil(done);
    }

    static void stepUntil(BooleanSupplier done) throws Exception {
        // Capped at 150 steps; if done never holds, it just returns and the caller's assertion
        // fails.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) StartApp.step();
    }

    static HomeActivity home() {
        return (HomeActivity) StartApp.current;
    }

    static boolean atHome() {
        return StartApp.current instanceof HomeActivity;
    }

    static boolean connected() {
        return atHome() && home().logView.getText().toString().startsWith("CONNECTED");
    }

    static int background(View view) {
        // The resource id the background was created from tells the start icon from the stop icon.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static HomeActivity buildHome() {
        return Robolectric.buildActivity(HomeActivity.class).create().get();
    }

    String nextStarted() {
        // Each call consumes one queued start, so consecutive calls see successive intents.
        return shadowOf(app).getNextStartedActivity().toUri(0);
    }

    static RatingDialog rating() {
        RatingDialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The last showing dialog wins; the result is null when none is showing.
            if (dialog instanceof RatingDialog && dialog.isShowing()) shown = (RatingDialog) dialog;
        }
        return shown;
    }

    /** Opens the country picker and taps its second row. */
    PopupWindow pickSecond() {
        home().findViewById(R.id.homeBtnChooseCountry).performClick();
        shadowOf(getMainLooper()).idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ViewGroup list = (ViewGroup) popup.getContentView().findViewById(R.id.homeCountryList);
        // One pixel below the second row's top lands inside that row. The down, then the up 50 ms
        // later, form the single tap that RecyclerItemClickListener reports.
        float y = list.getChildAt(1).getTop() + 1;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, y, 0));
        return popup;
    }

    @Test
    public void startGoesOnlineToTheLoaderOncePerProcessThenHome() {
        // The first launch must route to the loader; the second, with consent already stored, goes
        // straight to home.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertTrue(nextStarted().contains("LoaderActivity"));
        app.getSharedPreferences("vpn", 0).edit().putBoolean("consentCheck", true).commit();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertTrue(nextStarted().contains("HomeActivity"));
    }

    @Test
    public void startOfflineShowsTheNetworkErrorWhoseOkClosesTheApp() {
        // A null active network makes NetworkUtils.isOnline() false.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network error", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loaderStoresConsentAndTheServerLinesOfTheListThenOpensHome() throws Exception {
        // Of these five lines, the "*" and "#" headers and the three-field line are skipped,
        // leaving jp1 then kr1. That gives 2 entries with Japan first.
        runApp("*" + japan() + "#" + korea() + "short,127.0.0.3,1\n" + japan() + korea(), AppTest::atHome);
        assertTrue(app.getSharedPreferences("vpn", 0).getBoolean("consentCheck", false));
        assertTrue(StartupHelper.isReady());
        assertEquals(2, BaseActivity.serverStore.getServers().size());
        ServerEntry first = BaseActivity.serverStore.getServers().get(0);
        assertEquals("jp1 127.0.0.1 JP Japan", first.getId() + " " + first.getIp() + " "
                + first.getCountryCode() + " " + first.getCountryName());
    }

    @Test
    public void loaderDeclinedConsentFinishesWithoutStoringIt() {
        LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(loader.isFinishing());
        assertFalse(app.getSharedPreferences("vpn", 0).getBoolean("consentCheck", false));
    }

    @Test
    public void loaderWithoutAUsableServerShowsAnErrorAndOpensNothing() throws Exception {
        // Only header lines, so the parsed list is empty and the loader shows its error instead of
        // opening home.
        runApp("*vpn_servers\n#" + japan() + "*\n", () -> StartApp.screen().endsWith("loaded."));
        assertEquals("LoaderActivity: The server list could not be loaded.", StartApp.screen());
        assertFalse(StartupHelper.isReady());
    }

    @Test
    public void homeConnectsToTheDefaultServerAndItsButtonDisconnects() throws Exception {
        // Waits for CONNECTED and for a timer past 0:00, showing that the timer runs.
        runApp(japan(), () -> connected() && !home().timerView.getText().toString().equals("0:00"));
        HomeActivity home = home();
        assertEquals("Japan", home.countryNameView.getText().toString());
        assertEquals("CONNECTED 127.0.0.1:" + vpnServer.getLocalPort(), home.logView.getText().toString());
        assertEquals(R.drawable.stop, background(home.connectButton));
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.native_ad_container)).getChildCount());
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.ad_choices_container)).getChildCount());

        // A second press of the same button disconnects.
        home.connectButton.performClick();
        stepUntil(() -> !VpnStatus.isVPNActive());
        assertFalse(VpnStatus.isVPNActive());
        assertEquals(R.drawable.start, background(home.connectButton));
        assertEquals("Not connected", home.logView.getText().toString());
    }

    @Test
    public void homeStaysNotConnectedWhenTheServerPortIsClosed() throws Exception {
        // Korea's port refuses connections, so the VPN never becomes active and the timer never
        // starts.
        runApp(korea(), () -> atHome() && !VpnStatus.isVPNActive());
        assertFalse(VpnStatus.isVPNActive());
        assertEquals("0:00", home().timerView.getText().toString());
    }

    @Test
    public void homeShowsAnErrorForAConfigWithoutRemote() throws Exception {
        // This config has no remote line at all.
        runApp(line("x1", "127.0.0.4", "Japan", "JP", "client\nproto tcp"), AppTest::atHome);
        assertEquals("Error loading profile", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeLogsAnErrorWithoutVpnSupport() throws Exception {
        // With activity checks on, starting an activity that nothing resolves throws; the app must
        // report that as missing VPN support.
        shadowOf(app).checkActivities(true);
        runApp(japan(), AppTest::atHome);
        assertEquals("This device does not support VPN apps", VpnStatus.getLastCleanLogMessage(app));
    }

    @Test
    public void watchdogMarksTheServerFailedWhenItDoesNotConnectInTime() throws Exception {
        // Without the permission no attempt connects, so only the watchdogs act.
        StartApp.grantVpnPermission = false;
        CountDownLatch earlierWatchdogsDone = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks in order, so once this empty task has run, any watchdogs
        // queued by earlier tests are done.
        AsyncTask.SERIAL_EXECUTOR.execute(earlierWatchdogsDone::countDown);
        earlierWatchdogsDone.await();
        runApp(japan() + korea(), AppTest::atHome);
        // Timeline: Japan's attempt starts near 0 s and Korea is picked near 3 s. With the 10 s
        // wait, Japan's watchdog ends near 10 s and Korea's near 13 s.
        long start = System.currentTimeMillis();
        stepUntil(() -> System.currentTimeMillis() - start > 3000);
        pickSecond();
        // Past the first attempt's wait: its watchdog must not mark the country picked meanwhile.
        stepUntil(() -> System.currentTimeMillis() - start > 11000);
        assertEquals(2, BaseActivity.serverStore.getServers().size());
        // Korea's own watchdog then removes its IP, leaving only jp1.
        stepUntil(() -> BaseActivity.serverStore.getServers().size() == 1);
        assertEquals("jp1", BaseActivity.serverStore.getServers().get(0).getId());
    }

    @Test
    public void pickerTapConnectsToThatCountry() throws Exception {
        // Putting Korea first makes the closed-port server the default, so the picker's second row
        // is Japan, which can connect.
        runApp(korea() + japan(), AppTest::atHome);
        HomeActivity home = home();
        assertFalse(pickSecond().isShowing());
        assertEquals("Japan", home.countryNameView.getText().toString());
        stepUntil(AppTest::connected);
        assertTrue(connected());
    }

    @Test
    public void ratingShowsEverySecondTimeAndOpensTheStoreAtTheThreshold() {
        buildHome();
        assertNull(rating());
        // The second create is the second show call, the first multiple of 2.
        buildHome();
        RatingDialog dialog = rating();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        dialog.findViewById(R.id.ratingSubmit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(nextStarted().contains("market://details?id=com.norlezo.vpn"));
        // Calls 3 and 4 show nothing: 4 is a multiple of 2, but submitted is now saved.
        buildHome();
        buildHome();
        assertNull(rating());
    }

    @Test
    public void ratingUnderTheThresholdAsksForFeedbackAndRefusesAnEmptyOne() {
        buildHome();
        buildHome();
        RatingDialog dialog = rating();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(3);
        dialog.findViewById(R.id.ratingSubmit).performClick();
        EditText feedback = (EditText) dialog.findViewById(R.id.ratingFeedback);
        assertEquals(View.VISIBLE, feedback.getVisibility());
        dialog.findViewById(R.id.ratingSubmit).performClick();
        assertTrue(dialog.isShowing());
        feedback.setText("more servers");
        dialog.findViewById(R.id.ratingSubmit).performClick();
        assertFalse(dialog.isShowing());
        // A low rating never opens the store page.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void promoNoIsCountedAndInstallSavesTheChoice() {
        app.getSharedPreferences("vpn", 0).edit().putInt("rate_frequency", 100).commit();
        HomeActivity home = buildHome();
        Dialog promo = ShadowDialog.getLatestDialog();
        promo.findViewById(100).performClick();
        assertFalse(promo.isShowing());
        // After No, a new home screen adds no new dialog: the latest one is still the closed
        // promo.
        buildHome();
        assertSame(promo, ShadowDialog.getLatestDialog());

        // After resetChoices, a new home screen shows the promo again, this time answered with
        // install.
        home.resetChoices();
        buildHome();
        promo = ShadowDialog.getLatestDialog();
        promo.findViewById(101).performClick();
        assertEquals(1, home.getChoiceType());
        assertTrue(nextStarted().contains("market://details?id=com.norlezo.vpn"));
        // Once the install choice is saved, no further promo appears.
        buildHome();
        assertSame(promo, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backTwiceExits() {
        HomeActivity home = buildHome();
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void menuOpensTheSettingsAndRefreshGoesBackToTheLoader() {
        HomeActivity home = buildHome();
        home.findViewById(R.id.homeBtnMenu).performClick();
        assertTrue(nextStarted().contains("MyPreferencesActivity"));
        // The settings screen must offer the servers_url key that the loader reads.
        PreferenceActivity settings = Robolectric.buildActivity(MyPreferencesActivity.class).setup().get();
        assertNotNull(settings.findPreference("servers_url"));
        // Refresh must reopen the loader and finish home, so the list is loaded again.
        home.findViewById(R.id.homeBtnRefresh).performClick();
        assertTrue(nextStarted().contains("LoaderActivity"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void resumeShowsAConnectionLostMeanwhile() throws Exception {
        runApp(japan(), AppTest::connected);
        // While the screen is paused, the VPN is stopped through the service's management
        // interface.
        StartApp.controller.pause();
        StartApp.service.get().getManagement().stopVPN(false);
        stepUntil(() -> !VpnStatus.isVPNActive());
        // On resume the screen must show the lost connection: the start icon and a reset timer.
        StartApp.controller.resume();
        assertEquals(R.drawable.start, background(home().connectButton));
        assertEquals("0:00", home().timerView.getText().toString());
    }
}
