package lorbeza.instasaver.downloader.task;

/**
 * This model class contains post details.
 *
 */

public class PostDetails {
    /**
     * Fields are package-private, so classes in this package can read and write them without the
     * accessors. Every field stays null until its setter runs.
     */
    String username;
    String caption;
    String displaySrc;
    String profilePic;
    String postUrl;
    String videoUrl;

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String s) {
        this.postUrl = s;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String s) {
        this.videoUrl = s;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String s) {
        this.profilePic = s;
    }

    public String getDisplaySrc() {
        return displaySrc;
    }

    public void setDisplaySrc(String s) {
        this.displaySrc = s;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String s) {
        this.caption = s;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String s) {
        this.username = s;
    }

}
