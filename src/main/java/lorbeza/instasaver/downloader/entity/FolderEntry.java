package lorbeza.instasaver.downloader.entity;

/**
 * selected starts false; the constructor sets only folderPath.
 */
public class FolderEntry {
    public String folderPath;
    public boolean selected;

    public FolderEntry(String folderPath) {
        this.folderPath = folderPath;
    }
}
