// Stand-in for the OpenVPN library's VPN service. The tunnel is a device, so this service stands
// in for it: it opens a TCP connection to the profile's remote host and port, records each state
// in VpnStatus and broadcasts it as de.blinkt.openvpn.VPN_STATUS with "status" (the level) and
// "detailstatus" ("CONNECTED" once the socket connects, "NOPROCESS" when the connect fails, the
// server closes or the connection is stopped).
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.VpnStatus.ConnectionStatus;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class OpenVPNService extends VpnService {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Read and written on the main thread only. */
    private Connection connection;

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if ("de.blinkt.openvpn.START_SERVICE".equals(intent.getAction())) return new LocalBinder();
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is ignored; only the profile set by VPNLaunchHelper decides what is
        // connected.
        if (ProfileManager.connected != null) {
            if (connection != null) connection.stopVPN(false);
            connection = new Connection(ProfileManager.connected);
            new Thread(connection).start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (connection != null) connection.stopVPN(false);
        super.onDestroy();
    }

    /** The running connection, or null once it failed or was stopped. */
    public Connection getManagement() {
        return connection;
    }

    public class Connection implements Runnable {
        private final VpnProfile profile;
        private final Socket socket = new Socket();

        Connection(VpnProfile profile) {
            this.profile = profile;
        }

        @Override
        public void run() {
            String message = "";
            try {
                socket.connect(new InetSocketAddress(profile.remoteHost, profile.remotePort));
                report("CONNECTED", profile.remoteHost + ":" + profile.remotePort, ConnectionStatus.LEVEL_CONNECTED);
                while (socket.getInputStream().read() != -1) {
                    // The connection holds until the server closes it or stopVPN(boolean) closes the socket.
                }
            } catch (IOException e) {
                message = String.valueOf(e.getMessage());
            }
            report("NOPROCESS", message, ConnectionStatus.LEVEL_NOTCONNECTED);
        }

        /**
         * replaceConnection is ignored in this stub.
         */
        public void stopVPN(boolean replaceConnection) {
            if (connection == this) connection = null;
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /** On the main thread; a connection that was replaced reports nothing. */
        private void report(final String state, final String message, final ConnectionStatus level) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean current = connection == Connection.this;
                    if (current && level == ConnectionStatus.LEVEL_NOTCONNECTED) connection = null;
                    if (!current && (connection != null || level != ConnectionStatus.LEVEL_NOTCONNECTED)) return;
                    // The resource id is always 0, so getLastCleanLogMessage shows the state and
                    // message text.
                    VpnStatus.updateStateString(state, message, 0, level);
                    sendBroadcast(new Intent("de.blinkt.openvpn.VPN_STATUS")
                            .putExtra("status", level.name()).putExtra("detailstatus", state));
                }
            });
        }
    }
}
