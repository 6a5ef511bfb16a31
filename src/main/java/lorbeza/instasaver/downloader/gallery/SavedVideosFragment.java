/*
 * Shows saved videos in a two-column grid and lets the user open, share, repost, delete,
 * multi-select or hand them to a folder-lock app. onCreateView reads stored paths from the
 * database on a pool thread. It keeps .mp4 and .mkv entries whose file or document still exists,
 * removes the rest from storage and builds the VideoAdapter once loading ends. Selection mode is
 * shared by the options menu, the long-press dialog, the back-key handler and the delete and move
 * results; each exit from it shows the default menu group, hides the edit group and clears the
 * adapter's selection. selectedPosition holds the item last opened, played or long-pressed, and
 * refreshAdapter, single delete and a move with nothing selected each remove that index.
 */
package lorbeza.instasaver.downloader.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import lorbeza.instasaver.downloader.R;
import lorbeza.instasaver.downloader.activities.MyDownloadsActivity;
import lorbeza.instasaver.downloader.activities.ViewVideoActivity;
import lorbeza.instasaver.downloader.adapters.GridSpacingDecoration;
import lorbeza.instasaver.downloader.adapters.VideoAdapter;
import lorbeza.instasaver.downloader.entity.ChoiceItem;
import lorbeza.instasaver.downloader.entity.StoragePreference;
import lorbeza.instasaver.downloader.helperclasses.DialogUtils;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;
import lorbeza.instasaver.downloader.helperclasses.data.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class SavedVideosFragment extends Fragment implements VideoAdapter.ItemClickListener, VideoAdapter.ItemLongClickListener {
    /**
     * Set in onCreate, so it points at whichever instance of this fragment was created last.
     */
    public static SavedVideosFragment instance;

    /**
     * The application context taken in onCreate. Toasts, the database helper, media deletion and
     * FileProvider URIs use it.
     */
    Context context;
    /**
     * Each path is either a plain file path or a document URI string. The delete code takes
     * document as meaning the path is a document URI.
     */
    ArrayList<ChoiceItem> videos = new ArrayList<ChoiceItem>();
    TextView emptyText;
    /**
     * Created in onCreate and read by the load in onCreateView, so onCreate must run first.
     */
    DatabaseHelper databaseHelper;

    /**
     * True while the edit menu group is shown. onCreateOptionsMenu reads it to rebuild the menu in
     * the same state.
     */
    private boolean selectionMode;
    /**
     * Null until the first load in onCreateView finishes. Menu actions and the back handler use it
     * directly, while refreshAdapter and SingleDeleteTask check it first.
     */
    private VideoAdapter adapter;
    private RecyclerView recyclerView;
    Menu menu;
    /**
     * Index into videos. It is not adjusted when other entries are removed.
     */
    int selectedPosition;
    /**
     * Set by the MOVE or KEEP A COPY button before the lock app starts. onActivityResult reads it
     * to decide whether entries leave the list.
     */
    private boolean moveRequested;

    /**
     * The message appears only when videos is empty. Called after the first load, after deletions
     * and after a lock-app result.
     */
    private void updateEmptyView() {
        if (videos.size() > 0)
            emptyText.setVisibility(View.GONE);
        else {
            emptyText.setText("You don't have any saved videos");
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletes one entry by index. The file, its stored path and its media entry go on the
     * background thread; the list entry goes afterwards, through the adapter.
     */
    class SingleDeleteTask extends AsyncTask<Void, Void, Void> {
        /**
         * Captured when the task is created. It must still name the same entry when doInBackground
         * reads it and when onPostExecute removes it.
         */
        int position;
        ProgressDialog progressDialog;

        public SingleDeleteTask(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("deleting..");
            // Not cancelable, so the user cannot dismiss it while the file is being removed.
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            progressDialog.setMax(1);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ChoiceItem video = videos.get(position);
            // Document items are deleted through DocumentFile from their URI, others through
            // java.io.File. The delete result is not checked, so the stored path and media entry
            // are dropped even when the file remains.
            if (video.document)
                DocumentFile.fromSingleUri(getActivity(), Uri.parse(video.path)).delete();
            else
                new File(video.path).delete();
            // Dropping the stored path keeps the next load from listing the item. deleteMedia gets
            // a File built from the same string for both plain and document paths.
            DownloadHelper.deleteStoragePath(getActivity(), video.path);
            DownloadHelper.deleteMedia(context, new File(video.path), "video/*");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // Any exception in this block, for example from a detached fragment, is caught and
                // ignored.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (adapter != null)
                    adapter.removeVideoAt(position);
                updateEmptyView();
            } catch (Exception e) {
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Deletes the chosen items one by one, publishing a count after each. The list entries are
     * removed by object when it is done, so index shifts between deletions do not matter.
     */
    class MultiDeleteTask extends AsyncTask<Void, Integer, Void> {
        ArrayList<ChoiceItem> videosToDelete;
        ProgressDialog progressDialog;

        public MultiDeleteTask(ArrayList<ChoiceItem> videosToDelete) {
            this.videosToDelete = videosToDelete;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is owned by MyDownloadsActivity.instance rather than getActivity, so that
            // static must be set.
            progressDialog = new ProgressDialog(MyDownloadsActivity.instance);
            progressDialog.setTitle("Deleting");
            progressDialog.setMessage("Deleting videos...");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            // The maximum equals the number of chosen items. With 3 chosen, onProgressUpdate sets
            // 1, then 2, then 3.
            progressDialog.setMax(videosToDelete.size());
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            int currentProgress = 0;
            // Each item is handled as in SingleDeleteTask. A delete that returns false neither
            // stops the loop nor skips the count.
            for (ChoiceItem video : videosToDelete) {
                if (video.document)
                    DocumentFile.fromSingleUri(getActivity(), Uri.parse(video.path)).delete();
                else
                    new File(video.path).delete();
                DownloadHelper.deleteStoragePath(getActivity(), video.path);
                DownloadHelper.deleteMedia(context, new File(video.path), "video/*");
                currentProgress++;
                publishProgress(currentProgress);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // Leaving selection mode here follows the same steps as item_cancel.
                selectionMode = false;
                // The grid's list changes here, on the UI thread, together with its notify.
                adapter.removeVideos(videosToDelete);
                updateEmptyView();
                adapter.clearSelection();
                menu.setGroupVisible(R.id.defaultMenu, true);
                menu.setGroupVisible(R.id.editedMenu, false);
            } catch (Exception e) {
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Removes the entry at selectedPosition through the adapter, so that index must still name the
     * item last opened or long-pressed. Does nothing before the first load has created the
     * adapter.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.removeVideoAt(selectedPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_videos, container, false);
        // Refilled by the load below, as the pictures' list is.
        videos.clear();
        emptyText = (TextView) view.findViewById(R.id.tvLoading);
        emptyText.setTypeface(DownloadHelper.loadTypeface(getActivity()));

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new GridSpacingDecoration(5));

        // Stored paths are read and checked off the UI thread. THREAD_POOL_EXECUTOR lets this run
        // alongside other AsyncTasks instead of queuing behind them on the default serial
        // executor.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // Collect the stored video entries, dropping those whose file no longer exists
                ArrayList<StoragePreference> localVideos = DownloadHelper.loadStoragePaths(databaseHelper);
                for (int i = 0; i < localVideos.size(); i++) {
                    // Only paths ending in .mp4 or .mkv count as videos. Other stored paths are
                    // neither listed nor deleted.
                    if (localVideos.get(i).getPath().endsWith(".mp4") || localVideos.get(i).getPath().endsWith(".mkv")) {
                        Boolean deleted = false;
                        // The permission flag marks a document URI, which is checked with
                        // DocumentFile; otherwise the path is checked as a plain file. A missing
                        // target is removed from storage and skipped, so a deleted /x/a.mp4
                        // neither shows nor stays stored.
                        if (localVideos.get(i).getPermission()) {
                            if (!DocumentFile.fromSingleUri(getActivity(), Uri.parse(localVideos.get(i).getPath())).exists()) {
                                DownloadHelper.deleteStoragePath(getActivity(), localVideos.get(i).getPath());
                                deleted = true;
                            }
                        } else {
                            if (!new File(localVideos.get(i).getPath()).exists()) {
                                DownloadHelper.deleteStoragePath(getActivity(), localVideos.get(i).getPath());
                                deleted = true;
                            }
                        }
                        if (!deleted)
                            videos.add(new ChoiceItem(localVideos.get(i).getPath(), localVideos.get(i).getPermission()));
                    }
                }
                if (!videos.isEmpty()) {
                    // Reversed so the last path returned by loadStoragePaths is shown first.
                    Collections.reverse(videos);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The adapter is built only here, on the UI thread, after videos is filled.
                // getActivity must still return an activity at this point.
                adapter = new VideoAdapter(getActivity(), videos);

                GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 2);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(adapter);

                // The fragment handles taps and long presses itself. Both handlers index into
                // videos, so adapter positions must match list indices.
                adapter.setItemClickListener(SavedVideosFragment.this);
                adapter.setLongClickListener(SavedVideosFragment.this);
                updateEmptyView();
                super.onPostExecute(result);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    @Override
    public void onItemClick(int position) {
        // Remembered for refreshAdapter, which removes the entry at this index.
        selectedPosition = position;
        String videoPath = videos.get(position).path;
        Intent intent = new Intent(getActivity(), ViewVideoActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("index", position);
        intent.putExtra("document", videos.get(position).document);
        startActivity(intent);
        // The hosting activity is told of the open only when its static instance is set.
        if (MyDownloadsActivity.instance != null)
            MyDownloadsActivity.instance.onVideoOpened();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 216 is the request code both buttons in showMoveDialog use to start the lock app.
        if (requestCode == 216) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a MOVE drops entries: their stored paths are deleted and they leave videos.
                // When nothing is selected, the entry at selectedPosition goes instead. KEEP A
                // COPY changes no entries.
                if (moveRequested) {
                    ArrayList<ChoiceItem> videosToDelete = adapter.getSelectedVideos();
                    for (ChoiceItem video : videosToDelete)
                        DownloadHelper.deleteStoragePath(context, video.path);
                    if (videosToDelete.size() > 0)
                        videos.removeAll(videosToDelete);
                    else
                        videos.remove(selectedPosition);
                }
                // Any OK result ends selection mode and restores the default menu, whichever
                // button was used.
                selectionMode = false;
                menu.setGroupVisible(R.id.defaultMenu, true);
                menu.setGroupVisible(R.id.editedMenu, false);
                adapter.clearSelection();
                updateEmptyView();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before super. getActivity must be non-null here because the application context and
        // the database helper come from it.
        instance = this;
        setHasOptionsMenu(true);

        context = getActivity().getApplicationContext();
        databaseHelper = new DatabaseHelper(context);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates with the activity's inflater rather than the one passed in. The menu is kept so
        // later actions can switch its two groups.
        getActivity().getMenuInflater().inflate(R.menu.frag_toolbar, menu);
        this.menu = menu;
        // Group visibility follows selectionMode, so a menu rebuilt during selection keeps the
        // edit actions.
        if (!selectionMode) {
            menu.setGroupVisible(R.id.defaultMenu, true);
            menu.setGroupVisible(R.id.editedMenu, false);
        } else {
            menu.setGroupVisible(R.id.defaultMenu, false);
            menu.setGroupVisible(R.id.editedMenu, true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cases that warn about an empty selection or list return true at once. Every case that
        // breaks falls through to the super call below, and its result is returned instead.
        boolean handled = true;
        switch (item.getItemId()) {

            case R.id.item_hide:
                // The lock app gets plain path strings, while share and delete work on ChoiceItem
                // objects.
                ArrayList<String> videoPathsToMove = adapter.getSelectedPaths();
                if (videoPathsToMove.isEmpty()) {
                    Toast.makeText(context, "Please select some items to lock", Toast.LENGTH_SHORT).show();
                    return handled;
                }
                // When the lock app is missing, an install prompt is shown in place of the move
                // dialog.
                if (!DialogUtils.isPackageInstalled("calculator.folder.lock", context.getPackageManager())) {
                    DialogUtils.showLockAppInstallDialog(MyDownloadsActivity.instance);
                    break;
                }
                showMoveDialog(videoPathsToMove);
                break;

            case R.id.item_share:
                ArrayList<ChoiceItem> pathsToShare = adapter.getSelectedVideos();
                if (pathsToShare.size() < 1) {
                    Toast.makeText(context, "Select atLeast one item to share", Toast.LENGTH_SHORT).show();
                    return handled;
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Instasave videos share");
                sendIntent.setType("video/*");
                ArrayList<Uri> uris = new ArrayList<Uri>();
                for (ChoiceItem path : pathsToShare) {
                    // Content URIs, as in Share: a file URI handed to another app throws.
                    Uri uri = path.document ? DocumentFile.fromSingleUri(getActivity(), Uri.parse(path.path)).getUri()
                            : FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path.path));
                    uris.add(uri);
                }
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                // With 3 items the chooser title reads "Share 3 videos using..".
                Intent shareIntent = Intent.createChooser(sendIntent, "Share " + uris.size() + " videos using..");
                startActivity(shareIntent);
                break;

            case R.id.item_delete:
                // Final so that the confirm callback hands this same list to MultiDeleteTask.
                final ArrayList<ChoiceItem> selected = adapter.getSelectedVideos();
                if (selected.size() < 1) {
                    Toast.makeText(context, "No items selected to delete", Toast.LENGTH_SHORT).show();
                    return handled;
                }
                DialogUtils.showDeleteConfirmation(MyDownloadsActivity.instance, new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Runs on AsyncTask's default executor, unlike the load in onCreateView.
                        new MultiDeleteTask(selected).execute();
                    }
                });
                break;

            case R.id.item_cancel:
                selectionMode = false;
                menu.setGroupVisible(R.id.defaultMenu, true);
                menu.setGroupVisible(R.id.editedMenu, false);
                adapter.clearSelection();
                break;

            case R.id.item_selectall:
                adapter.toggleSelectAll();
                break;

            case R.id.item_edit:
                // At least one video is required; otherwise selection mode is not entered.
                if (videos.size() < 1) {
                    Toast.makeText(getActivity(), "There is no items to edit", Toast.LENGTH_SHORT).show();
                    return handled;
                }
                menu.setGroupVisible(R.id.defaultMenu, false);
                menu.setGroupVisible(R.id.editedMenu, true);
                selectionMode = true;
                // Passes -1 as the position, whereas Select Multiple in the long-press dialog
                // passes the pressed index.
                adapter.selectItem(-1, View.VISIBLE);
                break;

            case R.id.item_play:
                if (videos.size() < 1) {
                    Toast.makeText(getActivity(), "There is no items to play", Toast.LENGTH_SHORT).show();
                    return handled;
                }
                // Play starts from the first entry, which is the last path returned by the load
                // because the list is reversed. selectedPosition is set to 0 to match.
                selectedPosition = 0;
                String videoPath = videos.get(0).path;
                Intent intent = new Intent(getActivity(), ViewVideoActivity.class);
                intent.putExtra("videoPath", videoPath);
                intent.putExtra("index", 0);
                intent.putExtra("document", videos.get(0).document);
                startActivity(intent);
                break;

            default:
                break;
        }
        handled = super.onOptionsItemSelected(item);
        return handled;
    }

    // Hands the selected files to the folder lock app, either moving or copying them
    private void showMoveDialog(final ArrayList<String> paths) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        // Reuses the delete-confirmation layout: its delete button becomes MOVE and its cancel
        // button KEEP A COPY.
        View view = getActivity().getLayoutInflater().inflate(R.layout.confirm_delete, null);
        TextView titleText = (TextView) view.findViewById(R.id.textView1);
        titleText.setTypeface(DownloadHelper.loadTypeface(getActivity()));
        titleText.setText("HIDE OPTIONS");
        TextView messageText = (TextView) view.findViewById(R.id.tv_dialogText);
        messageText.setTypeface(DownloadHelper.loadTypeface(getActivity()));
        messageText.setText("choose option for your selected video(s)");
        dialog.setContentView(view);
        TextView moveText = (TextView) view.findViewById(R.id.tvDelete);
        moveText.setText("MOVE");
        TextView copyText = (TextView) view.findViewById(R.id.tvCancel);
        copyText.setText("KEEP A COPY");
        view.findViewById(R.id.rlDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the lock app starts so that onActivityResult, on return, drops these
                // entries.
                moveRequested = true;
                Intent intent = new Intent("FOLDERLOCK_LOCK_FROM_INSTAGRAM_ACTIVITY");
                // doCut is true here and false for KEEP A COPY. Both buttons send the paths as
                // EXTRA_STREAM with type insta_vids.
                intent.putExtra("doCut", true);
                intent.putExtra("type", "insta_vids");
                intent.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);
                // If no activity handles the action, the start throws and an error dialog is
                // shown. The dialog closes in either case.
                try {
                    startActivityForResult(intent, 216);
                } catch (Exception e) {
                    DialogUtils.showLockAppLaunchError(MyDownloadsActivity.instance);
                }
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveRequested = false;
                Intent intent = new Intent("FOLDERLOCK_LOCK_FROM_INSTAGRAM_ACTIVITY");
                intent.putExtra("doCut", false);
                intent.putExtra("type", "insta_vids");
                intent.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);
                try {
                    startActivityForResult(intent, 216);
                } catch (Exception e) {
                    DialogUtils.showLockAppLaunchError(MyDownloadsActivity.instance);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Targets the package com.instagram.android only. If that package cannot take the intent,
     * startActivity throws and the Repost caller shows a toast.
     */
    private void shareVideoFile(final String shareType, String sharePath, boolean document) {
        // For an item saved into a picked folder (its document flag, as in Share) the path is a
        // document URI. Otherwise the authority, package name plus ".provider", must match a
        // provider declared by the app, or FileProvider throws.
        Uri videoUri = document
                ? DocumentFile.fromSingleUri(getActivity(), Uri.parse(sharePath)).getUri()
                : FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(sharePath));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(shareType);
        shareIntent.setPackage("com.instagram.android");
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        // Gives the receiving app read access to the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(shareIntent);
    }

    @Override
    public void onItemLongClick(int position) {
        // Saved before the dialog opens, so Delete, which confirms later, removes this index.
        selectedPosition = position;
        showActionDialog(position);
    }

    private void showActionDialog(final int position) {
        // The which value in onClick indexes this array: 0 Share, 1 Repost, 2 Delete, 3 Select
        // Multiple.
        CharSequence options[] = new CharSequence[]{"Share", "Repost", "Delete", "Select Multiple"};
        AlertDialog.Builder actionDialog = new AlertDialog.Builder(getActivity());
        actionDialog.setTitle("Take Action");
        actionDialog.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Uri uri;
                        // An item saved into a picked folder (document) has a document URI path.
                        // Otherwise it is taken as a file path and served through FileProvider.
                        if (videos.get(position).document) {
                            uri = DocumentFile.fromSingleUri(getActivity(), Uri.parse(videos.get(position).path)).getUri();
                        } else {
                            uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(videos.get(position).path));
                        }
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(shareIntent, "Share Image"));
                        break;

                    case 1:
                        try {
                            // Any exception from shareVideoFile, not only a missing app, produces
                            // the message that Instagram is not installed.
                            shareVideoFile("video/*", videos.get(position).path, videos.get(position).document);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "Instagram is not installed on your phone to perform repost", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        DialogUtils.showDeleteConfirmation(MyDownloadsActivity.instance, new DialogUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // Reads selectedPosition at confirm time, not the captured
                                // position. The two match unless another item is opened or
                                // long-pressed first.
                                new SingleDeleteTask(selectedPosition).execute();
                            }
                        });
                        break;
                    case 3:
                        menu.setGroupVisible(R.id.defaultMenu, false);
                        menu.setGroupVisible(R.id.editedMenu, true);
                        selectionMode = true;
                        // Enters selection mode and passes the long-pressed index to the adapter.
                        adapter.selectItem(position, View.VISIBLE);
                        break;
                    // Not offered in the options list
                    case 4:
                        ArrayList<String> paths = new ArrayList<String>();
                        paths.add(DownloadHelper.getPathFromUri(context, Uri.parse(videos.get(position).path)));
                        if (!DialogUtils.isPackageInstalled("calculator.folder.lock", context.getPackageManager())) {
                            DialogUtils.showLockAppInstallDialog(MyDownloadsActivity.instance);
                            break;
                        }
                        showMoveDialog(paths);
                        break;
                }
            }
        });
        actionDialog.show();
    }

    @Override
    public void onResume() {
        // The root view must be focusable and focused to receive key events, or the back key would
        // never reach this listener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean back = false;
                // Back is handled only on key up. In selection mode it leaves the mode and is
                // consumed; otherwise false lets the activity handle back as usual.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (selectionMode) {
                        selectionMode = false;
                        menu.setGroupVisible(R.id.defaultMenu, true);
                        menu.setGroupVisible(R.id.editedMenu, false);
                        adapter.clearSelection();
                        back = true;
                    }
                }
                return back;
            }
        });
        super.onResume();
    }
}
