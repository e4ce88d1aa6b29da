/*
 * Hosts the app's main screen: a navigation drawer, a bottom bar, a now-playing strip and one
 * fragment container whose content is swapped between video, music, photo and file screens. Drawer
 * taps and bottom-bar taps both lead into selectDrawerItem, which updates the check marks at once
 * and opens the chosen screen after drawerDelay so the drawer can close first. Each open method
 * records its screen number in currentPosition, and most also store a screen name under the HOME
 * preference, which restoreCurrentScreen reads on the next start. The now-playing strip is filled
 * from the playback service when MusicUtils.playbackService is set, and from the saved
 * PlaybackInfo when it is not; play-state and metadata broadcasts refresh it while the activity is
 * started. setupNavigation runs only once storage permission is held, from onCreate or from
 * onPermissionsGranted, and it creates the drawer, bottom bar and strip views that most other
 * methods use.
 */
package com.ixrovel.music.hamburger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.ggmxp.media.videoplayer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.velvodor.fenster.exoplayer.ExoVideoPlayerActivity;
import com.velvodor.fenster.helper.BottomNavigationHelper;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;
import com.velvodor.fenster.model.VideoFileInfo;
import com.velvodor.fenster.model.VideoFolderinfo;
import com.ixrovel.folderdetails.FolderDetailsFragment;
import com.ixrovel.music.MediaPlaybackService;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.details.MainDialogs;
import com.ixrovel.music.folders.FolderListFragment;
import com.ixrovel.music.fragments.VideoFolderFragment;
import com.ixrovel.music.fragments.VideoListFragment;
import com.ixrovel.music.fragments2.EqualizerFragment;
import com.ixrovel.music.fragments2.GenresFragment;
import com.ixrovel.music.fragments2.PlayerFragment;
import com.ixrovel.music.fragments2.TabsFragment;
import com.ixrovel.music.fragments2.TrackListFragment;
import com.ixrovel.music.genre.PlaylistsFragment;
import com.ixrovel.music.hamburger.nav.NavigationAdapter;
import com.ixrovel.music.hamburger.nav.NavigationItem;
import com.ixrovel.music.hamburger.nav.NavigationItemBuilder;
import com.ixrovel.music.legalpolicy.LegalPolicyActivity;
import com.ixrovel.music.sort.AnalyticsLogger;
import com.ixrovel.music.sort.AppUpdateHelper;
import com.ixrovel.music.storage.FilesManagerFragment;
import com.ixrovel.music.videoplayer.PrefsHelper;
import com.ixrovel.music.videoplayer.VideoActivity;
import com.ixrovel.music.videoplayer.VideoShareHelper;
import com.ixrovel.music.ytube.YTubeDataActivity;
import com.ixrovel.photosgallery.PhotoAlbumDetailActivity;
import com.ixrovel.photosgallery.album.AlbumFragment;
import com.ixrovel.photosgallery.album.PhotoGridFragment;
import com.ixrovel.photosgallery.model.StatusFolder;
import com.ixrovel.playback.PlaybackInfo;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.ixrovel.themelibrary.BaseThemeActivity;
import com.ixrovel.themelibrary.PermissionUtils;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.SharedPrefs;
import com.ixrovel.themelibrary.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as the callback target for its fragments. Folder, genre, playlist, video, album and photo
 * fragments report selections here, and this class then either starts another activity or puts a
 * detail fragment in the container on the back stack.
 */
