/*
 * Holds one saved post's username, caption, image and video URLs, profile picture and post URL, or
 * stands as a share-target slot in DownloadHelper's post list.
 */
package lorbeza.instasaver.downloader.entity;

/**
 * Built with a ShareTarget, a Post has shareTargetEntry set true and no post fields. The no-argument
 * constructor leaves shareTargetEntry false and shareTarget null.
 */
public class Post {
    /**
     * Package-private, so classes in this package can read and write them without the setters; all
     * start null.
     */
    String username, displaySrc, videoUrl, caption, profilePic;
    boolean shareTargetEntry;
    public ShareTarget shareTarget;

    /**
     * DownloadHelper.isNewPostUrl compares this with equals, reading it only from entries that are
     * not share-target slots.
     */
    String postUrl;

    public Post(ShareTarget shareTarget) {
        this.shareTarget = shareTarget;

        shareTargetEntry = true;
    }

    public Post() {

    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public boolean isShareTargetEntry() {
        return shareTargetEntry;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getProfilePic() {
        return profilePic;
    }

    /**
     * DownloadHelper.insertPost stores this text Base64-encoded and loadPosts decodes it back.
     */
    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setDisplaySrc(String displaySrc) {
        this.displaySrc = displaySrc;
    }

    public String getDisplaySrc() {
        return displaySrc;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

}
