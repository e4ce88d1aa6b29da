/*
 * Shows the items of a playlist in a RecyclerView, with at most one native ad row. The constructor
 * asks remote config whether native ads are enabled and, if so, starts loading a single ad. The
 * load callback stores the ad, sets addoaded and notifies the view. While both flags are true,
 * getItemCount adds one row, getItemViewType marks positions divisible by AD_DISPLAY_FREQUENCY as
 * ad rows, and getItemPosition shifts adapter positions back to list indexes. A tap on a content
 * row hands its PlaylistItem to the fragment's listener.
 */
package com.ixrovel.music.ytube.playlist;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.ViewPropertyTransition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.api.services.youtube.model.PlaylistItem;
import com.ixrovel.themelibrary.glide.GlideImageLoader;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.ThemeUtils;
import com.yalantis.ucrop.R;

import java.util.ArrayList;
import java.util.List;

public class YTubeplaylistItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Ad rows fall on adapter positions that are multiples of this value, such as 0, 250 and 500,
     * while getItemCount adds a single row for the ad whatever the list length.
     */
    private static final int AD_DISPLAY_FREQUENCY = 250;
    private final List<PlaylistItem> mValues;
    private final YtubePlaylistItemFragment.OnListFragmentInteractionListener mListener;
    private Activity mActivity;
    /**
     * Native ad units that are shown amongst all content in the mAdItems
     */
    private ArrayList mAdItems;
    /**
     * type of ad item
     * @static
     * @type {number}
     */
    private static final int AD_TYPE = 2;
    /**
     * Whether native ads are enabled, and whether one has been loaded.
     */
    private boolean googleNativeAdenable = false;
    /**
     * Set true only by the ad-loaded callback; together with googleNativeAdenable it gates the
     * extra row, the ad view type and the position shift.
     */
    private boolean addoaded = false;

    /**
     * Placeholder shown while a thumbnail loads; built once here and reused for every bind.
     */
    private RequestOptions requestOptions;

    public YTubeplaylistItemRecyclerViewAdapter(Activity activity, List<PlaylistItem> items, YtubePlaylistItemFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mActivity = activity;
        mListener = listener;
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.video_placeholder);
        // Raw list that receives UnifiedNativeAd objects from the load callback; only the first
        // entry is ever bound.
        mAdItems = new ArrayList();

        // Ad loading starts only while the activity is alive, since the AdLoader is built with
        // mActivity; otherwise both ad flags stay false and only content rows appear.
        if (ThemeUtils.isActivityAlive(activity))
        {
            googleNativeAdenable = RemoteConfigHelper.isNativeAdsEnabled(mActivity);
            loadNativeAds();
        }

    }

    /**
     * Type AD_TYPE (2) inflates the native ad layout into an AdHolder; any other type, including
     * the default returned by super.getItemViewType, gets the video row layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        if (viewType == AD_TYPE) {

            View unifiedNativeLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_ad_layout_ytube_videolist, parent, false);
            holder = new AdHolder(unifiedNativeLayoutView);

        } else {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.ggmxp.media.videoplayer.R.layout.ytubet_video_item, parent, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // With the ad active, adapter position 1 maps to list index 0 and position 251 to 249; the
        // ad row itself maps to -1, but the ad branch never uses that value.
        int realPosition = getItemPosition(position);

        if (viewHolder instanceof AdHolder) {

            UnifiedNativeAd adItem = null;
            // addoaded is set only after an ad is added, so whenever an ad row exists this list is
            // non-empty; the check guards the cast and get.
            if(mAdItems.size() > 0) {
                adItem = (UnifiedNativeAd) mAdItems.get(0);
            }

            AdHolder holder = (AdHolder) viewHolder;
            holder.adChoicesContainer.removeAllViews();

            if(adItem != null) {
                Log.d("Ad values" ,"Ad values - " + adItem.toString() );

                // An empty body leaves the text view as it was rather than clearing it.
                if (!TextUtils.isEmpty(adItem.getBody())) {
                    holder.tvAdBody.setText(adItem.getBody());
                }
                holder.tvAdTitle.setText(adItem.getHeadline());
                holder.btnAdCallToAction.setText(adItem.getCallToAction());
                holder.tvAdSponsoredLabel.setText(adItem.getAdvertiser());

                // Store and price are joined with a space, so store "S" and price "1.00" give "S
                // 1.00"; with only a price the text starts with a space, and with neither it is
                // empty.
                String socialContext = "";
                if (!TextUtils.isEmpty(adItem.getStore())) {
                    socialContext = socialContext + adItem.getStore();
                }
                if (!TextUtils.isEmpty(adItem.getPrice())) {
                    socialContext += " " + adItem.getPrice();
                }
                holder.tvAdSocialContext.setText(socialContext);

                holder.unifiedNativeAdView.setMediaView(holder.mvAdMedia);

                holder.unifiedNativeAdView.setCallToActionView(holder.btnAdCallToAction);
                holder.unifiedNativeAdView.setStoreView(holder.tvAdSocialContext);

                // setNativeAd comes after the asset views are registered, so the ad is tied to
                // views already in place.
                holder.unifiedNativeAdView.setNativeAd(adItem);

            }
        } else {

            final ViewHolder holder = (ViewHolder) viewHolder;
            // mItem is kept on the holder so the click listeners read whichever item was bound
            // last instead of capturing realPosition.
            holder.mItem = mValues.get(realPosition);

            if(mValues.get(realPosition) != null)
            {
                if(mValues.get(realPosition).getSnippet() != null)
                {
                    holder.tiitleTextView.setText(mValues.get(realPosition).getSnippet().getTitle());
                }
                // Both the content details and the publish time are checked because either can be
                // absent; the count view shows the publish time in its toString form.
                if(mValues.get(realPosition).getContentDetails() != null && mValues.get(realPosition).getContentDetails().getVideoPublishedAt() != null)
                {
                    holder.countTextView.setText(mValues.get(realPosition).getContentDetails().getVideoPublishedAt().toString());
                }
            }

            // A null snippet, thumbnails or medium entry throws here and is swallowed, so no load
            // request is made for this bind; the listener is cast to Activity to act as the
            // loader's context.
            try {
                String url =mValues.get(realPosition).getSnippet().getThumbnails().getMedium().getUrl();
                GlideImageLoader.with((Activity) mListener).asBitmap().load(url).thumbnail(0.25f).apply(requestOptions).transition(GenericTransitionOptions.with(animationObject)).into(holder.imageView);
            }catch (Exception e)
            {

            }
            // The thumbnail and the whole row report the same item; the null check covers a
            // listener that was null when the adapter was built.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onYTubePlayListItemFragmentInteraction(holder.mItem);
                    }
                }
            });
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mListener) {
                        mListener.onYTubePlayListItemFragmentInteraction(holder.mItem);
                    }
                }
            });

        }
    }

    /**
     * Fade-in used as the thumbnail transition: the view starts transparent and its alpha animates
     * from 0 to 1 over 500 ms.
     */
    ViewPropertyTransition.Animator animationObject = new ViewPropertyTransition.Animator() {
        @Override
        public void animate(View view) {
            view.setAlpha(0f);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            objectAnimator.setDuration(500);
            objectAnimator.start();
        }
    };

    /**
     * A null list gives 0 rows even if an ad has loaded; otherwise the ad adds one row, so 10
     * items plus a loaded, enabled ad give 11.
     */
    @Override
    public int getItemCount() {

        int count = 0;
        if(mValues != null)
        {
            count = mValues.size();

            if(addoaded && googleNativeAdenable)
            {
                count += 1;
            }
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {

        // Example: with the ad active, position 0 returns AD_TYPE and positions 1 to 249 return
        // the default type.
        return (addoaded  && googleNativeAdenable) && position % AD_DISPLAY_FREQUENCY == 0 ? AD_TYPE : super.getItemViewType(position);
    }

    /**
     * Converts an adapter position to a list index by subtracting the ad rows at or before it:
     * position / 250 ad rows after the first, plus the one at 0. Without the ad active, positions
     * map one to one.
     */
    private int getItemPosition(int position) {

        boolean nativeenable = (addoaded && googleNativeAdenable);
        int itemposition = 0;
        if (nativeenable) {

            int offset = position / AD_DISPLAY_FREQUENCY;
            itemposition =  position - offset - 1;

        }else {
            itemposition = position;
        }

        return itemposition;
    }

    /**
     * Populate the mAdItems with unified native ads.
     */
    private void loadNativeAds() {

        try {

            // Builds a loader for the ad unit id from string resources and requests exactly one
            // ad; any exception while building or requesting is swallowed, leaving ads off.
            AdLoader.Builder builder = new AdLoader.Builder(mActivity, mActivity.getString(R.string.native_ad_unit_id));

            // The loaded callback sets addoaded, which changes getItemCount and the view types, so
            // RecyclerView must be notified. Lists under 5 items get an insertion at 0 when the ad
            // adds a row; longer lists, and lists without the ad row, are rebound whole.
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    mAdItems.add(unifiedNativeAd);
                    addoaded = true;

                    if (googleNativeAdenable && mValues != null && mValues.size() < 5) {
                        notifyItemInserted(0);
                    } else {
                        notifyDataSetChanged();
                    }
                }
            });

            // A failed load is only logged; addoaded stays false, so no ad row appears.
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                            + " load another.");
                }
            }).build();

            adLoader.loadAds(new AdRequest.Builder().build(), 1);
        } catch (Exception e) {

        }
    }



    /**
     * AdHolder the {@link RecyclerView.ViewHolder} used for native ads.
     */
    private static class AdHolder extends RecyclerView.ViewHolder {

        UnifiedNativeAdView unifiedNativeAdView;
        LinearLayout adChoicesContainer ;
        Button btnAdCallToAction;
        MediaView mvAdMedia;
        TextView tvAdBody;
        TextView tvAdSocialContext;
        TextView tvAdSponsoredLabel;
        TextView tvAdTitle;


        /**
         * Looks up the ad layout's views and registers the call-to-action, body, media and
         * advertiser views with the UnifiedNativeAdView; onBindViewHolder later sets media and
         * call-to-action again and adds the store view.
         */
        AdHolder(View view) {

            super(view);

            unifiedNativeAdView = (UnifiedNativeAdView) view.findViewById(R.id.ad_view);

            mvAdMedia =(MediaView) view.findViewById(R.id.native_ad_media);
            tvAdTitle =(TextView) view.findViewById(R.id.native_ad_title) ;
            tvAdBody =(TextView) view.findViewById(R.id.native_ad_body);
            tvAdSocialContext =(TextView) view.findViewById(R.id.native_ad_social_context);
            tvAdSponsoredLabel =(TextView) view.findViewById(R.id.native_ad_sponsored_label);
            btnAdCallToAction =(Button) view.findViewById(R.id.native_ad_call_to_action);
            adChoicesContainer =(LinearLayout) view.findViewById(R.id.ad_choices_container);

            unifiedNativeAdView.setCallToActionView(btnAdCallToAction);
            unifiedNativeAdView.setBodyView(tvAdBody);
            unifiedNativeAdView.setMediaView(mvAdMedia);
            unifiedNativeAdView.setAdvertiserView(tvAdSponsoredLabel);
        }

    }

    /**
     * Holder for a video row; mItem is assigned on each bind and read by the click listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView tiitleTextView;
        public final TextView textView2;
        public final TextView countTextView;
        public final ImageView imageView;
        public PlaylistItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            tiitleTextView = view.findViewById(android.support.v4.R.id.title);
            textView2 = view.findViewById(com.ggmxp.media.videoplayer.R.id.byfileSize);
            countTextView = view.findViewById(com.ggmxp.media.videoplayer.R.id.viewcount);
            imageView = view.findViewById(com.ggmxp.media.videoplayer.R.id.thumbnailimageView1);
        }
    }

}
