package com.landavo.api.core;

/**
 * Receives the progress and the end of a FileDownloadManager download.
 */
public interface DownloadInterface {

    /** Percentage of the expected size received so far. */
    void publishProgress(int progress);

    /** True when the whole file was saved. */
    void finishDownload(boolean result);

    /** Called on a timeout or a connection failure. */
    void abortDownload();
}
