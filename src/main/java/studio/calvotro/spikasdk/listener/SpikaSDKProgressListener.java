/*
 * Callback contract for reporting a percentage with a per-second rate, and a maximum.
 */
package studio.calvotro.spikasdk.listener;

public interface SpikaSDKProgressListener {
    void onProgress(int percent, long progressPerSecond);

    void onMax(int max);
}
