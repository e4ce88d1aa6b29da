/*
 * Binds rows of an artist cursor to list items that show the artist name, a track count and an
 * artist image. bindColumnIndices resolves the column indices per cursor, and bindView keeps the
 * last cursor it received, which getSectionName and getCursor use. Artist images come from
 * fetchArtistArt: a cached path, a direct fetch and a later loader callback all end in loadImage,
 * which has Glide load the path into the row's playIndicator view. The overflow menu forwards each
 * action to the ArtistsFragment by row position.
 */
package com.ixrovel.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrovel.listener.OnItemClickListener;
import com.ixrovel.music.R;
import com.ixrovel.music.fragments2.ArtistsFragment;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class ArtistAdapter extends CursorRecyclerViewAdapter implements FastScrollRecyclerView.SectionedAdapter {


    private int idColumn;
    private int artistColumn;
    private int albumsColumn;
    private int tracksColumn;

    private ArtistsFragment listener;
    private Cursor cursor;
    private final String unknownArtistName;
    private final Resources resources;
    /**
     * Placeholder decoded once in the constructor and shared by every row without art; filtering
     * and dithering are turned off for it.
     */
    private final BitmapDrawable placeholder;


    public ArtistAdapter(Context mContext, ArtistsFragment mListener, Cursor cursor) {
        super(cursor);
        listener = mListener;


        resources = mContext.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.artist_placeholder_small);
        placeholder = new BitmapDrawable(resources, bitmap);
        placeholder.setFilterBitmap(false);
        placeholder.setDither(false);



        bindColumnIndices(cursor);
        unknownArtistName = mContext.getString(R.string.unknown_artist_name);


    }




    /**
     * Unlike the album adapter, this method catches nothing, so getColumnIndexOrThrow's exception
     * for a missing column propagates out of the constructor or swapCursor. A null cursor leaves
     * the indices unchanged.
     */
    private void bindColumnIndices(Cursor cursor) {
        if (cursor != null) {
            idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID);
            artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST);
            albumsColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
            tracksColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
        }
    }


    public ArtistViewHolder createArtistViewHolder(final ViewGroup parent, int viewType) {


        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.track_list_item_artist, parent, false);
        return new ArtistViewHolder(v);
    }

    public void bindView(final ArtistViewHolder holder, final Cursor cursor) {
        this.cursor = cursor;
        String artistName = cursor.getString(artistColumn);
        String displayName = artistName;
        // A null artist or the media store's unknown marker shows the localized unknown name, but
        // the raw value is still used for the art lookup below.
        boolean unknown = artistName == null || artistName.equals(MediaStore.UNKNOWN_STRING);
        if (unknown) {
            displayName = unknownArtistName;
        }

        holder.titleText.setText(displayName);

        int trackCounts = cursor.getInt(tracksColumn);
        // Only counts above 1 get the plural, so 2 gives "2 songs" while 1 and 0 give "1 song" and
        // "0 song".
        if (trackCounts > 1) {
            holder.subtitleText.setText(trackCounts + " songs");
        } else {
            holder.subtitleText.setText(trackCounts + " song");
        }
        holder.subtitleText.setVisibility(View.VISIBLE);

        if (listener instanceof OnItemClickListener) {
            holder.setItemClickListener(cursor.getPosition(), listener);
        }
        // The bind-time position is stored in the tag, and setClickListener's handler reads it at
        // click time.
        holder.menuButton.setTag(cursor.getPosition());
        setClickListener(holder.menuButton);




        // With a null artist name or no activity, no art is fetched, and the image view keeps
        // whatever an earlier bind put there.
        if (artistName == null || cursor == null || listener == null || listener.getActivity() == null) return;


        int position = cursor.getPosition();

        fetchArtistArt(holder,artistName, position);


    }



    private void setClickListener(final View v){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(v, (int)v.getTag());
            }
        });
    }



    @Override
    public Cursor swapCursor(Cursor cursor) {
        super.swapCursor(cursor);
        bindColumnIndices(cursor);
        return cursor;
    }

    /**
     * Maps each menu item to the ArtistsFragment method for that row position; unmatched items are
     * still reported as handled.
     */
    void showPopupMenu(View view, final int pos){
        PopupMenu popup = new PopupMenu(listener.getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_artist, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                if(id == R.id.action_play)
                    listener.playArtist(pos);
                else if(id ==R.id.action_shuffle){
                    listener.shuffleArtist(pos);
                } else if(id == R.id.action_addtoque){
                    listener.addArtistToQueue(pos);
                }else if(id == R.id.action_view){
                    listener.openArtist(pos);
                }else if(id == R.id.action_addtoplaylist){
                    listener.addArtistToPlaylist(pos);
                }
                return true;
            }
        });

        popup.show();
    }




    /**
     * Static
     */




    static class ArtistViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of one artist row; playIndicator is the view that receives the artist image.
         */
        TextView  titleText, subtitleText, durationText;
        ImageView menuButton, playIndicator;


        public ArtistViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.line1);
            subtitleText = (TextView) itemView.findViewById(R.id.line2);
            durationText = (TextView) itemView.findViewById(R.id.duration);
            playIndicator = (ImageView) itemView.findViewById(R.id.play_indicator);
            menuButton = (ImageView) itemView.findViewById(R.id.menu);
        }

        /**
         * Row clicks report the bind-time position and pass the playIndicator view.
         */
        public void setItemClickListener(final int position, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, playIndicator);
                }
            });
        }
    }




    /**
     * Loads the image at path into playIndicator, showing a thumbnail at 60 percent of the target
     * size first. It returns early when the fragment has no activity or that activity is gone,
     * because Glide rejects loads for a destroyed activity; isDestroyed exists only from API 17,
     * so older versions check isFinishing instead.
     */
    public void loadImage(String path, final ArtistViewHolder holder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (listener == null || listener.getActivity() == null || listener.getActivity().isDestroyed()) return;
        } else {
            if (listener == null || listener.getActivity() == null || listener.getActivity().isFinishing()) return;
        }

        Glide
          .with(listener)
          .asBitmap()
          .thumbnail(0.6f)
          .load(path)
          .into(holder.playIndicator);
    }

    /**
     * Tries sources in order: first the loader's cached path for the name, which counts as missing
     * when null or empty, then fetchImage, whose returned path is loaded at once. When neither
     * gives a path the placeholder is shown, and onImageLoaded is the only other way a path
     * reaches this holder.
     */
    public void fetchArtistArt(final ArtistViewHolder holder,final String artistName, final int position) {


        ArtistArtHelper.Loader artworkProvider = new ArtistArtHelper.Loader(listener.getActivity()) {
            @Override
            public void onImageLoaded(final String response) {
                // A null response changes nothing.
                if (response == null) return;

                // loadImage touches views, so the callback result is posted to the UI thread. The
                // row's view posts it, as the fragment may have left its activity by now, and a
                // holder rebound to another artist since is left alone.
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (holder.getAdapterPosition() == position) loadImage(response, holder);
                    }
                });
            }
        };

        String path = artworkProvider.getCachedImage(artistName);
        if (path != null && !path.matches("")) {

            loadImage(path, holder);
        } else {
            path = artworkProvider.fetchImage(artistName, position);

            if (path != null) {

                loadImage(path, holder);
            } else {
                // A load still pending for the artist this holder showed before is dropped first.
                Glide.with(listener).clear(holder.playIndicator);
                holder.playIndicator.setImageDrawable(placeholder);

            }


        }
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindView((ArtistViewHolder)holder, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createArtistViewHolder(parent,viewType);
    }

    /**
     * Returns the first character of the artist name at position after moving the stored cursor
     * there. It returns null before any bind or for a null name.
     */
    @NonNull
    @Override
    public String getSectionName(int position) {
        String artistName = null;
        if (cursor != null) {
            cursor.moveToPosition(position);
            artistName = cursor.getString(artistColumn);
        }
        if (artistName != null) return artistName.substring(0, 1);
        return null;
    }




    /**
     * Returns the cursor last seen by bindView, because this field is set only there, so the
     * result is null until a row has been bound.
     */
    @Override
    public Cursor getCursor() {
        return cursor;
    }
}
