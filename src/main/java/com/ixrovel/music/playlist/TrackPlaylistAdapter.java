/*
 * Shows playlists, including the built-in recently played and top tracks entries, as rows with a
 * name, an icon and an overflow menu, inside a GenresFragment host. A row tap goes to the host's
 * onItemClick when the host implements TrackClickListener. The overflow opens a PopupMenu, and
 * each choice calls the host's play, rename, shuffle, partial-shuffle or delete method with the
 * playlist id. The host must be attached to an activity when a menu opens, because the popup is
 * built on host.getActivity().
 */
package com.ixrovel.music.playlist;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ixrovel.listener.TrackClickListener;
import com.ixrovel.music.R;
import com.ixrovel.music.fragments2.GenresFragment;

import java.util.ArrayList;

public class TrackPlaylistAdapter extends RecyclerView.Adapter {

    private TrackClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TrackViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    @Override
    public int getItemCount() {
        if(playlists!=null)
            return playlists.size();
        else
            return 0;
    }

    /**
     * The fragment that receives both row taps and menu actions.
     */
    private GenresFragment host=null;
    private ArrayList<Playlist> playlists;
    public TrackPlaylistAdapter(GenresFragment fragmentHost, TrackClickListener listener, ArrayList playlists){
        this.host=fragmentHost;
        this.playlists=playlists;
        this.listener=listener;

    }
    public TrackViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.track_list_item_playlist, parent, false);
        return new TrackViewHolder(view);
    }

    public void bindItem(final TrackViewHolder holder, final int position) {
        holder.title.setText(playlists.get(position).name);
        // Row taps are wired to the host, and only when it implements TrackClickListener.
        if (host instanceof TrackClickListener) {
            holder.setClickListener(position, (TrackClickListener) host);
        }

        // The two built-in entries (ids -2 and -3) get the trending icon; every other playlist,
        // including one with the last-added id -1, gets the library icon.
        if(playlists.get(position).id == PlaylistUtils.PlaylistType.RecentlyPlayed.id){
            holder.playIndicator.setImageResource(R.drawable.ic_ham_trending_h);
        }
        else if(playlists.get(position).id == PlaylistUtils.PlaylistType.TopTracks.id){
            holder.playIndicator.setImageResource(R.drawable.ic_ham_trending_h);
        }else {
            holder.playIndicator.setImageResource(R.drawable.ic_library_music_h);
        }

        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Id and name are read from the list at click time, using the position the row was
                // bound with.
                showMenu(holder.menu,playlists.get(position).id,playlists.get(position).name);
            }
        });
    }

    static class TrackViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView menu;
        ImageView playIndicator;

        public TrackViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.line1);
            subtitle = (TextView) itemView.findViewById(R.id.line2);
            menu = (ImageView) itemView.findViewById(R.id.menu);
            playIndicator=(ImageView) itemView.findViewById(R.id.play_indicator);
        }

        /**
         * The position is fixed at bind time, and rebinding a reused row replaces the handler.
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

    void showMenu(View v, final long playlistId, String playlistname)
    {
        PopupMenu popup = new PopupMenu(host.getActivity(), v);

        // Stored playlists, with an id above 0, get menu_playlist; built-in entries, with an id of
        // 0 or below, get menu_playlist_fav.
        if (playlistId > 0)
        {
            popup.getMenuInflater().inflate(R.menu.menu_playlist, popup.getMenu());
        }
        else
        {
            popup.getMenuInflater().inflate(R.menu.menu_playlist_fav, popup.getMenu());
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each recognised item passes the playlist id to the matching host method; an
                // unknown item does nothing, and every click is reported as handled by returning
                // true.
                int id = item.getItemId();
                if (id == R.id.action_play)
                {
                    host.playPlaylist(playlistId);
                }
                else if (id == R.id.action_rname)
                {
                    host.renamePlaylist(playlistId);
                }
                else if (id == R.id.action_shuffle)
                {
                    host.shufflePlaylist(playlistId);
                }
                else if (id == R.id.action_partial_shuffle)
                {
                    host.partialShufflePlaylist(playlistId);
                }
                else if (id == R.id.action_delete)
                {
                    host.deletePlaylist(playlistId);
                }


                return true;
            }
        });
        popup.show();

    }

}