public class BaseActivity extends BaseThemeActivity
        implements ServiceConnection,
        BottomNavigationView.OnNavigationItemSelectedListener, NavigationView.OnNavigationItemSelectedListener, FilesManagerFragment.FragmentInteractionListener,
        FolderListFragment.FolderClickListener,
        GenresFragment.GenresListener,
        PlayerFragment.PlayerListener,
        TabsFragment.OnFragmentInteractionListener,
        PlaylistsFragment.GenreSelectListener,
        VideoFolderFragment.FolderClickListener,
        VideoListFragment.VideoActionListener,
        AlbumFragment.AlbumSelectionListener, PhotoGridFragment.OnListFragmentInteractionListener, EasyPermissions.PermissionCallbacks {

    /**
     * Null until setupNavigation runs, and it stays null if storage permission is never granted.
     */
    DrawerLayout drawerLayout;
    /**
     * Null until setupNavigation runs; the back-stack listener, onConfigurationChanged and
     * onPostCreate all use it, and most of them check for null first.
     */
    ActionBarDrawerToggle drawerToggle;
    private ImageButton playIconButton;
    private TextView trackTitleView,queueCountView;
    /**
     * Replaced in setupNavigation by the remote value. Only its sign is read there, to decide
     * whether trending is offered.
     */
    private long trendingMaxResult = 20L;
    protected Toolbar toolbar;
    private ImageView albumImageView;
    /**
     * The PlayerFragment most recently created by openPlayerFragment.
     */
    private PlayerFragment openPlayer;
    /**
     * Mirrors the static MusicUtils.playbackService. It is set when this activity's binding
     * connects or when updateNowPlayingInfo or ensureServiceBound copy the static value, and it is
     * cleared on disconnect.
     */
    protected MediaPlaybackService mediaService;
    /**
     * Set only when openPlayerFragment has to bind the service itself; onDestroy unbinds it only
     * in that case.
     */
    private MusicUtils.PlaybackConnection playbackConnection;
    private View nowPlayingView;
    private View dividerView;
    private List<NavigationItem> drawerItems;
    private ListView drawerListView;
    private NavigationAdapter drawerAdapter;
    /**
     * Either 0 or 1. Drawer rows from 2 upward are their screen number less this offset. With
     * trending hidden (offset 1), photo albums (screen 5) sit on drawer row 4.
     */
    private int drawerOffset = 0;
    private BottomNavigationView bottomNavigation;
    /**
     * The last saved playback state that had a non-null queue, kept by updateFromSavedState.
     */
    private PlaybackInfo cachedPlaybackInfo;
    /**
     * Holds the unshifted screen number set by the open methods: 0 video folders, 1 all videos, 3
     * music library, 4 music folders, 5 photo albums, 6 photos, 7 duplicate files. It is saved as
     * LAST_POSITION; currentRow() gives its drawer row.
     */
    private int currentPosition = 0;
    /**
     * True while the update button is visible, meaning the version code is below the remote
     * value. The header click reads it.
     */
    private boolean updateAvailable = false;
    /**
     * Set when the player was requested before the service existed, so that onServiceConnected
     * opens the player once binding completes.
     */
    private boolean playerOpenPending = false;
    protected NavigationView navigationView;
    private boolean pendingFlag = false;
    /**
     * Milliseconds to wait after a drawer tap before acting, which lets the drawer's close
     * animation run first.
     */
    private int drawerDelay = 300;
    /**
     * Null unless the remote flag enabled interstitials when the activity was created.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be applied before super.onCreate and setContentView, so that the
        // inflated layout uses it.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_base);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupAds();
        // On API 21 and up the separate gradient shadow view is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.gradientShadow).setVisibility(View.GONE);
        }
        // Without storage permissions nothing else is set up here. The request uses code 120, and
        // onPermissionsGranted later runs setupNavigation.
        if (EasyPermissions.hasPermissions(this, PermissionUtils.storageAndReadPermissions)) {
            // On a restore, setupNavigation first opens the screen named by HOME. The saved
            // LAST_POSITION then replaces currentPosition, and the title, drawer check and bottom
            // tab are redone from it.
            if(savedInstanceState != null) {
                setupNavigation();
                setCurrentPosition(savedInstanceState.getInt("LAST_POSITION"));
                updateTitle();
                // Clearing all rows first leaves exactly one drawer row checked.
                drawerAdapter.uncheckAll();
                drawerAdapter.setItemChecked(currentRow(), true);
                restoreSectionSelection();
            }
            else {
                setupNavigation();
                restoreSectionSelection();
            }
        }
        else
            EasyPermissions.requestPermissions(this, this.getResources().getString(R.string.read_extrenal), 120, PermissionUtils.storageAndReadPermissions);

    }

    /**
     * Loads a single interstitial at creation, and only when remote config enables it.
     * showInterstitialAd shows it later, once it has loaded.
     */
    private void setupAds() {
        //ADMOB INTERSTITIAL TO SHOW WHENEVER NEEDED
        if (RemoteConfigHelper.isInterstitialEnabled(this)) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Does nothing while the ad is null or still loading. The listener overrides only forward to
     * the base class.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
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

    /**
     * Maps the screen number to a bottom tab: 0 and 1 go to video, 3 and 4 to music, 5 and 6 to
     * photos. Any other number, such as 7 for duplicates, leaves the bar unchanged.
     */
    private void restoreSectionSelection() {
        if (currentPosition == 0 || currentPosition == 1) {
            checkBottomNavItem(R.id.action_video_folders);
        } else if (currentPosition == 3 || currentPosition == 4) {
            checkBottomNavItem(R.id.action_music);
        } else if (currentPosition == 5 || currentPosition == 6) {
            checkBottomNavItem(R.id.action_photos);
        }
    }

    /**
     * Builds the whole shell and finishes by opening a screen, through either openMusicLibrary or
     * restoreCurrentScreen. The drawer views must exist before that final step, because the open
     * methods touch drawerAdapter.
     */
    private void setupNavigation() {
        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_nav);
        BottomNavigationHelper.disableShiftMode(bottomNavigation); // disable shift animation
        bottomNavigation.setOnNavigationItemSelectedListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setScrimColor(Color.parseColor("#000000"));
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        // With the toggle registered as the drawer listener, the hamburger icon follows the
        // drawer; syncState makes the icon match the drawer's current open or closed state.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // This second call replaces the opaque black scrim set above, so the final dimming is the
        // partly transparent value.
        drawerLayout.setScrimColor(Color.parseColor("#69000000"));

        drawerListView = (ListView) findViewById(R.id.listDrawer);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // The drawer rows and adapter are built only when the layout contains the drawer list.
        if (drawerListView != null) {
            List<Integer> headerRows = new ArrayList<>();
            // A negative remote value hides trending. The builder then gets a different header
            // row, later drawer rows shift up by one, and the online-videos tab is removed from
            // the bottom bar.
            trendingMaxResult = RemoteConfigHelper.getTrendingMaxResult(this);
            if (trendingMaxResult < 0) {
                headerRows.add(7);
                drawerOffset = 1;
                bottomNavigation.getMenu().removeItem(R.id.action_online_videos);
            } else {
                headerRows.add(8);
                drawerOffset = 0;
            }
            drawerItems = NavigationItemBuilder.buildNavigationItems(this, headerRows, new SparseIntArray(), null);
            drawerAdapter = new NavigationAdapter(this, drawerItems);
        }

        drawerListView.setAdapter(drawerAdapter);
        // Set the list's click listener

        drawerListView.setOnItemClickListener(new DrawerItemClickListener());


        // These strip views stay null until this point, which is why updateNowPlayingInfo and
        // updateFromSavedState check trackTitleView and queueCountView for null.
        playIconButton = (ImageButton) findViewById(R.id.base_play_icon_button);
        playIconButton.setOnClickListener(playPauseClickListener);
        trackTitleView = (TextView) findViewById(R.id.base_track_title_name);
        queueCountView = (TextView)findViewById(R.id.queuecount);
        albumImageView = (ImageView) findViewById(R.id.songAlbum);
        nowPlayingView = findViewById(R.id.base_nowplaying);
        dividerView = findViewById(R.id.devidermusicview);

        // All header setup is inside this try. An exception is only logged, and the remaining
        // setup below still runs.
        try {
            navigationView.inflateHeaderView(R.layout.nav_header_base);
            View headerView = navigationView.getHeaderView(0);
            View holder = headerView.findViewById(R.id.nav_header_holder);
            // Must run before the listeners below, because the header click reads the
            // updateAvailable flag set here.
            setUpdateButtonVisibility(headerView.findViewById(R.id.updateButton));
            // Closes the drawer, then waits drawerDelay before starting the update check.
            headerView.findViewById(R.id.updateButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (drawerLayout != null) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUpdateHelper.checkForUpdate(BaseActivity.this);
                        }
                    }, drawerDelay);
                }
            });

            // When the stored UPDATE_DIALOG_NOT_SHOW flag reads true and no update is available,
            // the update dialog opens with updateAvailable false. In every other case, for example
            // when an update is available, the drawer closes and the update check runs after
            // drawerDelay.
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (PrefsHelper.getBooleanOrTrue(BaseActivity.this, "UPDATE_DIALOG_NOT_SHOW") && !updateAvailable) {
                            MainDialogs.showUpdateDialog(BaseActivity.this, updateAvailable);
                    }
                    else {
                        drawerLayout.closeDrawer(Gravity.START);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppUpdateHelper.checkForUpdate(BaseActivity.this);
                            }
                        }, drawerDelay);
                    }
                }
            });
        }
        catch (Exception e) {
            Log.e("Erro on create", e.toString());
        }
        // Banner ad, night-mode switch and back-stack listener; all of them depend on views found
        // above.
        setupAdView();
        setupNightMode();
        registerBackStackListener();
        // The title, the track holder and the album art all open the full player.
        trackTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayerFragment();
            }
        });

        findViewById(R.id.trackholder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayerFragment();
            }
        });

        albumImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayerFragment();
            }
        });

        // The FROM_MUSIC extra opens the music library directly. Any other launch reopens the
        // screen saved under HOME.
        if(getIntent() != null && getIntent().getBooleanExtra("FROM_MUSIC", false)) {
            openMusicLibrary();
            currentPosition = 3;
            restoreSectionSelection();
        }
        else {
            restoreCurrentScreen();
        }
    }

    /**
     * Receive content changes
     */
    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.android.music.metachanged")) {
                // refresh what's playing status and things
                updateNowPlayingInfo();
            }
            else if (action.equals("com.android.music.playstatechanged")) {
                updateNowPlayingInfo();

            }
        }
    };


    /**
     * Registered in onStart and removed in onStop, so strip updates arrive only while the activity
     * is visible. A registration failure is ignored.
     */
    @Override
    protected void onStart() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.android.music.playstatechanged");
            filter.addAction("com.android.music.metachanged");
            registerReceiver(musicReceiver, new IntentFilter(filter));
        }
        catch (Exception ignored) {

        }
        super.onStart();
    }

    /**
     * Pairs with the registration in onStart.
     */
    @Override
    protected void onStop() {
        if (musicReceiver != null) {
            unregisterReceiver(musicReceiver);
        }
        super.onStop();
    }

    /**
     * Loads the banner when remote config allows ads. Otherwise, or if loading throws, the banner
     * is hidden. The listener only logs a successful load or the error code.
     */
    private void setupAdView() {
        AdView adView = (AdView) findViewById(R.id.adView);
        try {
            if (RemoteConfigHelper.areAdsEnabled(this)) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.d("ERROR IN AD", "Loaded add");
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        Log.d("ERROR IN AD", i + "");
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClosed() {
                    }
                });

            } else {
                adView.setVisibility(View.GONE);
            }
        }
        catch (Exception e){
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * When the service exists, the player replaces the container on the back stack and the bottom
     * bar is hidden. Otherwise the method binds the service and sets playerOpenPending, so that
     * onServiceConnected calls it again.
     */
    private void openPlayerFragment() {
        // Cleared first, so the second call made after connection opens the player and does not
        // bind again.
        playerOpenPending = false;
        if(MusicUtils.playbackService != null) {
            if (!isFinishing()) {
                openPlayer = PlayerFragment.newInstance();
                // Committing with allowed state loss lets this run even after the state has been
                // saved, for example from a late service callback.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, openPlayer, "player_fragment").addToBackStack("player_fragment").commitAllowingStateLoss();
                bottomNavigation.setVisibility(View.GONE);
            }
        }
        else {
            playerOpenPending = true;
            playbackConnection = MusicUtils.bindPlayback(this, this);
        }
    }

    /**
     * Keeps the toolbar and overlays in step with the back stack. A non-empty stack turns the
     * hamburger into a back control. An empty stack restores the hamburger, the HOME title and the
     * banner.
     */
    private void registerBackStackListener() {
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onBackStackChanged() {
                boolean hasBackStackEntries =
                        getSupportFragmentManager().getBackStackEntryCount() > 0;
                if (hasBackStackEntries) {
                    drawerToggle.setDrawerIndicatorEnabled(false);
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                    // The full player shows a close icon and hides the strip, divider and banner,
                    // so that only the player shows.
                    if (fragment != null && fragment instanceof PlayerFragment) {
                        if (toolbar != null) {
                            updateNavIcon(toolbar);
                        }
                        nowPlayingView.setVisibility(View.GONE);
                        dividerView.setVisibility(View.GONE);
                        findViewById(R.id.adView).setVisibility(View.GONE);
                    }
                    else if (fragment != null && fragment instanceof PlayerFragment) {
                        hideBottomNav();
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    }
                    else {
                        // Any other fragment on the back stack shows the up arrow.
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    }
                    // The navigation click is replaced on every change, so in this state it acts
                    // as back.
                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BaseActivity.this.onBackPressed();

                        }
                    });
                } else {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                    // Since && binds tighter than ||, and instanceof on null is false, a null
                    // fragment falls to the else branch. The strip shows only over TabsFragment or
                    // FolderListFragment.
                    if (fragment != null && fragment instanceof TabsFragment || fragment instanceof FolderListFragment) {
                        nowPlayingView.setVisibility(View.VISIBLE);
                        dividerView.setVisibility(View.VISIBLE);
                    }
                    else {
                        nowPlayingView.setVisibility(View.GONE);
                        dividerView.setVisibility(View.GONE);
                    }
                    findViewById(R.id.adView).setVisibility(View.VISIBLE);
                    // The toggle exists only after setupNavigation, so this guards calls that
                    // happen before then.
                    if (drawerToggle != null) {
                        drawerToggle.setDrawerIndicatorEnabled(true);
                        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                        updateTitle();
                        drawerToggle.syncState();
                        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                drawerLayout.openDrawer(Gravity.START);

                            }
                        });

                    }
                }
            }
        });
    }

    private void hideBottomNav() {
        if (bottomNavigation != null) {
            bottomNavigation.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the title from HOME and falls back to a fixed title when HOME is empty or absent.
     * openAllVideosScreen stores "Video(s)", so returning to the root there shows "Video(s)" and
     * not "All videos".
     */
    private void updateTitle() {
        String currentScreen = PrefsHelper.getString(this, "HOME");
        if (currentScreen != null && !currentScreen.equalsIgnoreCase("")) {
            getSupportActionBar().setTitle(currentScreen);
        } else {
            getSupportActionBar().setTitle("GGMedia");
        }
    }

    /**
     * Gradient themes, night mode or an enabled gradient get the white close icon; every other
     * theme gets grey.
     */
    private void updateNavIcon(Toolbar toolbar) {
        if (ThemeUtils.containsId(ThemeUtils.gradientThemeIds, ThemeUtils.getThemeIndex(this))) {
            toolbar.setNavigationIcon(R.drawable.ic_close_white);
        }
        else if (ThemeUtils.isNightMode(this) || ThemeUtils.isGradientThemeEnabled(this)) {
            toolbar.setNavigationIcon(R.drawable.ic_close_white);
        }
        else{
            toolbar.setNavigationIcon(R.drawable.ic_close_grey);
        }
    }

    /**
     * Acts only when the strip is currently visible. The divider is always hidden along with it.
     */
    private void hideNowPlaying() {
        if (nowPlayingView != null && nowPlayingView.getVisibility() == View.VISIBLE) {
            nowPlayingView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the strip is GONE, so an INVISIBLE strip stays as it is.
     */
    private void showNowPlaying() {
        if (nowPlayingView != null && nowPlayingView.getVisibility() == View.GONE) {
            nowPlayingView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The strip reappears only over the music tabs screen. Any exception is swallowed.
     */
    private void showNowPlayingForFragment() {
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if(fragment != null && fragment instanceof TabsFragment) {
                showNowPlaying();
            }
        }
        catch (Exception ignored) {}
    }

    /**
     * Maps the saved HOME name, without regard to case, to a screen. An absent value or "FOLDER"
     * opens video folders; "Photos", "Photo Collections", "Music library" and "Music folders" open
     * their screens; any other name, such as "Video(s)", opens all videos. The drawer check and
     * bottom tab are then set from the resulting currentPosition.
     */
    private void restoreCurrentScreen() {
        showBottomNav();
        hideNowPlaying();
        String openScreen = PrefsHelper.getString(this, "HOME");
        if (openScreen == null) {
            openVideoFoldersScreen();
        } else {
            if (openScreen != null && openScreen.equalsIgnoreCase("FOLDER")) {
                openVideoFoldersScreen();
                currentPosition = 0;
            } else if (openScreen != null && openScreen.equalsIgnoreCase("Photos")) {
                openPhotosScreen();
            } else if (openScreen != null && openScreen.equalsIgnoreCase("Photo Collections")) {
                openPhotoAlbumsScreen();
            } else if (openScreen != null && openScreen.equalsIgnoreCase("Music library")) {
                openMusicLibrary();
            } else if (openScreen != null && openScreen.equalsIgnoreCase("Music folders")) {
                openMusicFolders();
            } else {
                openAllVideosScreen();
            }
        }
        // The adapter is null only when the layout had no drawer list.
        if(drawerAdapter != null) {
            drawerAdapter.uncheckAll();
            drawerAdapter.setItemChecked(currentRow(), true);
            restoreSectionSelection();
        }
    }

    /**
     * Both the switch and the night-mode row write the NIGHT_MODE preference and restart the
     * activity, so that ThemeUtils.applyTheme picks up the new mode.
     */
    private void setupNightMode() {
        SwitchCompat toggle = (SwitchCompat) findViewById(R.id.checkBoxCustomized);
        if (ThemeUtils.isNightMode(this)) {
            toggle.setChecked(true);
        } else {
            toggle.setChecked(false);
        }
        // The listener is attached after the initial setChecked, so restoring the switch state
        // does not write the preference or restart the activity.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    PrefsHelper.putBoolean(BaseActivity.this, "NIGHT_MODE", true);
                    recreateActivity();
                } else {
                    PrefsHelper.putBoolean(BaseActivity.this, "NIGHT_MODE", false);
                    recreateActivity();

                }
            }
        });
        findViewById(R.id.night_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row has no checked state of its own, so it reads the current mode and stores
                // the opposite.
                if (!ThemeUtils.isNightMode(BaseActivity.this)) {
                    PrefsHelper.putBoolean(BaseActivity.this, "NIGHT_MODE", true);
                    recreateActivity();
                } else {
                    PrefsHelper.putBoolean(BaseActivity.this, "NIGHT_MODE", false);
                    recreateActivity();
                }
            }
        });
    }

    /**
     * Closes the drawer, waits 200 ms, then finishes and starts a fresh BaseActivity, which
     * applies the theme again in onCreate. The custom transition replaces the default animation.
     */
    private void recreateActivity() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                Intent i = new Intent(BaseActivity.this, BaseActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                overridePendingTransition(R.anim.scale_to_center, R.anim.scaleup);
            }
        }, 200);
    }

    /**
     * Example: version code 41 against a remote value of 42 shows the update button and sets the flag;
     * 42 or more hides it.
     */
    private void setUpdateButtonVisibility(View button) {
        // Compared against the remote app version; the existing doc comment gives the worked case.
        int versionCode = VideoShareHelper.getVersionCode(getApplicationContext());
        if (versionCode < RemoteConfigHelper.getAppVersion(this)) {
            updateAvailable = true;
            button.setVisibility(View.VISIBLE);
        } else {
            updateAvailable = false;
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Remote config is initialised on every resume. A failure is reported to Crashlytics as a
     * custom exception and does not reach the user.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        try {
            RemoteConfigHelper.initRemoteConfig(this);
        }
        catch (Exception ex) {
            Crashlytics.logException(new Exception("CUSTOM ERROR RemoteConfig error " + ex.getMessage()));

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The toggle gets the new configuration so its icon can adjust, and the strip is hidden
        // after any configuration change.
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
        hideNowPlaying();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncing after the restore makes the icon match a drawer that was restored in the open
        // state.
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onListChanged() {
    }

    /**
     * The video list goes through the static ExoPlayerDataHolder, not through the intent. POS is
     * the start index and DURATION starts at 0. The 1234 result is passed to the container
     * fragment by onActivityResult. A null or empty list only shows a toast.
     */
    @Override
    public void playVideos(List<VideoFileInfo> videos, int startIndex) {
        if (videos != null && videos.size() > 0) {
            Intent intent = new Intent(this, ExoVideoPlayerActivity.class);
            ExoPlayerDataHolder.setVideoList(videos);
            intent.putExtra("POS", startIndex);
            intent.putExtra("DURATION", 0L);
            startActivityForResult(intent, 1234);

        } else {
            Toast.makeText(BaseActivity.this, "Sorry! Video(s) list is empty", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFolderSelected(VideoFolderinfo folderinfo) {
        // Opens the folder's videos in VideoActivity. The 2001 result is passed on to the
        // container fragment.
        Intent folderIntent = new Intent(this, VideoActivity.class);
        folderIntent.putExtra("Path", folderinfo.folderPath);
        folderIntent.putExtra("Title", folderinfo.folderName);
        // The statuses folder is opened in status mode
        if (folderinfo.folderName.equalsIgnoreCase(".statuses")) {
            folderIntent.putExtra("coming_from", "status");
        }
        folderIntent.putExtra("bucket_id", folderinfo.bucket_id);
        startActivityForResult(folderIntent, 2001);
    }

    /**
     * The checks run in order. An open drawer closes first; next an expanded player panel
     * collapses; only after that is the back stack popped or the activity finished.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (layout.isDrawerOpen(GravityCompat.START)) {
            layout.closeDrawer(GravityCompat.START);
        } else if (fragment != null && fragment instanceof PlayerFragment && ((PlayerFragment) fragment).panelLayout != null) {
            if (((PlayerFragment) fragment).panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                ((PlayerFragment) fragment).panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else {
                showBottomNav();
                super.onBackPressed();
            }
        } else {
            // Leaving the equalizer hides the strip and bottom bar; leaving any other screen
            // brings the bottom bar back.
            if (fragment instanceof EqualizerFragment) {
                hideNowPlaying();
                hideBottomNav();
            }
            else {
                showBottomNav();
            }
            super.onBackPressed();
        }
    }

    /**
     * Turns bottom tabs into drawer rows, so both controls share selectDrawerItem. Video folders
     * is row 0 and never shifts. Photos and music subtract drawerOffset: with offset 1, photos
     * goes to row 4.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_video_folders:
                hideNowPlaying();
                selectDrawerItem(0);
                break;
            case R.id.action_online_videos:
                selectDrawerItem(2);
                // Returning false leaves the online tab unselected, because trending opens a
                // separate activity and the current tab should stay checked.
                return false;
            case R.id.action_photos:
                hideNowPlaying();
                selectDrawerItem(5 - drawerOffset);
                break;
            case R.id.action_music:
                nowPlayingView.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
                selectDrawerItem(3 - drawerOffset);
                break;
        }
        return true;
    }

    /**
     * Unchecks the current tab before checking the requested one. An id the menu does not contain
     * leaves the old tab unchecked and checks nothing.
     */
    private void checkBottomNavItem(int itemId) {
        bottomNavigation.getMenu().findItem(bottomNavigation.getSelectedItemId()).setChecked(false);
        MenuItem item = bottomNavigation.getMenu().findItem(itemId);
        if (item != null) {
            item.setChecked(true);
        }
    }

    /**
     * Screen number 1. It lists videos under the external storage root and saves "Video(s)" as
     * HOME, which restoreCurrentScreen sends to this screen through its final branch.
     */
    private void openAllVideosScreen() {
        File storage = Environment.getExternalStorageDirectory();
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        tr.replace(R.id.container, VideoListFragment.newInstance(1, storage.getPath(), null, true), "video");
        tr.commitAllowingStateLoss();
        setCurrentPosition(1);
        drawerAdapter.notifyDataSetChanged();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("All videos");
        }
        PrefsHelper.putString(BaseActivity.this, "HOME", "Video(s)");
    }

    /**
     * Screen number 3. ensureServiceBound checks permission and refreshes the strip from the
     * service, and updateFromSavedState fills it from the saved queue when no service is
     * available. The tabs fragment is added with no tag and no back stack.
     */
    private void openMusicLibrary() {
        ensureServiceBound();
        showNowPlaying();
        updateFromSavedState();
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        tr.replace(R.id.container, TabsFragment.newInstance());
        tr.commitAllowingStateLoss();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Music library");
        }
        setCurrentPosition(3);
        drawerAdapter.setItemChecked(currentRow(), true);
        PrefsHelper.putString(BaseActivity.this, "HOME", "Music library");
        // The music screens are locked to portrait; selectDrawerItem unlocks the orientation when
        // the user leaves them.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Screen number 4. Its drawer row is 4 less drawerOffset, as currentRow computes.
     */
    private void openMusicFolders() {
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        tr.replace(R.id.container, FolderListFragment.newInstance());
        tr.commitAllowingStateLoss();
        getSupportActionBar().setTitle("Music folders");
        setCurrentPosition(4);
        drawerAdapter.setItemChecked(currentRow(), true);
        PrefsHelper.putString(BaseActivity.this, "HOME", "Music folders");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        showNowPlaying();
    }

    /**
     * Starts the policy activity with a zoom transition in place of the default one.
     */
    private void openLegalPolicy() {
        startActivity(new Intent(this, LegalPolicyActivity.class));
        overridePendingTransition(R.anim.zoom_in_activity, R.anim.scale_to_center);

    }

    /**
     * A folder with a non-empty title passes the title as bucket_id; any other folder passes its
     * path. A null folder only shows an error toast.
     */
    @Override
    public void onAlbumSelected(StatusFolder statusFolder) {
        if (statusFolder != null) {
            Intent folderIntent = new Intent(this, PhotoAlbumDetailActivity.class);
            if (!TextUtils.isEmpty(statusFolder.getTitle())) {
                folderIntent.putExtra("bucket_id", statusFolder.getTitle());
            } else {
                folderIntent.putExtra("path", statusFolder.getFolderPath());
            }
            folderIntent.putExtra("BUCKET_NAME", statusFolder.getName());
            startActivityForResult(folderIntent, 1234);
            overridePendingTransition(R.anim.zoom_in_activity, R.anim.scale_to_center);
        } else {
            Toast.makeText(getApplicationContext(), "Error! Please try again.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The first argument is false for a genre, while onPlaylistSelected passes true. The list goes
     * on the back stack, and the back-stack listener then shows the up arrow.
     */
    @Override
    public void onGenreSelected(String name, int id) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, TrackListFragment.newInstance(false, id, name), "Genre_fragment").addToBackStack("Genre_fragment");
        transaction.commitAllowingStateLoss();
        getSupportActionBar().setTitle(name);
    }

    @Override
    public void onPlaylistSelected(String name, long id) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, TrackListFragment.newInstance(true, id, name), "Playlist_fragment").addToBackStack("Playlist_fragment");
        transaction.commitAllowingStateLoss();
        getSupportActionBar().setTitle(name);
    }

    /**
     * Shows the music folder's tracks as a back-stack entry, with the folder name as the title.
     */
    @Override
    public void onFolderSelected(String folderName, String path) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, FolderDetailsFragment.newInstance(path, folderName), "Folder_Details_fragment").addToBackStack("sdcard_fragment");
        transaction.commitAllowingStateLoss();
        getSupportActionBar().setTitle(folderName);
    }

    /**
     * The dialog appears only when the stored flag reads false. Because the dialog stores its
     * checkbox state, ticking it stores true and later requests go straight to openEqualizer,
     * while leaving it unticked stores false and brings the dialog back next time.
     */
    @Override
    public void onEqualizerRequested() {
        if(!PrefsHelper.getBooleanOrTrue(this, "IS_SHOWN_EQUALIZER_DIALOG")) {
            showEqualizerDialog(this);
        }
        else {
            openEqualizer();
        }
    }

    /**
     * Puts the equalizer on the back stack and hides the bottom bar; onBackPressed keeps the bar
     * hidden when the user leaves it.
     */
    public void openEqualizer() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, EqualizerFragment.newInstance(),"eqalizer_fragment").addToBackStack("eqalizer_fragment");
        transaction.commitAllowingStateLoss();
        getSupportActionBar().setTitle("Equalizer");
        bottomNavigation.setVisibility(View.GONE);
    }

    /**
     * Acts only when the bar is GONE, and does nothing before setupNavigation has created it.
     */
    private void showBottomNav() {
        if(bottomNavigation != null && bottomNavigation.getVisibility() == View.GONE) {
            bottomNavigation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any grant, whatever the request code, runs the setup that onCreate skipped.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        setupNavigation();
    }

    /**
     * Offers app settings only after a permanent denial. In every other case the screen stays
     * without navigation until permission is granted.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (perms != null && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast works only for a service in the same process that returns
        // MediaPlaybackService.LocalBinder. The service is also stored in the static field that
        // other screens read.
        mediaService = ((MediaPlaybackService.LocalBinder) iBinder).getService();
        MusicUtils.playbackService = mediaService;

        PlaybackInfo info = MusicUtils.getPlaybackInfo(getApplicationContext());
        long[] queue = info.getQueue();
        // Reloads the saved queue and starts playing at the saved position; a position of 0 or
        // below starts at index 0.
        if (queue != null) {
            if (info.position > 0) {
                MusicUtils.playQueue(this, queue, (int) info.position);
            }
            else {
                MusicUtils.playQueue(this, queue, 0);
            }
        }
        updateNowPlayingInfo();
        // Completes a player request made before the service was available.
        if(playerOpenPending) {
            openPlayerFragment();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        mediaService = null;
    }

    /**
     * The list position goes straight to selectDrawerItem as the drawer row.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectDrawerItem(position);
        }

    }

    /**
     * Tapping the row that is already current only closes the drawer. Otherwise the orientation is
     * unlocked, the strip hidden, the row and tab checks updated at once, and the opener posted
     * after drawerDelay while the drawer closes at the end. Rows 0 and 1 never shift; the other
     * rows subtract drawerOffset.
     */
    private void selectDrawerItem(final int position) {
        showBottomNav();
        // With currentPosition 6 and drawerOffset 1, currentRow is 5, so tapping row 5 only closes
        // the drawer.
        if (position == currentRow()) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            hideNowPlaying();
            if (position == 0) {
                // The back stack is cleared first, so the new screen becomes the root and does not
                // sit on top of a detail fragment.
                clearBackStack();
                drawerAdapter.uncheckItem(currentRow());
                drawerAdapter.setItemChecked(position, true);
                checkBottomNavItem(R.id.action_video_folders);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openVideoFoldersScreen();
                    }
                }, drawerDelay);
            } else if (position == 1) {
                drawerAdapter.uncheckItem(currentRow());
                drawerAdapter.setItemChecked(position, true);
                checkBottomNavItem(R.id.action_video_folders);
                clearBackStack();
                AnalyticsLogger.logEvent(getApplicationContext(), "ALL_VIDEO", "TAP_HAMBURGER");                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity.this.showBottomNav();
                        openAllVideosScreen();
                    }
                }, drawerDelay);
            } else if (position == 7 - drawerOffset) {

                AnalyticsLogger.logEvent(getApplicationContext(), "REMOVE_DUPLICATE", "TAP_HAMBURGER");
                drawerAdapter.uncheckItem(currentRow());
                drawerAdapter.setItemChecked(position, true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDuplicateFilesScreen();
                    }
                }, drawerDelay);
            } else if (position == 4 - drawerOffset) {

                AnalyticsLogger.logEvent(getApplicationContext(), "MUSIC_FOLDER", "TAP_HAMBURGER");

                drawerAdapter.uncheckItem(currentRow());
                drawerAdapter.setItemChecked(position, true);
                checkBottomNavItem(R.id.action_music);
                clearBackStack();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openMusicFolders();
                    }
                }, drawerDelay);

                AnalyticsLogger.logScreenView(this, "PHOTO_ALBUM");

            } else if (position == 5 - drawerOffset) {
                AnalyticsLogger.logEvent(getApplicationContext(), "PHOTO_ALBUM", "TAP_HAMBURGER");

                drawerAdapter.uncheckItem(currentRow());
                drawerAdapter.setItemChecked(position, true);
                checkBottomNavItem(R.id.action_photos);
                clearBackStack();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openPhotoAlbumsScreen();
                    }
                }, drawerDelay);

                AnalyticsLogger.logScreenView(this, "PHOTO_ALBUM");

            } else if (position == 6 - drawerOffset) {

                AnalyticsLogger.logEvent(getApplicationContext(), "ALL_PHOTO", "TAP_HAMBURGER");

                drawerAdapter.uncheckItem(currentRow());
                drawerAdapter.setItemChecked(position, true);
                checkBottomNavItem(R.id.action_photos);
                clearBackStack();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openPhotosScreen();
                    }
                }, drawerDelay);

                AnalyticsLogger.logScreenView(this, "PHOTO_SCREEN");


            } else if (position == 3 - drawerOffset) {
                // This branch does not clear the back stack, unlike the other screen branches.
                drawerAdapter.uncheckItem(currentRow());
                drawerAdapter.setItemChecked(position, true);
                checkBottomNavItem(R.id.action_music);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openMusicLibrary();
                    }
                }, drawerDelay);
                AnalyticsLogger.logScreenView(this, "MUSIC_SECTION");

            } else if (position == 2 - drawerOffset) {
                AnalyticsLogger.logEvent(getApplicationContext(), "TRENDING", "TAP_HAMBURGER");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openTrendingScreen();
                    }
                }, drawerDelay);
                AnalyticsLogger.logScreenView(this, "TRENDING_SCREEN");

            } else if (position == 11 - drawerOffset) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openLegalPolicy();
                    }
                }, drawerDelay);
            } else if (position == 9 - drawerOffset) {
                AnalyticsLogger.logEvent(getApplicationContext(), "THEME", "TAP_HAMBURGER");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainDialogs.openThemeScreen(BaseActivity.this);
                    }
                }, drawerDelay);
                AnalyticsLogger.logScreenView(this, "THEME_SCREEN");
            } else if (position == 10 - drawerOffset) {
                AnalyticsLogger.logEvent(getApplicationContext(), "SHARE_APP", "TAP_HAMBURGER");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VideoShareHelper.shareApp(BaseActivity.this);
                    }
                }, drawerDelay);
            }
            else if (position == 12 - drawerOffset) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainDialogs.openLanguageSettings(BaseActivity.this, "");
                    }
                }, drawerDelay);
            }

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Screen number 7. It writes no HOME value, so the next launch reopens the screen saved before
     * it.
     */
    private void showDuplicateFilesScreen() {
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        tr.replace(R.id.container, FilesManagerFragment.newInstance(), "FilesManager");
        tr.commitAllowingStateLoss();
        getSupportActionBar().setTitle("Filter Duplicate");
        setCurrentPosition(7);
        drawerAdapter.notifyDataSetChanged();
    }

    /**
     * Trending runs as a separate activity and never enters the container.
     */
    private void openTrendingScreen() {
        startActivity(new Intent(BaseActivity.this, YTubeDataActivity.class));
    }

    /**
     * Screen number 6. An interstitial is shown only if one has already loaded.
     */
    private void openPhotosScreen() {
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        tr.replace(R.id.container, PhotoGridFragment.newInstance(3, null, false));
        tr.commitAllowingStateLoss();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Photos");
        }
        setCurrentPosition(6);
        drawerAdapter.notifyDataSetChanged();
        PrefsHelper.putString(BaseActivity.this, "HOME", "Photos");
        showInterstitialAd();

    }

    /**
     * Screen number 5. It is saved as "Photo Collections", the name restoreCurrentScreen checks
     * for.
     */
    private void openPhotoAlbumsScreen() {
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        tr.replace(R.id.container, AlbumFragment.newInstance(2), "Photo_Collections");
        tr.commitAllowingStateLoss();
        getSupportActionBar().setTitle("Photo albums");
        setCurrentPosition(5);
        drawerAdapter.notifyDataSetChanged();
        PrefsHelper.putString(BaseActivity.this, "HOME", "Photo Collections");
        showInterstitialAd();
    }

    /**
     * Screen number 0. It writes no HOME value. Any failure while building the fragment is
     * reported to Crashlytics and the previous screen remains.
     */
    private void openVideoFoldersScreen() {
        try {
            FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
            tr.replace(R.id.container, VideoFolderFragment.newInstance(1, Environment.getExternalStorageDirectory().getPath()), "Folder");
            tr.commitAllowingStateLoss();
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("Video folders");
            }
            setCurrentPosition(0);
            if (drawerAdapter != null) {
                drawerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("FOLDER SCREEN EXC", e));
        }
    }

    /**
     * Takes the unshifted screen number with no range check; currentRow applies drawerOffset.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * The drawer row of the current screen: from 2 up, a row number is its screen number less
     * drawerOffset.
     */
    private int currentRow() {
        return currentPosition < 2 ? currentPosition : currentPosition - drawerOffset;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unbinds only a connection this activity created, and records the close time in
        // milliseconds as LASTOPENTIME.
        super.onDestroy();
        if (playbackConnection != null) {
            MusicUtils.unbindPlayback(playbackConnection);
        }
        SharedPrefs.putLong(getApplicationContext(), "LASTOPENTIME", System.currentTimeMillis());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The theme screen's result restarts the activity on OK. Every other result (1234 too,
        // which AlbumFragment reloads on) goes to the fragment in the container, and super is
        // always called.
        if (requestCode == ThemeUtils.themeRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                recreateActivity();
            }
        }
        else {
            if(getCurrentFragment() != null) {
                getCurrentFragment().onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the fragment in the container, or null when it is empty.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the unshifted screen number, which onCreate restores and passes through
        // currentRow.
        if(outState != null) {
            outState.putInt("LAST_POSITION", currentPosition);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows pause while playing and play otherwise. It does nothing without a service, and any
     * exception is ignored.
     */
    private void updatePlayPauseIcon() {
        try {
            if(playIconButton != null && mediaService != null) {
                if (mediaService.isPlaying()) {
                    playIconButton.setImageResource(R.drawable.ic_pause_white_36dp);
                } else {
                    playIconButton.setImageResource(R.drawable.ic_play_arrow_white_36dp);
                }
            }
        }
        catch (Exception ignored) {}
    }

    /**
     * Takes the service from the static field on each call. The queue position is 0-based, so
     * position 2 in a queue of 10 reads "Queue- 3/10". Without a service the saved state is shown.
     */
    private void updateNowPlayingInfo() {
        showNowPlayingForFragment();
        mediaService = MusicUtils.playbackService;
        if(mediaService != null && trackTitleView != null) {
            int position = mediaService.getQueuePosition() + 1;
            queueCountView.setText("Queue- "+position+"/"+mediaService.getQueue().length);
            trackTitleView.setText(mediaService.getTrackName());
            long currentSongAlbumId = mediaService.getAlbumId();
            loadAlbumArt(albumImageView, currentSongAlbumId);
            updatePlayPauseIcon();
        }
        else {
            updateFromSavedState();
        }
    }

    /**
     * Shows the last saved queue when the playback service isn't available
     */
    private void updateFromSavedState() {
        // Returns early by hiding the strip when the info or its queue is null.
        PlaybackInfo info = MusicUtils.getPlaybackInfo(getApplicationContext());
        if (info != null && info.getQueue() != null) {
            cachedPlaybackInfo = info;
            if(queueCountView != null) {
                // The saved position also starts at 0, and the 1L keeps the sum a long: 0 of 4
                // shows "Queue- 1/4".
                queueCountView.setText("Queue- " + (cachedPlaybackInfo.position + 1L) + "/" + cachedPlaybackInfo.getQueue().length);
            }
            if (!TextUtils.isEmpty(cachedPlaybackInfo.title) && trackTitleView != null) {
                trackTitleView.setText(cachedPlaybackInfo.title);
            }
            // A number joined to an empty string is never empty, so album art is always requested
            // once a saved queue exists.
            if (!TextUtils.isEmpty(cachedPlaybackInfo.albumId + "")) {
                loadAlbumArt(albumImageView, cachedPlaybackInfo.albumId);
            }
            updatePlayPauseIcon();
        } else {
            hideNowPlaying();
        }
    }

    /**
     * Builds the media album-art content URI from the album id and loads it with Glide. The
     * placeholder shows until loading finishes, and a 0.6-size thumbnail loads first. If the
     * activity is no longer alive, the image is cleared; load errors go to Crashlytics.
     */
    private void loadAlbumArt(ImageView imageView, long id) {
        if(imageView != null) {
            try {
                Uri mUri = Uri.parse("content://media/external/audio/albumart/"
                        + id);
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.ic_placeholder_small).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                if (mUri != null && imageView != null && ThemeUtils.isActivityAlive(this)) {
                    Glide.with(imageView.getContext())
                            .setDefaultRequestOptions(options).load(mUri).thumbnail(0.6f)
                            .into(imageView);
                } else {
                    imageView.setImageResource(0);
                }

            } catch (Exception e) {
                Crashlytics.logException(new Throwable("Error in Set Album Image", e));
            }
        }
    }

    private View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            togglePlayback();
        }
    };

    /**
     * Resume or Start Playback
     */
    private void togglePlayback() {
        try {
            if (mediaService != null) {
                if (mediaService.isPlaying()) {
                    mediaService.pause();
                }
                else {
                    mediaService.play();
                }
                updatePlayPauseIcon();
            }
            else {
                PlaybackInfo info = MusicUtils.getPlaybackInfo(getApplicationContext());
                long[] queue = info.getQueue();
                if (queue != null) {
                    if (info.position > 0) {
                        MusicUtils.playQueue(this, queue, (int) info.position);
                    }
                    else {
                        MusicUtils.playQueue(this, queue, 0);
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The checkbox starts unticked. OK stores the checkbox state and opens the equalizer, and the
     * negative action stores it without opening.
     */
    public void showEqualizerDialog(final Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.eq_dialog_title)
                .content(R.string.eq_dialog_content)
                .theme(Theme.LIGHT)
                .checkBoxPromptRes(R.string.eq_not_show, false, null)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        PrefsHelper.putBoolean(activity, "IS_SHOWN_EQUALIZER_DIALOG", dialog.isPromptCheckBoxChecked());
                        openEqualizer();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        PrefsHelper.putBoolean(activity, "IS_SHOWN_EQUALIZER_DIALOG", dialog.isPromptCheckBoxChecked());
                    }
                })
                .show();
    }

    /**
     * popBackStack only queues a pop, so the entry count does not drop inside the loop and one pop
     * is queued per entry. Errors are logged to Crashlytics.
     */
    private void clearBackStack() {
        try {
            FragmentManager manager = getSupportFragmentManager();
            for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
                manager.popBackStack();
            }
        }
        catch (Exception e) {
            Crashlytics.log(e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Does not bind the service. It copies the static service when storage permission is held and
     * requests permission otherwise, then refreshes the strip in both cases.
     */
    protected void ensureServiceBound() {
        if(EasyPermissions.hasPermissions(this, PermissionUtils.storageAndReadPermissions)) {
            mediaService = MusicUtils.playbackService;
        }
        else
            EasyPermissions.requestPermissions(this, this.getResources().getString(R.string.read_extrenal), 120, PermissionUtils.storageAndReadPermissions);

        updateNowPlayingInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
