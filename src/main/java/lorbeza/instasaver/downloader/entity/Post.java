package lorbeza.instasaver.downloader.entity;

/**
 * Built with a ShareTarget, a Post has ready set true and no post fields. The no-argument
 * constructor leaves ready false and shareTarget null.
 */
public class Post {
    String username, displaySrc, videoUrl, caption, profilePic;
    boolean ready;
    public ShareTarget shareTarget;

    String postUrl;

    public Post(ShareTarget shareTarget) {
        this.shareTarget = shareTarget;

        ready = true;
    }

    public Post() {

    }

    public void setPostUrl(String s) {
        this.postUrl = s;
    }

    public boolean isReady() {
        return ready;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setProfilePic(String s) {
        this.profilePic = s;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setCaption(String s) {
        this.caption = s;
    }

    public String getCaption() {
        return caption;
    }

    public void setVideoUrl(String s) {
        this.videoUrl = s;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setDisplaySrc(String s) {
        this.displaySrc = s;
    }

    public String getDisplaySrc() {
        return displaySrc;
    }

    public void setUsername(String s) {
        this.username = s;
    }

    public String getUsername() {
        return username;
    }

}
