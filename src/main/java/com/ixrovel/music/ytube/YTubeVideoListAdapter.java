/*
 * Feeds a RecyclerView with YouTube Data API Video rows, in either a one-column list or a
 * multi-column grid, optionally preceded by one AdMob unified native ad row. The constructor reads
 * the remote native-ads switch and starts a single ad request. When the ad arrives, the load
 * callback stores it, sets addoaded and notifies the adapter. From then on getItemCount,
 * getItemViewType and getItemPosition all account for the ad row, so adapter positions sit one
 * ahead of list indexes below AD_DISPLAY_FREQUENCY. Binding fills either a video row (title, Glide
 * thumbnail, parsed duration, view count) or the ad row, and tapping a video row opens
 * YPlayerActivity with that video's id.
 */
package com.ixrovel.music.ytube;

import android.app.Activity;
import android.content.Intent;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoContentDetails;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatistics;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.ThemeUtils;
import com.yalantis.ucrop.R;

import java.util.ArrayList;
import java.util.List;

public class YTubeVideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Ad rows go at every adapter position divisible by this value, 15 * 150 = 2250, so position 0
     * is the ad slot whenever ads are shown. getItemPosition subtracts one per slot passed:
     * position 1 maps to video 0, and 2251 maps to 2251 - (1 + 1) = 2249.
     */
    private static final int AD_DISPLAY_FREQUENCY = 15 * 150;
    /**
     * Must differ from LIST_ITEM and FULL_VIEW_ITEM.
     */
    private static final int AD_TYPE = 2;
    /**
     * Kept by reference and read directly for the row count, binding and click lookups.
     */
    private final List<Video> yVideoArrayList;
    /**
     * View types for video rows: LIST_ITEM in single-column mode, FULL_VIEW_ITEM in grid mode.
     */
    public static final int LIST_ITEM = 0;
    public static final int FULL_VIEW_ITEM = 1;
    private Activity mActivity;

    /**
     * A value above 1 selects the grid layouts and FULL_VIEW_ITEM; otherwise the list layouts and
     * LIST_ITEM are used.
     */
    private int numberOfColumCount = 1;

    public YTubeVideoListAdapter(Activity mActivity, List<Video> yVideoArrayList, int spanCount) {
        this.yVideoArrayList = yVideoArrayList;
        this.mActivity = mActivity;
        this.numberOfColumCount = spanCount;
        // Created before the ad request starts, because the load callback appends to it.
        mAdItems = new ArrayList();

        // If the activity is no longer alive, both ad flags stay false and no ad is requested, so
        // the adapter shows only videos.
        if (ThemeUtils.isActivityAlive(mActivity))
        {
            googleNativeAdenable = RemoteConfigHelper.isNativeAdsEnabled(this.mActivity);

            loadNativeAds();
        }

    }

    /**
     * Field initializers run before the constructor body whatever their place in the class, so
     * this false does not overwrite the value the constructor reads from remote config.
     */
    private boolean googleNativeAdenable = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each column mode inflates only its own two view types: grid mode handles AD_TYPE or
        // FULL_VIEW_ITEM, list mode AD_TYPE or LIST_ITEM, matching what getItemViewType returns
        // for the current numberOfColumCount.
        if (numberOfColumCount > 1) {

            if (viewType == AD_TYPE) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_layout_ytube_video_grid, parent, false);
                return new AdHolder(itemView);
            } else if (viewType == FULL_VIEW_ITEM) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(com.ggmxp.media.videoplayer.R.layout.ytubet_video_grid_item, parent, false);
                return new ViewHolder(itemView);
            }
        } else {
            if (viewType == AD_TYPE) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_layout_ytube_videolist, parent, false);
                return new AdHolder(itemView);
            } else if (viewType == LIST_ITEM) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(com.ggmxp.media.videoplayer.R.layout.ytubet_video_item, parent, false);
                return new ViewHolder(itemView);
            }
        }
        return new ViewHolder(null);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewholder, final int position) {

        // Maps the adapter position to an index in yVideoArrayList. For the ad row at position 0
        // this is -1, but only the video branch reads it.
        int itemPostion = getItemPosition(position);


        if (viewholder instanceof ViewHolder) {

            final ViewHolder holder = (ViewHolder)viewholder;

            VideoSnippet snippet = yVideoArrayList.get(itemPostion).getSnippet();
            holder.titleText.setText(snippet.getTitle());

            // Uses the high-resolution entry of the snippet's thumbnails.
            String thumbnailURL = snippet.getThumbnails().getHigh().getUrl();

            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            requestOptions.fitCenter();

            Glide.with(mActivity).load(thumbnailURL).apply(requestOptions).into(holder.thumbnail);

            VideoContentDetails contentDetails = yVideoArrayList.get(itemPostion).getContentDetails();
            if (contentDetails != null) {
                // The API gives an ISO 8601 duration such as PT4M13S; getDuration turns it into
                // milliseconds before ThemeUtils formats it.
                String duration = ThemeUtils.formatDuration(getDuration(contentDetails.getDuration()));

                // A null or empty formatted value writes "" instead of passing null on.
                if (duration != null && !duration.equals("")) {
                    holder.durationTextView.setText(duration);
                } else {
                    holder.durationTextView.setText("");
                }
            }

            VideoStatistics statistics = yVideoArrayList.get(itemPostion).getStatistics();
            if (statistics != null) {
                // The view count is written only when the API returned statistics with a count,
                // and it gets a " views" suffix.
                if (statistics.getViewCount() != null) {
                    holder.viewcount.setText(ThemeUtils.formatCount(statistics.getViewCount()) + " views");
                }
            }


        }else if (viewholder instanceof AdHolder)
        {
            UnifiedNativeAd nativeAd = null;
            // Every ad row binds the first loaded ad, mAdItems.get(0).
            if (mAdItems.size() > 0) {
                nativeAd = (UnifiedNativeAd)mAdItems.get(0);
            }
            AdHolder adViewHolder = (AdHolder)viewholder;
            // Emptied on every bind, including when no ad is available and the method returns just
            // below.
            adViewHolder.adChoicesContainer.removeAllViews();

            if (nativeAd == null) {
                return;
            }

            Log.d("Ad values","Ad values - "+nativeAd.toString());

            // Set the text
            if(!TextUtils.isEmpty(nativeAd.getBody())){
                adViewHolder.tvAdBody.setText(nativeAd.getBody());
            }
            adViewHolder.tvAdTitle.setText(nativeAd.getHeadline());
            adViewHolder.btnAdCallToAction.setText(nativeAd.getCallToAction());
            adViewHolder.tvAdSponsoredLabel.setText(nativeAd.getAdvertiser());

            // Build the social context text
            String socialContext = "";
            // Example: store "Google Play" and price "$0.99" give "Google Play $0.99"; a price
            // with no store leaves a leading space.
            if (!TextUtils.isEmpty(nativeAd.getStore())) {
                socialContext += nativeAd.getStore();
            }

            if (!TextUtils.isEmpty(nativeAd.getPrice())) {
                socialContext += " " + nativeAd.getPrice();
            }

            // Setting the social context here.
            adViewHolder.tvAdSocialContext.setText(socialContext);

            adViewHolder.unifiedNativeAdView.setMediaView(adViewHolder.mvAdMedia);

            // Set the call to action associated with the Ad.
            adViewHolder.unifiedNativeAdView.setCallToActionView(adViewHolder.btnAdCallToAction);

            // Use the social context view as the store view.
            adViewHolder.unifiedNativeAdView.setStoreView(adViewHolder.tvAdSocialContext);

            // Associate the Native Ad view with the native ad object.
            adViewHolder.unifiedNativeAdView.setNativeAd(nativeAd);
        }

    }

    @Override
    public int getItemViewType(int position) {

        int viewType = FULL_VIEW_ITEM ;

        // With an ad loaded and enabled, position 0 and every multiple of 2250 is the ad. Every
        // other position, and every position without a shown ad, uses the video type of the
        // current column mode.
        if (addoaded)
        {
            if (googleNativeAdenable)
            {
                viewType = ((position % AD_DISPLAY_FREQUENCY == 0) ? AD_TYPE : (numberOfColumCount > 1 ? FULL_VIEW_ITEM : LIST_ITEM));
            } else {
                viewType = numberOfColumCount > 1 ? FULL_VIEW_ITEM : LIST_ITEM;
            }
        }else {
            viewType = numberOfColumCount > 1 ? FULL_VIEW_ITEM : LIST_ITEM;
        }
        return viewType;
    }


    @Override
    public long getItemId(int position)
    {
        // Returns the adapter position, so an id follows the row's place, not the video.
        return position;
    }

    @Override
    public int getItemCount() {

        // A null list yields 0 rows even if an ad is loaded; otherwise an ad that is both loaded
        // and enabled adds exactly one row.
        if (yVideoArrayList != null)
        {
            if (addoaded)
            {
                if (googleNativeAdenable)
                {
                    return yVideoArrayList.size() + 1;
                } else {
                    return yVideoArrayList.size();
                }
            }else {
                return yVideoArrayList.size();
            }

        }
        return 0;
    }


    /**
     * Turns milliseconds into text and drops whole days. Example: 3725000 ms is 3725 s, which
     * gives 5 s, 125 / 60 = 2 min and 1 hour, or "1 hrs 2 min 5 sec". Input under one second,
     * including 0 and negatives, gives "".
     */
    public String getFile_duration_inDetail(long millisSeconds) {
        if (millisSeconds < 1) {
            return "";
        }

        long seconds = (long) (millisSeconds / 1000.0f);
        long second = seconds % 60;
        long minute = seconds % 3600 / 60;
        long hour = seconds % 86400 / 3600;
        String durationText = "";
        if (hour > 0) {
            durationText = hour + " hrs " + minute + " min " + second + " sec";
        } else if (minute > 0) {
            durationText = minute + " min " + second + " sec";
        } else if (second > 0) {
            durationText = second + " sec";
        }
        return durationText;
    }

    /**
     * Parses an ISO 8601 duration into milliseconds: substring(2) drops the two leading
     * characters, then the H, M and S parts are read in that order, each cut off after use and
     * missing ones skipped. Example: PT4M13S becomes 4M13S, giving 4 * 60 * 1000 = 240000 plus 13
     * * 1000 = 13000, for 253000.
     */
    public long getDuration(String returnString) {

        long totalDuration = 0;

        try {
            returnString = returnString.substring(2);
            String[] identifier = {"H", "M", "S"};
            int[] nominalValue = {3600, 60, 1};//seconds
            for (int i = 0; i < identifier.length; i++) {
                int j = returnString.indexOf(identifier[i]);
                if (j == -1) {
                    continue;
                } else {
                    String nth = returnString.substring(0, j);
                    totalDuration += Integer.parseInt(nth) * nominalValue[i] * 1000;
                    returnString = returnString.substring(nth.length() + 1);
                }
            }
        }catch (Exception e)
        {
            // Any failure, including null input or text that does not fit this pattern, is logged
            // to Crashlytics and yields 0.
            Crashlytics.logException(new Throwable("get Duration issue",e));
            totalDuration = 0;
        }
        return totalDuration;
    }



    /**
     * Only stores the new count; the adapter is not notified here, so rows take the new view type
     * and layout only when RecyclerView asks for them again.
     */
    public void updateCoutOfColom(int numberOfColumCount) {
        this.numberOfColumCount = numberOfColumCount;
    }

    /**
     * Set once by the first ad-load callback and never reset; together with googleNativeAdenable
     * it decides whether the ad row exists.
     */
    private boolean addoaded = false;

    /**
     * Raw list of loaded UnifiedNativeAd objects, appended by the load callback; binding reads
     * only index 0.
     */
    private ArrayList mAdItems;

    /**
     * Holds the views of a unified native ad item.
     */
    private static class AdHolder extends RecyclerView.ViewHolder {
        UnifiedNativeAdView unifiedNativeAdView;
        MediaView mvAdMedia;
        TextView tvAdTitle;
        TextView tvAdBody;
        TextView tvAdSocialContext;
        TextView tvAdSponsoredLabel;


        Button btnAdCallToAction;
        LinearLayout adChoicesContainer;

        AdHolder(View view) {
            super(view);
            unifiedNativeAdView = (UnifiedNativeAdView) view.findViewById(R.id.ad_view);
            mvAdMedia = (MediaView) view.findViewById(R.id.native_ad_media);
            tvAdTitle = (TextView) view.findViewById(R.id.native_ad_title);
            tvAdBody = (TextView) view.findViewById(R.id.native_ad_body);
            tvAdSocialContext = (TextView) view.findViewById(R.id.native_ad_social_context);
            tvAdSponsoredLabel = (TextView) view.findViewById(R.id.native_ad_sponsored_label);
            btnAdCallToAction = (Button) view.findViewById(R.id.native_ad_call_to_action);
            adChoicesContainer = view.findViewById(R.id.ad_choices_container);

            // Registers the asset views with the ad view once per holder; onBindViewHolder
            // registers media and call to action again and adds the store view.
            unifiedNativeAdView.setCallToActionView(btnAdCallToAction);
            unifiedNativeAdView.setBodyView(tvAdBody);
            unifiedNativeAdView.setMediaView(mvAdMedia);
            unifiedNativeAdView.setAdvertiserView(tvAdSponsoredLabel);
        }
    }

    /**
     * Reverses the ad layout: it removes one row for the ad at position 0 and one more for each
     * further multiple of AD_DISPLAY_FREQUENCY passed. Without a shown ad, positions equal list
     * indexes.
     */
    private int getItemPosition(int position) {

        if (addoaded)
        {
            if (googleNativeAdenable)
            {
                return position - ((position / AD_DISPLAY_FREQUENCY) + 1);
            } else {
                return position;
            }
        }else {
            return position;
        }


    }

    /**
     * Holder for a video row; both the whole row and the thumbnail send clicks to onClick, which
     * opens the player.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        View mView;
        ImageView thumbnail, menu;
        TextView titleText, sizeoffile;

        TextView durationTextView;
        TextView viewcount;

        ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            thumbnail = mView.findViewById(com.ggmxp.media.videoplayer.R.id.thumbnailimageView1);
            titleText = mView.findViewById(android.support.v4.R.id.title);
            durationTextView = mView.findViewById(com.ggmxp.media.videoplayer.R.id.duration);
            // Made visible whatever the inflated layout sets.
            durationTextView.setVisibility(View.VISIBLE);
            viewcount = mView.findViewById(com.ggmxp.media.videoplayer.R.id.viewcount);
            mView.setOnClickListener(this);
            thumbnail.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {


            switch (view.getId()) {

                default:
                    // Converts the clicked adapter position back to a list index before the size
                    // check below; an unresolved position is caught before the conversion.
                    int index = getItemPosition(getAdapterPosition());
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        Crashlytics.logException(new Throwable(" Getting position -1 in getAdapterPosition() "));
                    } else {



                        // An index at or past the end of the list is logged instead of opening the
                        // player.
                        if (yVideoArrayList != null && index < yVideoArrayList.size())
                        {
                            Intent intent = new Intent(mActivity, YPlayerActivity.class);
                            intent.putExtra("VIDEO_CODE","" + yVideoArrayList.get(index).getId());
                            // The whole list goes to yTubeDataHolder before the activity starts,
                            // alongside the single VIDEO_CODE extra built from the video id.
                            yTubeDataHolder.setData(yVideoArrayList);
                            mActivity.startActivity(intent);
                        }else {
                            Crashlytics.logException(new Throwable("Trending video position is greater than size"));
                        }
                    }
            }

        }

    }

    /**
     * Requests one native ad for the unit id in resources. Any exception while building or sending
     * the request is swallowed, leaving the adapter without an ad row.
     */
    private void loadNativeAds() {

        try {
            AdLoader.Builder builder = new AdLoader.Builder(mActivity, mActivity.getString(R.string.native_ad_unit_id));

            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(final UnifiedNativeAd unifiedNativeAd) {
                    {
                        // The ad is appended before addoaded is set and the adapter notified, so
                        // the first bind of the ad row already finds mAdItems.get(0).
                        mAdItems.add(unifiedNativeAd);

                        addoaded = true;

                        // Short lists get an insertion at 0 when the ad adds a row; longer ones,
                        // and lists without the ad row, are rebound over the new count.
                        if (googleNativeAdenable && yVideoArrayList != null && yVideoArrayList.size() < 5)
                        {
                            notifyItemInserted(0);
                        }else {
                            notifyDataSetChanged();
                        }

                    }
                }
            });

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {

                    // A failed load is only logged; addoaded stays false, so counts and positions
                    // keep their no-ad values.
                    Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                            + " load another.");
                }
            }).build();


            // The second argument is the largest number of ads to load, here one.
            adLoader.loadAds(new AdRequest.Builder().build(), 1);

        }catch (Exception e)
        {

        }

    }



}
