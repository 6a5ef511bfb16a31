package lorbeza.instasaver.downloader.entity;

/**
 * selected starts false; the constructor sets only imagePath.
 */
public class ImageEntry {
    public String imagePath;
    public boolean selected;

    public ImageEntry(String imagePath) {
        this.imagePath = imagePath;
    }
}
