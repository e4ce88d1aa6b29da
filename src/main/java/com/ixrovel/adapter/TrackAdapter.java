/*
 * Binds rows of an audio media cursor to list items showing title, artist, duration and album art,
 * and gives each row a popup menu to play, queue, add to a playlist, share, set as ringtone or
 * delete the track. The constructors and swapCursor resolve column indices once per cursor, and
 * every bind reads through those indices. The id column is the playlist-member AUDIO_ID when the
 * cursor has one, else the media _ID. Row taps, long presses and check taps find their row through
 * the adapter position stored as a view tag. The menu button and the queue and ringtone actions
 * store the row's id in selectedAudioId, and the delete and ringtone paths read it from there.
 */
package com.ixrovel.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.ixrovel.listener.PermissionCallback;
import com.ixrovel.listener.TrackClickListener;
import com.ixrovel.music.DeleteItems;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.R;
import com.ixrovel.music.playlist.AddToPlayListActivity;
import com.ixrovel.themelibrary.ItemClickListener;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.glide.GlideApp;
import com.ixrovel.photosgallery.ui.CheckView;
import com.ixrovel.utils.ShareUtils;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import es.dmoral.toasty.Toasty;

public class TrackAdapter extends CursorRecyclerViewAdapter implements  FastScrollRecyclerView.SectionedAdapter {
    /**
     * Holds the last cursor given to bindTrackViewHolder; getSectionName reads it and returns null
     * until some row has been bound.
     */
    Cursor cursor;
    /**
     * Audio id of the row whose menu was opened last. The menu button sets it before any menu item
     * can be picked.
     */
    long selectedAudioId = 0;
    /**
     * Column indices come from bindColumnIndices and stay matched to a cursor only if cursors are
     * changed through swapCursor.
     */
    int titleColumnIndex;
    int artistColumnIndex;
    int durationColumnIndex;
    /**
     * Indexes AUDIO_ID for playlist-member cursors and _ID for other media cursors.
     */
    int audioIdColumnIndex;
    private String songTitle;
    /**
     * One builder reused by every bind to make the artist text, so binding must stay on the UI
     * thread.
     */
    private final StringBuilder textBuilder = new StringBuilder();
    private boolean showCheck = false;
    /**
     * When true, rows hide the menu button and duration, and a tap goes to
     * itemClickListener.onPositionChanged when that listener is set.
     */
    private boolean isCompact = false;

    TrackClickListener clickListener;
    PermissionCallback permissionCallback;
    Activity activity;
    ItemClickListener itemClickListener;
    private final com.bumptech.glide.request.RequestOptions requestOptions;
    /**
     * Checked adapter positions in multi-select mode; while null, binding leaves check marks and
     * row backgrounds as they are.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Only the five-argument constructor sets these two colours; with the four-argument one both
     * stay 0.
     */
    int selectedBackgroundColor = 0;
    int normalBackgroundColor = 0;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        // createTrackViewHolder builds a TrackViewHolder for every viewType, so this cast holds
        // for all holders.
        bindTrackViewHolder((TrackViewHolder) holder, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTrackViewHolder(parent, viewType);
    }




