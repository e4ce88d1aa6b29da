/*
 * Shows a list of VideoFileInfo as item_video_queue rows with the file name and marks one row as
 * selected. The host replaces the list and the selected position through plain setters. Neither
 * setter notifies the RecyclerView, so the host has to call a notify method afterwards for rows to
 * redraw. Taps reach the subclass's onVideoClicked with the adapter position.
 */
package com.velvodor.fenster.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvodor.fenster.R;
import com.velvodor.fenster.model.VideoFileInfo;

import java.util.List;

/**
 * A player's queue in its sliding panel: one title a row, the playing row marked; a tapped row goes
 * to onVideoClicked, where each player tells its own listener.
 */
public abstract class VideoQueueAdapter extends RecyclerView.Adapter<VideoQueueAdapter.ViewHolder> {

    private List<VideoFileInfo> videos;
    /**
     * -1 matches no row, so nothing is marked until a position is set.
     */
    private int selectedPosition = -1;

    protected VideoQueueAdapter(List<VideoFileInfo> videos) {
        this.videos = videos;
    }

    protected abstract void onVideoClicked(int position);

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setVideos(List<VideoFileInfo> videos) {
        this.videos = videos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_queue, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(videos.get(position).file_name);
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return videos == null ? 0 : videos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.queue_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row was removed or its position is not yet known after a data
            // change; such taps are dropped.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                onVideoClicked(getAdapterPosition());
            }
        }
    }
}
