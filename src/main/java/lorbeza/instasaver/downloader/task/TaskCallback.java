/*
 * notifyFinished signals completion; deliverResults hands over a list of any element type.
 */
package lorbeza.instasaver.downloader.task;

import java.util.ArrayList;

public interface TaskCallback {
    void notifyFinished();

    void deliverResults(ArrayList<?> results);
}
