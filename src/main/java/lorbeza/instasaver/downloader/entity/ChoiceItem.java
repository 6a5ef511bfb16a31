package lorbeza.instasaver.downloader.entity;

/**
 * selected starts false; the constructor sets only label and enabled.
 */
public class ChoiceItem {
    public String label;
    public boolean selected;
    public boolean enabled;

    public ChoiceItem(String label, boolean enabled) {
        this.label = label;
        this.enabled = enabled;
    }
}
