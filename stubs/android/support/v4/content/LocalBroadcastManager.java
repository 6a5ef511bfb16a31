// Stand-in for the support library's LocalBroadcastManager: one per application, receivers matched by IntentFilter, delivery posted on the main thread.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;

public class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<Pair<BroadcastReceiver, IntentFilter>> registrations = new ArrayList<>();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new LocalBroadcastManager(context.getApplicationContext());
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (registrations) {
            registrations.add(Pair.create(receiver, filter));
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (registrations) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                if (registrations.get(i).first == receiver)
                    registrations.remove(i);
            }
        }
    }

    /** Each receiver whose filter matches gets the intent later on the main thread, unless it is unregistered by then. */
    public boolean sendBroadcast(final Intent intent) {
        final ArrayList<Pair<BroadcastReceiver, IntentFilter>> matched = new ArrayList<>();
        synchronized (registrations) {
            for (Pair<BroadcastReceiver, IntentFilter> registration : registrations) {
                if (registration.second.match(intent.getAction(), intent.resolveTypeIfNeeded(context.getContentResolver()),
                        intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0)
                    matched.add(registration);
            }
        }
        if (matched.isEmpty())
            return false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Pair<BroadcastReceiver, IntentFilter> registration : matched) {
                    boolean registered;
                    synchronized (registrations) {
                        registered = registrations.contains(registration);
                    }
                    if (registered)
                        registration.first.onReceive(context, intent);
                }
            }
        });
        return true;
    }
}
