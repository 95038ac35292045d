package listeners;

/**
 * Asked to refresh the status-bar notification and the widgets.
 */
public interface NotifyRefreshListener {
    void onNotifyRefresh();
}
