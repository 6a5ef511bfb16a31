package lorbeza.instasaver.downloader.entity;

/**
 * selected starts false; the constructor sets only path and document.
 */
public class ChoiceItem {
    public String path;
    public boolean selected;
    public boolean document;

    public ChoiceItem(String path, boolean document) {
        this.path = path;
        this.document = document;
    }
}
