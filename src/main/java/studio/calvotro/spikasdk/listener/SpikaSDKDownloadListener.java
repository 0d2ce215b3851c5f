/*
 * Callback contract for reporting a download's total size, its progress and its completion.
 */
package studio.calvotro.spikasdk.listener;

public interface SpikaSDKDownloadListener {
    void onProgress(int percent, long progress);

    void onMax(long max);

    void onComplete();
}
