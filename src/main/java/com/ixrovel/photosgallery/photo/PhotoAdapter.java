/*
 * Binds a list of MediaStoreData to grid cells, loading each thumbnail from its file path with
 * Glide and drawing check and cover overlays from a selection array the caller supplies. The
 * setters for checkbox visibility, selection array and selection mode only store state, and it
 * shows on the next bind; setItems and replaceItems swap the list reference and rebind every cell.
 * Taps on the check or cover view go to the ItemClickListener. A tap on the cell goes to it only
 * in selection mode; otherwise the whole list and the position go to the MediaSelectionListener.
 */
package com.ixrovel.photosgallery.photo;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.ixrovel.photosgallery.R;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreData;
import com.ixrovel.photosgallery.ui.CheckView;
import com.ixrovel.photosgallery.utils.MediaUtils;
import com.ixrovel.themelibrary.ItemClickListener;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.glide.GlideImageLoader;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private final RequestOptions requestOptions;
    private Activity activity;
    private ItemClickListener selectionListener;
    private List<MediaStoreData> items;
    private PhotosFragment.MediaSelectionListener clickListener;
    private boolean checkboxesVisible = false;
    private FILE_MIME_TYPE mimeType;
    private boolean selectionEnabled = false;
    private SparseBooleanArray selectedItems;

    public PhotoAdapter(Activity activity, PhotosFragment.MediaSelectionListener clickListener, ItemClickListener selectionListener, List<MediaStoreData> items, FILE_MIME_TYPE mimeType) {
        this.activity = activity;
        this.clickListener = clickListener;
        this.selectionListener = selectionListener;
        this.items = items;
        this.mimeType = mimeType;
        this.requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
        // Must run after mimeType is assigned, because the placeholder choice reads it.
        applyPlaceholderOptions();
    }


    /**
     * Only an IMAGE list gets placeholder(0). VIDEO and a null mime type both fall through to the video
     * placeholder.
     */
    private void applyPlaceholderOptions() {
        if (mimeType != null && mimeType == FILE_MIME_TYPE.IMAGE) {
            requestOptions.placeholder(0);
        } else requestOptions.placeholder(R.drawable.video_placeholder);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.photos_fragment_item, parent, false);
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof PhotoViewHolder) {
            PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
            // A null list, null entry or null path falls back to the video placeholder, even in an
            // image list. thumbnail(0.25f) shows a quarter-size load first.
            if (items != null && items.get(position) != null && items.get(position).path != null)
                GlideImageLoader.with(activity).asBitmap().load(Uri.fromFile(new File(items.get(position).path)))
                        .thumbnail(0.25f)
                        .transition(GenericTransitionOptions.with(ThemeUtils.fadeInAnim))
                        .into(holder.imageView);

            else
                holder.imageView.setImageResource(R.drawable.video_placeholder);
            // The icon is only ever switched on here and never hidden.
            if (mimeType == FILE_MIME_TYPE.VIDEO && holder.videoIcon.getVisibility() == View.GONE)
                holder.videoIcon.setVisibility(View.VISIBLE);


            // Both branches are needed because a recycled holder keeps the visibility it had for
            // its last item.
            if (checkboxesVisible) {
                if (holder.checkView.getVisibility() == View.GONE)
                    holder.checkView.setVisibility(View.VISIBLE);
            } else {
                if (holder.checkView.getVisibility() == View.VISIBLE)
                    holder.checkView.setVisibility(View.GONE);
            }
            // SparseBooleanArray.get returns false for a position with no entry, so unmarked items
            // show unchecked and uncovered; with no array, both views are left as they are.
            if (selectedItems != null) {
                updateCheckView(selectedItems.get(position), holder.checkView);
                if (selectedItems.get(position))
                    holder.coverView.setVisibility(View.VISIBLE);
                else
                    holder.coverView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, so onBindViewHolder is never reached without items.
        if (items != null && items.size() > 0)
            return this.items.size();

        return 0;
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        // Uses the first character of the path as the fast-scroll label, e.g. "/sdcard/a.jpg"
        // gives "/". A null list, out-of-range position or empty path throws, and the method
        // returns "" instead.
        try {
            String sectionName = items.get(position).path;
            if (sectionName != null)
                return sectionName.substring(0, 1);
        } catch (Exception ignored) {

        }
        return "";
    }

    public void setItems(List<MediaStoreData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void replaceItems(List<MediaStoreData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter; visible cells change only when they are rebound.
     */
    public void setCheckboxesVisible(boolean checkboxesVisible) {
        this.checkboxesVisible = checkboxesVisible;
    }


    /**
     * Keeps the caller's array rather than a copy, so later changes to it show on the next bind.
     */
    public void setSelectedItems(SparseBooleanArray selectedPositions) {
        this.selectedItems = selectedPositions;
    }

    private void updateCheckView(boolean isSelected, CheckView checkView) {
        if (isSelected)
            checkView.setChecked(true);
        else
            checkView.setChecked(false);
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }


    /**
     * Returns false when the activity is no longer alive or when the delete throws, and the
     * exception is logged to Crashlytics; otherwise returns the result of MediaUtils.deleteFile.
     */
    public boolean deleteFilePermanently(MediaStoreData mediaStoreData) {
        try {
            if (ThemeUtils.isActivityAlive(activity))
                return MediaUtils.deleteFile(mediaStoreData.path);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("deletefilePermanantly failed", e));
        }
        return false;
    }

    /**
     * Listeners are attached once per holder and read getAdapterPosition at click time, so they
     * report the cell's current position after the list changes.
     */
    private class PhotoViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        private final CheckView checkView;
        private final ImageView videoIcon;
        private final View rootView;
        private final View coverView;

        PhotoViewHolder(View v) {
            super(v);

            this.rootView = v;

            imageView = v.findViewById(R.id.imageViewPhoto);
            checkView = v.findViewById(R.id.item_check_view);
            videoIcon = v.findViewById(R.id.imagevideo);
            coverView = v.findViewById(R.id.coverbg);

            checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionListener != null)
                        selectionListener.onItemChecked(checkView.isSelected(), getAdapterPosition());
                }
            });

            // The cover gets the same handler as the check view, so a tap on a covered cell
            // reports the same event.
            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionListener != null)
                        selectionListener.onItemChecked(checkView.isSelected(), getAdapterPosition());
                }
            });

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode a tap only moves the selection. Otherwise items must be an
                    // ArrayList, or the cast throws, and clickListener must be non-null.
                    if (selectionListener != null && selectionEnabled)
                        selectionListener.onPositionChanged(getAdapterPosition());
                    else
                        clickListener.onSelectionChanged((ArrayList<MediaStoreData>) items, getAdapterPosition());
                }
            });


            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Unlike the other handlers, this one needs selectionListener to be non-null.
                    // Returning false leaves the long press unconsumed, so the click handler can
                    // also run.
                    selectionListener.onItemClick2(v, getAdapterPosition());
                    return false;
                }
            });

        }
    }


}
