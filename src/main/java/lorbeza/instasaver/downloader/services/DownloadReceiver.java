/*
 * Keeps the shared download list and the download screen in step with progress broadcasts.
 * DownloadService's threads send each update as a local broadcast whose action is
 * DOWNLOADING_LABEL and whose extra is a DownloadRecord. onReceive finds the list entry with the
 * same id and copies size, progress and state into it. It redraws that row only while it is on
 * screen, then stops DownloadService once no entry is connecting (7) or downloading (2). register
 * must run before unregister has anything to remove, and both work through the one static receiver
 * field.
 */
package lorbeza.instasaver.downloader.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;

import lorbeza.instasaver.downloader.adapters.DownloadAdapter;
import lorbeza.instasaver.downloader.entity.DownloadRecord;
import lorbeza.instasaver.downloader.gallery.DownloadListFragment;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;

public class DownloadReceiver extends BroadcastReceiver {

    /**
     * Casts the holder the list's RecyclerView has bound at this adapter position; RecyclerView
     * returns null for a position with no laid-out row, so every caller checks isItemVisible
     * first.
     */
    public static DownloadAdapter.DownloadViewHolder getViewHolder(int position) {
        return (DownloadAdapter.DownloadViewHolder) DownloadListFragment.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /**
     * The instance register created last; unregister removes this one, and each call to register
     * replaces it.
     */
    public static DownloadReceiver receiver;

    /**
     * Goes through LocalBroadcastManager, so only broadcasts sent inside this app's process
     * arrive, and filters on the single action that DownloadThread.broadcastInfo sets for every
     * state.
     */
    public static void register(Context context){

        receiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadRecord.DOWNLOADING_LABEL);

        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,filter);

    }

    /**
     * Does nothing when register was never called; the field keeps its value afterwards.
     */
    public static void unregister(Context context){
        if (receiver != null)LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Both ends of the range are inclusive: with rows 3 to 8 on screen, position 8 gives true and
     * 9 gives false. The layout manager must be a LinearLayoutManager or the cast throws.
     */
    public static boolean isItemVisible(int position){
        LinearLayoutManager layoutManager = (LinearLayoutManager) DownloadListFragment.recyclerView.getLayoutManager();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition(),
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        if (firstVisiblePosition <= position && position <= lastVisiblePosition) {
            return true;
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The key "object of info" has to match the one DownloadThread.broadcastInfo writes.
        DownloadRecord info = (DownloadRecord) intent.getSerializableExtra("object of info");

        // Stays -1 when no entry shares the id; the scan does not stop early, so with duplicate
        // ids the last match wins.
        int position = -1;

        for (int i=0; i< DownloadHelper.downloads.size() ; i++)
        {

            DownloadRecord storedInfo = DownloadHelper.downloads.get(i);

            if (info.getId() == storedInfo.getId()){
                position = i;
            }

        }

        // Updates whose id is not in the list are dropped with no effect.
        if (DownloadHelper.downloads.size() > position && position != -1) {


            DownloadRecord storedInfo = DownloadHelper.downloads.get(position);

            if (action != null) {

                // The stored entry is updated whether or not its row is on screen, so the list
                // keeps the latest values even for rows that are not redrawn here.
                storedInfo.setSizeProgress(info.getSizeProgress());
                storedInfo.setProgress(info.getProgress());
                storedInfo.setState(info.getState());

                // only rows currently on screen are refreshed
                switch (info.getState()) {

                    // State 7 is set by DownloadThread.showConnecting; the row shows
                    // CONNECTING_LABEL with the pause action text.
                    case 7:

                        if (isItemVisible(position)) {
                            DownloadAdapter.DownloadViewHolder viewHolder = getViewHolder(position);

                            viewHolder.sizeText.setText(info.getSizeProgress());
                            viewHolder.progressBar.setProgress(info.getProgress());
                            viewHolder.statusText.setText(DownloadRecord.CONNECTING_LABEL);
                            viewHolder.actionButton.setText(DownloadRecord.PAUSE_ACTION);
                            // The button stays disabled until a downloading, failed, complete or
                            // paused broadcast enables it again.
                            viewHolder.actionButton.setEnabled(false);
                        }


                        break;

                    case 2:

                        if (isItemVisible(position)) {
                            DownloadAdapter.DownloadViewHolder viewHolder = getViewHolder(position);
                            viewHolder.sizeText.setText(info.getSizeProgress());
                            viewHolder.progressBar.setProgress(info.getProgress());
                            viewHolder.statusText.setText(DownloadRecord.DOWNLOADING_LABEL);
                            viewHolder.actionButton.setText(DownloadRecord.PAUSE_LABEL);
                            // Only this state writes the speed text; the value already carries its
                            // unit, for example "292/kbps".
                            viewHolder.speedText.setText(info.getSpeed());

                            viewHolder.actionButton.setEnabled(true);
                        }

                        break;

                    case 6:

                        if (isItemVisible(position)) {
                            DownloadAdapter.DownloadViewHolder viewHolder = getViewHolder(position);
                            viewHolder.sizeText.setText(info.getSizeProgress());
                            viewHolder.progressBar.setProgress(info.getProgress());
                            // Failed enables the button again for Try Again.
                            viewHolder.statusText.setText(DownloadRecord.FAILED_LABEL);
                            viewHolder.actionButton.setText(DownloadRecord.TRY_AGAIN_LABEL);
                            viewHolder.actionButton.setEnabled(true);
                        }

                        break;

                    case 4:

                        if (isItemVisible(position)) {
                            DownloadAdapter.DownloadViewHolder viewHolder = getViewHolder(position);
                            // Complete clears the size and speed texts and forces the bar to 100,
                            // matching showComplete, which empties the record's size text and sets
                            // progress to 100.
                            viewHolder.sizeText.setText("");
                            viewHolder.speedText.setText("");
                            viewHolder.progressBar.setProgress(100);
                            viewHolder.statusText.setText(DownloadRecord.COMPLETE_LABEL);
                            viewHolder.actionButton.setText(DownloadRecord.OPEN_LABEL);

                            viewHolder.actionButton.setEnabled(true);
                        }

                        break;

                    case 3:

                        if (isItemVisible(position)) {
                            DownloadAdapter.DownloadViewHolder viewHolder = getViewHolder(position);
                            viewHolder.sizeText.setText(info.getSizeProgress());
                            viewHolder.progressBar.setProgress(info.getProgress());
                            viewHolder.statusText.setText(DownloadRecord.PAUSED_LABEL);
                            viewHolder.actionButton.setText(DownloadRecord.RESUME_LABEL);
                            // Paused shows a fixed zero speed instead of the last measured one.
                            viewHolder.speedText.setText("0/kbps");
                            viewHolder.actionButton.setEnabled(true);
                        }

                        break;

                }

                // A record that is downloading (2) or still connecting (7) keeps the service
                // alive; paused, failed and complete ones do not.
                Boolean isAllPaused = true;

                // The scan includes the entry just updated, so a broadcast that moved it to 3, 4
                // or 6 counts it as stopped.
                for(int i=0; i< DownloadHelper.downloads.size(); i++){
                    DownloadRecord record = DownloadHelper.downloads.get(i);

                    if (record.getState() == 2 || record.getState() == 7){
                        isAllPaused = false;
                        break;
                    }
                }

                // no download is running any more, so the service can stop
                if (isAllPaused){
                    // Runs on every matching broadcast while nothing is running, repeats included;
                    // stopping a service that is not running has no effect.
                    context.stopService(new Intent(context, DownloadService.class));
                }

            }



        }
    }
}
