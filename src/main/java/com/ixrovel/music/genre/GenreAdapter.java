/*
 * Binds genre rows from a Cursor into RecyclerView rows and supplies section letters for a
 * fast-scroll list. Column indexes for "name" and "_id" are looked up at construction and again on
 * each swapCursor. Binding sets the title, hides the subtitle, sends the menu button to the owning
 * PlaylistsFragment and sends row clicks to the fragment as a TrackClickListener. The last cursor
 * passed to bindItem is kept and reused by getSectionName.
 */
package com.ixrovel.music.genre;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovel.adapter.CursorRecyclerViewAdapter;
import com.ixrovel.listener.TrackClickListener;
import com.ixrovel.music.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class GenreAdapter extends CursorRecyclerViewAdapter implements FastScrollRecyclerView.SectionedAdapter {
    private Fragment fragment =null ;
    /**
     * Assigned only in bindItem, so getSectionName returns null until a row has been bound.
     */
    private Cursor cursor;
    int nameColumn;
    int idColumn;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
      bindItem((GenreViewHolder) viewHolder,cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    public GenreAdapter(Fragment fragment, Cursor c) {
        super(c);
        this.fragment =fragment;
        // With a null cursor, both indexes stay 0 until swapCursor sets them.
        initColumns(c);
    }

    private void initColumns(Cursor cursor) {
        if(cursor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent.
            nameColumn = cursor.getColumnIndexOrThrow("name");
            idColumn =cursor.getColumnIndexOrThrow("_id");
        }
    }

    public GenreViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.track_list_item_genere, parent, false);
        return new GenreViewHolder(itemView);
    }

    public void bindItem(final GenreViewHolder holder, Cursor cursor) {
        this.cursor =cursor;
        final String name = cursor.getString(nameColumn);
        // Name and id are copied into finals, so the menu click uses this row's values even after
        // the cursor moves on.
        final int id = cursor.getInt(idColumn);
        holder.title.setText(name);
        holder.subtitle.setVisibility(View.GONE);
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            if(fragment instanceof PlaylistsFragment) {
                ((PlaylistsFragment)fragment).showGenreMenu(holder.menuButton, id,name);
            }
            }
        });
        if(fragment instanceof TrackClickListener) {
            // The position is fixed at bind time and passed to the fragment's onItemClick.
            holder.setItemClickListener(cursor.getPosition(),(TrackClickListener) fragment);
        }

    }
    @Override
    public Cursor swapCursor(Cursor cursor) {
      super.swapCursor(cursor);
      // The indexes are read again because a new cursor may order its columns differently; the
      // method returns the new cursor it was given.
      initColumns(cursor);
      return cursor;
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        String firstCharacter = null;
        if (cursor != null) {
            // This moves the shared cursor that bindItem also reads.
            cursor.moveToPosition(position);
            final String name = cursor.getString(nameColumn);
            if(name != null) {
                // Example: the name "Rock" gives the section "R".
                firstCharacter = name.substring(0,1);
            }

        }
        return firstCharacter;
    }

    static class GenreViewHolder extends RecyclerView.ViewHolder
    {
        TextView title;
        TextView subtitle;
        ImageView menuButton;
        public GenreViewHolder(final View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.line1);
            this.subtitle = (TextView) itemView.findViewById(R.id.line2);
            this.menuButton = (ImageView) itemView.findViewById(R.id.menu);
        }

        /**
         * Each bind replaces the row's click listener with one holding that row's position.
         */
        public void setItemClickListener(final int  position, final TrackClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);
                }
            });

        }
    }

}
