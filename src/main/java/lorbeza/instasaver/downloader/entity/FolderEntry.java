package lorbeza.instasaver.downloader.entity;

/**
 * selected starts false; the constructor sets only imagePath.
 */
public class FolderEntry {
    public String imagePath;
    public boolean selected;

    public FolderEntry(String imagePath) {
        this.imagePath = imagePath;
    }
}
