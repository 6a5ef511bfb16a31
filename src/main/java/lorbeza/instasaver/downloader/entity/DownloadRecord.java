/*
 * Holds one download's state: file name, source URL, local path, speed text, size-progress text,
 * an int status, a progress value, the total length and a download id, plus label strings for
 * states and actions. DownloadHelper.insertDownload writes a record into the Download table, and
 * updateDownload later rewrites its size text, progress and status, finding the row by getId.
 */
package lorbeza.instasaver.downloader.entity;

import java.io.Serializable;

public class DownloadRecord implements Serializable {
    /**
     * All five text fields start null, and DownloadHelper.insertDownload stores a null one as the
     * text "null".
     */
    private String fileName, fileUrl, localPath, speed, perSize;
    /**
     * The int fields start at 0; downloadId is the key updateDownload matches on, so records
     * sharing an id update the same rows.
     */
    private int status, progress, fileLength, downloadId;
    /**
     * The labels are public, static and not final, so reassigning one changes it for every record
     * at once.
     */
    public static String NOT_DOWNLOADED_LABEL = "Not Download";
    public static String PAUSED_LABEL = "Paused";
    public static String CONNECTING_LABEL = "Connecting";
    public static String WAITING_LABEL = "Waiting";
    public static String DOWNLOAD_LABEL = "Download";
    public static String DOWNLOADING_LABEL = "Downloading";
    public static String FAILED_LABEL = "Failed";
    public static String PAUSE_ACTION = "Pause";
    public static String TRY_AGAIN_LABEL = "Try Again";
    public static String OPEN_LABEL = "Open";
    public static String RESUME_LABEL = "Resume";
    public static String PAUSE_LABEL = "Pause";
    public static String WAITING_STATUS = "Waiting";
    public static String COMPLETE_LABEL = "Complete";


    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns fileLength; these getter names (getTotalSize, getId, getState, getSizeProgress) do
     * not follow the field names.
     */
    public int getTotalSize() {
        return fileLength;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }


    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public int getProgress() {
        return progress;
    }

    public void setState(int status) {
        this.status = status;
    }

    public void setSizeProgress(String perSize) {
        this.perSize = perSize;
    }

    public int getId() {
        return downloadId;
    }


    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getState() {
        return status;
    }

    public String getSpeed() {
        return speed;
    }

    public String getSizeProgress() {
        return perSize;
    }

    public String getLocalPath() {
        return localPath;
    }
}
