/*
 * Holds a storage path and a permission flag, both null until set, in the same shape as
 * StoragePreference.
 */
package lorbeza.instasaver.downloader.task;

public class StoragePath {
    private String path;

    private Boolean permission;

    public Boolean getPermission() {
        return permission;
    }

    public void setPermission(Boolean permission) {
        this.permission = permission;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
