/*
 * Entry screen that routes on connectivity. Online, it opens HomeActivity only if the loader
 * already ran in this process and consent is stored; otherwise it opens LoaderActivity and marks
 * the loader shown. Offline, it shows an error dialog whose OK button leaves the screen.
 */
package com.norlezo.vpn.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.norlezo.vpn.R;
import com.norlezo.vpn.util.NetworkUtils;

public class LauncherActivity extends Activity {

    SharedPreferences prefs;
    /**
     * Static, so it lasts only as long as the process; a fresh process shows the loader again.
     */
    public static boolean loaderShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("vpn", Context.MODE_PRIVATE);
        // Consent flag from the shared "vpn" preferences. It is false until stored.
        boolean consentCheck = prefs.getBoolean("consentCheck", false);


        //Check network connectivity
        if (NetworkUtils.isOnline()) {
            //Go home if the loader was already shown and consent was given, else show the loader
            Intent nextIntent;
            if(loaderShown && consentCheck) nextIntent = new Intent(this, HomeActivity.class);
            else {
                loaderShown = true;
                nextIntent = new Intent(this, LoaderActivity.class);
            }
            startActivity(nextIntent);
            finish(); //Close this activity
        } else {
            //No internet connection. Show alert and then close the application
            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
            dlgAlert.setTitle(getString(R.string.network_error));
            dlgAlert.setMessage(getString(R.string.network_error_message));
            String btnText = getString(R.string.ok);
            dlgAlert.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //dismiss the dialog
                    dialog.cancel();
                    // Cancels the dialog and then runs the back action, leaving without opening
                    // another screen.
                    onBackPressed();
                }
            });
            dlgAlert.create().show();
        }
    }
}
