/*
 * Downloads a list of media entries one after another on a background thread and saves each into
 * an InstaSaver photos or videos folder under the location the helper returns. It reports
 * per-entry progress and one final outcome to a listener, each tagged with the download id.
 * startDownload builds an AsyncTask whose doInBackground chooses, per entry, either the
 * document-tree API (API 21+ with the helper's permission check passing) or plain java.io files.
 * It skips entries already present, streams the rest and records where each new file went.
 * Progress reaches the listener through onProgressUpdate and the result through onPostExecute,
 * both on the main thread as AsyncTask provides.
 */
package lorbeza.instasaver.downloader.services;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.provider.DocumentFile;

import lorbeza.instasaver.downloader.entity.FileEntry;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class MediaDownloader
{
    /**
     * Receives every progress and outcome callback; each call passes downloadId back unchanged.
     */
    DownloadListener listener;
    Context context;
    int downloadId;
    String fileName, fileType;

    /**
     * Only stores its arguments; nothing is downloaded until startDownload is called.
     */
    public MediaDownloader(Context context, String fileName, String fileType, DownloadListener downloadListener, int downloadId)
    {
        listener = downloadListener;
        this.context = context;
        this.downloadId = downloadId;
        this.fileName = fileName;
        this.fileType = fileType;
    }


    /**
     * Returns at once. Entries are handled in order on the thread pool. The first exception stops
     * the batch and reports failure; files already saved stay in place, and the part of the
     * entry that failed is removed.
     */
    public void startDownload(final ArrayList<FileEntry> entries)
    {
        // Runs on THREAD_POOL_EXECUTOR rather than AsyncTask's default serial executor, so this
        // batch need not wait behind other tasks. Each published value is an array of the 1-based
        // entry number, the entry count and a percent.
        new AsyncTask<Void, Integer[], Boolean>()
        {

            // This is the highest percent published so far for the entry being downloaded; it
            // starts again at 0 with each entry.
            float lastProgress = 0;

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            // Returns true only when every entry was found already saved or fully written; an
            // empty list returns true at once with no progress published.
            @Override
            protected Boolean doInBackground(Void... params)
            {
                //Reset with lastProgress at the start of each entry's download
                int progressPercent = 0;
                int count = entries.size();
                for (int i = 0; i < count; i++)
                {
                    // Decides three later steps: whether the entry is streamed, whether its path
                    // is recorded and whether the catch block may delete anything.
                    boolean alreadySaved = false;
                    FileEntry entry = entries.get(i);
                    // The streams and target files are declared outside the try so the catch block
                    // can close the streams and delete a partly written target.
                    InputStream input = null;
                    OutputStream outputStream = null;
                    File newFile = null;
                    DocumentFile outFile = null;
                    try
                    {
                        //Start Downloading
                        URL url = new URL(entry.sourceUrl); //Create Download URl
                        // This connection is used only to read the content length; url.openStream
                        // below makes a separate request for the bytes.
                        URLConnection connection = url.openConnection(); //Open Url Connection
                        connection.connect();
                        // Is -1 when the server sends no length, which turns off the
                        // short-download check after the copy loop.
                        int fileLength = connection.getContentLength(); //Get Length of File
                        input = new BufferedInputStream(url.openStream(), 8192); //Open the download stream
                        DocumentFile documentDirectory = null;
                        // The same test is repeated when recording the saved path, so the branch
                        // that wrote the file is also the branch that records it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DownloadHelper.hasStoragePermission(context))
                       {
                           // A mediaType of 0 marks a photo; any other value is filed as a video.
                           String subFolder = (entry.mediaType == 0) ? "photos" : "videos";
                           // Wildcard MIME types are passed both to createFile and to scanMedia.
                           String mimeType = (entry.mediaType == 0) ? "image/*" : "video/*";
                           // The helper's saved location is read as a tree URI here, but the file
                           // branch below uses it as a plain path prefix.
                           DocumentFile rootDirectory = DocumentFile
                                   .fromTreeUri(context, Uri.parse(DownloadHelper.getCurrentLocation(context)));
                           //Create the folders when they are missing
                           try
                           {
                               // DocumentFile.findFile returns null when nothing matches, so
                               // calling exists() on the result throws NullPointerException, and
                               // the catch block then creates the folder.
                               rootDirectory.findFile("InstaSaver").exists();
                           }
                           catch(Exception ex)
                           {
                               rootDirectory.createDirectory("InstaSaver");
                           }
                           try
                           {
                               // Runs the same null-then-throw test one level down; it relies on
                               // the step above having ensured that InstaSaver exists.
                               rootDirectory.findFile("InstaSaver").findFile(subFolder).exists();
                           }
                           catch(Exception ex)
                           {
                               rootDirectory.findFile("InstaSaver").createDirectory(subFolder);
                           }
                           // Looked up again after both possible creations, so it points at the
                           // subfolder whether it was found or just made.
                           documentDirectory = rootDirectory.findFile("InstaSaver").findFile(subFolder);
                           //Check if already exist
                           try
                           {
                               // The name is the text after the last slash of the source URL, so a
                               // source ending in /abc.jpg?x=1 gives abc.jpg?x=1. A null result
                               // from findFile makes the next line throw, which leaves
                               // alreadySaved false.
                               DocumentFile existingFile = documentDirectory.findFile(new File(entry.sourceUrl).getName());
                               existingFile.exists();
                               //File Exist
                               alreadySaved = true;
                               //Notify User
                               publishProgress(new Integer[][]{{i+1, count, i % 2 == 0 ? 100 : 0 }});
                           }
                           catch(Exception ex)
                           {
                               //File Doesn't exist, dont do anything
                           }

                           if (!alreadySaved)
                           {
                               // A document URI has no file path, so the output stream is opened
                               // through the content resolver.
                               outFile = documentDirectory.createFile(mimeType, new File(entry.sourceUrl).getName());
                               outputStream = context.getContentResolver().openOutputStream(outFile.getUri());
                               // Scanning is requested right after the document is created, before
                               // any bytes are written to it.
                               DownloadHelper.scanMedia(context, String.valueOf(outFile.getUri()), mimeType);
                           }
                           else
                               outFile = null;
                       }
                       else
                       {

                           // Builds location/InstaSaver/photos/name or
                           // location/InstaSaver/videos/name from the same last-segment name that
                           // the document branch uses.
                           String path = (entry.mediaType == 0) ?
                                   DownloadHelper.getCurrentLocation(context) + "/InstaSaver/photos/" + new File(entry.sourceUrl).getName() :
                                   DownloadHelper.getCurrentLocation(context) + "/InstaSaver/videos/" + new File(entry.sourceUrl).getName();
                           newFile = new File(path);
                           //Check if already exist
                           if (newFile.exists())
                           {
                               //File Exist
                               alreadySaved = true;
                               //Notify User
                               publishProgress(new Integer[][]{{i+1, count, i % 2 == 0 ? 100 : 0 }});
                           }

                           if (!alreadySaved)
                           {
                               // Creates any missing InstaSaver folders; the result is ignored, so
                               // a failure only surfaces when the FileOutputStream below is
                               // opened.
                               newFile.getParentFile().mkdirs();
                               outputStream = new FileOutputStream(newFile);
                               DownloadHelper.scanMedia(context, newFile.getAbsolutePath(),
                                       (entry.mediaType == 0) ? "image/*" : "video/*");
                           }
                       }

                       if(!alreadySaved)
                       {
                           // Copies the download in 1024-byte chunks and keeps a running byte
                           // total for the percent.
                           byte data[] = new byte[1024];
                           long total = 0;
                           int bytesRead;
                           // Both counters restart for each entry that is written, and 0 is
                           // published first, so the listener sees each file begin.
                           lastProgress = progressPercent = 0;
                           publishProgress(new Integer[][]{{i + 1, count, progressPercent}});
                           while ((bytesRead = input.read(data)) != -1)
                           {
                               total += bytesRead;
                               //Update Progress
                               progressPercent = (int) ((total * 100) / fileLength);
                               // Publishes only when the integer percent rises. For a 2048-byte
                               // file, the first 1024-byte read gives 1024*100/2048 = 50 and is
                               // published; the second gives 100.
                               if (progressPercent - lastProgress > 0)
                               {
                                   publishProgress(new Integer[][]{{i + 1, count, progressPercent}});
                                   lastProgress = progressPercent;
                               }
                               //Write data to file
                               outputStream.write(data, 0, bytesRead);
                           }
                           //A connection lost midway ends the stream without an error, short of
                           //the length the server gave: that is a failed download
                           if (fileLength > 0 && total < fileLength)
                               throw new java.io.IOException("Connection lost after " + total + " of " + fileLength + " bytes");
                           //Flush and Close the stream
                           outputStream.flush();
                           // Both streams are closed here only on success; if a write or the
                           // short-download check throws, the catch block closes them instead.
                           outputStream.close();
                           input.close(); //Close the input stream
                       }
                       else
                           input.close();
                        //Record where the file was saved, as a document uri or as a file path
                        //----------------------------------------------------------------------------------------------
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DownloadHelper.hasStoragePermission(context))
                        {
                            //An existing document was skipped and has no new location to record
                            if (outFile != null)
                                DownloadHelper.insertStoragePath(context, String.valueOf(outFile.getUri())
                                );
                        }
                        else
                        {
                            //An existing file was skipped and is recorded already
                            if (!alreadySaved)
                                DownloadHelper.insertStoragePath(context, String.valueOf(newFile));
                        }
                        //----------------------------------------------------------------------------------------------

                    }
                    catch (Exception e)
                    {
                        // Catches every failure of the entry, including a bad URL, a missing
                        // folder or the short-download IOException.
                        e.printStackTrace();
                        // Close errors are ignored so that deletion and the false return still
                        // happen.
                        try
                        {
                            if (outputStream != null) outputStream.close();
                            if (input != null) input.close();
                        }
                        catch (Exception ex)
                        {
                        }
                        //Remove the part written, so a retry downloads the entry again instead of
                        //finding it saved
                        if (!alreadySaved && newFile != null)
                        {
                            // newFile is set only by the file branch, and the !alreadySaved guard
                            // means a file found present before this run is never deleted.
                            newFile.delete();
                            // Asks the helper to remove the media record, using the same wildcard
                            // MIME type that was used when scanning.
                            DownloadHelper.deleteMedia(context, newFile, (entry.mediaType == 0) ? "image/*" : "video/*");
                        }
                        // outFile is non-null only for a document created in this run, because the
                        // already-saved case leaves it null.
                        if (outFile != null)
                            outFile.delete();
                        // Returning here abandons every remaining entry in the list.
                        return false;
                    }
                }
                // Reached only after every entry was either skipped or fully written.
                return true;
            }

            // Any exception thrown by the listener is caught and dropped, so super.onPostExecute
            // still runs.
            @Override
            protected void onPostExecute(Boolean succeeded)
            {
                try
                {
                    if (succeeded)
                        listener.onDownloadSucceeded(downloadId);
                    else
                        listener.onDownloadFailed(downloadId);
                }
                catch(Exception ex)
                {

                }
                super.onPostExecute(succeeded);
            }

            // Only the percent at index 2 reaches the listener; the entry number and the count in
            // the same array are not passed on.
            @Override
            protected void onProgressUpdate(Integer[]... values)
            {
                int progress = values[0][2];
                listener.onDownloadProgress(downloadId, progress);
                super.onProgressUpdate(values);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * onDownloadProgress can fire many times for each entry, and after a batch one of the two
     * outcome callbacks follows.
     */
    public interface DownloadListener
    {

        /**
         * Called once, after every entry was either saved or found already present.
         */
        void onDownloadSucceeded(int downloadId);

        /**
         * The percent refers to the current entry alone, not to the whole batch.
         */
        void onDownloadProgress(int downloadId, int progress);

        /**
         * Called after the first failing entry; files saved earlier in the batch remain where they
         * are.
         */
        void onDownloadFailed(int downloadId);
    }
}
