package listener;

/**
 * Told when a view of the activity comes up again.
 */
public interface ActivityEventListener {
    void onResumeExtra();
}
