package lorbeza.instasaver.downloader.entity;

/**
 * fileSize is an int, capping sizes at 2,147,483,647 bytes.
 */
public class FileEntry {
    public int fileSize;
    public String fileName, localPath, fileUrl;

    public FileEntry(String fileName, String fileUrl, String localPath, int fileSize) {
        this.fileName = fileName;
        this.localPath = localPath;
        this.fileUrl = fileUrl;
        this.fileSize = fileSize;
    }
}
