/*
 * Shows saved pictures in a three-column grid and offers actions on one picture or on several:
 * view, slideshow, share, repost, delete, set as wallpaper, and hand-off to an external lock app.
 * The static list pictures backs the grid. onCreateView clears it and refills it on a background
 * thread, and the delete tasks and onActivityResult change it by position or by item. The menu has
 * a default group and an edited group, and they swap visibility with selectionMode. Each item's
 * document flag decides whether its path is a URI string, handled through DocumentFile, or a plain
 * file path.
 */
package lorbeza.instasaver.downloader.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import lorbeza.instasaver.downloader.adapters.GridSpacingDecoration;
import lorbeza.instasaver.downloader.adapters.PictureAdapter;
import lorbeza.instasaver.downloader.activities.MyDownloadsActivity;
import lorbeza.instasaver.downloader.activities.ViewImageActivity;
import lorbeza.instasaver.downloader.entity.ChoiceItem;
import lorbeza.instasaver.downloader.entity.StoragePreference;
import lorbeza.instasaver.downloader.helperclasses.data.DatabaseHelper;
import lorbeza.instasaver.downloader.helperclasses.DialogUtils;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The adapter calls back into these listener methods. The load task's onPostExecute registers this
 * fragment for both clicks and long clicks.
 */
public class SavedPicturesFragment extends Fragment implements PictureAdapter.OnPictureClickListener, PictureAdapter.OnPictureLongClickListener {

    /**
     * Assigned in onCreateView, so it points at the fragment whose view was created most recently.
     */
    public static SavedPicturesFragment instance;
    TextView emptyView;
    DatabaseHelper databaseHelper;
    /**
     * The application context, taken in onCreate. onCreate runs before onCreateView, so this is
     * set before the load task and the click handlers use it.
     */
    Context appContext;
    /**
     * Captured in onCreateOptionsMenu and null until then. Every selection-mode toggle below
     * dereferences it.
     */
    Menu menu;
    private RecyclerView recyclerView;
    private PictureAdapter adapter;
    /**
     * True while multi-select is active. It decides which menu group onCreateOptionsMenu shows and
     * whether the back key only leaves selection.
     */
    private boolean selectionMode;
    /**
     * The last long-pressed position. onActivityResult removes this entry in move mode when no
     * multi-selection is active.
     */
    private int selectedPosition;
    /**
     * Set by the hide dialog's button. It is read on the lock app's result to decide whether the
     * items leave the list and the database.
     */
    private boolean moveMode;

    /**
     * Static and shared, so its contents outlive one fragment view. After loading, the most
     * recently stored path comes first.
     */
    public static ArrayList<ChoiceItem> pictures = new ArrayList<ChoiceItem>();

    /**
     * Call this after every change to pictures. The message text is set only for the empty case,
     * and any content simply hides the view.
     */
    private void updateEmptyState() {
        if (pictures.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setText("You don't have any saved pictures");
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first argument becomes the intent's MIME type and the second is the saved item's path:
     * for an item saved into a picked folder (its document flag, as in Share) a document URI, else a
     * file path wrapped in a FileProvider URI. The authority, package name plus ".provider", has to
     * match a declared provider. The caller catches any exception from here and reports Instagram
     * as missing.
     */
    private void shareToInstagram(String mimeType, String path, boolean document) {

        // A picked-folder item already holds a content URI. A plain path needs FileProvider,
        // because the receiving app cannot open a raw file URI.
        Uri uri = document
                ? DocumentFile.fromSingleUri(getActivity(), Uri.parse(path)).getUri()
                : FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(path));
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType(mimeType);
        // Fixing the target package skips the chooser. If that package is absent, startActivity
        // throws ActivityNotFoundException.
        shareIntent.setPackage("com.instagram.android");
        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        // Without this flag the receiving app could not read the content URI it was handed.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(shareIntent);
    }


    /**
     * Reuses the delete-confirmation layout with both buttons relabelled. Both buttons send the
     * same action and extras and differ only in doCut and moveMode. The lock app's answer returns
     * under request code 215 to onActivityResult.
     */
    private void showHideOptions(final ArrayList<String> paths) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.confirm_delete, null);

        TextView titleText = (TextView) dialogView.findViewById(R.id.textView1);
        titleText.setTypeface(DownloadHelper.loadTypeface(getActivity()));
        titleText.setText("HIDE OPTIONS");

