package com.velvodor.fenster.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvodor.fenster.R;
import com.velvodor.fenster.model.VideoFileInfo;
import com.velvodor.fenster.play.FensterVideoFragment;

import java.util.List;

/**
 * The queue in the fallback player's sliding panel; tapping a row plays it.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {

    private final List<VideoFileInfo> videos;
    private final FensterVideoFragment.VideoFragmentListener listener;

    /**
     * columns is the number of rows shown across; the queue is a single horizontal row (1).
     */
    public VideoListAdapter(List<VideoFileInfo> videos, FensterVideoFragment.VideoFragmentListener listener, int columns) {
        this.videos = videos;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_queue, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(videos.get(position).file_name);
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
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onVideoIndexSelected(getAdapterPosition());
            }
        }
    }
}
