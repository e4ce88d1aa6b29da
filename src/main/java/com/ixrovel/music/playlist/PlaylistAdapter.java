/*
 * Binds a list of Playlist items to rows that show only the playlist name, for the add-to-playlist
 * picker. Rows are inflated from the addto list item layout with the menu icon hidden. A tap
 * reports the row's position to the owning activity through TrackClickListener.onItemClick, and
 * the activity maps that position back into the same list.
 */
package com.ixrovel.music.playlist;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovel.listener.TrackClickListener;
import com.ixrovel.music.R;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private ArrayList<Playlist> playlists;
    private TrackClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PlaylistViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        if(playlists!=null)
            return playlists.size();
        else
            return 0;
    }

    public PlaylistAdapter(Activity activity, TrackClickListener listener, ArrayList playlists){
        this.activity=activity;
        this.playlists=playlists;
        this.listener=listener;
    }
    public PlaylistViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.addto_list_item_playlist, parent, false);
        // The row's menu icon is hidden, so tapping the row is its only action.
        view.findViewById(R.id.menu).setVisibility(View.GONE);
        return new PlaylistViewHolder(view);
    }

    public void bindItem(PlaylistViewHolder holder, final int position) {
        holder.title.setText(playlists.get(position).name);
        // The tap goes to the activity, and only when it implements TrackClickListener; otherwise
        // no click handler is set on the row.
        if (activity instanceof TrackClickListener) {
            holder.setClickListener(position, (TrackClickListener) activity);
        }


    }

    static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView menu;


        public PlaylistViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.line1);
            subtitle = (TextView) itemView.findViewById(R.id.line2);
            menu = (ImageView) itemView.findViewById(R.id.menu);
        }

        /**
         * The position is fixed when the row is bound, and rebinding a reused row replaces the
         * handler with the new position.
         */
        public void setClickListener(final int position, final TrackClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);
                }
            });
        }
    }
}
