package listener;

import android.view.View;

/**
 * Click on a list row: the row view, its position and a flag the adapter passes along.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position, boolean flag);
}
