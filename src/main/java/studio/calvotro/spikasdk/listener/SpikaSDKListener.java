/*
 * Callback contract for passing log text, integer error codes and string data.
 */
package studio.calvotro.spikasdk.listener;

public interface SpikaSDKListener {
    void onLog(String message);

    void onError(int errorType);

    void onData(String message);
}
