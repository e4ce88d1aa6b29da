/*
 * Binds Playlist objects into ytubet_video_item rows. Each row shows the title and channel title,
 * the item count as "N video(s)", the publish date, and a medium thumbnail loaded through
 * GlideImageLoader. A tap on the row or on its thumbnail passes the bound Playlist to the
 * listener. The listener also serves as the Glide context by a cast to Activity, so in practice it
 * is the host activity that YTubePlayListFragment passes in.
 */
package com.ixrovel.music.ytube.playlist;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.ViewPropertyTransition;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistSnippet;
import com.ixrovel.themelibrary.glide.GlideImageLoader;
import com.yalantis.ucrop.R;

import java.util.List;

public class YTubePlaylistRecyclerViewAdapter extends RecyclerView.Adapter<YTubePlaylistRecyclerViewAdapter.ViewHolder> {

    /**
     * Held as given and read by position in onBindViewHolder and getItemCount. It must be
     * non-null, and the fragment only builds an adapter for a non-empty list.
     */
    private final List<Playlist> mValues;
    private final YTubePlayListFragment.OnListFragmentInteractionListener mListener;
    private RequestOptions requestOptions;


    /**
     * Fades a view from alpha 0 to 1 over 500 ms, setting alpha to 0 first so the fade starts from
     * invisible.
     */
    ViewPropertyTransition.Animator animationObject = new ViewPropertyTransition.Animator() {
        @Override
        public void animate(View view) {
            // the entire view is used for the fade animation
            view.setAlpha(0f);

            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            fadeAnim.setDuration(500);
            fadeAnim.start();
        }
    };

    public YTubePlaylistRecyclerViewAdapter(List<Playlist> mObjectList,
                                            YTubePlayListFragment.OnListFragmentInteractionListener listener) {
        mValues = mObjectList;
        mListener = listener;
        // R here is com.yalantis.ucrop.R, so the placeholder drawable is resolved through that
        // library's resource class.
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.video_placeholder);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(com.ggmxp.media.videoplayer.R.layout.ytubet_video_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Stored on the holder so both click listeners report the item currently bound to it, not
        // one captured from an earlier bind.
        holder.mItem = mValues.get(position);

        PlaylistSnippet detail = holder.mItem.getSnippet();

        if (detail != null) {
            // The title joins detail.getTitle() and detail.getChannelTitle() with a single space.
            holder.tiitleTextView.setText(detail.getTitle() + " " + detail.getChannelTitle());

            // When contentDetails is null the count view is left untouched, keeping any text from
            // a row previously bound to this holder.
            if(mValues.get(position)!=null && mValues.get(position).getContentDetails()!=null)
            {
                holder.videoCountTextView.setText(mValues.get(position).getContentDetails().getItemCount() + " video(s)");
            }
            if (detail.getPublishedAt() != null) {
                // The publish timestamp is shown as its string form, with no further formatting.
                holder.countTextView.setText(""+detail.getPublishedAt());
            }
        }


        // A null snippet, missing thumbnails or medium size, or a listener that is not an Activity
        // all end in the empty catch, leaving the image view as it was. thumbnail(0.25f) first
        // shows a quarter-size version while the full image loads.
        try {
            String imageUrl = detail.getThumbnails().getMedium().getUrl();

            GlideImageLoader.with((Activity) mListener)
                    .asBitmap().load(imageUrl).thumbnail(0.25f)
                    .into(holder.imageView);


        } catch (Exception e) {

        }

        // The thumbnail gets its own listener as well, so a tap there reports the item just like a
        // tap elsewhere on the row.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onYTubePlaylistFragmentInteraction(holder.mItem);
                }
            }
        });


        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onYTubePlaylistFragmentInteraction(holder.mItem);

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Equals the list size; no header or footer rows are added.
        return mValues.size();
    }

    /**
     * Looks up each row's views once at creation, so binding does not repeat findViewById. The
     * title view's id comes from android.support.v4.R rather than the app's own R.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public Playlist mItem;
        public final TextView tiitleTextView;
        public final TextView videoCountTextView;
        public final TextView countTextView;
        public final ImageView imageView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            tiitleTextView = (TextView) view.findViewById(android.support.v4.R.id.title);
            videoCountTextView = (TextView) view.findViewById(com.ggmxp.media.videoplayer.R.id.byfileSize);
            countTextView = (TextView) view.findViewById(com.ggmxp.media.videoplayer.R.id.viewcount);
            imageView = (ImageView) view.findViewById(com.ggmxp.media.videoplayer.R.id.thumbnailimageView1);
        }
    }
}
