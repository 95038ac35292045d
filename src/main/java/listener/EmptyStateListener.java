package listener;

/**
 * Told when a page shows its empty state.
 */
public interface EmptyStateListener {
    void onEmptyStateShown();
}
