/*
 * Binds a list of DetailItem entries into inflated rows, setting each row's label text and icon
 * resource.
 */
package app.forecast.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Shows a label and an icon per row. Every entry in items must be a DetailItem, or bindItem throws
 * ClassCastException.
 */
public class IconListAdapter extends RecyclerView.Adapter {
    protected Context context;
    /**
     * Shared with the caller, so any change to it needs an adapter notify before the rows update.
     */
    private ArrayList items = new ArrayList();

    /**
     * Holds the label and icon views, looked up once when the row is inflated.
     */
    public class IconViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView labelView;

        public IconViewHolder(View itemView) {
            super(itemView);
            this.labelView = itemView.findViewById(2131362685);
            this.iconView = itemView.findViewById(2131362173);
        }
    }

    public IconListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IconViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131558574, parent, false));
    }

    public void bindItem(IconViewHolder holder, int position) {
        // Position comes from RecyclerView and is always below getItemCount, so the get stays in
        // range.
        DetailItem item = (DetailItem) this.items.get(position);
        holder.labelView.setText(item.getText());
        holder.iconView.setImageResource(item.getIconId());
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((IconViewHolder) viewHolder, position);
    }
}
