package listener;

/**
 * Told when a weather load starts and when it ends.
 */
public interface LoadStateListener {
    void onLoadStarted();

    void onLoadFinished();
}
