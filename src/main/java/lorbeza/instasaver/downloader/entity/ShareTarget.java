package lorbeza.instasaver.downloader.entity;

/**
 * Fields are public and set once by the constructor.
 */
public class ShareTarget {
    public String packageName, className, appName, iconPath;

    public ShareTarget(String appName, String iconPath, String packageName, String className) {
        this.appName = appName;
        this.className = packageName;
        this.iconPath = iconPath;
        this.packageName = className;
    }
}
