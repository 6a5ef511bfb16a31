/*
 * Holds a file's name, source URL, local path and size; the constructor takes the URL before the
 * local path.
 */
package lorbeza.instasaver.downloader.task;

public class FileInfo {
    public String fileName, localPath, fileUrl;
    public int fileSize;

    public FileInfo(String fileName, String fileUrl, String localPath, int fileSize) {
        this.fileName = fileName;
        this.localPath = localPath;
        this.fileUrl = fileUrl;
        this.fileSize = fileSize;
    }
}
