/*
 * Holds one hashtag's text in a public field, null until set.
 */
package lorbeza.instasaver.downloader.entity;

public class HashTag {
    public String text;
}
