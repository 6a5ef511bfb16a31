/*
 * Holds an app's name, icon path, image URL and link for a share-target slot in the post list.
 */
package lorbeza.instasaver.downloader.entity;

public class ShareTarget {
    public String link, imageUrl, appName, iconPath;

    public ShareTarget(String appName, String iconPath, String imageUrl, String link) {
        this.appName = appName;
        this.imageUrl = imageUrl;
        this.iconPath = iconPath;
        this.link = link;
    }
}
