/*
 * Feeds a RecyclerView grid of album folders, each with its name, item count and a Glide-loaded
 * cover. Once a native ad has loaded and remote config enables ads, it also places an ad slot at
 * adapter position 0 and at every 250th position after that. The constructor reads the ads flag
 * and starts a single ad request. The load callback stores the ad, sets adLoaded and notifies the
 * adapter. getItemViewType, getItemCount and toPhotoPosition all switch on the same two flags, so
 * they must change together. Taps on a folder go to the listener, which must also be an Activity,
 * since it is used to inflate item layouts and read colors.
 */
package com.ixrovel.photosgallery.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ixrovel.photosgallery.R;
import com.ixrovel.photosgallery.model.StatusFolder;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.glide.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final AlbumFragment.AlbumSelectionListener clickListener;
    private List<StatusFolder> photos;
    private Context context;
    /**
     * Ad slots appear only when both adsEnabled and adLoaded are true; adsEnabled stays false when
     * the adapter is built with a null context, and then no ad is requested.
     */
    private boolean adsEnabled = false;
    private boolean adLoaded = false;
    /**
     * Raw list of loaded ads; bind only ever reads the first, so every ad slot shows the same ad.
     */
    private ArrayList nativeAds;

    public PhotoGridAdapter(Context context, List<StatusFolder> photos, AlbumFragment.AlbumSelectionListener listener) {
        this.photos = photos;
        this.clickListener = listener;
        this.context = context;
        this.nativeAds = new ArrayList();

        if (context != null) {
            this.adsEnabled = RemoteConfigHelper.isNativeAdsEnabled(this.context);

            loadNativeAd();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Type 2 comes from getItemViewType for ad slots; every other type gets the album card.
        if (viewType == 2) {
            View nativeAdLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_layout_photo_grid, parent, false);
            holder = new NativeAdViewHolder(nativeAdLayout);
        } else {
            // Inflates with the listener cast to AppCompatActivity, so a listener that is not one
            // throws ClassCastException here.
            View view = LayoutInflater.from((AppCompatActivity) clickListener).inflate(R.layout.fragment_item, parent, false);
            holder = new AlbumViewHolder(view);
        }

        return holder;

    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {
        // For album holders this is the list index; for the ad slot at position 0 it comes out as
        // -1 and is not used.
        final int position = this.toPhotoPosition(pos);

        if (holder instanceof AlbumViewHolder) {
            final AlbumViewHolder albumHolder = ((AlbumViewHolder) holder);
            // Storing the folder on the holder lets the click handlers report the folder bound
            // most recently, since holders are recycled.
            albumHolder.photo = photos.get(position);
            albumHolder.albumNameView.setText(photos.get(position).getName());
            albumHolder.albumCountView.setText("" + photos.get(position).getCount());

            // Loads the folder's file path as a bitmap cover with a 0.6 thumbnail pass, center
            // crop and fade-in, sized to the item view's current dimensions, showing the
            // placeholder color until it is ready.
            GlideImageLoader.with(albumHolder.photoView.getContext()).asBitmap().thumbnail(0.6f).load(photos.get(position).getFilePath()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .centerCrop().transition(GenericTransitionOptions.with(R.anim.fade_in)).override(albumHolder.itemView.getWidth(), albumHolder.itemView.getHeight())
                    .placeholder(new ColorDrawable(((Activity) clickListener).getResources().getColor(R.color.image_placeholder)))
                    .into(albumHolder.photoView);

            // The card and the image both dispatch the same selection, so a tap on either part
            // opens the folder.
            albumHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null)
                        clickListener.onAlbumSelected(albumHolder.photo);
                }
            });

            albumHolder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null)
                        clickListener.onAlbumSelected(albumHolder.photo);
                }
            });
        }

        if (holder instanceof NativeAdViewHolder) {
            UnifiedNativeAd unifiedNativeAd = null;
            // Only the first loaded ad is used; with none, the ad view is bound without any
            // content.
            if (nativeAds.size() > 0) {
                unifiedNativeAd = (UnifiedNativeAd) nativeAds.get(0);
            }

            final NativeAdViewHolder unifiedNativeAdHolder = (NativeAdViewHolder) holder;
            // Cleared on every bind so a recycled ad view keeps nothing from an earlier bind.
            unifiedNativeAdHolder.adChoicesContainer.removeAllViews();
            if (unifiedNativeAd != null) {
                Log.d("Ad values", "Ad values - " + unifiedNativeAd.toString());
                // An empty body leaves whatever text the recycled view already had.
                if (!TextUtils.isEmpty(unifiedNativeAd.getBody())) {
                    unifiedNativeAdHolder.bodyView.setText(unifiedNativeAd.getBody());
                }
                unifiedNativeAdHolder.titleView.setText(unifiedNativeAd.getHeadline());
                unifiedNativeAdHolder.callToActionButton.setText(unifiedNativeAd.getCallToAction());
                unifiedNativeAdHolder.sponsoredLabelView.setText(unifiedNativeAd.getAdvertiser());

                String socialContext = "";

                // Joins store and price with a space: an empty store and a price of "1.99" give "
                // 1.99", and both empty give a blank label.
                if (!TextUtils.isEmpty(unifiedNativeAd.getStore()))
                    socialContext += unifiedNativeAd.getStore();

                if (!TextUtils.isEmpty(unifiedNativeAd.getPrice())) {
                    socialContext += " " + unifiedNativeAd.getPrice();
                }
                unifiedNativeAdHolder.socialContextView.setText(socialContext);


                // Media, call-to-action and store views are registered before setNativeAd, so the
                // ad is attached to this holder's views.
                unifiedNativeAdHolder.adView.setMediaView(unifiedNativeAdHolder.mediaView);
                // Set other ad assets.
                unifiedNativeAdHolder.adView.setCallToActionView(unifiedNativeAdHolder.callToActionButton);
                unifiedNativeAdHolder.adView.setStoreView(unifiedNativeAdHolder.socialContextView);


                // Attach the loaded ad to its view.
                unifiedNativeAdHolder.adView.setNativeAd(unifiedNativeAd);

            }
        }


    }


    @Override
    public int getItemViewType(int position) {

        if (adLoaded && adsEnabled) {
            // Example with ads on: positions 0, 250 and 500 are ads, position 1 maps to album 0
            // and position 251 to album 249.
            if ((position % 250) == 0)
                return 2;
        }

        return 1;
    }

    @Override
    public int getItemCount() {

        if (photos != null) {
            // An ad slot leads each run of 249 albums (slot 0, 250, 500...); this must agree with
            // the position mapping in toPhotoPosition.
            if (adLoaded && adsEnabled) {
                // Example: 250 albums give 250 + 1 + 249/249 = 252 items, with ads at 0 and 250.
                // An empty list still yields one item, the ad, because (0 - 1) / 249 truncates to
                // 0.
                return photos.size() + 1 + (photos.size() - 1) / 249;
            } else {
                return photos.size();
            }
        } else {
            return 0;
        }

    }

    /**
     * Replacing the list redraws everything; the number of ad slots follows from the new size
     * through getItemCount.
     */
    public void setPhotos(List<StatusFolder> photoList) {
        this.photos = photoList;
        notifyDataSetChanged();
    }

    // Maps an adapter position to an index in the photo list, skipping ad slots.
    private int toPhotoPosition(int position) {
        // Subtracts the ad slots at or before this position, e.g. 251 - 251/250 - 1 = 249.
        if (adLoaded && adsEnabled)
            return position - (position / 250) - 1;

        return position;
    }


    /**
     * Holds the views of one album card and the folder it currently shows.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        public final View itemView;
        public final TextView albumNameView;
        public final TextView albumCountView;
        public final CardView cardView;
        public final ImageView photoView;

        public StatusFolder photo;

        public AlbumViewHolder(View view) {
            super(view);
            itemView = view;
            albumNameView = view.findViewById(R.id.albumName);
            albumCountView = view.findViewById(R.id.albumCount);
            cardView = view.findViewById(R.id.card_view);
            photoView = view.findViewById(R.id.imageViewPhoto);

        }
    }

    /**
     * Looks up the ad layout's asset views once and registers body, media, advertiser and
     * call-to-action with the ad view; bind adds the store view and attaches the ad.
     */
    private static class NativeAdViewHolder extends RecyclerView.ViewHolder {


        UnifiedNativeAdView adView;
        MediaView mediaView;
        TextView titleView;
        TextView bodyView;
        TextView socialContextView;
        TextView sponsoredLabelView;
        Button callToActionButton;


        LinearLayout adChoicesContainer;


        NativeAdViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.ad_view);

            mediaView = view.findViewById(R.id.native_ad_media);

            titleView = view.findViewById(R.id.native_ad_title);
            bodyView = view.findViewById(R.id.native_ad_body);
            socialContextView = view.findViewById(R.id.native_ad_social_context);
            sponsoredLabelView = view.findViewById(R.id.native_ad_sponsored_label);
            callToActionButton = view.findViewById(R.id.native_ad_call_to_action);

            adChoicesContainer = view.findViewById(R.id.ad_choices_container);

            // Set the asset views.
            adView.setCallToActionView(callToActionButton);
            adView.setBodyView(bodyView);
            adView.setMediaView(mediaView);
            adView.setAdvertiserView(sponsoredLabelView);


        }

    }

    private void loadNativeAd() {
        // Any exception while building or sending the request is caught and dropped, and adLoaded
        // stays false.
        try {
            // Uses the ad unit id from resources and asks for unified native ads only.
            AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.native_ad_unit_id));
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                    // Setting adLoaded adds a slot at position 0 (and one per 249 albums after it)
                    // and shifts the albums, so the adapter must be notified. Short lists get an
                    // insert at 0; longer ones are redrawn whole.
                    nativeAds.add(unifiedNativeAd);
                    adLoaded = true;
                    if ((photos != null) && photos.size() < 5) {
                        notifyItemInserted(0);
                    } else {
                        notifyDataSetChanged();
                    }

                }
            });

            // A failed load only logs; adLoaded stays false, so the grid keeps showing albums
            // alone.
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                            + " load another.");
                }
            };


            AdLoader adLoader = builder.withAdListener(adListener).build();

            // Request a single native ad.
            adLoader.loadAds(new AdRequest.Builder().build(), 1);
        } catch (Exception e) {
        }

    }
}
