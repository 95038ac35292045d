/*
 * ListView adapter that shows one formatted address per row and reports row taps to an
 * OnItemClickListener with the row position. getView reuses recycled rows through the
 * AddressRowHolder stored as the view tag, so the child views are looked up only when a row is
 * first inflated.
 */
package app.forecast.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.info.weather.forecast.model.loc.Address;

import java.util.ArrayList;

import listener.OnItemClickListener;

public class AddressBaseAdapter extends BaseAdapter {
    /**
     * Raw list whose entries are cast to Address in getView; the adapter reads it but never
     * changes it.
     */
    private ArrayList addresses;
    private Context context;
    private OnItemClickListener listener;

    /**
     * Caches the row's child views so a recycled row skips findViewById.
     */
    public class AddressRowHolder {
        TextView addressView;
        LinearLayout rowLayout;
    }

    public AddressBaseAdapter(Context context, ArrayList addresses, OnItemClickListener listener) {
        this.context = context;
        this.addresses = addresses;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return this.addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay attached to an address when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row;
        AddressRowHolder holder;
        if (convertView == null) {
            holder = new AddressRowHolder();
            // Inflated with a null parent, so the layout's root layout params are not resolved
            // against the list.
            row = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(2131558593, null);
            holder.addressView = row.findViewById(2131362667);
            holder.rowLayout = row.findViewById(2131362251);
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (AddressRowHolder) row.getTag();
        }
        holder.addressView.setText(((Address) this.addresses.get(position)).getFormatted_address());
        // A new listener is set on every bind because a recycled row would otherwise report the
        // position it was first bound to.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressBaseAdapter.this.listener.onItemClick(v, position, false);
            }
        });
        return row;
    }
}
