/*
 * Shows a list or grid of video files in a RecyclerView and can mix in a native ad row. The
 * constructor resolves the host activity, reads the delete-confirmation preference, prepares Glide
 * and highlight colours, then starts an ad request. Once that ad arrives, one row in every
 * frequency_ adapter positions becomes an ad. toDataPosition converts adapter positions back to
 * indexes in the shared videos list, and every click, bind and section lookup goes through it. Row
 * menu actions (delete, details, share, lock) change that same list and then notify the adapter
 * and the listeners so the screen and the host stay in step.
 */
package com.ixrovel.music.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.ViewPropertyTransition;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.velvodor.fenster.model.VideoFileInfo;
import com.ixrovel.music.details.MainDialogs;
import com.ixrovel.music.data.VideoDiffCallback;
import com.ixrovel.music.filemove.SingleFileMoveTask;
import com.ixrovel.music.videoplayer.PrefsHelper;
import com.ixrovel.photosgallery.ui.CheckView;
import com.ixrovel.photosgallery.utils.MediaUtils;
import com.ixrovel.themelibrary.ItemClickListener;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.glide.GlideImageLoader;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.yalantis.ucrop.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {


    /**
     * Set only when itemListener is an AppCompatActivity, and used for resources, dialogs, ad
     * loading and deletes.
     */
    AppCompatActivity activity = null;
    /**
     * True means a confirmation dialog is shown before a delete. It is loaded from preferences and
     * updated by both buttons of that dialog.
     */
    private boolean confirmBeforeDelete = true;
    ItemClickListener selectionListener;
    /**
     * Selection flags keyed by data position, not adapter position, and supplied from outside
     * through setSelectedItems.
     */
    private SparseBooleanArray selectedItems;
    private boolean showCheckBoxes = false;
    private boolean selectionMode = false;

    private RequestOptions glideOptions;
    /**
     * Values above 1 pick the grid layouts and view type 1, and 1 picks the list layout and view
     * type 0.
     */
    private int spanCount = 1;
    /**
     * Shared with the caller. updateVideos, deleteVideo and removeVideo change this same list
     * object in place.
     */
    private List<VideoFileInfo> videos;
    private final VideoListFragment.VideoActionListener itemListener;
    /**
     * Chooses the unlock menu and dialog wording, and is passed to SingleFileMoveTask to set the
     * move direction.
     */
    private boolean locked = false;
    /**
     * Remote switch. Ad rows appear only when this flag and nativeAdLoaded are both true.
     */
    private boolean adsEnabled = false;

    public VideoAdapter(List<VideoFileInfo> videos, ItemClickListener selectionListener, VideoListFragment.VideoActionListener itemListener, int spanCount, boolean locked) {
        this.videos = videos;
        this.itemListener = itemListener;
        this.locked = locked;
        this.selectionListener = selectionListener;
        this.spanCount = spanCount;
        // itemListener is cast to Context here, so it must be a Context. When the stored flag is
        // absent, confirmation defaults to on.
        this.confirmBeforeDelete = PrefsHelper.getBooleanOrTrue((Context) itemListener, "DELETE_DIALOG_NOT_SHOW");

        nativeAds = new ArrayList();
        // Must run before the colour and ad setup below, because those steps use activity. If
        // itemListener is not an AppCompatActivity, activity stays null and the resource lookups
        // fail.
        resolveActivity();

        glideOptions = new RequestOptions();
        glideOptions.placeholder(R.drawable.video_placeholder);
        glideOptions.error(R.drawable.video_placeholder);
        glideOptions.centerCrop();
        // Picks the colour that selected rows get in onBindViewHolder.
        updateHighlightColor();
        transparentColor = activity.getResources().getColor(R.color.transparent);
        adsEnabled = RemoteConfigHelper.isNativeAdsEnabled(activity);
        // Loads asynchronously. Until the callback fires, no ad rows exist and adapter positions
        // equal data positions.
        loadNativeAd();
    }

    /**
     * Night mode uses the night background colour. Otherwise a gradient theme gets a
     * semi-transparent colour, and plain light themes keep gray 200.
     */
    private void updateHighlightColor() {

        if (ThemeUtils.isNightMode(activity)) {
            highlightColor = activity.getResources().getColor(R.color.night_mode_bg_checkednav);
        } else {
            highlightColor = activity.getResources().getColor(R.color.material_gray_200);
            if (ThemeUtils.isGradientThemeEnabled(activity)) {
                highlightColor = activity.getResources().getColor(R.color.semi_transparent_c);
            }
        }

    }

    /**
     * Leaves activity null when itemListener is null or is not an AppCompatActivity.
     */
    private void resolveActivity() {
        if (itemListener != null) {
            if (itemListener instanceof AppCompatActivity) {
                activity = (AppCompatActivity) itemListener;
            }
        }
    }

    int highlightColor = 0;
    int transparentColor = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is chosen by span mode and then by view type, so grid holders never get list
        // layouts.
        if (spanCount > 1) {
            if (viewType == 2) {
                View nativeAdView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.native_ad_layout_video_grid,
                                parent, false);
                return new NativeAdViewHolder(nativeAdView);
            } else if (viewType == 1) {
                try {
                    View videoItem = LayoutInflater.from(parent.getContext())
                            .inflate(com.ggmxp.media.videoplayer.R.layout.fragment_video_grid_item,
                                    parent, false);
                    return new VideoViewHolder(videoItem);
                } catch (Exception e) {
                    // If inflating with the parent's context throws, the same layout is tried
                    // again with the activity as inflater context.
                    Crashlytics.log("Video GRID Failed");
                    Crashlytics.logException(e);
                    if (activity != null) {
                        View videoItem = LayoutInflater.from(activity)
                                .inflate(com.ggmxp.media.videoplayer.R.layout.fragment_video_grid_item, parent, false);
                        return new VideoViewHolder(videoItem);
                    } else {
                        Crashlytics.log("Video GRID Adapter Now Working fine");
                    }

                }
            }
        } else {
            if (viewType == 2) {
                View nativeAdView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.native_ad_layout_videolist,
                                parent, false);
                return new NativeAdViewHolder(nativeAdView);
            } else if (viewType == 0) {
                try {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(com.ggmxp.media.videoplayer.R.layout.fragment_videoitem,
                                    parent, false);
                    return new VideoViewHolder(view);
                } catch (Exception e) {
                    Crashlytics.log("Video Adapter Failed");
                    Crashlytics.logException(e);
                    if (activity != null) {
                        View view = LayoutInflater.from(activity)
                                .inflate(com.ggmxp.media.videoplayer.R.layout.fragment_videoitem, parent, false);
                        return new VideoViewHolder(view);
                    }
                }

            }
        }
        // Reached when viewType does not match the current span mode, or when inflation failed and
        // no activity is available.
        return new VideoViewHolder(null);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 and every multiple of 250 become ads once an ad is loaded. For example, rows
        // 0 and 250 are ads, row 1 is a video, and row 251 is a video.
        return nativeAdLoaded && adsEnabled && (position % frequency_ == 0) ? 2 : spanCount > 1 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int adapterPosition) {
        if (holder instanceof VideoViewHolder) {
            // All lookups into videos, selectedItems and the click callbacks use this data index.
            // Example with ads: adapter row 251 becomes data index 249.
            int position = toDataPosition(adapterPosition);
            VideoViewHolder videoHolder = (VideoViewHolder) holder;

            // Stored on the holder so that later code can reach the bound VideoFileInfo directly.
            videoHolder.videoInfo = videos.get(position);
            videoHolder.titleView.setText(videoHolder.videoInfo.file_name);
            videoHolder.durationView.setText(videoHolder.videoInfo.getFile_duration_inDetail());
            videoHolder.creationTimeView.setText("Modified: " + videoHolder.videoInfo.getCreatedDateFormat());
            videoHolder.fileSizeView.setText("Size " + videoHolder.videoInfo.getStringSizeLengthFile());

            // A thumbnail is requested only for an existing file, and any exception from the
            // lookup or Glide call is ignored so the text fields still show.
            try {
                if (videos != null) {
                    if (videos.get(position) != null) {

                        if (videos.get(position).file_path != null) {
                            File f = new File((videos.get(position).file_path));
                            if (f != null && f.exists()) {
                                // Loads a 10% size thumbnail first and fades the image in with
                                // fadeInListener.
                                GlideImageLoader.with((Activity) itemListener).load(f).thumbnail(0.1f).transition(GenericTransitionOptions.with(fadeInListener)).into(videoHolder.thumbnailView);
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }

            String newTag = videos.get(position).newTag;
            // A null or empty tag clears the text so a recycled holder does not keep the previous
            // row's tag.
            if (!TextUtils.isEmpty(newTag)) {
                videoHolder.newTagView.setText(newTag);
            } else {
                videoHolder.newTagView.setText("");
            }

            if (showCheckBoxes) {
                // Visibility is changed only when it differs from what is wanted.
                if (videoHolder.checkView.getVisibility() == View.GONE) {
                    videoHolder.checkView.setVisibility(View.VISIBLE);
                }
            } else {
                if (videoHolder.checkView.getVisibility() == View.VISIBLE) {
                    videoHolder.checkView.setVisibility(View.GONE);
                }
            }


            // The overflow menu is hidden during multi-select so that taps act on the selection.
            if (selectionMode) {
                videoHolder.menuButton.setVisibility(View.GONE);
            } else {
                videoHolder.menuButton.setVisibility(View.VISIBLE);
            }
            // Without a selectedItems map, the check state and background stay as the last bind
            // left them.
            if (selectedItems != null) {
                setCheckState(selectedItems.get(position), videoHolder.checkView);
                if (selectedItems.get(position)) {
                    videoHolder.itemView.setBackgroundColor(highlightColor);
                } else {
                    videoHolder.itemView.setBackgroundColor(transparentColor);
                }
            }
        }
        if (holder instanceof NativeAdViewHolder) {
            UnifiedNativeAd nativeAd = null;
            // Only the first loaded ad is used. loadNativeAd asks for one, so every ad row shows
            // the same ad.
            if (nativeAds.size() > 0) {
                nativeAd = (UnifiedNativeAd) nativeAds.get(0);
            }
            NativeAdViewHolder nativeAdHolder = (NativeAdViewHolder) holder;

            nativeAdHolder.adChoicesContainer.removeAllViews();
            // An ad row with no ad keeps its layout but gets no content.
            if (nativeAd == null) {
                return;
            } else {
                Log.d("Ad values", "Ad values - " + nativeAd.toString());
            }
            if (!TextUtils.isEmpty(nativeAd.getBody()))
                nativeAdHolder.bodyView.setText(nativeAd.getBody());


            nativeAdHolder.titleView.setText(nativeAd.getHeadline());
            nativeAdHolder.callToActionView.setText(nativeAd.getCallToAction());
            nativeAdHolder.sponsoredView.setText(nativeAd.getAdvertiser());
            String storeOrSocial = "";
            // When both are present, the price replaces the store text and gets a leading space.
            if (!TextUtils.isEmpty(nativeAd.getStore()))
                storeOrSocial = "" + nativeAd.getStore();
            if (!TextUtils.isEmpty(nativeAd.getPrice()))
                storeOrSocial = " " + nativeAd.getPrice();


            nativeAdHolder.socialView.setText(storeOrSocial);

            nativeAdHolder.adView.setMediaView(nativeAdHolder.mediaView);

            nativeAdHolder.adView.setCallToActionView(nativeAdHolder.callToActionView);
            nativeAdHolder.adView.setStoreView(nativeAdHolder.socialView);
            // Must come after the asset views are registered so the ad SDK binds its clicks and
            // impressions to them.
            nativeAdHolder.adView.setNativeAd(nativeAd);

        }
    }

    /**
     * Holds the views of one video row and sends taps and long presses to the selection or
     * playback listeners as data positions.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        public final View itemView;
        ImageView thumbnailView;
        TextView titleView;
        TextView durationView;
        TextView newTagView;
        TextView fileSizeView;
        TextView creationTimeView;
        ProgressBar progressView;
        ImageView menuButton;
        public CheckView checkView;
        public VideoFileInfo videoInfo;

        public VideoViewHolder(View itemView) {
            super(itemView);


            this.itemView = itemView;

            menuButton = (ImageView) this.itemView.findViewById(com.ggmxp.media.videoplayer.R.id.menu);
            thumbnailView = (ImageView) this.itemView.findViewById(com.ggmxp.media.videoplayer.R.id.thumbnailimageView1);
            // In grid mode the thumbnail is made 4:3 tall. For example, a max width of 300 gives a
            // height of (4*300)/3 = 400. Integer division drops any fraction.
            if (spanCount > 1) {
                // ImageView.getMaxWidth exists only from API 16, so older devices keep the layout
                // height.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    int imageHeight = (4 * thumbnailView.getMaxWidth()) / 3;

                    thumbnailView.getLayoutParams().height = imageHeight;
                }

            }
            durationView = (TextView) this.itemView.findViewById(com.ggmxp.media.videoplayer.R.id.duration);
            titleView = (TextView) this.itemView.findViewById(android.support.v4.R.id.title);
            newTagView = (TextView) this.itemView.findViewById(com.ggmxp.media.videoplayer.R.id.newTag);
            fileSizeView = (TextView) this.itemView.findViewById(com.ggmxp.media.videoplayer.R.id.byfileSize);
            creationTimeView = (TextView) this.itemView.findViewById(com.ggmxp.media.videoplayer.R.id.creationtime);
            progressView = (ProgressBar) this.itemView.findViewById(com.ggmxp.media.videoplayer.R.id.resumepositionView);
            checkView = (CheckView) this.itemView.findViewById(com.ggmxp.media.videoplayer.R.id.item_check_view);


            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
            menuButton.setOnClickListener(this);
            thumbnailView.setOnClickListener(this);
            // A long press on the thumbnail reports the whole row view, the same as a long press
            // on the row.
            thumbnailView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (selectionListener != null)
                        selectionListener.onItemClick2(itemView, toDataPosition(getAdapterPosition()));
                    return true;
                }
            });

            checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectionListener != null)
                        selectionListener.onItemChecked(checkView.isSelected(), toDataPosition(getAdapterPosition()));
                }
            });

        }


        @Override
        public void onClick(View view) {

            // RecyclerView.NO_POSITION (-1) maps to -1 without ads and to -2 with ads, so the
            // guard below drops clicks on holders being removed.
            int position = toDataPosition(getAdapterPosition());

            if (position < 0)
                return;

            // Each branch compares view ids, so one tap can match more than one branch only if two
            // of these views share an id.
            if (view.getId() == menuButton.getId()) {
                if (videos != null)
                    if (position < videos.size()) {
                        showPopupMenu(view, position);
                    }
            }

            if (view.getId() == itemView.getId()) {
                // In selection mode a row tap toggles selection. Otherwise playback starts from
                // this row on a copy of the list, so later edits to videos do not reach the
                // player.
                if (selectionListener != null && selectionMode)
                    selectionListener.onPositionChanged(toDataPosition(getAdapterPosition()));
                else {
                    if (itemListener != null) {
                        itemListener.playVideos(new ArrayList<>(videos), position);
                    }
                }
            }

            if (view.getId() == thumbnailView.getId()) {
                if (itemListener != null)
                    if (videos != null) {
                        // The thumbnail path checks bounds before playing, which the row-tap path
                        // does not do.
                        if (position < videos.size())
                            if (selectionListener != null && selectionMode)
                                selectionListener.onPositionChanged(toDataPosition(getAdapterPosition()));
                            else
                                itemListener.playVideos(new ArrayList<>(videos), position);
                    }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Reports the pressed view, which is the row itself since only itemView uses this
            // listener.
            if (selectionListener != null)
                selectionListener.onItemClick2(view, toDataPosition(getAdapterPosition()));
            return true;
        }

    }

    // Maps an adapter position to a position in the video list, skipping the ad slot.
    private int toDataPosition(int adapterPosition) {

        // Subtracts the ad rows above plus the one at row 0. Row 1 becomes 0, row 249 becomes 248,
        // and row 251 becomes 251 - 1 - 1 = 249. An ad row such as 0 maps to -1.
        if (nativeAdLoaded && adsEnabled) {
            return adapterPosition - (adapterPosition / frequency_) - 1;
        }

        return adapterPosition;
    }

    @Override
    public int getItemCount() {
        if (videos != null) {
            // Adds a row for each ad slot: one at 0 and one more after every frequency_ - 1
            // videos, so 249 videos give 250 rows and 250 videos give 252.
            if (nativeAdLoaded && adsEnabled) {
                return videos.size() + 1 + (videos.size() - 1) / (frequency_ - 1);
            }
            return videos.size();
        } else {
            return 0;
        }
    }

    /**
     * Used by the fast-scroll bubble to show the first character of the file name.
     */
    @NonNull
    @Override
    public String getSectionName(int position) {
        try {
            // Ad rows map to -1 and an empty name makes substring throw, so both land in the catch
            // and show no letter.
            String sortingKey = videos.get(toDataPosition(position)).file_name;

            if (sortingKey != null)
                return sortingKey.substring(0, 1);
            else
                return "";
        } catch (Exception e) {
            return "";
        }
    }

    public void updateVideos(LinkedList<VideoFileInfo> videosNew) {
        try {
            // The diff is computed first and synchronously, while this.videos still holds the old
            // entries, because the clear below empties that same list.
            final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new VideoDiffCallback(this.videos, videosNew));

            this.videos.clear();
            // Copies into the existing list object instead of replacing it, so the caller's
            // reference stays current.
            this.videos.addAll(videosNew);
            // The diff speaks in data positions, which the ad rows shift, so with ads every row
            // is redrawn.
            if (nativeAdLoaded && adsEnabled)
                notifyDataSetChanged();
            else
                diffResult.dispatchUpdatesTo(this);
        } catch (Exception e) {
            Crashlytics.log("VideoDiffCallBack Failed");
            Crashlytics.logException(e);
            // After a failure, the adapter holds the new list object itself and stops sharing the
            // old one.
            this.videos = videosNew;
            notifyDataSetChanged();
        }
    }

    /**
     * Only stores the value. getItemViewType and new holders read it, so the layout changes when
     * rows are next bound and created.
     */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    /**
     * position is a data index. The delete paths check it against the list size, and the other
     * actions use it directly.
     */
    private void showPopupMenu(View view, final int position) {
        try {
            PopupMenu popup = new PopupMenu(view.getContext(), view);
            MenuInflater inflater = popup.getMenuInflater();
            // Locked lists get the unlock menu, so the lock action moves videos out instead of in.
            if (locked)
                inflater.inflate(com.ggmxp.media.videoplayer.R.menu.list_menu_video_options_unlock, popup.getMenu());
            else
                inflater.inflate(com.ggmxp.media.videoplayer.R.menu.list_menu_video_options, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.action_delete) {
                        // With confirmation on, the dialog does the delete. Otherwise the video is
                        // deleted at once.
                        if (confirmBeforeDelete) {

                            if (position > -1)
                                if (videos != null) {
                                    if (position < videos.size())
                                        showDeleteDialog((AppCompatActivity) itemListener, videos.get(position), position);
                                }

                        } else {

                            if (position > -1)
                                if (videos != null) {
                                    if (position < videos.size())
                                        deleteVideo(videos.get(position), position);
                                }

                        }


                    } else if (item.getItemId() == com.ggmxp.media.videoplayer.R.id.action_detail) {
                        // Details and share cast itemListener to AppCompatActivity, so they rely
                        // on the same host type as the constructor.
                        MainDialogs.showFileProperties((AppCompatActivity) itemListener, videos.get(position));

                    } else if (item.getItemId() == R.id.action_share) {
                        shareVideo((AppCompatActivity) itemListener, videos.get(position));

                    } else if (item.getItemId() == com.ggmxp.media.videoplayer.R.id.action_lock) {
                        // The lock dialog opens only while the activity is alive.
                        if (ThemeUtils.isActivityAlive(activity)) {
                            showLockDialog(activity, videos.get(position), position);
                        }
                    }
                    // Returning false leaves the event unconsumed after this handler has already
                    // acted.
                    return false;
                }
            });
            popup.show();

        } catch (Exception e) {
            // Any failure while building or showing the menu is logged and no menu appears.
            Crashlytics.log("CUSTOM ERROR = " + e.getMessage());
        }
    }

    /**
     * Starts the background move, then drops the row at once without waiting for the move to
     * finish.
     */
    private void removeVideo(VideoFileInfo videoFileInfo, int position) {
        new SingleFileMoveTask(activity, videoFileInfo, locked).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (videos != null) {
            // Removal is by index, so the list must not have changed since the menu captured
            // position.
            videos.remove(position);
            ((VideoListFragment) selectionListener).onVideoRemoved(videoFileInfo);
            // position is a data position, which the ad rows shift, so with ads every row is
            // redrawn.
            if (nativeAdLoaded && adsEnabled) {
                notifyDataSetChanged();
            } else {
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, videos.size());
            }
        }
        if (itemListener != null) {
            // Tells the host the list changed, whichever notify path was taken.
            itemListener.onListChanged();
        }
    }

    /**
     * Sends the file through the system share chooser with a video MIME type.
     */
    public void shareVideo(Activity activity, VideoFileInfo videoFileInfo) {
        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
        intentShareFile.setType("video/*");
        try {
            if (ThemeUtils.isOreoOrAbove()) {
                Uri apkURI = FileProvider.getUriForFile(
                        activity,
                        "com.ggmxp.media.videoplayer.provider", new File(videoFileInfo.file_path));
                intentShareFile.putExtra(Intent.EXTRA_STREAM, apkURI);
                activity.startActivity(Intent.createChooser(intentShareFile, "Share video"));
            } else {
                intentShareFile.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoFileInfo.file_path)));
                activity.startActivity(Intent.createChooser(intentShareFile, "Share video"));
            }
        } catch (Exception e) {
            // Covers errors such as a path the provider cannot map, or no activity able to handle
            // the share.
            Toast.makeText(activity, "Error in sharing!", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Asks before deleting. The checkbox lets the user turn this dialog off for later deletes.
     */
    private void showDeleteDialog(final Activity activity, final VideoFileInfo videoFileInfo, final int position) {
        new MaterialDialog
                .Builder(activity)
                .title(com.ggmxp.media.videoplayer.R.string.delete_dialog_title)
                .theme(Theme.LIGHT)
                .content(com.ggmxp.media.videoplayer.R.string.delete_dialog_content)
                .positiveText(com.ggmxp.media.videoplayer.R.string.delete)
                .checkBoxPromptRes(R.string.update_not_show, false, null)
                .negativeText(R.string.cancel)


                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteVideo(videoFileInfo, position);
                        // Ticking the checkbox turns confirmation off for this adapter and stores
                        // the same choice under the preference key the constructor reads.
                        confirmBeforeDelete = !dialog.isPromptCheckBoxChecked();
                        PrefsHelper.putBoolean(activity, "DELETE_DIALOG_NOT_SHOW", !dialog.isPromptCheckBoxChecked());
                        itemListener.onListChanged();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancel also saves the checkbox choice, so "don't show again" applies
                        // even when nothing is deleted.
                        PrefsHelper.putBoolean(activity, "DELETE_DIALOG_NOT_SHOW", !dialog.isPromptCheckBoxChecked());
                        confirmBeforeDelete = !dialog.isPromptCheckBoxChecked();
                    }
                })
                .show();

    }

    /**
     * Deletes the video in storage and then removes its row. Nothing happens if the activity is no
     * longer alive.
     */
    public void deleteVideo(VideoFileInfo videoFileInfo, int position) {
        if (videoFileInfo != null) {
            long row_ID = videoFileInfo.getRow_ID();
            if (ThemeUtils.isActivityAlive(activity)) {
                // A positive row ID means the video is known to the media store, so it is deleted
                // through MediaUtils. Otherwise the file is deleted directly by path.
                if (row_ID > 0) {
                    try {
                        MediaUtils.deleteVideo(activity, row_ID);
                    } catch (Exception e) {
                        // A media store failure is only printed, and the row below is still
                        // removed.
                        e.printStackTrace();
                    }
                } else if (videoFileInfo.file_path != null) {
                    deleteFile(videoFileInfo.file_path);
                }

                // position is a data index. With ads on, the adapter indexes differ, so the whole
                // list is redrawn.
                videos.remove(position);
                ((VideoListFragment) selectionListener).onVideoRemoved(videoFileInfo);
                if (nativeAdLoaded && adsEnabled) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRemoved(position);
                    // Rebinds the rows from position on so that their bound positions stay
                    // correct.
                    notifyItemRangeChanged(position, videos.size());
                }
            }

        }
    }

    /**
     * Returns File.delete's result. A null path or a thrown exception returns false.
     */
    public boolean deleteFile(final String path) {
        if (path != null) {
            try {
                File file = new File(path);
                return file.delete();
            } catch (Exception e) {
                Crashlytics.logException(new Throwable("Issue in FIle Deletion", e));
            }
        }
        return false;
    }

    /**
     * Deletes the file and then asks the media scanner to rescan the path so it disappears from
     * media queries.
     */
    public void deleteFilePermanently(final String path) {
        if (path != null) {
            try {
                File file = new File(path);
                file.delete();
                notifyMediaScanner(file);
            } catch (Exception e) {
                Crashlytics.logException(new Throwable("deletefilePermanantly failed", e));
            }
        }
    }

    /**
     * Deletes by media store row when one exists and otherwise by path. It leaves videos and the
     * adapter unchanged, so callers must update the list themselves.
     */
    public void deletePermanently(VideoFileInfo videoFileInfo) {
        try {
            if (ThemeUtils.isActivityAlive(activity)) {
                if (videoFileInfo.row_ID > 0) {
                    MediaUtils.deleteVideo(activity.getApplicationContext(), videoFileInfo.row_ID);
                } else {
                    deleteFilePermanently(videoFileInfo.file_path);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("deletefilePermanantly failed", e));
        }

    }

    /**
     * The broadcast goes through the application context and is skipped when no activity was
     * resolved.
     */
    private void notifyMediaScanner(File f) {
        try {
            if (activity != null) {
                Context context = activity.getApplicationContext();
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f));
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            Log.e("ERROR ON DELETING", e.toString());
        }
    }

    /**
     * Keeps the default, so items have no stable IDs.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);

    }

    /**
     * Read during binding, so the caller must notify the adapter for visible rows to change.
     */
    public void setShowCheckBoxes(boolean showCheckBoxes) {
        this.showCheckBoxes = showCheckBoxes;
    }


    /**
     * The caller keeps ownership of this map and must key it by data position to match
     * onBindViewHolder.
     */
    public void setSelectedItems(SparseBooleanArray selectedItems) {
        this.selectedItems = selectedItems;
    }

    private void setCheckState(boolean checked, CheckView view) {
        if (checked) {
            view.setChecked(true);
        } else {
            view.setChecked(false);
        }
    }

    /**
     * Decides whether a tap toggles selection or plays a video, and whether the row menu is shown.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    private void showLockDialog(Activity activity, VideoFileInfo videoFileInfo, int position) {


        String header = "Lock";
        String message = "Videos will be moved in private folder. Only you can watch them.";

        // The locked state flips the wording. header is also reused as the confirm button text.
        if (locked) {
            header = "Unlock ";
            message = "Video(s) will be moved to public";
        }

        new MaterialDialog
                .Builder(activity)
                .title(header + " video?")
                .theme(Theme.LIGHT)
                .content(message)
                .positiveText(header)
                .negativeText(R.string.cancel)


                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (videoFileInfo == null) {
                            return;
                        }
                        // Checks the adapter's own activity, not the dialog's, before moving the
                        // video.
                        if (ThemeUtils.isActivityAlive(VideoAdapter.this.activity)) {
                            removeVideo(videoFileInfo, position);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {


                    }
                })
                .show();
    }


    /**
     * Holds loaded ads in arrival order. Binding reads only index 0.
     */
    private ArrayList nativeAds;
    /**
     * Turns on the ad rows, toDataPosition's offset and the full-redraw paths once the first ad
     * arrives.
     */
    private boolean nativeAdLoaded = false;

    /**
     * Requests a single native ad for the unit ID in the string resources.
     */
    private void loadNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(activity,
                activity.getString(R.string.native_ad_unit_id));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            //This is the callback to be executed when a new ad is successfully loaded.
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                nativeAds.add(nativeAd);
                // From here on, positions shift: every existing row moves down at least one slot.
                nativeAdLoaded = true;
                // Short lists (fewer than 5 videos) get an insert at position 0. Longer lists,
                // which may gain more than one ad row, are redrawn whole.
                if (videos != null && videos.size() < 5)
                    VideoAdapter.this.notifyItemInserted(0);
                else
                    VideoAdapter.this.notifyDataSetChanged();
            }
        });
        AdLoader adLoader = builder.withAdListener(new AdListener() {   //this is the AdListener for the add loader and not for the ad.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                        + " load another.");
            }
        }).build();
        // Asks for exactly one ad.
        adLoader.loadAds(new AdRequest.Builder().build(), 1);
    }

    /**
     * Ad spacing in adapter rows. getItemViewType, toDataPosition and getItemCount all use it, so
     * they must stay in agreement if it changes.
     */
    private final int frequency_ = 250;

    /**
     * Holds the views of an ad row and registers them with the UnifiedNativeAdView so the ad SDK
     * can track them.
     */
    private static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        UnifiedNativeAdView adView;
        MediaView mediaView;
        TextView titleView;
        TextView bodyView;
        TextView socialView;
        TextView sponsoredView;
        Button callToActionView;
        LinearLayout adChoicesContainer;

        NativeAdViewHolder(View convertView) {
            super(convertView);

            // The MediaView will display a video asset if one is present in the ad, and the
            // first image asset otherwise.
            adView = (UnifiedNativeAdView) convertView.findViewById(R.id.ad_view);
            mediaView = (MediaView) convertView.findViewById(R.id.native_ad_media);
            // Set other ad assets.
            titleView = (TextView) convertView.findViewById(R.id.native_ad_title);
            bodyView = (TextView) convertView.findViewById(R.id.native_ad_body);
            socialView = (TextView) convertView.findViewById(R.id.native_ad_social_context);
            sponsoredView = (TextView) convertView.findViewById(R.id.native_ad_sponsored_label);
            callToActionView = (Button) convertView.findViewById(R.id.native_ad_call_to_action);
            adChoicesContainer = (LinearLayout) convertView.findViewById(R.id.ad_choices_container);

            // Registers the asset views once per holder. onBindViewHolder registers the media,
            // call-to-action and store views again and then attaches the ad.
            adView.setCallToActionView(callToActionView);
            adView.setBodyView(bodyView);
            adView.setMediaView(mediaView);
            adView.setAdvertiserView(sponsoredView);
        }

    }

    // Fade in images
    ViewPropertyTransition.Animator fadeInListener = new ViewPropertyTransition.Animator() {
        @Override
        public void animate(View view) {
            // Starts fully transparent so that the 500 ms animation runs from invisible to opaque
            // on every new image.
            view.setAlpha(0f);
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            fadeAnim.setDuration(500);
            fadeAnim.start();
        }
    };

}
