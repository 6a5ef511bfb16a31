package lorbeza.instasaver.downloader.entity;

/**
 * mediaType is 0 for a photo and 1 for a video.
 */
public class FileEntry {
    public int mediaType;
    public String sourceUrl, fileName, localPath;

    public FileEntry(String sourceUrl, String localPath, String fileName, int mediaType) {
        this.sourceUrl = sourceUrl;
        this.fileName = fileName;
        this.localPath = localPath;
        this.mediaType = mediaType;
    }
}
