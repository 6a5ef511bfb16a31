/*
 * Holds one saved storage path and the permission flag recorded with it, as loadStoragePaths
 * decodes them from the PATH table.
 */
package lorbeza.instasaver.downloader.entity;

public class StoragePreference {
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

    private String path;

    private Boolean permission;
}