    /**
     * With this constructor itemClickListener stays null, so long presses and check taps do
     * nothing and taps always go to clickListener.
     */
    public TrackAdapter(TrackClickListener clickListener, Activity context, Cursor cursor, PermissionCallback permissionCallback) {
        super(cursor);
        this.clickListener = clickListener;
        this.permissionCallback = permissionCallback;
        this.activity= context;
        bindColumnIndices(cursor);
        requestOptions = new com.bumptech.glide.request.RequestOptions();
        requestOptions.placeholder(R.drawable.ic_placeholder_small).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);
    }

    /**
     * Also picks the theme-dependent selected colour and uses transparent for unselected rows.
     */
    public TrackAdapter(TrackClickListener clickListener, Activity context, Cursor cursor, PermissionCallback permissionCallback, ItemClickListener itemClickListener) {
        super(cursor);
        this.clickListener = clickListener;
        this.permissionCallback = permissionCallback;
        this.activity= context;
        bindColumnIndices(cursor);
        requestOptions = new com.bumptech.glide.request.RequestOptions();
        requestOptions.placeholder(R.drawable.ic_placeholder_small).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);
        this.itemClickListener =itemClickListener;
        initBackgroundColors();
        normalBackgroundColor = activity.getResources().getColor(R.color.transparent);
    }

    /**
     * TITLE, ARTIST and DURATION must exist, or getColumnIndexOrThrow throws
     * IllegalArgumentException. A null cursor keeps the old indices.
     */
    private void bindColumnIndices(Cursor c) {
       if(c!= null) {
          titleColumnIndex = c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
          artistColumnIndex = c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
          durationColumnIndex = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
          try {
             // Cursors without AUDIO_ID throw here, and the catch falls back to _ID.
             audioIdColumnIndex = c.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
          } catch (IllegalArgumentException ex2) {
             audioIdColumnIndex = c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
          }
       }
    }

    @Override
    @NonNull
    public String getSectionName(int position) {
        // Returns the first character of the row's title for the fast-scroll label, so "Yesterday"
        // gives "Y". An empty title makes substring throw, and that or any other cursor error
        // leaves "" as the result.
        String res = "";
        try
        {
            if(cursor==null)
            {
                return null;
            }
            // This moves the shared cursor, so code that reads it later must set its own position
            // first.
            cursor.moveToPosition(position);
            String section=cursor.getString(titleColumnIndex);
            if(section!=null)
            {
                res = section.substring(0,1);
            }
        }catch(Exception ex){}

        return res;
    }

    public TrackViewHolder createTrackViewHolder(ViewGroup parent, int i) {

        // Every viewType gets the same layout.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.track_list_item_search, parent, false);

        return new TrackViewHolder(v);
    }


    public void bindTrackViewHolder(final TrackViewHolder holder, final Cursor cursor) {
        // Stores the cursor so getSectionName and the row's click handlers can read it later.
        this.cursor=cursor;
        int prevPosition = cursor.getPosition();
        // Copies the title into the holder's reused CharArrayBuffer rather than creating a String
        // for each bind.
        cursor.copyStringToBuffer(titleColumnIndex, holder.titleBuffer);
        holder.title.setText(holder.titleBuffer.data, 0, holder.titleBuffer.sizeCopied);
        // Duration is stored in milliseconds and integer division drops the remainder. For
        // example, 59999 ms gives 59 s, and anything under 1000 ms gives 0, which shows a blank
        // duration.
        int seconds = cursor.getInt(durationColumnIndex) / 1000;
        if (seconds == 0) {
            holder.duration.setText("");
        } else {
            holder.duration.setText(MusicUtils.formatDuration(activity, seconds));
        }

        final StringBuilder builder = textBuilder;
        builder.delete(0, builder.length());

        String name = cursor.getString(artistColumnIndex);
        // A null artist and MediaStore's "<unknown>" placeholder both show as "Unknown".
        if (name != null && !name.equals("<unknown>")) {
            builder.append(name);
        } else {
            builder.append("Unknown");
        }
        int len = builder.length();
        // The char array only grows. A 250-character name replaces the 200-slot array, while
        // shorter names reuse it, and only len chars are drawn.
        if (holder.artistChars.length < len) {
            holder.artistChars = new char[len];
        }
        builder.getChars(0, len, holder.artistChars, 0);
        holder.artist.setVisibility(View.VISIBLE);
        holder.artist.setText(holder.artistChars, 0, len);
        int audio_id = cursor.getInt(audioIdColumnIndex);
        // Click handlers read this tag when clicked, so a recycled holder reports the position
        // from its latest bind.
        holder.itemView.setTag(cursor.getPosition());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Taps on compact rows move to the position through the item listener. In all
                // other cases the tap goes to onTrackClick, and the instanceof test fails only
                // when clickListener is null.
                if(itemClickListener!=null&&isCompact) {
                    itemClickListener.onPositionChanged( (Integer) holder.itemView.getTag());
                }else if(clickListener instanceof TrackClickListener) {

                    clickListener.onTrackClick((Integer) holder.itemView.getTag());
                }
            }
        });

        holder.menuButton.setTag(cursor.getPosition());
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) holder.menuButton.getTag();
                // Between binding and the tap, the cursor may have been closed or swapped for a
                // shorter one. In that case the tap is logged and ignored.
                if(cursor == null || cursor.isClosed() || position >=  cursor.getCount()){
                    Crashlytics.logException(new Throwable("Cursor Index issue in Track"));
                    return;
                }
                try {
                    // Binding other rows moves the cursor, so it is set back to this row before
                    // the menu reads it.
                    cursor.moveToPosition(position);
                    showPopupMenu(holder.menuButton, cursor, position);
                    // This runs right after show, before any menu item can be chosen, so the menu
                    // actions see this row's id.
                    selectedAudioId = cursor.getLong(audioIdColumnIndex);
                } catch (Exception ex) {
                    Crashlytics.logException(new Throwable("Cursor Index issue in Track", ex ));
                }
            }
        });

        // Returns true even without a listener, so the long press is always consumed and no tap
        // follows.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
               if(itemClickListener!=null) {
                   itemClickListener.onItemClick2(holder.itemView, (Integer) holder.itemView.getTag());
               }
                return true;
            }
        });

        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener!=null) {
                    // Sends the check view's selected state as it is at the moment of the tap,
                    // together with the row position.
                    itemClickListener.onItemChecked( holder.checkView.isSelected(), (Integer) holder.itemView.getTag());
                }
            }
        });

        loadAlbumArt(audio_id, holder);

        if(showCheck)
        {
            // Visibility is only changed when it differs from the wanted state.
            if(holder.checkView.getVisibility()==View.GONE)
            holder.checkView.setVisibility(View.VISIBLE);
        }else
        {
            if(holder.checkView.getVisibility()==View.VISIBLE)
                holder.checkView.setVisibility(View.GONE);
        }

        if(isCompact)
        {
            holder.menuButton.setVisibility(View.GONE);
            holder.duration.setVisibility(View.GONE);

        }else
        {
            holder.menuButton.setVisibility(View.VISIBLE);
            holder.duration.setVisibility(View.VISIBLE);
        }

        // No step in this method moves the cursor, so prevPosition and getPosition name the same
        // row for both lookups.
        if(selectedItems!=null) {
            setCheckState(selectedItems.get(cursor.getPosition()), holder.checkView);
            if (selectedItems.get(prevPosition)) {
                holder.itemView.setBackgroundColor(selectedBackgroundColor);
            } else {
                holder.itemView.setBackgroundColor(normalBackgroundColor);
            }
        }
    }

    private void loadAlbumArt(int audio_id, TrackViewHolder holder) {
        // Builds the album-art URI from the audio id. Glide shows the placeholder while loading
        // and on error, and it first draws a thumbnail at a tenth of the size.
        Uri uri = Uri.parse("content://media/external/audio/media/"
                + audio_id + "/albumart");
        if (uri != null) {
            GlideApp.with(activity)
                    .load(uri)
                    .placeholder(R.drawable.ic_placeholder_small)
                    .error(R.drawable.ic_placeholder_small)
                    .thumbnail(0.1f)
                    .into(holder.albumArt);

        } else {
            holder.albumArt.setImageResource(0);
        }
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Column indices are resolved again so a cursor with another layout, such as playlist
        // members in place of all tracks, is read correctly. The new cursor is returned, not the
        // old one.
        super.swapCursor(cursor);
        bindColumnIndices(cursor);
        return cursor;
    }




    /**
     * The cursor and position are captured at open time. Each action checks that the cursor is
     * still open, because the user chooses later.
     */
    void showPopupMenu(View view, final Cursor cursor, final int position) {
        PopupMenu popup = new PopupMenu(activity, view);
        popup.getMenuInflater().inflate(R.menu.menu_all_track_list, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int i = item.getItemId();
                if (i == R.id.action_play) {
                    if(cursor!=null && !cursor.isClosed()) {
                        // Passing the tapped position makes playback start at this row of the
                        // cursor.
                        MusicUtils.playAll(activity, cursor, position);
                    }
                } else if (i == R.id.action_addtolist) {
                    if(cursor!=null && !cursor.isClosed()) {
                        // Stores the title and sends the id as a string to the playlist picker.
                        songTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                        int audioId = cursor.getInt(audioIdColumnIndex);
                        openAddToPlaylist(songTitle, "" + audioId);
                    }
                } else if (i == R.id.action_share) {
                    if(cursor!=null && !cursor.isClosed()) {
                        // The DATA column holds the file path that gets shared.
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
                        shareTrack(path);
                    }
                } else if (i == R.id.action_addtoque) {
                    // Playlist-member cursors are read through AUDIO_ID. Other cursors throw here
                    // and are read through audioIdColumnIndex in the catch.
                    try {
                        if (cursor!=null && !cursor.isClosed()) {
                            // Only playlist-member cursors have AUDIO_ID. The catch reads the
                            // id column of plain media cursors.
                            int colid = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
                            selectedAudioId = cursor.getLong(colid);
                        }
                    } catch (IllegalArgumentException ex2) {
                        selectedAudioId = cursor.getLong(audioIdColumnIndex);
                    }

                    // addToQueue takes an array, so the single id is wrapped in one.
                    long[] list = new long[1];
                    list[0] = selectedAudioId;
                    MusicUtils.addToQueue(activity, list);

                } else if (i == R.id.action_ringtone) {
                    try {
                        if (cursor!=null && !cursor.isClosed()) {
                            // Only playlist-member cursors have AUDIO_ID. The catch reads the
                            // id column of plain media cursors.
                            int colid = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
                            selectedAudioId = cursor.getLong(colid);
                        }
                    } catch (IllegalArgumentException ex2) {
                        selectedAudioId = cursor.getLong(audioIdColumnIndex);
                    }
                    // Uses the id just stored, which may start the write-settings permission flow.
                    setRingtoneWithPermission(activity);

                } else if (i == R.id.action_delete) {
                    if(cursor!=null && !cursor.isClosed()) {
                        try {
                            songTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                            long[] list = new long[1];
                            // The id comes from selectedAudioId, which the menu button set, and
                            // the title is put into the confirmation text.
                            list[0] = (int) selectedAudioId;
                            Bundle b = new Bundle();
                            // Picks one of two description strings depending on whether external
                            // storage is removable.
                            String f = Environment.isExternalStorageRemovable() ? activity.getString(R.string.delete_song_desc) : activity.getString(R.string.delete_song_desc_nosdcard);
                            String desc = String.format(f, songTitle);
                            b.putString("description", desc);
                            b.putLongArray("items", list);
                            Intent intent = new Intent();
                            intent.setClass(activity, DeleteItems.class);
                            intent.putExtras(b);
                            // With a negative request code, Android returns no result to this
                            // activity.
                            activity.startActivityForResult(intent, -1);
                        } catch (CursorIndexOutOfBoundsException ex) {
                            Toasty.error(activity, "Error in file deletion.", Toast.LENGTH_SHORT).show();
                        }
                    }else
                    {
                        Crashlytics.logException(new Throwable("Cursor has closes"));
                    }
                }
                return true;
            }
        });

        popup.show();
    }


    private void openAddToPlaylist(String songTitle, String id) {

        Intent intent = new Intent(activity, AddToPlayListActivity.class);
        intent.putExtra("NAME", songTitle);
        intent.putExtra("ID", id);
        // Request code 1 marks the playlist picker's result in the host activity's
        // onActivityResult.
        activity.startActivityForResult(intent, 1);


    }

    private void shareTrack(String path) {
        try {
            ShareUtils.shareFile(activity, path);
        } catch (Exception e) {
            // The log keeps the path with the cause, and the user sees a toast.
            Crashlytics.logException(new Throwable(" Issue in share - " + path , e));
            Toast.makeText(activity, "Error ! sending failed", Toast.LENGTH_LONG).show();
        }

    }

    private boolean setRingtoneWithPermission( Activity host) {
        // From Android M on, setting a ringtone needs the WRITE_SETTINGS grant. Without it, the id
        // and action code 2 go to permissionCallback and a dialog leads to the settings screen.
        // Only the M-and-later branch with the grant returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(host)) {
                permissionCallback.onMenuItemClickListener(selectedAudioId, 2);
                showWritePermissionDialog( host);
                return false;
            } else {
                MusicUtils.setRingtone(host, selectedAudioId);
                return true;
            }
        } else {
            MusicUtils.setRingtone(host, selectedAudioId);
            return false;
        }
    }

    private void showWritePermissionDialog(final Activity mContext) {
        new MaterialDialog.Builder(mContext)
                .theme(Theme.LIGHT)
                .content(com.velvodor.fenster.R.string.write_permisson_dialog_content)
                .positiveText(com.velvodor.fenster.R.string.allow)
                .negativeText(com.velvodor.fenster.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Opens the system write-settings page for this package, and request code
                        // 543 marks the return in the host.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                        mContext.startActivityForResult(intent,543);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Toast.makeText(mContext.getApplicationContext(), "Sorry for the inconvenience!", Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    public void setShowCheck(boolean showCheck) {
        // Takes effect for rows bound after this call.
        this.showCheck = showCheck;
    }

    public void setSelectedItems(SparseBooleanArray selectedItems) {
        // The caller's map is kept by reference, so later changes to it show up on later binds. It
        // is keyed by adapter position.
        this.selectedItems = selectedItems;
    }

    // Set the checked state of the item.
    private void setCheckState(boolean activated, final CheckView checkView) {
        // Sets checked to true or false to match activated.
        if (activated) {
            checkView.setChecked(true);
        } else {
            checkView.setChecked(false);
        }
    }

    /**
     * Caches the row's views plus a 100-slot title buffer and a 200-slot artist array, which every
     * bind reuses.
     */
    public static class TrackViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView artist;
        public TextView duration;
        ImageView playIndicator;
        ImageView albumArt;
        ImageView menuButton;
        CharArrayBuffer titleBuffer;
        char[] artistChars;
        CheckView checkView;


        public TrackViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.line1);
            artist = (TextView) itemView.findViewById(R.id.line2);
            duration = (TextView) itemView.findViewById(R.id.duration);
            playIndicator = (ImageView) itemView.findViewById(R.id.play_indicator);
            albumArt = (ImageView) itemView.findViewById(R.id.image);
            menuButton = (ImageView) itemView.findViewById(R.id.menu);
            checkView = (CheckView) itemView.findViewById(R.id.item_check_view);
            titleBuffer = new CharArrayBuffer(100);
            artistChars = new char[200];
        }
    }

    public void setCompact(boolean isCompact) {
        // Takes effect for rows bound after this call, and it also changes where taps on rows go.
        this.isCompact = isCompact;
    }

    private void initBackgroundColors() {
        // Day mode uses light gray, or a semi-transparent colour when the gradient theme is on.
        // Night mode uses its own checked colour.
        if(!ThemeUtils.isNightMode(activity)) {
            selectedBackgroundColor = activity.getResources().getColor(R.color.material_gray_200);
            if(ThemeUtils.isGradientThemeEnabled(activity)) {
                selectedBackgroundColor = activity.getResources().getColor(R.color.semi_transparent_c);
            }
        }else {
            selectedBackgroundColor = activity.getResources().getColor(R.color.night_mode_bg_checkednav);
        }
    }
}
