package listener;

import android.view.View;

/**
 * Click on an address row: the row view, the formatted address and whether it is selected.
 */
public interface OnAddressClickListener {
    void onAddressClick(View view, String address, boolean isSelected);
}
