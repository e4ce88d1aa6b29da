/*
 * Binds a list of FolderItem rows to a RecyclerView, one row per folder showing its name, a song
 * count and a thumbnail. The caller's list is stored as given and read on each bind. Each bound
 * row sends taps to a TrackClickListener with the row's position. Album art is loaded through
 * Glide from a MediaStore URI built from the item's mediaId, drawn over a folder icon that is
 * chosen once for the current theme.
 */
package com.ixrovel.music.folders;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrovel.listener.TrackClickListener;
import com.ixrovel.music.R;
import com.ixrovel.themelibrary.ThemeUtils;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    private Activity activity;
    private ArrayList<FolderItem> folders;
    private final RequestOptions requestOptions;
    private TrackClickListener listener;
    /**
     * Folder icon set on each row before album art loads; the constructor replaces it with a white
     * or black variant depending on theme.
     */
    int defaultIcon = R.drawable.ic_ham_music_folder;


    public FolderAdapter(Activity activity, TrackClickListener listener, ArrayList<FolderItem> folders) {
        this.activity = activity;
        this.folders = folders;
        this.listener = listener;

        // Night mode and gradient themes get the white icon and all others get the black one. The
        // choice is fixed for the adapter's life.
        if (ThemeUtils.isNightMode(activity.getApplicationContext()) || ThemeUtils.isGradientThemeEnabled(activity.getApplicationContext())) {
            defaultIcon = R.drawable.ic_ham_music_foldr_w;
        } else {
            defaultIcon = R.drawable.ic_ham_music_foldr_b;
        }
        // Glide options shared by every row, so the small placeholder shows while a row's art is
        // loading.
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.ic_placeholder_small);

    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sdcardsongitem, parent, false);

        // Folder rows have no overflow menu, so the menu view in the shared song-item layout is
        // hidden.
        view.findViewById(R.id.menu).setVisibility(View.GONE);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, final int position) {
        try {
            holder.titleText.setText(folders.get(position).fileName);
            // Counts above one read "Songs", so 5 gives "5 Songs", while 1 and 0 give "1 Song" and
            // "0 Song".
            if (folders.get(position).songCount > 1)
                holder.countText.setText(folders.get(position).songCount + " Songs");
            else
                holder.countText.setText(folders.get(position).songCount + " Song");
            if (activity instanceof TrackClickListener) {
                holder.setItemClickListener(position, (TrackClickListener) activity);
            }
            holder.setItemClickListener(position, listener);

            // The folder icon is set before the Glide request so a recycled row starts from the
            // icon rather than the previous folder's image.
            holder.thumbnailView.setImageResource(defaultIcon);
            Uri albumArtUri = Uri.parse("content://media/external/audio/media/" + folders.get(position).mediaId + "/albumart");
            // thumbnail(0.3f) first shows a version at 30% of full size while the full image
            // loads.
            Glide.with(activity)
                    .applyDefaultRequestOptions(requestOptions)
                    .load(albumArtUri)
                    .thumbnail(0.3f)
                    .into(holder.thumbnailView);


        } catch (Exception ignored) {
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list rather than throwing.
        if (folders != null)
            return folders.size();
        else
            return 0;
    }


    /**
     * Holds the row's views, looked up once per inflated view so that binding does not repeat
     * findViewById.
     */
    static class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView countText;
        ImageView thumbnailView, menuView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.textViewItem);
            countText = (TextView) itemView.findViewById(R.id.textViewcount2);
            thumbnailView = (ImageView) itemView.findViewById(R.id.image);
            menuView = (ImageView) itemView.findViewById(R.id.menu);
        }

        /**
         * Replaces any earlier click handler on the row. The position is captured at bind time and
         * passed back to the listener on tap.
         */
        public void setItemClickListener(final int position, final TrackClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
        }

    }
}
