/*
 * Holds a label with enabled and selected flags; the constructor leaves selected false.
 */
package lorbeza.instasaver.downloader.task;

public class TaskSelection {
    public boolean enabled;
    public String label;
    public boolean selected;

    public TaskSelection(String label, boolean enabled) {
        this.label = label;
        this.enabled = enabled;
    }
}
