/*
 * Holds a post's username, caption, display image source, profile picture, post URL and video URL
 * as plain strings.
 */
package lorbeza.instasaver.downloader.task;

/**
 * This model class contains post details.
 *
 */

public class PostDetails {
    /**
     * Package-private fields, so classes in this package may set them without the setters; each
     * starts null.
     */
    String username;
    String caption;
    String displaySrc;
    String profilePic;
    String postUrl;
    String videoUrl;

    /**
     * Unlike Post, nothing here marks a share-target slot, so every instance is an ordinary post
     * record.
     */
    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getDisplaySrc() {
        return displaySrc;
    }

    public void setDisplaySrc(String displaySrc) {
        this.displaySrc = displaySrc;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
