/*
 * Starts and binds the equalizer service on behalf of an activity, then exposes the resulting AIDL
 * proxy through the static service field. bind returns a ServiceToken that the caller later hands
 * to unbind, and connectionMap links each token's wrapper to its connection.
 * ForwardingServiceConnection updates the shared proxy, then relays the connection events to the
 * caller's own callback.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;

import kx.com.app.equalizer.EQService;

public class EqualizerServiceBinder {

    public static String packageName = "com.example.equalizer.sound.booster.audio.control";

    public static boolean bound = false;
    /**
     * AIDL
     */
    public static IEqualizerService service = null;

    private static HashMap<Context, ForwardingServiceConnection> connectionMap =
            new HashMap<Context, ForwardingServiceConnection>();


    public static ServiceToken bind(Activity context, ServiceConnection callback) {
        // An activity embedded in a parent binds through that parent, so the binding lives as long
        // as the top-level activity.
        Activity realActivity = context.getParent();
        if (realActivity == null) {
            realActivity = context;
        }
        // A fresh wrapper is created on every call and used as the map key, so two binds from one
        // activity get separate entries and tokens.
        ContextWrapper contextWrapper = new ContextWrapper(realActivity);

        // Flags are 0 below, without auto-create, so binding only connects to a running service.
        // Starting it first makes sure one exists.
        contextWrapper.startService(new Intent(contextWrapper, EQService.class));
        ForwardingServiceConnection binder = new ForwardingServiceConnection(callback);
        if (contextWrapper.bindService((new Intent()).setClass(contextWrapper, EQService.class), binder, 0)) {
            connectionMap.put(contextWrapper, binder);
            return new ServiceToken(contextWrapper);
        } else {
            // On failure the caller gets a null token, which unbind accepts and only logs.
            Log.e("Music", "Failed to bind to service");
        }
        return null;
    }


    public static void unbind(ServiceToken token) {
        if (token == null) {
            Log.e("MusicUtils", "Trying to unbind with null token");
            return;
        }
        ContextWrapper contextWrapper = token.wrapper;
        // Removing the entry means a token unbinds only once. A second call finds nothing and logs
        // an unknown context.
        ForwardingServiceConnection binder = connectionMap.remove(contextWrapper);
        if (binder == null) {
            Log.e("MusicUtils", "Trying to unbind for unknown Context");
            return;
        }
        contextWrapper.unbindService(binder);
        // The shared proxy is cleared only after the last outstanding binding is released.
        if (connectionMap.isEmpty()) {
            service = null;
        }
    }


    public static class ServiceToken {
        ContextWrapper wrapper;

        ServiceToken(ContextWrapper context) {
            this.wrapper = context;
        }
    }


    static class ForwardingServiceConnection implements ServiceConnection {
        ServiceConnection clientConnection;

        ForwardingServiceConnection(ServiceConnection conn) {
            this.clientConnection = conn;
        }

        @Override
        public void onServiceConnected(ComponentName classname, IBinder obj) {
            // The proxy is set before the callback runs, so the callback can already use service.
            service = IEqualizerService.Stub.asInterface(obj);
            if (clientConnection != null) {
                clientConnection.onServiceConnected(classname, obj);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            if (clientConnection != null) {
                clientConnection.onServiceDisconnected(classname);
            }
            // The proxy is cleared after forwarding, so the callback still sees the old proxy
            // during disconnect.
            service = null;
        }
    }

}
