/*
 * Turns two local broadcasts into list refreshes: "wonder.update.download.adapter" refreshes
 * DownloadListFragment's adapter, and "wonder.updateui", which FetchingService sends for each new
 * post, refreshes MainActivity's adapter and header.
 */
package lorbeza.instasaver.downloader.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import lorbeza.instasaver.downloader.activities.MainActivity;
import lorbeza.instasaver.downloader.gallery.DownloadListFragment;

public class RefreshUI extends BroadcastReceiver {

    static BroadcastReceiver receiver;

    public static void register(Context context) {
        // A new receiver is created and registered with LocalBroadcastManager on every call.
        receiver = new RefreshUI();
        IntentFilter filter = new IntentFilter();
        filter.addAction("wonder.updateui");
        filter.addAction("wonder.update.download.adapter");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        // Both branches reach static UI objects, so the fragment adapter or MainActivity.instance
        // must already exist when the broadcast arrives.
        if (intent.getAction().equals("wonder.update.download.adapter")) {
            DownloadListFragment.adapter.notifyDataSetChanged();
        }
        else {

            MainActivity.instance.adapter.notifyDataSetChanged();
            MainActivity.instance.refreshHeader();
        }

    }
}
