/*
 * RecyclerView adapter listing saved addresses in one of two modes. In normal mode a row tap
 * reports the formatted address to OnAddressClickListener, and the check view opens a removal
 * dialog for that one address. In selection mode a row tap toggles the address string in
 * selectedAddresses and highlights the row. The dialog's confirm button deletes the selection or
 * the single address through Preference.removeAddressInDB and then notifies SelectionListener.
 */
package app.forecast.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.info.weather.forecast.data.Preference;
import com.info.weather.forecast.model.loc.Address;

import java.util.ArrayList;
import java.util.List;

import listener.OnAddressClickListener;

public class AddressListAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnAddressClickListener listener;
    /**
     * Called after a removal; it is called without a null check, so it must be non-null.
     */
    private SelectionListener selectionListener;
    private boolean selectionMode = false;
    /**
     * Holds formatted address strings, not Address objects; getSelectedAddresses returns this same
     * list and setSelectedAddresses replaces it, so the caller and the adapter share one instance.
     */
    private List selectedAddresses = new ArrayList();
    private ArrayList addresses = new ArrayList();

    public interface SelectionListener {
        void onSelectionChanged();
    }

    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        private TextView addressView;
        private ImageView checkView;
        private LinearLayout rowLayout;
        public AddressViewHolder(View v) {
            super(v);
            this.addressView = v.findViewById(2131362666);
            this.checkView = v.findViewById(2131362141);
            this.rowLayout = v.findViewById(2131362282);
        }
    }

    public AddressListAdapter(Context context, ArrayList addresses, boolean selectionMode, OnAddressClickListener listener, SelectionListener selectionListener) {
        this.context = context;
        this.addresses = addresses;
        this.selectionMode = selectionMode;
        this.listener = listener;
        this.selectionListener = selectionListener;
    }

    /**
     * indexOf relies on Address equality; if the address is not in the list, nothing is deleted or
     * notified.
     */
    private void removeAddress(Address address) {
        int index = this.addresses.indexOf(address);
        if (index >= 0) {
            this.addresses.remove(index);
            Preference.removeAddressInDB(this.context, address.getFormatted_address());
            notifyItemRemoved(index);
            // Rebinds the rows from the removed index onward, since each of them moved up one
            // position.
            notifyItemRangeChanged(index, this.addresses.size());
            this.selectionListener.onSelectionChanged();
        }
    }

    /**
     * Deletes each selected string from preference storage and then empties the selection.
     */
    private void removeSelected() {
        int i = 0;
        while (i < this.selectedAddresses.size()) {
            Preference.removeAddressInDB(this.context, (String) this.selectedAddresses.get(i));
            i++;
        }
        this.selectedAddresses.clear();
        this.selectionListener.onSelectionChanged();
    }

    /**
     * Adds the string if it is absent and removes it if present; notifyDataSetChanged rebinds
     * every row so highlights follow the new selection.
     */
    private void toggleSelection(String address) {
        if (this.selectedAddresses.contains(address)) {
            this.selectedAddresses.remove(address);
        } else {
            this.selectedAddresses.add(address);
        }
        notifyDataSetChanged();
    }

    public List getSelectedAddresses() {
        return this.selectedAddresses;
    }

    public boolean hasNoSelection() {
        return this.selectedAddresses.isEmpty();
    }

    @Override
    public int getItemCount() {
        return this.addresses.size();
    }

    /**
     * The address is captured as final so the click listeners act on this row's entry even after
     * the list shifts.
     */
    public void bindAddress(AddressViewHolder holder, int position) {
        final Address address = (Address) this.addresses.get(position);
        // Reset to transparent first because a recycled holder may still carry the highlight from
        // another row.
        holder.rowLayout.setBackgroundColor(Color.parseColor("#00000000"));
        if (this.selectionMode) {
            // In selection mode the check view is hidden, so only row taps, which toggle
            // selection, remain.
            holder.checkView.setVisibility(View.GONE);
            if (this.selectedAddresses.contains(address.getFormatted_address())) {
                holder.rowLayout.setBackgroundColor(Color.parseColor("#81BEF7"));
            }
        } else {
            holder.checkView.setVisibility(View.VISIBLE);
        }
        holder.addressView.setText(address.getFormatted_address());
        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressListAdapter.this.showRemoveDialog(address);
            }
        });
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AddressListAdapter.this.selectionMode) {
                    AddressListAdapter.this.toggleSelection(address.getFormatted_address());
                    return;
                }
                AddressListAdapter.this.listener.onAddressClick(v, address.getFormatted_address(), false);
            }
        });
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attach false lets the RecyclerView add the row while the
        // root layout params still apply.
        return new AddressViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131558577, parent, false));
    }

    public void setSelectedAddresses(List selectedAddresses) {
        this.selectedAddresses = selectedAddresses;
    }

    /**
     * Either mode change empties the selection and rebinds all rows, so no stale highlight
     * survives.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        this.selectedAddresses.clear();
        notifyDataSetChanged();
    }

    public void showRemoveDialog(final Address address) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(2131889438);
        // A null address gives the plain prompt with no address line added.
        if (address != null) {
            builder.setMessage(this.context.getString(2131889437) + "\n" + address.getFormatted_address());
        } else {
            builder.setMessage(2131889437);
        }
        builder.setPositiveButton(2131889436, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The mode is read when the button is pressed, not when the dialog opened, so
                // switching mode in between changes what is deleted.
                if (AddressListAdapter.this.selectionMode) {
                    AddressListAdapter.this.removeSelected();
                } else {
                    AddressListAdapter.this.removeAddress(address);
                }
            }
        });
        // The negative button does nothing extra; AlertDialog dismisses itself on any button
        // press.
        builder.setNegativeButton(2131889435, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindAddress((AddressViewHolder) viewHolder, position);
    }
}
