/*
 * Shows radar types as tappable tiles, drawing the tile whose type matches selectedType, ignoring
 * case, with the active icon, background and text color, and every other tile with the inactive
 * set. A tap passes the RadarType to OnRadarTypeClickListener but does not change the highlight
 * itself; the caller must call setSelectedType, which rebinds every row. getItemViewType always
 * returns 0, so all rows share one layout.
 */
package app.forecast.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.info.weather.forecast.model.radar.RadarType;

import java.util.List;

import radar.OnRadarTypeClickListener;

public class RadarTypeAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnRadarTypeClickListener listener;
    private List radarTypes;
    /**
     * Compared ignoring case with each RadarType.type; if it is null, equalsIgnoreCase returns
     * false and no tile is highlighted.
     */
    private String selectedType;

    public class RadarViewHolder extends RecyclerView.ViewHolder {
        ViewGroup containerView;
        ImageView iconView;
        TextView titleView;

        public RadarViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(2131362727);
            this.iconView = itemView.findViewById(2131362193);
            this.containerView = itemView.findViewById(2131362267);
        }
    }

    public RadarTypeAdapter(Context context, List radarTypes, OnRadarTypeClickListener listener, String selectedType) {
        this.context = context;
        this.radarTypes = radarTypes;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    @Override
    public RadarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RadarViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131558579, parent, false));
    }

    public void setSelectedType(String type) {
        this.selectedType = type;
        // Rebinds all rows so the old tile loses its highlight and the new one gains it.
        notifyDataSetChanged();
    }

    public void bindRadarType(RadarViewHolder holder, final int position) {
        final RadarType radarType = (RadarType) this.radarTypes.get(position);
        holder.titleView.setText(radarType.title);
        // Both branches set icon, background and text color, so a recycled tile never keeps the
        // look of the tile it last showed.
        if (radarType.type.equalsIgnoreCase(this.selectedType)) {
            holder.iconView.setImageResource(radarType.iconActive);
            holder.containerView.setBackgroundResource(2131230862);
            holder.titleView.setTextColor(this.context.getResources().getColor(2131099715));
        } else {
            holder.iconView.setImageResource(radarType.icon);
            holder.containerView.setBackgroundResource(2131230861);
            holder.titleView.setTextColor(this.context.getResources().getColor(2131099729));
        }
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The RadarType is captured as final, so the tap reports this tile's entry rather
                // than a position.
                RadarTypeAdapter.this.listener.onRadarTypeClick(radarType);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.radarTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindRadarType((RadarViewHolder) viewHolder, position);
    }
}
