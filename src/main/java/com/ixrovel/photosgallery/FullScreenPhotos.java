/*
 * Full-screen pager for a list of photos, with a toolbar and bottom buttons to delete, show
 * properties of, share and crop the current photo. launch hands the list over through
 * PhotoDataHolder and puts the start position in the intent, and onCreate reads both back.
 * onCreate then builds a PhotoPagerAdapter whose pages are PhotoPageFragment instances that load
 * each path with Glide. The activity and the adapter share one photos list. deletePhoto edits that
 * list in place, then refreshes the adapter and the title. Cropping goes through UCrop: a
 * successful result opens ResultActivity and may show an interstitial ad. onBackPressed reports
 * through the result code whether any photo was deleted.
 */
package com.ixrovel.photosgallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.InterstitialAd;
import com.ixrovel.photosgallery.cropfeature.ResultActivity;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreData;
import com.ixrovel.photosgallery.ui.FilePropertiesDialog;
import com.ixrovel.photosgallery.utils.MediaUtils;
import com.ixrovel.photosgallery.utils.PhotoDataHolder;
import com.ixrovel.themelibrary.AnalyticsUtils;
import com.ixrovel.themelibrary.BaseThemeActivity;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.SharedPrefs;
import com.ixrovel.themelibrary.ThemeUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FullScreenPhotos extends BaseThemeActivity implements View.OnClickListener {
    private Toolbar toolbar;
    /**
     * Same list object as the adapter's, so deletions made here are what the pager shows after
     * updatePhotos.
     */
    private ArrayList<MediaStoreData> photos;
    /**
     * Page index last reported by the pager. It is written to saved state and read by
     * showPhotoInfo.
     */
    private int currentPosition = 0;
    private ViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;
    private View bottomView;
    /**
     * Set once any photo is deleted. onBackPressed turns it into RESULT_OK.
     */
    private boolean photoDeleted = false;
    /**
     * Stays null unless remote config enables interstitials. showInterstitialAd checks for that.
     */
    private InterstitialAd interstitialAd;

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_photos);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.gradientShadow).setVisibility(View.GONE);
        }
        // launch() puts the list in PhotoDataHolder, not in the intent; the holder hands it out
        // once, so a recreated activity takes it back from its saved state. This cast requires the
        // stored list to be an ArrayList.
        photos = savedInstanceState != null ? (ArrayList<MediaStoreData>) savedInstanceState.getSerializable("LIST")
                : (ArrayList<MediaStoreData>) PhotoDataHolder.getPendingList();
        // Start page from the POS extra set by launch, 0 if it is absent.
        currentPosition = getIntent().getIntExtra("POS", 0);

        // The adapter gets the same list instance that deletePhoto edits.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), photos);
        viewPager = findViewById(R.id.container);
        bottomView = findViewById(R.id.bottomview_holder);

        viewPager.setAdapter(pagerAdapter);
        // Passing false jumps straight to the start page without a scroll animation.
        viewPager.setCurrentItem(currentPosition, false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires repeatedly while swiping and gives the leftmost page in view. Dragging
                // back from index 2 toward index 1 sets it to 1 as soon as the drag starts.
                currentPosition = position;
            }

            @Override
            public void onPageSelected(int position) {
                if (toolbar != null && photos != null) {
                    // The title is 1-based, so index 0 of 12 photos shows "1/12".
                    toolbar.setTitle((position + 1) + "/" + photos.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (photos != null) {
            // The listener was added after setCurrentItem, so the first title has to be set here.
            getSupportActionBar().setTitle((viewPager.getCurrentItem() + 1) + "/" +  photos.size());
        }

        findViewById(R.id.imageButtonDelete).setOnClickListener(this);
        findViewById(R.id.imageButtonInfo).setOnClickListener(this);
        findViewById(R.id.imageButtonshare).setOnClickListener(this);
        findViewById(R.id.imageButtonMore).setOnClickListener(this);
        findViewById(R.id.imageButtonCrop).setOnClickListener(this);
        // The ad loads early so it may be ready when a crop result comes back.
        setupInterstitialAd();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the list lets a recreated activity restore it without PhotoDataHolder. Each
        // MediaStoreData must be serializable for this to succeed.
        outState.putSerializable("LIST", photos);
        outState.putInt("POS", currentPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only the position goes in the intent, and the list goes through PhotoDataHolder. The
     * caller's onActivityResult gets request code 201.
     */
    public static void launch(Activity activity, Class activityClass, List<MediaStoreData> photos, int position) {
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra("POS", position);
        PhotoDataHolder.setPendingList(photos);
        activity.startActivityForResult(intent, 201);
        // Called right after starting the activity, so the fades replace the default transition.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.imageButtonDelete) {
            deleteCurrentPhoto();
        } else if (id == R.id.imageButtonInfo) {
            showPhotoInfo();
        } else if (id == R.id.imageButtonshare) {
            sharePhoto();
        } else if (id == R.id.imageButtonMore) {
            // the more button has no action
        } else if (id == R.id.imageButtonCrop) {
            cropCurrentPhoto();
            AnalyticsUtils.logScreenView(this,"CROP_RESULT_SCREEN");
        }
    }

    private void cropCurrentPhoto() {
        try {
            // Guards against a null list and against an index past the end, such as after photos
            // were deleted.
            if (photos != null && viewPager != null && viewPager.getCurrentItem() < photos.size()) {
                String path = photos.get(viewPager.getCurrentItem()).path;
                // The URI is built from the stored path. Any exception, such as from a null path,
                // is caught below and shown as an error toast.
                startCrop(Uri.fromFile(new File(path)));
                AnalyticsUtils.logClickEvent(getApplicationContext(),"CROP_CLICK","FULL_IMAGE_SCREEN");
            }
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.logException(new Throwable("Cropping issue ", e));
            es.dmoral.toasty.Toasty.error(getApplicationContext(), "Error in cropping this photo.", Toast.LENGTH_SHORT, true).show();
        }
    }

    private void startCrop(@NonNull Uri uri) {

        // The output name is the source's last path segment plus "_crop.png", so IMG_1.jpg becomes
        // IMG_1.jpg_crop.png in the cache directory.
        String destinationFileName = uri.getLastPathSegment() + "_crop.png";

        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
        uCrop.useSourceImageAspectRatio();
        // The crop result returns to onActivityResult with UCrop.REQUEST_CROP.
        uCrop.start(this);
    }

    private void deleteCurrentPhoto() {
        // Uses the same bounds check as crop and share.
        if (photos != null && viewPager != null && viewPager.getCurrentItem() < photos.size()) {
            // The flag holds "show the confirmation" (the dialog stores the opposite of its
            // "Don't show again" box), so it must default to true, or the dialog never appears.
            if (SharedPrefs.getBooleanOrDefault(this,"DELETE_PHOTO_DIALOG_NOT_SHOW", true)){
                showDeleteDialog(this,photos.get(viewPager.getCurrentItem()),viewPager.getCurrentItem());
            } else {
                // When the confirmation is switched off, the photo is deleted at once.
                deletePhoto(photos.get(viewPager.getCurrentItem()));
                photoDeleted = true;
            }

        }
    }

    private void showPhotoInfo() {

        try {
            // The index comes from currentPosition. A null list or an out-of-range index throws,
            // and the error is only logged, with no message to the user.
            FilePropertiesDialog.showProperties(this, photos.get(currentPosition));
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.logException(new Throwable("Error in FullScreen Photo", e));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's up arrow goes through onBackPressed, so the result code is set the
            // same way as with the back key.
            onBackPressed();
        } else if (id == R.id.action_share) {
            sharePhoto();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void sharePhoto() {
        // Uses the same bounds check on the current page as delete and crop.
        if(photos != null && viewPager != null && viewPager.getCurrentItem() < photos.size()){
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String path = photos.get(viewPager.getCurrentItem()).path;
            File file = new File(path);

            // From Nougat on (where a file URI throws FileUriExposedException) the photo is shared
            // as a FileProvider content URI with a temporary read grant. The authority string must
            // match the provider declared for the app.
            if (ThemeUtils.isNougatOrAbove()) {
                try {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(),
                            "com.ggmxp.media.videoplayer.provider", file));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "Share Photo(s)"));
                } catch (Exception e) {
                    es.dmoral.toasty.Toasty.error(getApplicationContext(), "Error in sharing! Photo is protected.", Toast.LENGTH_LONG, true).show();
                    com.crashlytics.android.Crashlytics.logException(new Throwable("Sharing issue", e));
                }
            } else {
                // Below Nougat a plain file URI built from the path is shared.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + path));
                startActivity(Intent.createChooser(shareIntent, "Share Photo(s)"));
            }

        }
    }

    /**
     * Called by a page fragment on tap. The toolbar's visibility is the single state, and the
     * bottom bar always follows it.
     */
    public void toggleControls() {
        if (toolbar != null) {
            if (toolbar.getVisibility() == View.VISIBLE) {
                toolbar.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
            } else {
                toolbar.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The DELETED extra is true in both cases. The result code carries whether a delete
        // happened.
        intent.putExtra("DELETED",true);
        if (photoDeleted){
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        // the result has to be set before the activity finishes
        super.onBackPressed();
        // Runs after the activity finishes, to replace the exit animation.
        overridePendingTransition(R.anim.scale_to_center,R.anim.push_down_out);
    }

    /**
     * Builds a page per photo from the shared list. getItemPosition returning POSITION_NONE makes
     * each notifyDataSetChanged rebuild the pages, so a deleted photo's page goes away.
     */
    public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<MediaStoreData> photos;

        public PhotoPagerAdapter(FragmentManager fm, ArrayList<MediaStoreData> photos) {
            super(fm);

            this.photos = photos;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets only its index and path, which the fragment reads back from its
            // arguments, including after recreation.
            return PhotoPageFragment.newInstance(position, photos.get(position).path);
        }

        @Override
        public int getCount() {

            // A null list gives an empty pager instead of a crash.
            return photos != null ? photos.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every existing page is treated as gone on refresh. The pages after a deleted index
            // then show the shifted photos and not stale ones.
            return POSITION_NONE;
        }

        /**
         * deletePhoto passes back the list it has just changed, and the refresh redraws the pages.
         */
        public void updatePhotos(ArrayList<MediaStoreData> photos) {
            this.photos = photos;
            notifyDataSetChanged();
        }

        @Override
        public Parcelable saveState() {
            Bundle bundle = (Bundle) super.saveState();
            // On Nougat and above the saved page states are dropped, so restored pages start fresh
            // from their arguments.
            if (bundle != null && ThemeUtils.isNougatOrAbove()) {
                bundle.putParcelableArray("states", null); // Never maintain any states from the base class, just null it out
            }
            return bundle;
        }

    }

    /**
     * One pager page. It loads the image at its path with Glide, and a tap toggles the activity's
     * controls.
     */
    public static class PhotoPageFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";
        private static final String ARG_IMAGE_PATH = "ARG_IMAGE_PATH";
        private int sectionNumber;
        /**
         * Held as an Object and passed to Glide.load, which picks its loader from the runtime
         * type. Here it is a String path or null.
         */
        private Object imagePath;
        private RequestOptions options;


        public PhotoPageFragment() {

        }

        public static PhotoPageFragment newInstance(int sectionNumber, String path) {
            PhotoPageFragment fragment = new PhotoPageFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            args.putString(ARG_IMAGE_PATH, path);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Needs the arguments set by newInstance, because getArguments() is null otherwise.
            sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER, 0);
            imagePath = getArguments().getString(ARG_IMAGE_PATH);

            options = new RequestOptions();
            options.placeholder(R.drawable.video_placeholder);
            // With no disk or memory cache, an image changed at the same path is read from the
            // file again on each load.
            options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_full_screen_photos, container, false);
            ImageView photo = rootView.findViewById(R.id.full_image);

            // Shows the placeholder, then fades the loaded image in.
            Glide.with(this).load(imagePath).apply(options).transition(GenericTransitionOptions.with(R.anim.fade_in)).into(photo);

            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Activity.isDestroyed exists only from API 17, so older versions check
                    // isFinishing instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (getActivity() != null && !getActivity().isDestroyed() && getActivity() instanceof FullScreenPhotos) {
                            ((FullScreenPhotos)getActivity()).toggleControls();
                        }
                    } else if (getActivity() != null && !getActivity().isFinishing()){
                        ((FullScreenPhotos)getActivity()).toggleControls();
                    }
                }
            });

            return rootView;
        }

    }



    /**
     * The positive and the negative button both store the preference from dialog.isPromptCheckBoxChecked(). The choice
     * is therefore kept whether or not the photo is deleted.
     */
    private void showDeleteDialog(final Activity activity, final MediaStoreData mediaStoreData, int posititon) {
        // The photo to delete is captured when the dialog opens, so paging behind the dialog does
        // not change it. Only the positive button deletes, and the checkbox starts unchecked.
        new MaterialDialog.Builder(activity).title("Delete Photo").theme(Theme.LIGHT)
                .content("This Photo would be deleted permanently from the device.").positiveText(R.string.delete)
                .checkBoxPromptRes(R.string.update_not_show,false,null).negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deletePhoto(mediaStoreData);
                        photoDeleted = true;
                        // Stores true when the box is unchecked. Ticking the box stores false, and
                        // later deletes then skip the dialog.
                        SharedPrefs.putBoolean(activity,"DELETE_PHOTO_DIALOG_NOT_SHOW",!dialog.isPromptCheckBoxChecked());
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        SharedPrefs.putBoolean(activity,"DELETE_PHOTO_DIALOG_NOT_SHOW",!dialog.isPromptCheckBoxChecked());
                    }
                }).show();
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
    }

    public void deletePhoto(MediaStoreData mediaStoreData) {
        // A nonzero id deletes through MediaUtils.deleteImage by row id. A zero id deletes
        // the file by path.
        if (mediaStoreData.id != 0) {
            // Removal uses MediaStoreData.equals, or identity if equals is not overridden. The
            // object came from this same list, so it is found.
            photos.remove(mediaStoreData);
            MediaUtils.deleteImage(getApplicationContext(), mediaStoreData.id);
            pagerAdapter.updatePhotos(photos);
        } else {
            MediaUtils.deleteFile(mediaStoreData.path);
            photos.remove(mediaStoreData);
            pagerAdapter.updatePhotos(photos);
        }
        // Recomputes the count, so deleting one of 5 photos while on the second page shows "2/4".
        toolbar.setTitle((viewPager.getCurrentItem() + 1) + "/" + photos.size());

        es.dmoral.toasty.Toasty.success(getApplicationContext(), "Deleted successfully", Toast.LENGTH_SHORT, true).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only UCrop's request code together with RESULT_OK counts as a finished crop.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            handleCropResult(data);

        }
        // A crop error is matched on the result code alone, whatever the request code.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    private void handleCropResult(@NonNull Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            // The cropped image opens in ResultActivity, then an interstitial shows if one has
            // loaded.
            ResultActivity.startWithUri(this,resultUri);
            showInterstitialAd();
        } else {
            es.dmoral.toasty.Toasty.info(FullScreenPhotos.this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT, true).show();
        }
    }

    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            // Shows the library's error message. With no error object a string resource is shown
            // instead.
            es.dmoral.toasty.Toasty.error(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            es.dmoral.toasty.Toasty.success(this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void setupInterstitialAd() {
        // The ad object is created only when remote config enables it.
        if (RemoteConfigHelper.isInterstitialEnabled(this)){
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            // Loads asynchronously. showInterstitialAd checks isLoaded, so an unfinished load
            // means no ad is shown.
            interstitialAd.loadAd(adRequest);
        }

    }

    private void showInterstitialAd() {
        // Each ad is shown only once it has loaded. The listener set after show only passes each
        // event on to the base class.
        if (interstitialAd != null && interstitialAd.isLoaded()){
            interstitialAd.show();
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
        }
    }


}
