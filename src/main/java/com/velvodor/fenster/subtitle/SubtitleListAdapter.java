/*
 * Binds found subtitles to single-choice radio rows and reports the tapped row to an
 * ItemSelectListener. selectedPosition is the only state. Binding checks just the row that matches
 * it, and a tap moves it and rebinds the previously chosen row so that row unticks.
 */
package com.velvodor.fenster.subtitle;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.masterwok.opensubtitlesandroid.models.OpenSubtitleItem;
import com.velvodor.fenster.R;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link OpenSubtitleItem}.
 */
public class SubtitleListAdapter extends RecyclerView.Adapter<SubtitleListAdapter.SubtitleViewHolder> {

    private final List<OpenSubtitleItem> items;
    private final ItemSelectListener listener;
    /**
     * -1 means nothing is chosen yet, so no row starts checked.
     */
    private int selectedPosition = -1;

    public SubtitleListAdapter(List<OpenSubtitleItem> items, ItemSelectListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public SubtitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_subtitleitem, parent, false);
        return new SubtitleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SubtitleViewHolder holder, final int position) {
        holder.radioButton.setText(items.get(position).getSubFileName());
        // Recycled views are rebound, so the checked state is set on every bind rather than left
        // over from an earlier row.
        holder.radioButton.setChecked(selectedPosition == position);
        holder.radioButton.setOnClickListener(view -> {
            // Selection is only tracked when a listener is present.
            if (listener != null) {
                // Tapping row 3 after row 1 rebinds row 1 unchecked; row 3 is already ticked by
                // its own click.
                if (selectedPosition != position && selectedPosition != -1) {
                    notifyItemChanged(selectedPosition);
                }
                selectedPosition = position;
                listener.onItemSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SubtitleViewHolder extends RecyclerView.ViewHolder {
        public final RadioButton radioButton;

        public SubtitleViewHolder(View view) {
            super(view);
            radioButton = (RadioButton) view;
        }

    }

    interface ItemSelectListener {
        void onItemSelected(int pos);
    }
}
