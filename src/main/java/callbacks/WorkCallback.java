/*
 * Reports background work results: data on success, or data with a g_2 on failure.
 */
package callbacks;

import androidx.work.g_2;

public interface WorkCallback {
    void onSuccess(String data);
    void onFailure(String data, g_2 message);
}
