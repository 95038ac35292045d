package listener;

/**
 * Asked to refresh what it shows.
 */
public interface RefreshListener {
    void onRefresh();
}
