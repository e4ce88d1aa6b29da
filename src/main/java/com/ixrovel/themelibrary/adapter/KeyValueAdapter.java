/*
 * Binds a list of KeyValueModel rows to a RecyclerView. Each row is inflated from key_value_item,
 * its ViewHolder keeps the two TextViews, and binding copies the label and the value into them.
 */
package com.ixrovel.themelibrary.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ggmxp.media.videoplayer.R;
import com.ixrovel.themelibrary.KeyValueModel;

import java.util.ArrayList;

/**
 * The properties list of a file or folder: a label and its value on each row.
 */
public class KeyValueAdapter extends RecyclerView.Adapter<KeyValueAdapter.ViewHolder> {
    private final ArrayList<KeyValueModel> items;

    /**
     * The list is kept by reference, so later changes to it appear only after the adapter is
     * notified.
     */
    public KeyValueAdapter(ArrayList<KeyValueModel> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false keeps the inflated row unattached, since RecyclerView attaches it itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.key_value_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        KeyValueModel item = items.get(position);
        holder.key.setText(item.getKey());
        holder.value.setText(item.getValue());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView key;
        final TextView value;

        ViewHolder(View itemView) {
            super(itemView);
            // These are looked up once per holder and reused on every bind.
            key = itemView.findViewById(R.id.key);
            value = itemView.findViewById(R.id.value);
        }
    }
}
