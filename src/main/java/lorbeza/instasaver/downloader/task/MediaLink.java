/*
 * Holds a single media URL in a public field, null until set.
 */
package lorbeza.instasaver.downloader.task;

public class MediaLink {
    public String url;
}
