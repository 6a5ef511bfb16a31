/*
 * Binds a list of posts to a RecyclerView in two row kinds. Ordinary posts get an image, avatar,
 * username and download, share, repost and play actions. Share-target entries get an app name,
 * image, icon and a button that opens a store listing. Each post action first looks for the saved
 * copy of the post's media: as a DocumentFile under the chosen tree's InstaSaver/photos or
 * InstaSaver/videos folders, or as a File under DownloadHelper's photo and video directories. When
 * no copy is found, the action sets MainActivity.instance.postAction and calls handlePost(post).
 * Which storage a row uses is fixed once, in the PostHolder constructor.
 */
package lorbeza.instasaver.downloader.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lorbeza.instasaver.downloader.R;
import lorbeza.instasaver.downloader.activities.MainActivity;
import lorbeza.instasaver.downloader.activities.MyApplication;
import lorbeza.instasaver.downloader.activities.VideoviewActivity;
import lorbeza.instasaver.downloader.entity.Post;
import lorbeza.instasaver.downloader.entity.ShareTarget;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists posts either as full rows with download, share, repost and play actions or as rows built
 * from a post's shareTarget, chosen by isShareTargetEntry().
 */
public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read once when the adapter is created. Later changes to DownloadHelper.screenWidth alter
     * only the params set in the load callback, not the initial square.
     */
    int imageSize = DownloadHelper.screenWidth;
    /**
     * Indexed directly by position in getItemViewType, onBindViewHolder and openStoreListing; this
     * adapter reads the list but never adds or removes items.
     */
    private ArrayList<Post> posts;

    /**
     * Serves as the Glide context, the starter of every activity, the context for FileProvider
     * URIs and the input to the storage checks in PostHolder.
     */
    Activity activity;
    LayoutInflater inflater;

    /**
     * Reassigned by each PostHolder constructor, so it holds the square params of the most
     * recently created holder.
     */
    RelativeLayout.LayoutParams layoutParams;

    /**
     * Keeps the caller's list itself, so the caller's later changes show up after a notify call.
     */
    public PostAdapter(Activity activity, ArrayList<Post> posts) {
        this.posts = posts;
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for share-target rows and 0 for regular posts; onCreateViewHolder and
        // onBindViewHolder switch on these same two values.
        return posts.get(position).isShareTargetEntry() ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        // Type 0 inflates the full post row, and type 1 inflates the share-target row.
        switch (viewType) {
            case 0:
                View postView = inflater.inflate(R.layout.rowlayout_postlist, parent, false);
                holder = new PostHolder(postView);
                break;
            case 1:
                View photoView = inflater.inflate(R.layout.raw_a_posts, parent, false);
                holder = new PhotoHolder(photoView);
                break;
            default:
                View defaultView = inflater.inflate(R.layout.rowlayout_postlist, parent, false);
                holder = new PostHolder(defaultView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final Post post = posts.get(position);
        switch (getItemViewType(position)) {
            case 0:

                final PostHolder postHolder = (PostHolder) holder;
                if (post != null) {

                    // getVideoUrl returns the "Not Video" marker for photo posts. Here it picks
                    // the type of the holder's repost intent and shows the play overlay only for
                    // videos; both storage modes take the same steps.
                    if (postHolder.usesDocumentTree) {
                        if (!post.getVideoUrl().equals("Not Video")) {
                            postHolder.shareIntent.setType("video");
                            postHolder.playIcon.setVisibility(View.VISIBLE);
                        } else {
                            postHolder.shareIntent.setType("image");
                            postHolder.playIcon.setVisibility(View.GONE);
                        }
                    } else {
                        if (!post.getVideoUrl().equals("Not Video")) {
                            postHolder.shareIntent.setType("video");
                            postHolder.playIcon.setVisibility(View.VISIBLE);
                        } else {
                            postHolder.shareIntent.setType("image");
                            postHolder.playIcon.setVisibility(View.GONE);
                        }
                    }

                    // The listener returns false from both callbacks, so Glide still places the
                    // drawable or the error result into the view itself.
                    Glide.with(activity).load(post.getDisplaySrc())
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model,
                                                                           Target<GlideDrawable> target,
                                                                           boolean isFromMemoryCache,
                                                                           boolean isFirstResource) {
                                    // Replaces the square params set in PostHolder with
                                    // screenWidth by Integer.MIN_VALUE whenever this resource
                                    // callback runs.
                                    postHolder.displayImage.setLayoutParams(new RelativeLayout.LayoutParams(DownloadHelper.screenWidth, Integer.MIN_VALUE));
                                    return false;
                                }

                                @Override
                                public boolean onException(Exception e, String model,
                                                                         Target<GlideDrawable> target,
                                                                         boolean isFirstResource) {
                                    return false;
                                }

                            })
                            .override(DownloadHelper.screenWidth, Integer.MIN_VALUE)
                            .into(postHolder.displayImage);
                    postHolder.username.setText(post.getUsername());
                    Glide.with(activity).load(post.getProfilePic())
                            .into(postHolder.profilePic);

                    // Download post on download button click
                    postHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // postAction must be set before handlePost, which receives only the
                            // post. The download button uses 2, while the share, repost and play
                            // fallbacks use 3, 4 and 1.
                            MainActivity.instance.postAction = 2;
                            MainActivity.instance.handlePost(post);
                        }
                    });

                    // Open post on profile frame click
                    postHolder.profileFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the post URL with ACTION_VIEW, restricted to the package set
                            // below; the username frame below does exactly the same.
                            Uri uri = Uri.parse(post.getPostUrl());
                            Intent viewPost = new Intent(Intent.ACTION_VIEW, uri);

                            viewPost.setPackage("com.instagram.android");

                            activity.startActivity(viewPost);
                        }
                    });

                    // Open post on username frame click
                    postHolder.usernameFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Uri uri = Uri.parse(post.getPostUrl());
                            Intent viewPost = new Intent(Intent.ACTION_VIEW, uri);

                            viewPost.setPackage("com.instagram.android");

                            activity.startActivity(viewPost);
                        }
                    });

                    // Share button click
                    postHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // findFile looks the saved copy up by the last path segment of the
                            // remote URL. If the folder or the file is absent, the null is
                            // dereferenced at getUri, and the catch requests the post with action
                            // 3 instead.
                            if (postHolder.usesDocumentTree) {
                                try {
                                    if (!post.getVideoUrl().equals("Not Video")) {
                                        postHolder.savedDocument = postHolder.videosDocument.findFile(new File(post.getVideoUrl()).getName());
                                    } else {
                                        postHolder.savedDocument = postHolder.photosDocument.findFile(new File(post.getDisplaySrc()).getName());
                                    }
                                    Uri destinationUri = postHolder.savedDocument.getUri();

                                    // This is a new intent, not the holder's shareIntent, so no
                                    // package is fixed and the user picks a target from the
                                    // chooser. The read-URI grant lets that target open the
                                    // content URI.
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);

                                    if (!post.getVideoUrl().equals("Not Video")) {
                                        shareIntent.setType("video");

                                    } else {
                                        shareIntent.setType("image");
                                    }
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "InstaSaver");
                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, destinationUri);
                                    activity.startActivity(Intent.createChooser(shareIntent, "Share"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    MainActivity.instance.postAction = 3;
                                    MainActivity.instance.handlePost(post);
                                }
                            } else {

                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                if (!post.getVideoUrl().equals("Not Video")) {
                                    // The saved copy is expected under the local directory with
                                    // the remote URL's file name. For example, a video URL ending
                                    // in "/abc.mp4" maps to videoDir + "/abc.mp4".
                                    postHolder.cachedFile = new File(postHolder.videoDir + "/" + new File(post.getVideoUrl()).getName());

                                } else {
                                    // Photos are matched by the file name of the display image
                                    // URL, not of any video URL.
                                    postHolder.cachedFile = new File(postHolder.photoDir + "/" + new File(post.getDisplaySrc()).getName());
                                }
                                if (postHolder.cachedFile.exists()) {
                                    File file = postHolder.cachedFile;
                                    // FileProvider turns the file into a content URI under the
                                    // authority packageName + ".provider". The file must lie in a
                                    // path that provider exposes.
                                    Uri fileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                                    if (!post.getVideoUrl().equals("Not Video")) {
                                        shareIntent.setType("video");
                                    } else {
                                        shareIntent.setType("image");
                                    }

                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "InstaSaver");
                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                                    activity.startActivity(Intent.createChooser(shareIntent, "Share"));
                                } else {
                                    // When no saved copy exists, action 3 hands the post to
                                    // MainActivity.
                                    MainActivity.instance.postAction = 3;
                                    MainActivity.instance.handlePost(post);
                                }
                            }
                        }
                    });

                    // Repost button click
                    postHolder.repostButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Once repost is enabled, the confirmation dialog is skipped;
                            // otherwise the dialog below must be confirmed and then runs the same
                            // steps.
                            if (DownloadHelper.isRepostEnabled(activity)) {
                                if (postHolder.usesDocumentTree) {
                                    try {
                                        if (!post.getVideoUrl().equals("Not Video")) {

                                            postHolder.savedDocument = postHolder.videosDocument.findFile(new File(post.getVideoUrl()).getName());
                                        } else {
                                            postHolder.savedDocument = postHolder.photosDocument.findFile(new File(post.getDisplaySrc()).getName());
                                        }
                                        // The result of exists() is discarded. The call throws
                                        // when findFile returned null, which sends control to the
                                        // catch and its action-4 fallback.
                                        postHolder.savedDocument.exists();

                                        // The text goes on the clipboard before the intent starts,
                                        // so it can be pasted in the target app. For user "user1"
                                        // it begins "#Repost from @user1 by InstaSaver", followed
                                        // by a separator line and then the caption.
                                        postHolder.clipboard.setText("#Repost from " + "@" + post.getUsername() + " by InstaSaver" + "\n"
                                                + "\u2022 \u2022 \u2022" + "\n" + post.getCaption());
                                        Uri destinationUri = postHolder.savedDocument.getUri();

                                        // Reuses the holder's shareIntent, which gets its package
                                        // and read grant in the constructor and its type in
                                        // onBindViewHolder; putExtra replaces the stream on each
                                        // click.
                                        postHolder.shareIntent.putExtra(Intent.EXTRA_STREAM, destinationUri);
                                        activity.startActivity(postHolder.shareIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        MainActivity.instance.postAction = 4;
                                        MainActivity.instance.handlePost(post);
                                    }
                                } else {
                                    if (!post.getVideoUrl().equals("Not Video")) {
                                        // Uses the same path rule as the share action: the local
                                        // directory plus the remote URL's file name.
                                        postHolder.cachedFile = new File(postHolder.videoDir + "/" + new File(post.getVideoUrl()).getName());

                                    } else {
                                        postHolder.cachedFile = new File(postHolder.photoDir + "/" + new File(post.getDisplaySrc()).getName());
                                    }
                                    if (postHolder.cachedFile.exists()) {
                                        postHolder.clipboard.setText("#Repost from " + "@" + post.getUsername() + " by InstaSaver" + "\n"
                                                + "\u2022 \u2022 \u2022" + "\n" + post.getCaption());

                                        Uri destinationUri;
                                        File file = postHolder.cachedFile;
                                        destinationUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);

                                        postHolder.shareIntent.putExtra(Intent.EXTRA_STREAM, destinationUri);
                                        activity.startActivity(postHolder.shareIntent);
                                    } else {
                                        MainActivity.instance.postAction = 4;
                                        MainActivity.instance.handlePost(post);
                                    }
                                }
                            } else {
                                // Asks for confirmation first. Ticking the check box before OK
                                // stores the choice through setRepostEnabled, so later clicks skip
                                // this dialog.
                                final Dialog repostDialog = new Dialog(MainActivity.instance);
                                repostDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                LayoutInflater layoutInflater = MainActivity.instance.getLayoutInflater();
                                View dialogView = layoutInflater.inflate(R.layout.dialog_layout_repost, null);
                                repostDialog.setContentView(dialogView);
                                TextView okButton = (TextView) dialogView.findViewById(R.id.TVOk);
                                final CheckBox dontShowAgain = (CheckBox) dialogView.findViewById(R.id.CBNagain);

                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        repostDialog.dismiss();
                                        if (dontShowAgain.isChecked())
                                            DownloadHelper.setRepostEnabled(activity, true);
                                        // Repeats the lookup, clipboard and intent steps of the
                                        // enabled branch, with action 4 as the fallback.
                                        if (postHolder.usesDocumentTree) {
                                            try {
                                                if (!post.getVideoUrl().equals("Not Video")) {

                                                    postHolder.savedDocument = postHolder.videosDocument.findFile(new File(post.getVideoUrl()).getName());
                                                } else {
                                                    postHolder.savedDocument = postHolder.photosDocument.findFile(new File(post.getDisplaySrc()).getName());
                                                }
                                                postHolder.savedDocument.exists();

                                                postHolder.clipboard.setText("#Repost from " + "@" + post.getUsername() + " by InstaSaver" + "\n"
                                                        + "\u2022 \u2022 \u2022" + "\n" + post.getCaption());
                                                Uri destinationUri = postHolder.savedDocument.getUri();

                                                postHolder.shareIntent.putExtra(Intent.EXTRA_STREAM, destinationUri);
                                                activity.startActivity(postHolder.shareIntent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                MainActivity.instance.postAction = 4;
                                                MainActivity.instance.handlePost(post);
                                            }
                                        } else {
                                            if (!post.getVideoUrl().equals("Not Video")) {
                                                postHolder.cachedFile = new File(postHolder.videoDir + "/" + new File(post.getVideoUrl()).getName());

                                            } else {
                                                postHolder.cachedFile = new File(postHolder.photoDir + "/" + new File(post.getDisplaySrc()).getName());
                                            }
                                            if (postHolder.cachedFile.exists()) {
                                                postHolder.clipboard.setText("#Repost from " + "@" + post.getUsername() + " by InstaSaver" + "\n"
                                                        + "\u2022 \u2022 \u2022" + "\n" + post.getCaption());

                                                Uri destinationUri;
                                                File file = postHolder.cachedFile;
                                                destinationUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);

                                                postHolder.shareIntent.putExtra(Intent.EXTRA_STREAM, destinationUri);
                                                activity.startActivity(postHolder.shareIntent);
                                            } else {
                                                MainActivity.instance.postAction = 4;
                                                MainActivity.instance.handlePost(post);
                                            }
                                        }
                                    }
                                });
                                repostDialog.show();
                            }
                        }
                    });

                    // Play video on display image click
                    postHolder.displayImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only video posts react to the tap; a tap on a photo post does
                            // nothing.
                            if (postHolder.usesDocumentTree) {
                                if (!post.getVideoUrl().equals("Not Video")) {

                                    try {
                                        // exists() is called only to force the null check. A
                                        // missing folder or file throws here, and the catch offers
                                        // to download or stream the video instead.
                                        postHolder.videosDocument.findFile(new File(post.getVideoUrl()).getName()).exists();
                                        Intent intent = new Intent(activity, VideoviewActivity.class);
                                        // findFile runs a second time to get the URI, which is
                                        // passed to VideoviewActivity as the string extra "url".
                                        intent.putExtra("url", String.valueOf(postHolder.videosDocument.findFile(new File(post.getVideoUrl()).getName()).getUri()));
                                        activity.startActivity(intent);

                                    } catch (Exception e) {
                                        postHolder.showPlayDialog(activity, post);
                                    }
                                }
                            } else {
                                if (!post.getVideoUrl().equals("Not Video")) {
                                    // In file mode, "url" carries the local file path rather than
                                    // a content URI.
                                    if (new File(postHolder.videoDir + "/" + new File(post.getVideoUrl()).getName()).exists()) {
                                        Intent intent = new Intent(activity, VideoviewActivity.class);
                                        intent.putExtra("url", String.valueOf(new File(postHolder.videoDir + "/" + new File(post.getVideoUrl()).getName())));
                                        activity.startActivity(intent);
                                    } else {
                                        postHolder.showPlayDialog(activity, post);
                                    }
                                }
                            }
                        }
                    });
                }
                break;
            case 1:
                final PhotoHolder photoHolder = (PhotoHolder) holder;
                // Rows of type 1 require a non-null shareTarget. The large image is loaded from
                // imageUrl and the small icon from iconPath.
                ShareTarget shareTarget = posts.get(position).shareTarget;
                photoHolder.username.setText(shareTarget.appName);
                Glide.with(activity).load(shareTarget.imageUrl).into(photoHolder.displayImage);
                Glide.with(activity).load(shareTarget.iconPath).dontAnimate().into(photoHolder.profilePic);
                break;
        }
    }

    // Holds the views of a single post row
    public class PostHolder extends RecyclerView.ViewHolder {
        ImageView profilePic;
        TextView username;
        ImageView displayImage;
        ImageView shareButton;
        ImageView downloadButton;
        ImageView repostButton;
        FrameLayout profileFrame;
        FrameLayout usernameFrame;

        RelativeLayout playIcon;
        /**
         * Built once per holder and reused by every repost click on this row. Its type follows the
         * bound post, and its stream extra is set on each click.
         */
        Intent shareIntent;
        ClipboardManager clipboard;
        /**
         * True when the device is Lollipop or later and DownloadHelper reports storage permission.
         * It decides whether the DocumentFile fields or the File directories get set; only that
         * pair can be non-null afterwards.
         */
        Boolean usesDocumentTree;

        //Gallery Access
        DocumentFile photosDocument;
        DocumentFile videosDocument;
        /**
         * savedDocument and cachedFile are scratch slots, overwritten by each share or repost
         * click with the latest lookup result.
         */
        DocumentFile savedDocument;
        File videoDir;
        File photoDir;
        File cachedFile;


        public PostHolder(View itemView) {
            super(itemView);
            displayImage = (ImageView) itemView.findViewById(R.id.IVDisplay_src);
            profilePic = (ImageView) itemView.findViewById(R.id.IVProfile_Pic);
            username = (TextView) itemView.findViewById(R.id.TVUsername);
            downloadButton = (ImageView) itemView.findViewById(R.id.BTNDownload);
            repostButton = (ImageView) itemView.findViewById(R.id.BTNRepost);
            shareButton = (ImageView) itemView.findViewById(R.id.BTNShare);
            // Starts the image as a square of imageSize per side, e.g. 1080 by 1080 for a
            // 1080-pixel screen width, until the load callback in onBindViewHolder replaces it.
            layoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
            displayImage.setLayoutParams(layoutParams);

            profileFrame = (FrameLayout) itemView.findViewById(R.id.FLProfile_Pic);
            usernameFrame = (FrameLayout) itemView.findViewById(R.id.FLUsername);

            playIcon = (RelativeLayout) itemView.findViewById(R.id.IVPlay);
            shareIntent = new Intent(Intent.ACTION_SEND);
            clipboard = (ClipboardManager) itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // With the package fixed, the repost intent goes straight to that one app without a
            // chooser.
            shareIntent.setPackage("com.instagram.android");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DownloadHelper.hasStoragePermission(activity)) {
                usesDocumentTree = true;
                try {
                    // The stored location is parsed as a tree URI, and the chain needs an
                    // InstaSaver folder with photos and videos below it. Any failure, such as a
                    // null from findFile, is swallowed and leaves both documents null. Later
                    // lookups on them then throw and fall back to handlePost.
                    DocumentFile root = DocumentFile.fromTreeUri(activity, Uri.parse(DownloadHelper.getCurrentLocation(activity)));
                    photosDocument = root.findFile("InstaSaver").findFile("photos");
                    videosDocument = root.findFile("InstaSaver").findFile("videos");
                } catch (Exception e) {
                }
            } else {
                videoDir = DownloadHelper.getVideosDir(itemView.getContext());
                photoDir = DownloadHelper.getPhotosDir(itemView.getContext());
                usesDocumentTree = false;
            }
        }

        /**
         * Offers two routes for a video with no saved copy. OK sets postAction 1 and hands the
         * post to handlePost, and JUST PLAY opens VideoviewActivity with the remote video URL
         * instead of a local path.
         */
        public void showPlayDialog(Context context, Post post) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("You should download video before playing! Do you want to download this video?");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    MainActivity.instance.postAction = 1;
                    MainActivity.instance.handlePost(post);
                }
            });
            builder.setNegativeButton("JUST PLAY", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context, VideoviewActivity.class);
                    intent.putExtra("url", post.getVideoUrl());
                    context.startActivity(intent);
                }
            });
            builder.show();
        }
    }

    /**
     * Row for a share-target entry, whose button opens the store listing named in the entry's
     * link.
     */
    public class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView profilePic;
        TextView username;
        ImageView displayImage;

        public PhotoHolder(View itemView) {
            super(itemView);

            profilePic = (ImageView) itemView.findViewById(R.id.IVProfile_Pic);
            displayImage = (ImageView) itemView.findViewById(R.id.IVDisplay_src);
            username = (TextView) itemView.findViewById(R.id.TVUsername);
            final View openButton = itemView.findViewById(R.id.button);
            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at click time, so the link follows the row's
                    // current place in the list.
                    openStoreListing(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Sends a click event with category "APost" to the application's analytics tracker before
     * opening the listing; the clicked row must carry a non-null shareTarget.
     */
    private void openStoreListing(int position) {
        String link = posts.get(position).shareTarget.link;

        ((MyApplication) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("APost")
                .setAction("click")
                .build());
        // Takes everything after the last "?id=". For a link ending "?id=com.example.app",
        // lastIndexOf gives the index of '?', and +4 skips the four marker characters, leaving
        // "com.example.app". Without the marker, lastIndexOf is -1 and the substring starts at
        // index 3.
        String packageName = link.substring(link.lastIndexOf("?id=") + 4, link.length());
        // Tries the market: scheme first. If no app handles it, ActivityNotFoundException leads to
        // the web listing with the same id.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
