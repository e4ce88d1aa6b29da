/*
 * Feeds a RecyclerView with video folders and, when a last-played video is known, an extra header
 * row at position 0 that can resume playback. The header comes from a saved playback model, read
 * once in the constructor and replaced later through updateHeader. Whenever currentVideo is
 * non-null, every folder row sits one adapter position below its index in folders, and
 * onBindViewHolder and the menu click both subtract one to get the index back. Tapping a folder
 * row goes to the listener, tapping the header starts the player, and the folder's popup menu
 * opens the delete, details or duplicate-filter screens with listener as the host Activity.
 */
package com.ixrovel.music.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velvodor.fenster.activity.MyApplication;
import com.velvodor.fenster.exoplayer.ExoVideoPlayerActivity;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;
import com.velvodor.fenster.model.FileUtils;
import com.velvodor.fenster.model.LastPlayedVideoModel;
import com.velvodor.fenster.model.VideoFileInfo;
import com.velvodor.fenster.model.VideoFolderinfo;
import com.ixrovel.music.details.MainDialogs;
import com.ixrovel.music.distinct.DitinctVideoActivity;
import com.ixrovel.music.videoplayer.DeleteVideoFileProgress;
import com.yalantis.ucrop.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class VideoFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives folder taps and is also used as the Activity for dialogs, intents and Glide, so it
     * must be an Activity or the constructor's cast fails.
     */
    private final VideoFolderFragment.FolderClickListener listener;
    /**
     * Indexed by folder position, which excludes the header row; may be null, and then the adapter
     * reports no rows at all.
     */
    private List<VideoFolderinfo> folders;
    private Activity activity;
    /**
     * Video shown in the header; its being non-null is what adds the extra row and shifts all
     * folder positions by one.
     */
    private VideoFileInfo currentVideo;
    /**
     * Queue model behind the header; its queue size and saved position feed the header text and
     * the resume intent.
     */
    private LastPlayedVideoModel lastPlayed;
    /**
     * Shared Glide options so every header thumbnail shows the video placeholder while loading.
     */
    private RequestOptions requestOptions;


    public VideoFolderAdapter(ArrayList<VideoFolderinfo> folders, VideoFolderFragment.FolderClickListener listener) {

        this.folders = folders;
        this.listener = listener;
        this.activity = (Activity) listener;
        this.requestOptions = new RequestOptions();
        this.requestOptions.placeholder(R.drawable.video_placeholder);
        loadLastPlayed();
    }

    /**
     * Fills the header from the stored model only when the queue is non-empty and the saved
     * position is below its size. For example, a queue of 3 with position 5 leaves both fields
     * null, so no header is shown. Any exception is logged to Crashlytics and the list is shown
     * without a header.
     */
    private void loadLastPlayed() {
        try {
            LastPlayedVideoModel savedController = MyApplication.getLastPlayedVideo();
            if (savedController != null) {
                List<VideoFileInfo> savedList = savedController.getQueue_list();
                int savedPos = savedController.getPosition();
                if (savedList != null && savedList.size() > 0 && savedPos < savedList.size()) {
                    currentVideo = savedList.get(savedController.getPosition());
                    lastPlayed = savedController;
                }
            }
        } catch (ClassCastException ex) {
            com.crashlytics.android.Crashlytics.logException(new Throwable(" Class cast Header not added in folder fragment", ex));
        } catch (Exception ex) {
            com.crashlytics.android.Crashlytics.logException(new Throwable(" Header not added in folder fragment", ex));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {


        RecyclerView.ViewHolder viewHolder;
        // Type 0 is returned only for the header row. Every other type falls through to the folder
        // layout, so types 1 and unknown types inflate the same view.
        if (viewType == 1) {
            View v = LayoutInflater.from(activity).inflate(com.ggmxp.media.videoplayer.R.layout.fragment_videofolder, parent, false);
            viewHolder = new FolderViewHolder(v);
        } else if (viewType == 0) {
            View v = LayoutInflater.from(activity).inflate(com.ggmxp.media.videoplayer.R.layout.header_video_item, parent, false);
            viewHolder = new HeaderViewHolder(v);
        } else {
            View v = LayoutInflater.from(activity).inflate(com.ggmxp.media.videoplayer.R.layout.fragment_videofolder, parent, false);
            viewHolder = new FolderViewHolder(v);
        }
        return viewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FolderViewHolder) {
            // Converts the adapter position to a folder index. With a header, adapter position 3
            // binds folders.get(2); without one, it binds folders.get(3).
            if (currentVideo != null) {
                position = position - 1;
            }
            final FolderViewHolder folderHolder = (FolderViewHolder) holder;
            folderHolder.folder = folders.get(position);

            if(!TextUtils.isEmpty(folderHolder.folder.newTag) ) {
                folderHolder.newTagText.setText(""+folders.get(position).newTag);
            }else {
                folderHolder.newTagText.setText("");
            }

            String totalFiles = folders.get(position).fileCount;
            folderHolder.countText.setText(totalFiles + " Video(s)");
            folderHolder.nameText.setText(folders.get(position).folderName);

            // The listener reads folderHolder.folder when the tap happens, so it always reports
            // the folder most recently bound to this holder.
            folderHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFolderSelected(folderHolder.folder);
                    }
                }
            });
        } else if (holder instanceof HeaderViewHolder) {
            if (position == 0) {
                final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.titleText.setText(currentVideo.file_name);
                headerViewHolder.durationText.setText(currentVideo.getFile_duration_inDetail());
                headerViewHolder.sizeText.setText(R.string.recent_played);

                // The bar is shown only when a resume point exists. Visibility is set both ways
                // because a recycled header holder may keep the state left by an earlier bind.
                if (currentVideo.lastPlayedDuration > 0) {
                    if (headerViewHolder.progressBar.getVisibility() == View.GONE) {
                        headerViewHolder.progressBar.setVisibility(View.VISIBLE);
                    }
                    // Divides the stored resume point by 1000 before comparing it with
                    // getFileDuration; for example, 90000 becomes a progress of 90.
                    int progress = (int) (currentVideo.lastPlayedDuration / 1000);
                    headerViewHolder.progressBar.setMax((int) currentVideo.getFileDuration());
                    headerViewHolder.progressBar.setProgress(progress);
                } else {
                    if (headerViewHolder.progressBar.getVisibility() == View.VISIBLE) {
                        headerViewHolder.progressBar.setVisibility(View.GONE);
                    }
                }

                // Shows the length of the full saved queue, including entries whose files may
                // since have been deleted.
                headerViewHolder.dateText.setText(lastPlayed.getQueue_list().size() + " video(s) in queue");
                Glide.with((Activity) listener).load(Uri.fromFile(new File(currentVideo.file_path))).apply(requestOptions).into(headerViewHolder.thumbnail);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null folder list yields zero rows even when a header video exists, so the header is
        // then hidden too.
        if (folders != null) {
            if (currentVideo != null) {
                return folders.size() + 1;
            }
            return folders.size();
        }
        return 0;
    }

    /**
     * Replaces the list reference rather than copying it and redraws every row, header included.
     */
    void setFolders(ArrayList<VideoFolderinfo> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    /**
     * Takes a folder index and removes that entry. The range-changed call that follows makes later
     * rows re-bind, so their click and menu handlers pick up the shifted indices. An index at or
     * beyond the size is ignored, and failures are only logged.
     */
    void removeItem(int position) {
        try {
            if (folders != null && position < folders.size()) {
                folders.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, folders.size());
            }
        } catch (Exception ex) {
            com.crashlytics.android.Crashlytics.logException(new Throwable("Failed in updateAfterDeleteItem", ex));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Needs both lastPlayed and currentVideo; getItemCount checks only currentVideo, so this
        // check is the stricter of the two.
        return lastPlayed != null && currentVideo != null && isHeaderPosition(position) ? 0 : 1;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    /**
     * Chooses among three cases. A valid position shows that queue entry. An out-of-range position
     * on a non-empty queue shows entry 0 and writes 0 back into the caller's model; for example, a
     * queue of 4 with position 7 ends with position 0. An empty or null queue removes the header.
     * A null model changes nothing and skips the refresh.
     */
    public void updateHeader(LastPlayedVideoModel lastPlayedModel) {
        try {
            if (lastPlayedModel != null) {
                int newPosition = lastPlayedModel.getPosition();
                List<VideoFileInfo> newList = lastPlayedModel.getQueue_list();
                if (newList != null && newList.size() > 0 && newPosition < newList.size()) {
                    currentVideo = newList.get(newPosition);
                    this.lastPlayed = lastPlayedModel;
                } else if (newList != null && newList.size() > 0) {
                    currentVideo = newList.get(0);
                    this.lastPlayed = lastPlayedModel;
                    lastPlayedModel.setPosition(0);
                } else {
                    currentVideo = null;
                    this.lastPlayed = null;
                }
                notifyDataSetChanged();
            }
        } catch (Exception ex) {
            com.crashlytics.android.Crashlytics.logException(new Throwable("updateHeaderValue ", ex));
        }
    }

    /**
     * Folder row views; the row tap is wired in onBindViewHolder, and only the overflow menu
     * button is handled here.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final ImageView menuButton;
        public final TextView nameText;
        public final TextView countText;
        public final View rootView;
        public final ImageView thumbnailView;
        /**
         * Set on every bind and read by the row's click listener.
         */
        public VideoFolderinfo folder;
        TextView newTagText;

        public FolderViewHolder(View view) {
            super(view);
            rootView = view;
            countText = view.findViewById(com.ggmxp.media.videoplayer.R.id.textViewcount2);
            nameText = view.findViewById(com.ggmxp.media.videoplayer.R.id.textViewItem);
            menuButton = view.findViewById(com.ggmxp.media.videoplayer.R.id.menu);
            thumbnailView = view.findViewById(R.id.image);
            newTagText = rootView.findViewById(com.ggmxp.media.videoplayer.R.id.newTag);


            menuButton.setOnClickListener(this);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + nameText.getText() + "'";
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns -1 while the row is being removed or not yet laid out, so
            // such clicks are dropped.
            int position = getAdapterPosition();
            if (position >= 0) {
                if (view.getId() == menuButton.getId()) {
                    // Turns the adapter position back into a folder index before the popup
                    // captures it, the same shift onBindViewHolder applies.
                    if (currentVideo != null) {
                        position = position - 1;
                        showPopupMenu(view, position);
                    } else {
                        showPopupMenu(view, position);
                    }
                }
            }
        }
    }

    /**
     * Header views for the last-played row; their text and progress are filled in
     * onBindViewHolder, and the tap handler is set once here.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        final View rootView;
        ImageView playButton, thumbnail;
        TextView durationText, titleText, sizeText, dateText;
        ProgressBar progressBar;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            playButton = rootView.findViewById(R.id.play);
            this.thumbnail = rootView.findViewById(com.ggmxp.media.videoplayer.R.id.thumbnailimageView1);
            this.durationText = rootView.findViewById(com.ggmxp.media.videoplayer.R.id.duration);
            this.titleText = rootView.findViewById(android.support.v4.R.id.title);
            this.sizeText = rootView.findViewById(com.ggmxp.media.videoplayer.R.id.byfileSize);
            this.dateText = rootView.findViewById(com.ggmxp.media.videoplayer.R.id.creationtime);
            this.progressBar = rootView.findViewById(com.ggmxp.media.videoplayer.R.id.resumepositionView);
            // The handler reads lastPlayed when tapped, not when built, so it uses whatever
            // updateHeader last stored.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean instanceActivity = listener instanceof Activity;
                    try {
                        if (instanceActivity) {
                            // Drops queue entries whose files no longer exist before playback. If
                            // none remain, a toast is shown and the player is not started.
                            List<VideoFileInfo> listInfo = FileUtils.filterDeletedItemFromList(lastPlayed.getQueue_list());
                            if (listInfo != null && listInfo.size() > 0) {
                                Intent intent = new Intent((Context) listener, ExoVideoPlayerActivity.class);
                                // The list travels through the static ExoPlayerDataHolder instead
                                // of the intent, so it must be set before startActivity.
                                ExoPlayerDataHolder.setVideoList(listInfo);
                                // Position and resume time come from the saved model and are
                                // passed unchanged, alongside the filtered list.
                                intent.putExtra("POS", lastPlayed.getPosition());
                                intent.putExtra("DURATION", lastPlayed.getDuration());
                                ((Activity) listener).startActivity(intent);
                            } else {
                                if (listener instanceof Activity) {
                                    Toast.makeText((Context) listener, "Sorry! seems that you have deleted Video(s) from list", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * Expects a folder index (already shifted for the header). Each action re-checks it against
     * the current folders list, since the list may have been replaced or shortened after the menu
     * opened.
     */
    private void showPopupMenu(View view, int position) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(com.ggmxp.media.videoplayer.R.menu.list_menu_video_folder_options, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Delete is matched against an id from a different R class than the other two
                // actions.
                if (item.getItemId() == R.id.action_delete) {
                    if (folders != null && position < folders.size()) {
                        showDeleteDialog((AppCompatActivity) listener, folders.get(position), position);
                    } else {
                        // An index out of range for delete is logged. Out-of-range details or
                        // duplicate choices are silently ignored.
                        com.crashlytics.android.Crashlytics.logException(new Throwable(" Index Out of bond in adapter"));
                    }
                } else if (item.getItemId() == com.ggmxp.media.videoplayer.R.id.action_detail) {
                    if (folders != null && position < folders.size()) {
                        MainDialogs.showFolderProperties((AppCompatActivity) listener, folders.get(position));
                    }
                } else if (item.getItemId() == com.ggmxp.media.videoplayer.R.id.action_filter_duplicate) {
                    if (folders != null && position < folders.size()) {
                        openDuplicateActivity(folders.get(position).folderPath);
                    }
                }

                // Returns false for every item, including the ones it handled.
                return false;
            }
        });
        popup.show();//showing popup menu
    }

    /**
     * The confirm button hands the folder's path and bucket id to DeleteVideoFileProgress. Request
     * code 2000 lets the host Activity's onActivityResult tell this result apart from the
     * duplicate filter's 199.
     */
    private void showDeleteDialog(final Activity activity, final VideoFolderinfo videoFolderinfo, final int position) {
        new MaterialDialog.Builder(activity)
                .title(com.ggmxp.media.videoplayer.R.string.delete__folderdialog_title)
                .content(com.ggmxp.media.videoplayer.R.string.delete_folder_dialog_content)
                .positiveText(com.ggmxp.media.videoplayer.R.string.delete).theme(Theme.LIGHT).negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent((Context) listener, DeleteVideoFileProgress.class);
                        // The folder is the one chosen when the dialog opened, even if folders
                        // was refreshed while it was showing.
                        intent.putExtra("PATH", videoFolderinfo.folderPath);
                        intent.putExtra("BUCKET_ID", videoFolderinfo.bucket_id);
                        // Passes the folder index, not the adapter position, for the host to use
                        // when updating the list after the delete.
                        intent.putExtra("POS", position);
                        ((Activity) listener).startActivityForResult(intent, 2000);
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            // Cancel has an empty callback, so dismissing the dialog leaves the folder untouched.
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

            }
        }).show();
    }

    /**
     * Opens DitinctVideoActivity for the folder's path with FILTER 0 and a fixed title. Request
     * code 199 separates its result from the delete flow. Nothing happens when the listener is
     * null or not an Activity.
     */
    private void openDuplicateActivity(String bucketPath) {
        if (listener != null && listener instanceof Activity) {
            Intent intent = new Intent((Activity) listener, DitinctVideoActivity.class);
            intent.putExtra("Path", bucketPath);
            intent.putExtra("FILTER", 0);
            intent.putExtra("Title", "Duplicate Video(s)");
            ((Activity) listener).startActivityForResult(intent, 199);
            // Called on the activity field, which the constructor set to the same object as
            // listener.
            activity.overridePendingTransition(R.anim.zoom_in_activity, R.anim.scale_to_center);
        }
    }
}
