/*
 * Binds rows of an album cursor, with columns for id, album, artist and album art path, to grid
 * items that show the album and artist names and a cover image. bindColumnIndices resolves the
 * column indices once per cursor, at construction and again on every swapCursor, and bindView
 * reads them for each row. bindView also keeps the cursor it was given, and getSectionName and the
 * overflow menu later move that cursor to a row position before reading it. Most menu actions look
 * up the album's song ids through MusicUtils, then play, shuffle or queue them or pass them to
 * other activities.
 */
package com.ixrovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.ixrovel.listener.OnItemClickListener;
import com.ixrovel.music.CreatePlaylist;
import com.ixrovel.music.DeleteItems;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.R;
import com.ixrovel.music.fragments2.AlbumsFragment;
import com.ixrovel.music.playlist.AddToPlayListActivity;
import com.ixrovel.themelibrary.ThemeUtils;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class AlbumAdapter extends CursorRecyclerViewAdapter implements FastScrollRecyclerView.SectionedAdapter {


    /**
     * Column positions in the current cursor, set by bindColumnIndices; they stay 0 until a cursor
     * with those columns has been bound.
     */
    private int idColumn;
    private int artistColumn;
    private int albumArtColumn ;
    private AlbumsFragment listener;
    private int albumColumn;
    /**
     * Last cursor passed to bindView; it is null until the first row is bound, so getSectionName
     * returns null before then.
     */
    private Cursor cursor;
    private final String unknownAlbumName;
    private final String unknownArtistName;
    /**
     * Shared Glide options for every cover load: a placeholder while loading, RGB_565 decoding at
     * two bytes per pixel instead of four, a center crop and automatic disk caching.
     */
    private final com.bumptech.glide.request.RequestOptions options;
    private static int sInstanceCount = 0;

    private boolean allowArtwork = true;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindView((AlbumViewHolder) holder, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlbumViewHolder(parent, viewType);
    }

    public AlbumAdapter(Context mContext, AlbumsFragment mListener, Cursor cursor) {
        super(cursor);
        this.listener = mListener;

        // Display names used when the media store reports a null or unknown album or artist.
        unknownAlbumName = mContext.getString(R.string.unknown_album_name);
        unknownArtistName = mContext.getString(R.string.unknown_artist_name);


        // A null cursor leaves every index at 0 until swapCursor supplies a real cursor.
        bindColumnIndices(cursor);


        options = new com.bumptech.glide.request.RequestOptions();

        options
                .placeholder(R.drawable.album_placeholder)

                .format(DecodeFormat.PREFER_RGB_565)

                .centerCrop()

                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)

        ;

        String manufacturerName = ThemeUtils.getManufacturer();

        if (!TextUtils.isEmpty(manufacturerName) && manufacturerName.equalsIgnoreCase("SPA_CONDOR_ELETRONICS")){

            allowArtwork = false;

        }








    }



    /**
     * Looks up the four column indices by their media store names. If a column is missing,
     * getColumnIndexOrThrow throws and the exception is only printed, so indices assigned before
     * the failing one take new values while the rest keep what they held before.
     */
    private void bindColumnIndices(Cursor cursor) {

        if (cursor != null) {
            try {
                idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
                albumColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
                artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST);
                albumArtColumn= cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART);

            }
            catch (IllegalArgumentException ex)
            {

                ex.printStackTrace();
            }


            catch (Resources.NotFoundException nf)
            {

                Log.e("Excep as",nf.toString());
            }
        }


    }


    public AlbumViewHolder createAlbumViewHolder(final ViewGroup parent, int viewType) {


        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_list_item_grid, parent, false);
        return new AlbumViewHolder(v);
    }

    /**
     * Fills one row from the cursor at whatever position it currently holds, and stores that
     * cursor for getSectionName and the menu.
     */
    public void bindView(final AlbumViewHolder holder, final Cursor cursor) {

        this.cursor = cursor;


        String albumName = cursor.getString(albumColumn);
        // A null album name or the media store's unknown marker shows the localized unknown-album
        // name, and such an album also gets the placeholder instead of a cover load.
        boolean unknown = albumName == null || albumName.equals(MediaStore.UNKNOWN_STRING);
        if (unknown)
        {
            albumName = unknownAlbumName;
        }

        holder.albumName.setText(albumName);

        String artistName = cursor.getString(artistColumn);

        boolean unknownArtist = (artistName == null || artistName.equals(MediaStore.UNKNOWN_STRING));

        if (unknownArtist)
            artistName = unknownArtistName;

        holder.artistName.setText(artistName);



        String albumArt = cursor.getString(albumArtColumn);
        long id = cursor.getLong(0);
        long albumId = cursor.getLong(idColumn);




        // A known album with a non-empty art path goes to Glide, which first shows a thumbnail
        // decoded at 40 percent of the target size; an unknown album, or a null or empty path,
        // gets the placeholder drawable directly.
        if (unknown || albumArt == null || albumArt.length() == 0) {


            holder.albumArt.setImageResource(R.drawable.album_placeholder);


        } else

            {

            Glide
              .with(listener)
              .asBitmap()
              .thumbnail(0.4f)
              .load(albumArt)
              .apply(options)
              .into(holder.albumArt);
        }



        // The row position goes in the menu button's tag so that the click handler can move the
        // shared cursor back to this row, which by then sits wherever the latest bind or section
        // lookup left it.
        holder.menuButton.setTag(cursor.getPosition());
        // Item clicks are wired only when the fragment implements OnItemClickListener, and they
        // report the bind-time position.
        if (listener instanceof OnItemClickListener) {
            holder.setClickListeners(cursor.getPosition(), listener);
        }
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(holder.menuButton, cursor, (int) holder.menuButton.getTag());
            }
        });


    }


    /**
     * Column indices are resolved again for the new cursor, because its column order may differ.
     * The method returns the cursor it was given.
     */
    @Override
    public Cursor swapCursor(Cursor cursor) {
        super.swapCursor(cursor);
        bindColumnIndices(cursor);
        return cursor;
    }

    /**
     * Opens the album overflow menu for row pos. The album id and name are read right after the
     * cursor moves there, so they belong to that row even if other rows are bound before an item
     * is chosen.
     */
    void showPopupMenu(View view,final Cursor cur, final int pos){
        cur.moveToPosition(pos);
        final String id = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));
        final String albumName = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
        PopupMenu popup = new PopupMenu(listener.getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_album, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if(itemId == R.id.action_play) {
                    // Play and shuffle start at index 0 of the album's song id list, and queueing
                    // appends the whole list.
                    long[] list = MusicUtils.getSongListForAlbum(listener.getActivity(),Long.parseLong(id));
                    MusicUtils.playAll(listener.getActivity(), list,0);
                } else if(itemId ==R.id.action_shuffle){
                    long[] list = MusicUtils.getSongListForAlbum(listener.getActivity(),Long.parseLong(id));
                    MusicUtils.playAllShuffled(listener.getActivity(), list, 0);
                } else if(itemId == R.id.action_addtoque){
                    long[] list = MusicUtils.getSongListForAlbum(listener.getActivity(),Long.parseLong(id));
                    MusicUtils.addToQueue(listener.getActivity(), list);
                } else if(itemId == R.id.action_creatplaylist){
                    // Creating a playlist first hands the album id to the fragment, then starts
                    // CreatePlaylist from the parent fragment with request code 4, so the result
                    // comes back to that parent.
                    if (listener instanceof AlbumsFragment) {
                        listener.setAlbumId(id);
                    }
                    Intent intent = new Intent();
                    intent.setClass(listener.getActivity(), CreatePlaylist.class);
                    listener.getParentFragment().startActivityForResult(intent, 4);

                } else if(itemId == R.id.action_addtoplaylist){
                    if (listener instanceof AlbumsFragment) {
                        listener.setAlbumId(id);
                    }
                    Intent intent = new Intent();
                    intent.setClass(listener.getActivity(), AddToPlayListActivity.class);
                    // The playlist picker gets the album's song ids under IDLIST and a name under
                    // NAME, and it is started from the parent fragment with request code 1.
                    intent.putExtra("IDLIST", MusicUtils.getSongListForAlbum(listener.getActivity(), Long.parseLong(id)));
                    intent.putExtra("NAME",cur.getString(albumColumn));
                    listener.getParentFragment().startActivityForResult(intent, 1);
                } else if(itemId == R.id.action_delete) {
                    long[] list = MusicUtils.getSongListForAlbum(listener.getActivity(),Long.parseLong(id));
                    String desc;
                    // The confirmation text depends on whether external storage is removable, and
                    // the album name read when the menu opened is formatted into it.
                    if (Environment.isExternalStorageRemovable()) {
                        desc = String.format(listener.getActivity().getString(R.string.delete_album_desc), albumName);
                    } else {
                        desc = String.format(listener.getActivity().getString(R.string.delete_album_desc_nosdcard), albumName);
                    }
                    Bundle b = new Bundle();
                    b.putString("description", desc);
                    b.putLongArray("items", list);
                    Intent intent = new Intent();
                    intent.setClass(listener.getActivity(), DeleteItems.class);
                    intent.putExtras(b);
                    // A negative request code makes this act like a plain start, so no result
                    // comes back for the delete.
                    listener.getActivity().startActivityForResult(intent, -1);
                }
                // Every item, matched or not, reports the click as handled.
                return true;
            }
        });

        popup.show();




    }



    /**
     * Gives the fast-scroll bubble the first character of the album name at position, after moving
     * the stored cursor there. It returns null when no row has been bound yet or the name is null.
     */
    @NonNull
    @Override
    public String getSectionName(int position) {
        String albumName = null;
        if (cursor != null) {
            cursor.moveToPosition(position);
            albumName = cursor.getString(albumColumn);
        }
        if (albumName != null) return albumName.substring(0, 1);
        return null;
    }


    /**
     * Static
     */
    static class AlbumViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of one grid item, looked up once per holder so that binding does no view searches.
         */
        TextView albumName, artistName;
        View rootView;
        ImageView menuButton, albumArt;
        LinearLayout bottomLayout;


        public AlbumViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;

            albumName = (TextView) itemView.findViewById(R.id.album_name);
            menuButton = (ImageView) itemView.findViewById(R.id.menu);
            artistName = (TextView) itemView.findViewById(R.id.album_list_artist);

            albumArt = (ImageView) itemView.findViewById(R.id.albumimageView1);

            bottomLayout = (LinearLayout) itemView.findViewById(R.id.album_list_bottom);


        }

        /**
         * Both the cover and the whole row report the same bind-time position and pass the cover
         * view to the listener.
         */
        public void setClickListeners(final int position, final OnItemClickListener listener) {
            albumArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, albumArt);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, albumArt);
                }
            });
        }
    }


}
