/*
 * Holds a video URL and its thumbnail URL, both null until set; being Serializable, the pair can
 * pass through Java serialization whole.
 */
package lorbeza.instasaver.downloader.entity;

import java.io.Serializable;

public class UserSession implements Serializable {
    private String videoUrl;
    private String thumbUrl;

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
