package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telsatix.toolconnect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows InfoItems as info_item_card rows (the row layout is also the view type, so a list can size
 * its pool of those rows by it). Rows keep the list they were given: after changing the items,
 * callers call notifyDataSetChanged.
 */
public class InfoItemAdapter extends RecyclerView.Adapter<InfoItemAdapter.ViewHolder> {
    public List<InfoItem> items = new ArrayList<>();
    public InfoItemClickListener listener;

    public void setItems(List<InfoItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(InfoItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.info_item_card;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        InfoItem item = items.get(position);
        holder.title.setText(item.title);
        holder.value.setText(item.value == null ? "" : item.value);
        holder.chevron.setVisibility(item.showChevron ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(item.clickable ? v -> {
            if (listener != null) {
                listener.onInfoItemClicked(item);
            }
        } : null);
        // After the listener, which makes any view clickable.
        holder.itemView.setClickable(item.clickable);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView value;
        public final ImageView chevron;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.info_item_title);
            value = itemView.findViewById(R.id.info_item_value);
            chevron = itemView.findViewById(R.id.info_item_chevron);
        }
    }
}