        TextView messageText = (TextView) dialogView.findViewById(R.id.tv_dialogText);
        messageText.setTypeface(DownloadHelper.loadTypeface(getActivity()));
        messageText.setText("choose option for your selected picture(s)");
        dialog.setContentView(dialogView);
        ((TextView) dialogView.findViewById(R.id.tvDelete)).setText("MOVE");
        ((TextView) dialogView.findViewById(R.id.tvCancel)).setText("KEEP A COPY");

        dialogView.findViewById(R.id.rlDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be set before launching, because onActivityResult reads it to decide
                // whether the moved items disappear from the list.
                moveMode = true;
                Intent intent = new Intent("FOLDERLOCK_LOCK_FROM_INSTAGRAM_ACTIVITY");
                intent.putExtra("doCut", true);
                intent.putExtra("type", "insta_pics");
                intent.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);
                try {
                    // This request code must match the check in onActivityResult, or the result is
                    // ignored.
                    startActivityForResult(intent, 215);
                } catch (Exception e) {
                    // A launch failure shows an error dialog on the host activity and still
                    // dismisses this dialog.
                    DialogUtils.showLockAppLaunchError(MyDownloadsActivity.instance);
                }
                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a copy kept, the items stay in the list. onActivityResult still clears the
                // selection on success.
                moveMode = false;
                Intent intent = new Intent("FOLDERLOCK_LOCK_FROM_INSTAGRAM_ACTIVITY");
                intent.putExtra("doCut", false);
                intent.putExtra("type", "insta_pics");
                intent.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);
                try {
                    startActivityForResult(intent, 215);
                } catch (Exception e) {
                    DialogUtils.showLockAppLaunchError(MyDownloadsActivity.instance);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView =   inflater.inflate(R.layout.frag_pictures, container, false);
        instance = this;
        // The list is static, so without this clear a re-created view would append every stored
        // path a second time.
        pictures.clear();
        emptyView = (TextView) rootView.findViewById(R.id.tvLoading);
       recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

       int spacing = 5;
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing));


        // used to load pictures from the database...
        AsyncTask<Void,Void,Void> loadPictures = new AsyncTask<Void,Void,Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // load paths from the database..
                ArrayList<StoragePreference> storagePaths = DownloadHelper.loadStoragePaths(databaseHelper);

                // loop through the paths and extract pictures...
                for(int i =0; i<storagePaths.size(); i++)
                {
                    // endsWith is case-sensitive, so a stored path ending in ".JPG" is skipped.
                    // Paths with other extensions stay in the database but are not shown here.
                    if(storagePaths.get(i).getPath().endsWith(".jpg") || storagePaths.get(i).getPath().endsWith(".png") || storagePaths.get(i).getPath().endsWith(".gif"))
                    {
                        // drop paths whose file no longer exists, keep the rest
                        Boolean deleted = false;
                        // Entries flagged with permission hold a URI string and are checked
                        // through DocumentFile; the others are plain file paths checked with File.exists.
                        if(storagePaths.get(i).getPermission())
                        {
                            // Removing the stale row means the next load does not check this path
                            // again.
                            if(!DocumentFile.fromSingleUri(getActivity(), Uri.parse(storagePaths.get(i).getPath())).exists()) {
                                DownloadHelper.deleteStoragePath(getActivity(),storagePaths.get(i).getPath());
                                deleted = true;
                            }
                        }
                        else
                        {
                            File pictureFile = new File(storagePaths.get(i).getPath());
                            if(!pictureFile.exists()) {
                                DownloadHelper.deleteStoragePath(getActivity(),storagePaths.get(i).getPath());
                                deleted = true;
                            }
                        }
                        // Only paths that still exist reach the list, and each keeps its
                        // permission flag as the item's document flag.
                        if(!deleted)
                        pictures.add(new ChoiceItem(storagePaths.get(i).getPath(),storagePaths.get(i).getPermission()));
                    }
                }

                if(!pictures.isEmpty()) {
                    // Reversing puts the last stored path first. For example, paths A, B, C load
                    // as C, B, A.
                    Collections.reverse(pictures);
                }


                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The adapter is created only here, so it stays null until the background pass
                // finishes. SingleDeleteTask checks for that null.
                adapter = new PictureAdapter(getActivity(), pictures, false);
                // Three columns, laid out with the application context captured in onCreate.
                GridLayoutManager mLayoutManager = new GridLayoutManager(appContext, 3);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(SavedPicturesFragment.this);
                adapter.setOnItemLongClickListener(SavedPicturesFragment.this);

                updateEmptyState();
                super.onPostExecute(aVoid);
            }
        };

        // start async task execution for pictures...
        loadPictures.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return rootView;
    }


    @Override
    public void onPictureClick(int position) {
        // The viewer is started with only the clicked position. The host activity is told that a
        // viewer opened if that activity exists.
        Intent viewImage = new Intent(appContext, ViewImageActivity.class);
        viewImage.putExtra("position", position);
        startActivity(viewImage);
        if(MyDownloadsActivity.instance!=null)
            MyDownloadsActivity.instance.onViewerOpened();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // result of the folder lock app
        if(requestCode == 215)
        {
            // Only a successful result from request 215 ends selection mode. A cancelled result
            // leaves the selection and the menu as they were.
            if( resultCode == Activity.RESULT_OK)
            {
                if(moveMode) {
                    // Only the database rows and the list entries go here; no file is deleted. If
                    // nothing was multi-selected, the long-pressed selectedPosition is removed
                    // instead.
                    ArrayList<ChoiceItem> items =  adapter.getSelectedItems();
                    for(ChoiceItem item:items)
                        DownloadHelper.deleteStoragePath(appContext, item.path);
                    if(items.size()>0)
                        pictures.removeAll(items);
                    else
                        pictures.remove(selectedPosition);
                }
                selectionMode = false;
                menu.setGroupVisible(R.id.defaultMenu, true);
                menu.setGroupVisible(R.id.editedMenu, false);
                adapter.clearSelection();
                updateEmptyState();
            }
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
        appContext = getActivity().getApplicationContext();
        databaseHelper = new DatabaseHelper(appContext);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        getActivity().getMenuInflater().inflate(R.menu.frag_toolbar, menu);
        // Kept so that later selection toggles outside this callback can switch the groups.
        this.menu = menu;
        // When the menu is rebuilt, this restores the group visibility that matches the current
        // selectionMode.
        if(!selectionMode) {
            menu.setGroupVisible(R.id.defaultMenu, true);
            menu.setGroupVisible(R.id.editedMenu, false);
        }
        else {
            menu.setGroupVisible(R.id.defaultMenu, false);
            menu.setGroupVisible(R.id.editedMenu, true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each branch falls through to the superclass result, except the empty-input guards, which
        // return true at once.
        switch (item.getItemId())
        {
            case R.id.item_play:
                if(pictures.size()<1)
                {
                    Toast.makeText(getActivity(), "There is no items to play", Toast.LENGTH_SHORT).show();
                    return true;
                }
                Intent viewImage = new Intent(appContext, ViewImageActivity.class);
                // Only the "play" flag is passed, with no position.
                viewImage.putExtra("play", true);
                startActivity(viewImage);
                break;

            case R.id.item_edit:
                if(pictures.size()<1)
                {
                    Toast.makeText(getActivity(), "There is no items to edit", Toast.LENGTH_SHORT).show();
                    return true;
                }
                menu.setGroupVisible(R.id.defaultMenu, false);
                menu.setGroupVisible(R.id.editedMenu, true);
                selectionMode = true;
                // Enters selection with -1 as the first argument, where the long-press path passes
                // the pressed position.
                adapter.startSelection(-1,View.VISIBLE);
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

            case R.id.item_delete:
                // Captured as final so the confirmation callback can hand the same selection to
                // MultiDeleteTask.
                final ArrayList<ChoiceItem> selected = adapter.getSelectedItems();
                if(selected.size()<1)
                {
                    Toast.makeText(appContext, "No items selected to delete", Toast.LENGTH_SHORT).show();
                    return true;
                }

                DialogUtils.showDeleteConfirmation(MyDownloadsActivity.instance, new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        new MultiDeleteTask(selected).execute();
                    }
                });
                break;

            case R.id.item_share:
                ArrayList<ChoiceItem> selectedPictures = adapter.getSelectedItems();
                if(selectedPictures.size()<1)
                {
                    Toast.makeText(appContext, "Select atLeast one item to share", Toast.LENGTH_SHORT).show();
                    return true;
                }

                Intent shareImage = new Intent();
                shareImage.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareImage.putExtra(Intent.EXTRA_SUBJECT, "Instasave pictures share");
                shareImage.setType("image/jpeg");

                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                for (ChoiceItem picture:selectedPictures) {
                    // Content URIs, as in Share: a file URI handed to another app throws.
                    imageUris.add(picture.document ? DocumentFile.fromSingleUri(getActivity(), Uri.parse(picture.path)).getUri()
                            : FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(picture.path)));
                }
                shareImage.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                // The chooser title carries the count. For example, three URIs read "Share 3
                // pictures using..".
                startActivity(Intent.createChooser(shareImage, "Share " + imageUris.size() +" pictures using.."));
                break;

            case R.id.item_hide:
                // Paths, not items, are sent to the lock app. The lock app must be installed,
                // otherwise an install prompt appears instead of the options.
                ArrayList<String> lockedPaths = adapter.getSelectedPaths();
                if(lockedPaths.isEmpty())
                {
                    Toast.makeText(appContext, "Please select some items to lock", Toast.LENGTH_SHORT).show();
                    return true;
                }

                if (DialogUtils.isPackageInstalled("calculator.folder.lock",appContext.getPackageManager())){
                    showHideOptions(lockedPaths);
                }else {
                    DialogUtils.showLockAppInstallDialog(MyDownloadsActivity.instance);
                }
                break;

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPictureLongClick(int position) {
        // Stored for onActivityResult, which falls back to it when a hide covers no
        // multi-selection.
        selectedPosition = position;
        // The option order fixes the which index in the switch below: 0 share, 1 repost, 2 delete,
        // 3 wallpaper, 4 select multiple.
        CharSequence options[] = new CharSequence[]{"Share", "Repost","Delete", "Set as wallpaper","Select Multiple"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Take Action");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri shareUri = null;
                switch (which) {
                    case 0:
                        // share media...
                        if(pictures.get(position).document)
                            shareUri = DocumentFile.fromSingleUri(getActivity(), Uri.parse(pictures.get(position).path)).getUri();
                        else
                            shareUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(pictures.get(position).path));

                        Intent share = new Intent(Intent.ACTION_SEND);
                        // Unlike repost, a plain send with a chooser, so no single target app is
                        // needed.
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_STREAM, shareUri);
                        startActivity(Intent.createChooser(share, "Share Image"));
                        break;

                    case 1:
                        // Repost it on instagram...
                        try
                        {
                            // Any exception from building the URI or starting the activity ends in
                            // the same not-installed toast.
                            shareToInstagram("image/*", pictures.get(position).path, pictures.get(position).document);
                        }
                        catch (Exception e)
                        {
                            Toast.makeText(getActivity(), "Instagram is not installed on your phone to perform repost", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;

                    case 2:
                        // delete media...
                        DialogUtils.showDeleteConfirmation(MyDownloadsActivity.instance, new DialogUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                               // The position is fixed when the task is created, and
                               // SingleDeleteTask reads pictures at that index.
                               new SingleDeleteTask(position).execute();
                            }
                        });

                        break;

                    case 3:
                        // set as wallpaper...
                        new AsyncTask<Void,Void,Void>() {

                            @Override
                            protected void onPreExecute() {
                                Toast.makeText(getActivity(),"Applying...",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            protected Void doInBackground(Void... params) {

                                Bitmap bitmap = null;
                                try {
                                    // Decoding the image and setting the wallpaper both run in
                                    // doInBackground, off the UI thread. A picked folder's path is
                                    // the document's URI, as in Share.
                                    Uri picture = pictures.get(position).document
                                            ? Uri.parse(pictures.get(position).path) : Uri.fromFile(new File(pictures.get(position).path));
                                    // Decoding goes through the content resolver, so both content
                                    // and file URIs are accepted.
                                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), picture);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // A picture that cannot be read leaves the wallpaper as it is, and
                                // no "Wallpaper Set" follows (setBitmap(null) throws on a device)
                                if (bitmap == null) {
                                    // Cancelling makes AsyncTask call onCancelled instead of
                                    // onPostExecute, which is how the toast is skipped.
                                    cancel(false);
                                    return null;
                                }

                                WallpaperManager wallpaper = WallpaperManager.getInstance(getActivity());

                                try {
                                    wallpaper.setBitmap(bitmap);
                                    // The hint uses the screen size held in DownloadHelper's
                                    // static fields.
                                    wallpaper.suggestDesiredDimensions(DownloadHelper.screenWidth, DownloadHelper.screenHeight);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // A failure to set the wallpaper also cancels, so no success
                                    // toast appears.
                                    cancel(false);
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                Toast.makeText(getActivity(),"Wallpaper Set",Toast.LENGTH_SHORT).show();
                            }
                        }.execute();
                        break;

                    case 4:
                        menu.setGroupVisible(R.id.defaultMenu, false);
                        menu.setGroupVisible(R.id.editedMenu, true);
                        selectionMode = true;
                        // Unlike the edit menu item, selection starts with the pressed item passed
                        // in.
                        adapter.startSelection(position, View.VISIBLE);
                        break;

                    case 5:
                        ArrayList<String> hideSingle = new ArrayList<>();
                        hideSingle.add(DownloadHelper.getPathFromUri(appContext,Uri.parse(pictures.get(position).path)));

                        if (DialogUtils.isPackageInstalled("calculator.folder.lock",appContext.getPackageManager())){
                            showHideOptions(hideSingle);
                        }else {
                            DialogUtils.showLockAppInstallDialog(MyDownloadsActivity.instance);
                        }

                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Removes through the adapter and then refreshes the empty view, in the same order as the
     * delete tasks use.
     */
    public void deleteItem(int position)
    {
        adapter.removeItem(position);
        updateEmptyState();
    }

    /**
     * For each item it deletes the file, then the database path and the media entry; the list
     * entries go when it is done. Progress counts up to the selection size, so four items report
     * 1, 2, 3 and 4 against a maximum of 4.
     */
    class MultiDeleteTask extends AsyncTask<Void,Integer,Void>
    {
        ProgressDialog progressDialog;
        ArrayList<ChoiceItem> selectedItems;
        /**
         * Keeps the selection list obtained when Delete was pressed, so later selection changes do
         * not alter what gets deleted.
         */
        public MultiDeleteTask(ArrayList<ChoiceItem> selected)
        {
            this.selectedItems = selected;
        }

        @Override
        protected Void doInBackground(Void... params) {
            int deleted = 0;
            for (ChoiceItem item: selectedItems)
            {
                // Same URI-versus-file split as the load: document items are handled through DocumentFile,
                // the rest through File.delete.
                if(item.document) {
                    DocumentFile.fromSingleUri(SavedPicturesFragment.this.getActivity(), Uri.parse(item.path)).delete();
                }
                else
                    new File(item.path).delete();

                DownloadHelper.deleteStoragePath(SavedPicturesFragment.this.getActivity(),item.path);
                // The media entry is removed from the item's path taken as a File, for document
                // items too.
                DownloadHelper.deleteMedia(appContext,new File(item.path), "image/*");
                // Pre-increment, so the first report is 1 and the last equals the selection size.
                publishProgress(++deleted);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Shown on the host activity, not on this fragment's own activity.
            progressDialog = new ProgressDialog(MyDownloadsActivity.instance);
            progressDialog.setTitle("Deleting");
            progressDialog.setMessage("Deleting files...");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            // The maximum is set after show. A selection of four gives a maximum of 4.
            progressDialog.setMax(selectedItems.size());
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // Leaving selection, the list removal, the empty view and the menu groups all run
                // inside one try block on the UI thread.
                selectionMode = false;
                // The grid's list changes here, on the UI thread, together with its notify.
                adapter.removeItems(selectedItems);
                updateEmptyState();
                adapter.clearSelection();
                menu.setGroupVisible(R.id.defaultMenu, true);
                menu.setGroupVisible(R.id.editedMenu, false);

            }catch (Exception e){}
            super.onPostExecute(aVoid);
        }
    }

    // schedule single delete task...
    class SingleDeleteTask extends AsyncTask<Void,Void,Void>
    {
        ProgressDialog progressDialog;
        int position;
        public SingleDeleteTask(int position)
        {
            this.position = position;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Reads the shared list at the position given at construction. The entry leaves the
            // list only in onPostExecute.
            ChoiceItem selected = pictures.get(position);

            if(selected.document)
            {
                DocumentFile.fromSingleUri(SavedPicturesFragment.this.getActivity(), Uri.parse(selected.path)).delete();
            }
            else
                new File(selected.path).delete();
            // The database row and the media entry go after the file itself, as in
            // MultiDeleteTask.
            DownloadHelper.deleteStoragePath(getActivity(),selected.path);
            DownloadHelper.deleteMedia(SavedPicturesFragment.this.getActivity(),new File(selected.path), "image/*");

            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SavedPicturesFragment.this.getActivity());
            progressDialog.setMessage("deleting..");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            // A maximum of 1 with no publishProgress call, so the bar stays at 0 until the dialog
            // is dismissed.
            progressDialog.setMax(1);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // The adapter exists only after the load task finishes, hence the null check.
                if(adapter!=null)
                    adapter.removeItem(position);

                updateEmptyState();
            }catch (Exception e){}
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public void onResume() {
        // The root view must be focusable and focused to receive key events such as the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Acts on key release only, so one back press is handled once.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Returning true consumes the back press and only leaves selection. Outside
                    // selection, false lets the back press go on to the activity.
                    if(keyCode == KeyEvent.KEYCODE_BACK &&  selectionMode) {
                        // handle back button's click listener
                        selectionMode = false;
                        menu.setGroupVisible(R.id.defaultMenu, true);
                        menu.setGroupVisible(R.id.editedMenu, false);
                        adapter.clearSelection();
                        handled = true;
                    }
                }
                return handled;
            }
        });
        super.onResume();
    }
}
