/*
 * Gates the app on a one-time consent stored in private preferences, then fetches the server list
 * on a background thread. Control goes from onCreate, through either the stored flag or the
 * dialog's accept button, into loadServers(), then ServerListTask. Its onPostExecute either shows
 * an error in the status view or fills the shared store, marks startup ready and replaces this
 * screen with HomeActivity.
 */
package com.norlezo.vpn.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.norlezo.vpn.R;
import com.norlezo.vpn.model.ServerEntry;
import com.norlezo.vpn.util.StartupHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for consent once, then downloads the server list into the store and opens HomeActivity.
 */
public class LoaderActivity extends BaseActivity {

    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusView = new TextView(this);
        statusView.setText(R.string.loading);
        setContentView(statusView);

        final SharedPreferences prefs = getSharedPreferences("vpn", Context.MODE_PRIVATE);
        // Once consent was saved, the dialog is skipped and loading starts at once.
        if (prefs.getBoolean("consentCheck", false)) {
            loadServers();
            return;
        }
        // Not cancelable, so back or a tap outside cannot close it without a choice.
        new AlertDialog.Builder(this)
                .setTitle(R.string.consent_title)
                .setMessage(R.string.consent_message)
                .setCancelable(false)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is saved before loading, so a later launch skips the dialog
                        // even if this load fails.
                        prefs.edit().putBoolean("consentCheck", true).apply();
                        loadServers();
                    }
                })
                .setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    private void loadServers() {
        // A value set on the settings screen wins over the default URL resource.
        String url = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("servers_url", getString(R.string.servers_url));
        // Not on the serial executor, where HomeActivity's watchdog may still sleep.
        new ServerListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * A line of the public list has 15 comma-separated fields: HostName, IP, Score, Ping, Speed,
     * CountryLong, CountryShort, NumVpnSessions, Uptime, TotalUsers, TotalTraffic, LogType,
     * Operator, Message, OpenVPN_ConfigData_Base64. Lines starting with * or # are headers, and a
     * line with fewer fields is skipped (null).
     */
    static ServerEntry parseLine(String line) {
        if (line.startsWith("*") || line.startsWith("#")) return null;
        String[] fields = line.split(",");
        if (fields.length < 15) return null;
        // Field 6, the short code, becomes the country code and field 5, the long name, the
        // country name; fields past index 14 are ignored.
        return new ServerEntry(fields[0], fields[1], fields[6], fields[5], fields[14]);
    }

    /**
     * Downloads off the main thread. A list that cannot be fetched or holds no server shows an
     * error and opens nothing.
     */
    private class ServerListTask extends AsyncTask<String, Void, List<ServerEntry>> {
        @Override
        protected List<ServerEntry> doInBackground(String... urls) {
            List<ServerEntry> list = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new URL(urls[0]).openStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    ServerEntry server = parseLine(line);
                    if (server != null) list.add(server);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<ServerEntry> list) {
            if (list.isEmpty()) {
                statusView.setText(R.string.server_list_error);
                return;
            }
            // The store is filled before the ready flag is set and the next screen is started, so
            // the new list is already in place by then. Finishing keeps back from returning to
            // this screen.
            serverStore.setServers(list);
            StartupHelper.onReady();
            startActivity(new Intent(LoaderActivity.this, HomeActivity.class));
            finish();
        }
    }
}
