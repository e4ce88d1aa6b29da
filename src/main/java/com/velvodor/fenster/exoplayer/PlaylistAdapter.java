package com.velvodor.fenster.exoplayer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvodor.fenster.R;
import com.velvodor.fenster.model.VideoFileInfo;

import java.util.List;

/**
 * The queue in the Exo player's sliding panel. Tapping a row asks the listener to play it; the
 * playing row is marked.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {

    private List<VideoFileInfo> videos;
    private final ControllerActionListener listener;
    private int selectedPosition = -1;

    /**
     * columns is the number of rows shown across; the queue is a single horizontal row (1).
     */
    public PlaylistAdapter(List<VideoFileInfo> videos, ControllerActionListener listener, int columns) {
        this.videos = videos;
        this.listener = listener;
    }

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
        VideoFileInfo info = videos.get(position);
        holder.title.setText(info.file_name);
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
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
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.selectVideoAt(getAdapterPosition());
            }
        }
    }
}
