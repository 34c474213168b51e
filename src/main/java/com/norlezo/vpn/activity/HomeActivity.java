/*
 * Main VPN screen: it shows the chosen server's flag and name, starts and stops an OpenVPN
 * connection for it, and runs an elapsed-time counter. A connect goes through connectToSelected or
 * selectServer into startConnection, which imports the server's base64 config as a profile, starts
 * a ProfileLoadTask watchdog and asks for VPN permission; a granted result launches OpenVPN.
 * Status broadcasts feed updateConnectionState, which sets the shared connected flag the watchdog
 * checks when its wait ends. The service binding made in onResume and dropped in onPause is what
 * lets disconnect stop the tunnel.
 */
package com.norlezo.vpn.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norlezo.vpn.R;
import com.norlezo.vpn.model.ServerEntry;
import com.norlezo.vpn.util.AppConfig;
import com.norlezo.vpn.util.CountryAdapter;
import com.norlezo.vpn.util.RatingDialog;
import com.norlezo.vpn.util.RecyclerItemClickListener;
import com.norlezo.vpn.util.Session;
import com.norlezo.vpn.util.StartupHelper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HomeActivity extends BaseActivity {

    public ImageView centerImage;
    public ImageView monkeyImage;
    public TextView countryNameView;
    public ImageView flagImage;
    public TextView timerView;
    public Button connectButton;
    /**
     * Static, so one reference is shared by every instance of the activity. Only serviceConnection
     * sets and clears it, and disconnect reads it to reach the management interface.
     */
    private static OpenVPNService vpnService;
    public TextView logView;
    private InterstitialAd interstitialAd;
    private NativeAd nativeAd;
    private PopupWindow popupWindow;
    private RelativeLayout contextLayout;
    /**
     * Watchdog for the latest attempt. startConnection replaces it each time and cancelLoading
     * cancels it.
     */
    private ProfileLoadTask loadTask;
    /**
     * Only updateConnectionState sets this to true, on LEVEL_CONNECTED, and cancelLoading resets
     * it. The watchdog counts a false value at timeout as a failed server.
     */
    private boolean connected = false;
    /**
     * True between onPause and onResume.
     */
    private boolean paused;
    /**
     * When true, a watchdog timeout disconnects and connects again instead of reporting startup as
     * ready.
     */
    private boolean reconnectOnLoad;
    private SharedPreferences prefs;
    /**
     * Time of the last back press that only showed the exit toast. A second press within 2000 ms
     * of it exits.
     */
    private long lastBackPress;
    private BroadcastReceiver statusReceiver;
    private AnimationDrawable flipAnimation;
    private AnimationDrawable monkeyAnimation;
    /**
     * Profile built by importProfile. onActivityResult hands it to VPNLaunchHelper once permission
     * is granted.
     */
    private VpnProfile vpnProfile;
    /**
     * Server the user wants. It stays null until chosen, is filled from defaultServer() when a
     * connect starts without one, and disconnect clears it when the service is reachable.
     */
    private ServerEntry selectedServer = null;
    /**
     * List shown in the country picker. A picker position indexes into this list, so it must be
     * the same list the adapter was built from.
     */
    private List<ServerEntry> servers;
    /**
     * True only after a successful bindService in onResume and before onPause unbinds, so
     * unbindService runs at most once per bind.
     */
    private boolean serviceBound = false;
    /**
     * Wall-clock start of the current connection in ms, set by showConnected. timerTick measures
     * elapsed time from it.
     */
    private long connectedSince = 0;

    /**
     * Watchdog for a connection attempt. It sleeps for StartupHelper.getWaitSeconds() off the main
     * thread. If nothing has set connected to true by then, it marks the selected server's IP as
     * failed and then either retries or reports startup as ready.
     */
    private class ProfileLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Blocks the background thread for the configured number of seconds. An interruption only
         * ends the sleep early, and the method still returns null.
         */
        protected Void waitDelay(Void... params) {
            try {
                TimeUnit.SECONDS.sleep(StartupHelper.getWaitSeconds());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after the wait. connected becomes true only on LEVEL_CONNECTED,
         * so any other state at timeout counts as a failure.
         */
        protected void onLoadFinished(Void result) {
            // A task cancelled through cancelLoading never reaches this point, because AsyncTask
            // calls onCancelled instead of onPostExecute after cancel.
            super.onPostExecute(result);
            if (!connected) {
                if (selectedServer != null) {
                    // The failure is recorded against the server's IP address, not its id.
                    serverStore.markFailed(selectedServer.getIp());
                }
                if (reconnectOnLoad) {
                    // Tears down the half-started attempt before retrying. If disconnect cleared
                    // selectedServer, connectToSelected falls back to defaultServer().
                    disconnect();
                    connectToSelected();
                } else {
                    StartupHelper.onReady();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return waitDelay(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoadFinished(result);
        }
    }

    /**
     * Handler on the main thread that drives timerTick and the delayed status rechecks.
     */
    Handler handler = new Handler();
    Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            // Integer division drops the milliseconds. For example, 125400 ms elapsed gives 125 s,
            // which is 2 minutes and 5 seconds and is shown as 2:05.
            int secondsFull = (int)((System.currentTimeMillis() - connectedSince) / 1000);
            int minutes = secondsFull / 60;
            int seconds = secondsFull % 60;

            timerView.setText(String.format("%d:%02d", minutes, seconds));

            // Reposts itself every 500 ms. Only handler.removeCallbacks(timerTick), in
            // showDisconnected, disconnect or selectServer, ends the loop.
            handler.postDelayed(this, 500);
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0,
                                       IBinder binder) {
            // The cast relies on the service returning its LocalBinder for the START_SERVICE bind
            // made in onResume.
            vpnService = ((OpenVPNService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            vpnService = null;
        }
    };

    @Override
    protected boolean isAdEnabled(){
        return false;
    }

    @Override
    protected boolean isBackAdEnabled(){
        return false;
    }

    @Override
    public void onBackPressed() {
        // Exits only if the previous toast-showing press was under 2000 ms ago. Presses at t=0 and
        // t=1500 exit; presses at t=0 and t=2500 show the toast again and restart the window.
        if (lastBackPress + 2000 > System.currentTimeMillis())
            super.onBackPressed();
        else {
            Toast.makeText(getBaseContext(), "Please click BACK again to exit. Vpn Monkey will stop.", Toast.LENGTH_SHORT).show();
            lastBackPress = System.currentTimeMillis();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);


        // Load ads
        loadInterstitialAd();
        loadNativeAd();

        contextLayout = (RelativeLayout) findViewById(R.id.homeContextRL);

        centerImage =  (ImageView) findViewById(R.id.ortahalka);
        monkeyImage =  (ImageView) findViewById(R.id.maymun1);

        flagImage = (ImageView) findViewById(R.id.countryFlag);
        countryNameView = (TextView) findViewById(R.id.countryName);
        logView = (TextView) findViewById(R.id.lastLog);
        timerView = (TextView) findViewById(R.id.timerTextView);

        // Idle images and the start button. startFlipAnimations later replaces these backgrounds
        // with animations.
        monkeyImage.setBackgroundResource(R.drawable.maymun2);
        centerImage.setBackgroundResource(R.drawable.ortahalka);
        connectButton = (Button) findViewById(R.id.serverConnect);
        connectButton.setBackgroundResource(R.drawable.start);

        // The server list is fetched once here. showCountryPicker fetches it again only if it is
        // empty.
        servers = serverStore.getServers();
        // Same "vpn" preference file that LauncherActivity reads. The rating frequency, promo
        // choice and No count are kept here.
        prefs = getSharedPreferences("vpn", Context.MODE_PRIVATE);
        // Must come after prefs is assigned, because showRateDialog reads the rating frequency
        // from it.
        showRateDialog();

        // Status broadcasts arrive for the whole life of the activity. The receiver is removed in
        // onDestroy rather than onPause, so the UI keeps tracking state while paused.
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleStatusIntent(context, intent);
            }
        };
        registerReceiver(statusReceiver, new IntentFilter("de.blinkt.openvpn.VPN_STATUS"));
        // Runs before AppConfig.promoEnabled is read on the next line.
        AppConfig.load(this);
        // The promo appears only while the choice type is still 0 and No was never pressed. One No
        // raises the count to 1 and an install tap sets the type to 1; either one stops it until
        // resetChoices.
        if (getChoiceType() == 0 && getNoCount() <1 && AppConfig.promoEnabled) {
            showEndPromo();
        }
        // Connects automatically when startup reports ready, unless the chosen server is already
        // the live active tunnel.
        if (StartupHelper.isReady() && !isSelectedConnected()) {
            if (selectedServer == null) selectedServer = defaultServer();
            if (selectedServer != null) {
                String ln = selectedServer.getCountryCode().toLowerCase();
                // Resource names must be valid Java identifiers and "do" is a keyword, so this
                // country's drawable is named "dom". "DO" becomes "dom" while "US" becomes "us".
                if (ln.equals("do")) ln = "dom";
                // getIdentifier returns 0 when no drawable has that name.
                int resID = getResources().getIdentifier(ln, "drawable", getPackageName());
                flagImage.setImageResource(resID);

                // Prefers the name from countryNames and falls back to the server's own country
                // name.
                if (countryNames.get(selectedServer.getCountryCode()) != null)
                    countryNameView.setText(countryNames.get(selectedServer.getCountryCode()));
                else
                    countryNameView.setText(selectedServer.getCountryName());
                startFlipAnimations();
                startConnection();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate before the tunnel is stopped.
        unregisterReceiver(statusReceiver);
        // Unbinding in onPause does not call onServiceDisconnected, so the static vpnService can
        // still be set here and disconnect can stop the tunnel.
        disconnect();

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        // Cancels the notification with id 0.
        notificationManager.cancel(0);

        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    @Override
    protected void onPause(){
        super.onPause();

        paused = true;

        if (serviceBound) {
            serviceBound = false;
            // The flag is cleared before unbinding, so a later onPause without a new bind skips
            // this step.
            unbindService(serviceConnection);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        paused = false;

        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        // bindService returns false when the bind fails, which keeps onPause from unbinding a
        // connection that was never made. BIND_AUTO_CREATE starts the service if it is not
        // running.
        serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        if (isSelectedConnected()) {
            // A tunnel that was up is checked again after 1000 ms. If it has dropped by then,
            // activeServer is cleared and the idle UI is shown.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isSelectedConnected()) {
                        //Maybe vpn was disconnected in background
                        activeServer = null;
                        showDisconnected();
                        logView.setText(R.string.server_not_connected);
                    }
                }
            }, 1000);
        } else {
            // Not connected to the selected server, so the idle UI is shown and the log line is
            // cleared.
            showDisconnected();
            logView.setText("");
        }
    }

    public void resetChoices() {
        // Resets both promo values to 0, so the next onCreate shows the promo again if it is
        // enabled.
        SharedPreferences.Editor edtr = prefs.edit();
        edtr.putInt("CHOICE_TYPE", 0);
        edtr.putInt("NO_COUNT", 0);
        edtr.apply();
    }

    /**
     * Stores an integer under "CODE". getCode returns 0 if none was ever saved.
     */
    public void saveCode(int code) {
        SharedPreferences.Editor edtr = prefs.edit();
        edtr.putInt("CODE", code);
        edtr.apply();
    }

    public int getCode() {
        return prefs.getInt("CODE", 0);
    }

    /**
     * Choice type 1 records an install tap; 0 is the default for a fresh install.
     */
    private void saveChoiceType(int choiceType) {
        SharedPreferences.Editor edtr = prefs.edit();
        edtr.putInt("CHOICE_TYPE", choiceType);
        edtr.apply();
    }

    public int getChoiceType() {
        return prefs.getInt("CHOICE_TYPE", 0);
    }

    public int getNoCount() {
        return prefs.getInt("NO_COUNT", 0);
    }

    /**
     * Adds one to the stored No count. Going from 0 to 1 ends the promo's eligibility.
     */
    private void incrementNoCount() {
        SharedPreferences.Editor edtr = prefs.edit();
        int count = getNoCount();
        edtr.putInt("NO_COUNT", count + 1);
        edtr.apply();
    }

    /**
     * All four must hold: both selections present, the same server id, and the status check from
     * VpnStatus.
     */
    private boolean isSelectedConnected() {
        return selectedServer != null && activeServer != null &&
                activeServer.getId().equals(selectedServer.getId()) &&
                VpnStatus.isVPNActive();
    }

    /**
     * The previous attempt's watchdog is cancelled first. The profile must import first. On
     * failure, neither the watchdog nor the permission request starts. The watchdog starts before
     * the permission prompt, so time the user spends in that prompt counts toward the wait.
     */
    private void startConnection() {
        cancelLoading();
        if (!importProfile()) {
            Toast.makeText(this, getString(R.string.server_error_loading_profile), Toast.LENGTH_SHORT).show();
            return;
        }
        // A new task is built for each attempt because an AsyncTask instance can be executed only
        // once.
        loadTask = new ProfileLoadTask();
        loadTask.execute();
        startVpnPermission();
    }

    /**
     * Decodes the server's base64 OpenVPN config, parses it into vpnProfile, names it and
     * registers it with ProfileManager. Returns false on a decode, read or parse error. A decode
     * failure leaves the previous vpnProfile in place.
     */
    private boolean importProfile() {
        byte[] data;
        try {
            // Bad base64 or a null server throws inside this try, so both land in the broad catch
            // and return false.
            data = Base64.decode(selectedServer.getConfigData(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        ConfigParser prof = new ConfigParser();

        InputStreamReader isr = new InputStreamReader( new ByteArrayInputStream(data));
        try {
            prof.parseConfig(isr);

            vpnProfile = prof.convertProfile();
            // The profile takes the server's own country name, not the name from countryNames
            // shown on screen.
            vpnProfile.mName = selectedServer.getCountryName();

            // Register the imported profile
            ProfileManager.getInstance(this).addProfile(vpnProfile);
            return true;
        } catch (IOException | ConfigParser.ConfigParseError e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Routes clicks by view id. The connect button toggles: it disconnects when the selected
     * server is the live tunnel and connects otherwise.
     */
    public void homeOnClick(View v) {

        switch (v.getId()) {

            case R.id.homeBtnMenu:
                startActivity(new Intent(this, MyPreferencesActivity.class));
                break;

            case R.id.homeBtnRefresh:
                // Refresh restarts at LoaderActivity and finishes this screen, so onDestroy runs
                // and calls disconnect.
                startActivity(new Intent(getApplicationContext(), LoaderActivity.class));
                finish();
                break;

            case R.id.serverConnect:
                if (isSelectedConnected()) {
                    disconnect();
                } else {
                    connectToSelected();
                }
                break;

            case R.id.homeBtnChooseCountry:
                showCountryPicker();
                break;

            default:
                break;
        }
    }

    private void cancelLoading() {
        // Clearing connected first keeps a new watchdog from seeing the previous attempt's
        // success.
        connected = false;
        if (loadTask != null) {
            // cancel(false) does not interrupt the sleep, but AsyncTask then skips onPostExecute,
            // so no failure is recorded for a replaced attempt.
            loadTask.cancel(false);
        }
    }

    /**
     * The UI reset and the clearing of selectedServer happen only while vpnService and its
     * getManagement() are non-null. Without a bound service, only the loading is cancelled and the
     * profile manager forgets the connected profile.
     */
    private void disconnect() {
        cancelLoading();
        // The profile manager forgets the connected profile even when no service is bound.
        ProfileManager.setConntectedVpnProfileDisconnected(this);

        if (vpnService != null && vpnService.getManagement() != null) {
            // stopVPN is given false; afterwards the idle UI, the stopped timer and the cleared
            // selection follow.
            vpnService.getManagement().stopVPN(false);
            showDisconnected();
            handler.removeCallbacks(timerTick);
            logView.setText(R.string.server_not_connected);
            selectedServer = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            VPNLaunchHelper.startOpenVpn(vpnProfile, getBaseContext());
        }
    }

    private void startVpnPermission() {
        new Session();

        // activeServer is set before permission is resolved, so isSelectedConnected can become
        // true as soon as VpnStatus reports the VPN active.
        activeServer = selectedServer;
        permissionPending = true;

        // VpnService.prepare returns an intent while the user still has to grant permission, and
        // null once it is granted.
        Intent intent = VpnService.prepare(this);

        if (intent != null) {
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission,
                    VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            try {
                // Ask the user for VPN permission
                startActivityForResult(intent, 70);
            } catch (ActivityNotFoundException ane) {
                VpnStatus.logError(R.string.no_vpn_support_image);
            }
        } else {
            // Permission is already held, so the result path is called directly with RESULT_OK and
            // both branches end in onActivityResult.
            onActivityResult(70, Activity.RESULT_OK, null);
        }
    }

    /**
     * Inflates the layout into a new PopupWindow stored in popupWindow, sized as fractions of
     * screenWidth and screenHeight by orientation. In portrait, 0.8 by 0.7 of a 1080x1920 screen
     * gives 864x1344. The caller fills the returned view and shows the window.
     */
    private View createPopup(int layoutToInflate, float landScapeSizeX, float landScapeSizeY,
                             float portraitSizeX, float portraitSizeY) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with a null parent, so the PopupWindow sizes set below decide its
        // size.
        View popupView = layoutInflater.inflate(layoutToInflate, null);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            popupWindow = new PopupWindow(
                    popupView, (int) (screenWidth * landScapeSizeX), (int) (screenHeight * landScapeSizeY));
        }
        else {
            popupWindow = new PopupWindow(
                    popupView, (int) (screenWidth * portraitSizeX), (int) (screenHeight * portraitSizeY));
        }
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        // A transparent background drawable is set along with focusability.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return popupView;
    }

    /**
     * Status updates the UI only while the selected server is the active tunnel. A NOPROCESS
     * detail status, whichever server is selected, schedules a check 1000 ms later that
     * disconnects if VpnStatus no longer reports the VPN active.
     */
    private void handleStatusIntent(Context context, Intent intent) {
        if (isSelectedConnected()) {
            // valueOf requires the status extra to be the exact name of a ConnectionStatus
            // constant.
            updateConnectionState(VpnStatus.ConnectionStatus.valueOf(intent.getStringExtra("status")));
            logView.setText(VpnStatus.getLastCleanLogMessage(getApplicationContext()));
        }

        // NOPROCESS: wait a moment and check whether OpenVPN has really stopped
        if (intent.getStringExtra("detailstatus").equals("NOPROCESS")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!VpnStatus.isVPNActive()) {
                        disconnect();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Picker path. It shows the tapped entry's flag and name, then sets selectedServer to whatever
     * serverStore returns for that country name, not to the tapped object itself.
     */
    private void selectServer(ServerEntry server) {
        // Stops a running timer before the new attempt starts.
        handler.removeCallbacks(timerTick);

        String ln = server.getCountryCode().toLowerCase();
        if (ln.equals("do")) ln = "dom";
        int resID = getResources().getIdentifier(ln, "drawable", getPackageName());

        Glide.with(this).load(resID).into(flagImage);

        if (countryNames.get(server.getCountryCode()) != null)
            countryNameView.setText(countryNames.get(server.getCountryCode()));
        else
            countryNameView.setText(server.getCountryName());

        selectedServer = serverStore.findByCountryName(server.getCountryName());

        startFlipAnimations();
        startConnection();
    }

    /**
     * connected turns true only here on LEVEL_CONNECTED, which is what stops the watchdog from
     * treating the attempt as failed. LEVEL_NOTCONNECTED changes nothing. Every other level keeps
     * the stop button and leaves connected false.
     */
    private void updateConnectionState(VpnStatus.ConnectionStatus level) {
        switch (level) {
            case LEVEL_CONNECTED:
                connected = true;
                showConnected();
                connectButton.setBackgroundResource(R.drawable.stop);
                break;

            case LEVEL_NOTCONNECTED:
                break;

            default:
                connectButton.setBackgroundResource(R.drawable.stop);
                connected = false;
                break;
        }
    }

    private void loadInterstitialAd(){
        // An interstitial that is already loaded is kept. Otherwise a new one replaces it, so
        // showConnected can show it on a later connection.
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            //Load new if there is none or not loaded for some reason.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.inter_ad_unit_id));

            //Start loading new ad.
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private void startFlipAnimations(){
        centerImage.setBackgroundResource(R.drawable.flip);
        // The background is read back and cast, so R.drawable.flip and flipmonkey must be
        // animation-list drawables or this cast throws.
        flipAnimation = (AnimationDrawable) centerImage.getBackground();
        flipAnimation.start();


        monkeyImage.setBackgroundResource(R.drawable.flipmonkey);
        monkeyAnimation = (AnimationDrawable) monkeyImage.getBackground();
        monkeyAnimation.start();
        // The button shows stop while connecting, so a tap during the attempt takes the disconnect
        // branch only once isSelectedConnected holds.
        connectButton.setBackgroundResource(R.drawable.stop);
    }

    /**
     * Stops the connecting animations, shows the connected images and starts the timer from now.
     */
    private void showConnected() {
        if(flipAnimation != null && flipAnimation.isRunning())
            flipAnimation.stop();
        if(monkeyAnimation != null && monkeyAnimation.isRunning())
            monkeyAnimation.stop();
        connectButton.setBackgroundResource(R.drawable.stop);
        centerImage.setBackgroundResource(R.drawable.ortahalka);
        monkeyImage.setBackgroundResource(R.drawable.maymun1);
        // The timer restarts from zero on every LEVEL_CONNECTED status.
        connectedSince = System.currentTimeMillis();
        handler.postDelayed(timerTick, 0);

        // interstitialAd is non-null here because onCreate creates it through loadInterstitialAd.
        // If it is not loaded yet, a new request is made instead of showing it.
        if(interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            loadInterstitialAd();
        }



    }

    /**
     * Stops any connecting animation, restores the idle images and start button, and resets the
     * timer display to 0:00.
     */
    private void showDisconnected(){
        if(flipAnimation != null && flipAnimation.isRunning())
            flipAnimation.stop();
        if(monkeyAnimation != null && monkeyAnimation.isRunning())
            monkeyAnimation.stop();
        monkeyImage.setBackgroundResource(R.drawable.maymun2);
        centerImage.setBackgroundResource(R.drawable.ortahalka);
        connectButton.setBackgroundResource(R.drawable.start);
        handler.removeCallbacks(timerTick);
        timerView.setText("0:00");
    }

    private void showRateDialog() {
        //Get the frequency of this dialog from cached preferences (2 by default).
        int frequency = prefs.getInt("rate_frequency", 2);
        // The builder gets the stored frequency and a threshold of 4. All three listeners are left
        // empty, so rating results are not acted on here.
        new RatingDialog.RatingDialogBuilder(this)
                .setFrequency(frequency)
                .setThreshold(4f)
                .setColor(R.color.colorYellow)
                .setOnRatingChangedListener(new RatingDialog.RatingDialogBuilder.OnRatingChangedListener() {
                    @Override
                    public void onRatingChanged(RatingDialog dialog, float rating, boolean thresholdCleared) {

                    }
                })
                .setOnRatingSubmittedListener(new RatingDialog.RatingDialogBuilder.OnRatingSubmittedListener() {
                    @Override
                    public void onRatingSubmitted(RatingDialog dialog, float rating, boolean thresholdCleared) {

                    }
                })
                .setOnFeedbackListener(new RatingDialog.RatingDialogBuilder.OnFeedbackListener() {
                    @Override
                    public void onFeedback(String review) {

                    }
                })
                .build()
                .show();
    }

    /**
     * Falls back to defaultServer() when nothing is chosen. The flag and name change only for a
     * non-null server, but startConnection runs either way; with no server, importProfile fails
     * and the error toast appears.
     */
    private void connectToSelected() {
        if (selectedServer == null) selectedServer = defaultServer();
        if (selectedServer != null) {
            String ln = selectedServer.getCountryCode().toLowerCase();
            if (ln.equals("do")) ln = "dom";
            int resID = getResources().getIdentifier(ln, "drawable", getPackageName());
            Glide.with(this).load(resID).into(flagImage);

            if (countryNames.get(selectedServer.getCountryCode()) != null)
                countryNameView.setText(countryNames.get(selectedServer.getCountryCode()));
            else
                countryNameView.setText(selectedServer.getCountryName());
        }
        startFlipAnimations();
        startConnection();
    }

    /**
     * Requests a native ad. On load, the listener builds the ad layout inside native_ad_container,
     * adds the AdChoices view and makes the title and call-to-action button clickable. Errors,
     * clicks and impressions are ignored.
     */
    private void loadNativeAd(){
        nativeAd = new NativeAd(this, getString(R.string.facebook_native_ad_id));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad adNative) {
                if (nativeAd != null) {
                    // Detaches the ad from any earlier registered views before it is registered
                    // with the new layout.
                    nativeAd.unregisterView();
                }
                // Create native UI using the ad metadata.
                LinearLayout adContainer = (LinearLayout) findViewById(R.id.native_ad_container);

                // attachToRoot is false, so the view is added explicitly on the next line; each
                // load appends another layout to the container.
                LinearLayout adView = (LinearLayout) LayoutInflater.from(HomeActivity.this).inflate(R.layout.facebook_native_ad_splash_layout, adContainer, false);
                adContainer.addView(adView);

                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                // Setting the Text.
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                // Downloading and setting the ad icon.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

                // Download and setting the cover image.
                nativeAdMedia.setNativeAd(nativeAd);

                // Add the AdChoices icon
                LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(HomeActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Create a list of clickable views
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);


                nativeAd.registerViewForInteraction(adContainer, clickableViews);


            }

            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        nativeAd.loadAd();
    }

    private void showCountryPicker() {
        // The popup covers 80% of the width by 70% of the height in portrait, and 60% by 80% in
        // landscape.
        View popupView = createPopup(R.layout.pop_up_choose_country, 0.6f, 0.8f, 0.8f, 0.7f);

        // Refetches only when the cached list is empty; otherwise the list from onCreate is
        // reused.
        if (servers.isEmpty()) servers = serverStore.getServers();

        final RecyclerView rView = (RecyclerView) popupView.findViewById(R.id.homeCountryList);
        rView.setHasFixedSize(true);
        rView.setLayoutManager(new LinearLayoutManager(this));
        rView.addItemDecoration(new DividerItemDecoration(this, LinearLayout.VERTICAL));
        CountryAdapter mAdapter = new CountryAdapter(servers, countryNames);
        rView.setAdapter(mAdapter);

        rView.addOnItemTouchListener(new RecyclerItemClickListener(this,
                rView ,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The position indexes servers, the same list the adapter was given.
                        popupWindow.dismiss();
                        selectServer(servers.get(position));
                    }
                })
        );

        // Shown centered over the home layout.
        popupWindow.showAtLocation(contextLayout, Gravity.CENTER, 0, 0);
    }


    private void showEndPromo() {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int btnGap = 5;
        // Row height is 5/36 of the screen width in integer math; a 1080 px wide screen gives 150.
        int screenX = size.x * btnGap / 36;
        final int ratio = 6;

        // For 1080 px: each button is 450x150 and the full width is 900, so the banner is 900x750.
        // Banner plus one button row is 900 tall, matching the square 900x900 window set after
        // show.
        int btnHalf = screenX * ratio / 2;
        int btnWidth = screenX * ratio;
        int btnHeight = screenX;
        int svbtnHeight = btnHeight * 5;

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ViewGroup myViewGroup = (ViewGroup)getLayoutInflater().inflate(R.layout.endpromo_dialog, null);

        ImageView promoNo = new ImageView(this);
        // Fixed ids let the layout rules refer to these views. Both buttons sit below id 102 (the
        // banner), and the install button sits right of id 100 (No).
        promoNo.setId(100);
        promoNo.setPadding(0, 0, 0, 0);
        promoNo.setImageBitmap(AppConfig.promoNoBitmap);
        promoNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // After this increment the count is at least 1, so later onCreate calls skip the
                // promo.
                incrementNoCount();
                dialog.dismiss();
            }
        });

        ImageView promoInstallBitmapSpecial = new ImageView(this);
        promoInstallBitmapSpecial.setId(101);
        promoInstallBitmapSpecial.setPadding(0, 0, 0, 0);
        promoInstallBitmapSpecial.setImageBitmap(AppConfig.promoInstallBitmap);
        promoInstallBitmapSpecial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Records the install choice, which also stops future promos, then opens the promo
                // URL with ACTION_VIEW.
                saveChoiceType(1);
                dialog.dismiss();
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(AppConfig.promoUrl));
                startActivity(i);
            }
        });

        ImageView promoInstallBitmapRegular = new ImageView(this);
        promoInstallBitmapRegular.setId(102);
        promoInstallBitmapRegular.setImageBitmap(AppConfig.promoBannerBitmap);
        promoInstallBitmapRegular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // The banner acts the same as the install button: it stores choice type 1 and
                // opens the promo URL.
                saveChoiceType(1);
                dialog.dismiss();

                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(AppConfig.promoUrl));
                startActivity(i);

            }
        });

        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(btnWidth, svbtnHeight);
        imageLayoutParams.setMargins(0, 0, 0, 0);
        imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(btnHalf, screenX);
        leftLayoutParams.setMargins(0,0,0,0);
        leftLayoutParams.addRule(RelativeLayout.BELOW, promoInstallBitmapRegular.getId());
        leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(btnHalf, screenX);
        rightLayoutParams.setMargins(0,0,0,0);
        rightLayoutParams.addRule(RelativeLayout.BELOW, promoInstallBitmapRegular.getId());
        rightLayoutParams.addRule(RelativeLayout.RIGHT_OF, promoNo.getId());

        promoInstallBitmapRegular.setLayoutParams(imageLayoutParams);
        promoNo.setLayoutParams(leftLayoutParams);
        promoInstallBitmapSpecial.setLayoutParams(rightLayoutParams);

        myViewGroup.addView(promoInstallBitmapRegular);
        myViewGroup.addView(promoNo);
        myViewGroup.addView(promoInstallBitmapSpecial);

        dialog.setContentView(myViewGroup);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if(dialog.isShowing()){
            dialog.dismiss();
        } else {
            dialog.show();
            // The size is applied after show, so the window becomes btnWidth square, for example
            // 900x900 on a 1080 px wide screen.
            dialog.getWindow().setLayout(btnWidth, btnWidth);
        }
    }
}
