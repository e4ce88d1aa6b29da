/*
 * Hosts a video player screen that plays local video files from a list, with a horizontal list of
 * the same videos in a sliding panel, a menu for brightness and sharing, and drag-to-change screen
 * brightness. The host activity must implement VideoFragmentListener; title changes and list
 * selections go out through it, while the video view and controller report play state and gestures
 * back to this fragment through the listener interfaces it implements. The list and current index
 * are shared by playVideoAt, playNext, playPrevious and shareVideo. Brightness is written to the
 * activity window, and the value in effect when a drag starts or ends is stored under the
 * SCREEN_BRIGHTNESS preference and reapplied when the activity is created.
 */
package com.velvodor.fenster.play;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.velvodor.fenster.R;
import com.velvodor.fenster.activity.VideoPlayerActivity;
import com.velvodor.fenster.adapter.VideoListAdapter;
import com.velvodor.fenster.controller.VideoController;
import com.velvodor.fenster.controller.VisibilityListener;
import com.velvodor.fenster.dialog.BrightnessChangeListener;
import com.velvodor.fenster.dialog.SettingsDialog;
import com.velvodor.fenster.helper.BrightnessHelper;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;
import com.velvodor.fenster.model.VideoFileInfo;
import com.velvodor.fenster.view.FensterLoadingView;
import com.velvodor.fenster.view.FensterVideoView;
import com.ixrovel.themelibrary.SharedPrefs;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.permission.PermissionCallback;
import com.ixrovel.themelibrary.PermissionUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.List;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LOCKED;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

public class FensterVideoFragment extends Fragment implements BrightnessChangeListener, ControllerVisibilityListener, PermissionCallback {

    /**
     * Videos that playback and sharing index into; filled in onCreate from ExoPlayerDataHolder and
     * replaced by playVideoAt.
     */
    List<VideoFileInfo> videoList;
    SlidingUpPanelLayout slidingLayout;
    /**
     * Index into videoList of the video now playing; playNext and playPrevious wrap it around the
     * ends of the list.
     */
    int currentIndex = 0;
    TextView brightnessValue;
    ImageView brightnessIcon;
    /**
     * Built lazily by showBrightnessDialog on first use and then reused, so its views are looked
     * up only once.
     */
    protected Dialog brightnessDialog;
    protected ProgressBar brightnessProgress;

    private View rootView;
    private RecyclerView recyclerView;
    private FensterVideoView videoView;
    private VideoController videoController;
    private FensterLoadingView loadingView;
    private VideoFragmentListener listener;
    private DisplayMetrics displayMetrics;

    /**
     * Base brightness (0 to 1) that drag deltas are added to; it is reset from the window in
     * startTracking and stopTracking, so each drag is measured from the brightness at the last
     * tracking boundary.
     */
    private float savedBrightness=0.5F;



    /**
     * Only the position goes into the arguments bundle; onCreate reads the list itself from
     * ExoPlayerDataHolder rather than from this call.
     */
    public static FensterVideoFragment newInstance(int position, List<VideoFileInfo> videoList) {
        FensterVideoFragment fragment = new FensterVideoFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_COLUMN_POSTION", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The key must match the one written in newInstance, spelling included, or the index
            // stays 0.
            currentIndex = getArguments().getInt("ARG_COLUMN_POSTION");
            videoList = ExoPlayerDataHolder.getVideoList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // Looks up the views that bindControllers and the play methods use later, so this must
         // run before onViewCreated.
         rootView = inflater.inflate(R.layout.fragment_fenster_video, container, false);
        videoView = (FensterVideoView) rootView.findViewById(R.id.play_video_texture);
        videoController = (VideoController) rootView.findViewById(R.id.play_video_controller);
        loadingView = (FensterLoadingView) rootView.findViewById(R.id.play_video_loading);
        slidingLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);

        recyclerView=(RecyclerView)rootView.findViewById(R.id.list);


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(mLayoutManager);

        View imageButtonListHolder=rootView.findViewById(R.id.imageButtonListHolder);
        // Both this holder and the close button only collapse the panel; toggleListPanel is what
        // expands it.
        imageButtonListHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        View btnCloseListLayer=rootView.findViewById(R.id.close_list_layer_button);
        btnCloseListLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement VideoFragmentListener fails here at attach time rather
        // than later on the first title change.
        if (context instanceof VideoFragmentListener) {
            listener = (VideoFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Uses the activity's inflater instead of the one passed in; this callback is only invoked
        // because onActivityCreated calls setHasOptionsMenu(true).
        if (getActivity() != null) {
            MenuInflater menuInflater = getActivity().getMenuInflater();
            menuInflater.inflate(R.menu.menu_video_view, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity; showVideoTitle and
        // onIndexSelected need it non-null.
        listener = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Screen metrics must be filled before any brightness drag, because adjustBrightness
        // divides the drag distance by widthPixels.
        displayMetrics= new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        //Initialize Brightness Settings
        applyStoredBrightness();

        //Activate Action bar options
        setHasOptionsMenu(true);

        // Set here because by now onAttach has supplied the listener and onCreate has supplied the
        // list.
        recyclerView.setAdapter(new VideoListAdapter(videoList, listener,1));
    }

    /**
     * Reapplies the saved brightness to the window, with 0.5 as a floor: a stored 0.3 or 0 becomes
     * 0.5, while 0.8 is applied as is.
     */
    private void applyStoredBrightness() {
        float storedBrightness = SharedPrefs.getFloat(getContext(), "SCREEN_BRIGHTNESS");
        if (storedBrightness == 0 || storedBrightness < 0.5f)
        {
            storedBrightness=0.5F;
        }
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.screenBrightness = storedBrightness;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wiring happens after onCreateView has looked up the video view and controller, which
        // would otherwise still be null.
        bindControllers();
    }

    private void showVideoTitle(String title) {
        listener.onVideoTitleChanged(title);
    }


    private void bindControllers() {
        videoView.setMediaController(videoController);
        videoView.setOnPlayStateListener(this);

        videoController.setOnPlayStateListener(this);
    }

    /**
     * Replaces the list and index, shows the title through the listener, then starts the chosen
     * file; an index outside the list makes List.get throw before anything plays.
     */
    public void playVideoAt(List<VideoFileInfo> videoList, int i)
    {
        this.videoList=videoList;
        this.currentIndex=i;

        Uri uri = Uri.fromFile(new File(videoList.get(i).file_path));
        showVideoTitle(videoList.get(currentIndex).file_name);
        videoView.setVideoUri(uri,0);
        videoView.start();

    }

    public void setControllerVisibilityListener(VisibilityListener adapter) {
        videoController.setVisibilityListener(adapter);
    }

    @Override
    public void onPlayerError(int what,String errorText) {
        try
        {
            String name="";
            FragmentActivity fragmentActivity=getActivity();
            if(fragmentActivity instanceof VideoPlayerActivity)
            {
                name =((VideoPlayerActivity)getActivity()).fromSource;
            }
            Crashlytics.log(name+" --    "+errorText);
            Crashlytics.logException(new Throwable(name+ " Media Player Error "+what+"  -  "+errorText));
        }
        catch (Exception e){}
    }

    /**
     * Showing controls also shows the loading view, and hideControls hides both, so the two always
     * change together.
     */
    public void showControls() {
        loadingView.showLoading();
        videoController.show();
    }

    private void hideControls() {
        loadingView.hideLoading();
        videoController.hide();
    }

    @Override
    public void onControllerShown() {
        videoController.show();
    }

    @Override
    public void onShowControlsRequested() {
        // The activity check keeps the controls from being shown after the activity has gone away.
        if(ThemeUtils.isActivityAlive(getActivity()))
        {
            showControls();
        }
    }

    @Override
    public void onHideControlsRequested() {
        hideControls();
    }

    @Override
    public void onIndexSelected(int i)
    {
        listener.onVideoIndexSelected(i);
    }

    @Override
    public void onOrientationRequested() {
        setOrientation(SCREEN_ORIENTATION_LOCKED);
    }

    @Override
    public void onOrientationToggled() {
        // Portrait becomes landscape and landscape becomes portrait; any other reported
        // orientation falls through to landscape.
        int orientation = getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setOrientation(SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setOrientation(SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setOrientation(SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onPositionChanged(int position) {
    }

    @Override
    public boolean onGestureStarted(int gesture) {
        return false;
    }

    @Override
    public void onBrightnessDelta(float delta) {
        adjustBrightness(delta);
    }

    @Override
    public void onNextRequested() {
        if(ThemeUtils.isActivityAlive(getActivity()))
        {
            playNext();
        }
    }

    @Override
    public void onPreviousRequested() {
        if(ThemeUtils.isActivityAlive(getActivity()))
        {
            playPrevious();
        }
    }

    /**
     * Steps back one video and wraps past the start: with five videos and index 0 the index goes
     * to -1, then 4, and the last video plays. With a null list the index still drops but nothing
     * plays.
     */
    private void playPrevious() {

        currentIndex--;
        if (currentIndex < 0 && videoList!=null) {
            currentIndex = videoList.size()-1;
        }
        if(videoList!=null) {
        Uri uri = Uri.fromFile(new File(videoList.get(currentIndex).file_path));
        showVideoTitle(videoList.get(currentIndex).file_name);
        videoView.setVideoUri(uri,0);
        videoView.start();
    }
    }
    @Override
    public void onNextClicked() {
        if(ThemeUtils.isActivityAlive(getActivity()))
        {
            playNext();
        }
    }
    /**
     * If the host is a VideoPlayerActivity, this only acts when its fromSource equals PLAYER_ERROR
     * (any case): it releases the player and finishes with RESULT_OK. Any other
     * VideoPlayerActivity source leaves playback as it is.
     */
    private void playNext() {

        FragmentActivity fragmentActivity=getActivity();
        if(fragmentActivity instanceof VideoPlayerActivity)
        {
            VideoPlayerActivity videoPlayerActivity=((VideoPlayerActivity)fragmentActivity);
            if(!TextUtils.isEmpty(videoPlayerActivity.fromSource) && videoPlayerActivity.fromSource.equalsIgnoreCase("PLAYER_ERROR"))
            {
                if(ThemeUtils.isActivityAlive(fragmentActivity))
                {
                    if (videoView != null)
                        videoView.release();
                    Intent intentCallBack = new Intent();
                    getActivity().setResult(Activity.RESULT_OK, intentCallBack);
                    getActivity().finish();
                }
            }
        }
        else {
            // For other hosts, advances and wraps at the end: with five videos, index 4 becomes 5,
            // which equals the size and resets to 0.
            currentIndex++;
            if (videoList!=null && currentIndex == videoList.size()) {
                currentIndex = 0;
            }
            if (videoList != null) {
                Uri uri = Uri.fromFile(new File(videoList.get(currentIndex).file_path));
                showVideoTitle(videoList.get(currentIndex).file_name);
                videoView.setVideoUri(uri, 0);
                videoView.start();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            closeActivity();
        } else if (id == R.id.action_brightness) {
            // Opens the brightness dialog with this fragment as its listener, seeded with the
            // current brightness from BrightnessHelper; moves from it arrive through
            // changeBrightness.
            SettingsDialog.showBrightnessDialog(getActivity(),this,BrightnessHelper.getScreenBrightness(getContext()));
        } else if (id == R.id.action_share) {
            shareVideo();
        }
        // Each item is also passed to the superclass, whichever branch ran.
        return super.onOptionsItemSelected(item);
    }

    private void closeActivity()
    {
        if (getActivity()!=null && !getActivity().isFinishing())
        {
            getActivity().finish();
        }
    }

    private void setOrientation(int orientation) {
        if (getActivity()!=null && !getActivity().isFinishing()) {
            getActivity().setRequestedOrientation(orientation);
        }
    }

    /**
     * Turns a horizontal drag into brightness relative to savedBrightness. With savedBrightness
     * 0.5, a 270 px drag on a 1080 px wide screen gives per 0.25 and newBright (int)(75.0) = 75,
     * so the window gets 0.75 and the dialog shows 75. Values at or above 100 clamp to 1; a drag
     * of -600 px gives about -0.056, so newBright is -5 and the window gets 0.
     */
    public void adjustBrightness(float delta) {

        Activity activity = getActivity();
        float per = delta / displayMetrics.widthPixels;
        WindowManager.LayoutParams layout = activity.getWindow().getAttributes();
        // The int cast truncates toward zero, so a sum between -0.01 and 0.01 yields 0 and lands
        // in the zero branch.
        int newBright=(int)((savedBrightness+per)*100);
        if (newBright >= 100) {
            showBrightnessDialog(100);
            layout.screenBrightness = 1;
            activity.getWindow().setAttributes(layout);
        } else if (newBright < 0 || newBright == 0) {
            showBrightnessDialog(0);
            layout.screenBrightness = 0;
            activity.getWindow().setAttributes(layout);
        } else {
            showBrightnessDialog(newBright);
            layout.screenBrightness = savedBrightness + per;
            activity.getWindow().setAttributes(layout);
        }
    }
    @Override
    public void stopTracking() {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        savedBrightness = lp.screenBrightness;
        try {
            SharedPrefs.putFloat(getContext(), "SCREEN_BRIGHTNESS",savedBrightness);
            dismissBrightnessDialog();
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Safe to call when the dialog was never built or is already hidden; dismiss failures are
     * logged, not thrown.
     */
    public void dismissBrightnessDialog() {
        try {
            if (brightnessDialog != null && brightnessDialog.isShowing()) {
                brightnessDialog.dismiss();
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("Brightness dialog dismiss error", e));
        }
    }

    public void showBrightnessDialog(int progress) {

        // Built once and kept in the fields, so later calls only update the bar, text and icon.
        if (brightnessDialog == null) {
            View localView = LayoutInflater.from(getContext()).inflate(R.layout.ak_brightness_dialog_m,null);
            this.brightnessValue = ((TextView) localView.findViewById(R.id.textViewValume));
            this.brightnessIcon = ((ImageView) localView.findViewById(R.id.brightness));
            this.brightnessIcon.setImageResource(R.drawable.ic_brightness_high_white_48dp);
            this.brightnessIcon.setTag(R.drawable.ic_brightness_high_white_48dp);
            this.brightnessProgress = ((ProgressBar) localView.findViewById(R.id.brightness_progressbar));
            this.brightnessDialog = new Dialog(getActivity(), R.style.jc_style_dialog_progress);
            this.brightnessDialog.setContentView(localView);
            // These window flags keep the overlay from taking focus or touches while the user keeps
            // dragging on the video.
            this.brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            this.brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            this.brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            this.brightnessDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams localLayoutParams = this.brightnessDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.CENTER;
            this.brightnessDialog.getWindow().setAttributes(localLayoutParams);
        }
        if (!this.brightnessDialog.isShowing()) {
            this.brightnessDialog.show();
        }
        // The same 0 to 100 value drives both the bar and the number shown.
        this.brightnessProgress.setProgress(progress);
        this.brightnessValue.setText(""+progress);
        // The tag records which icon is currently set, so the image is only swapped when the
        // value crosses zero, not on every update.
        if (progress < 0 || progress == 0) {
            if ((Integer) this.brightnessIcon.getTag() == R.drawable.ic_brightness_high_white_48dp) {
                this.brightnessIcon.setImageResource(R.drawable.ic_brightness_low_white_48dp);
                this.brightnessIcon.setTag(R.drawable.ic_brightness_low_white_48dp);
            }
        }else {
            if ((Integer) this.brightnessIcon.getTag() == R.drawable.ic_brightness_low_white_48dp) {
                this.brightnessIcon.setImageResource(R.drawable.ic_brightness_high_white_48dp);
                this.brightnessIcon.setTag(R.drawable.ic_brightness_high_white_48dp);
            }
        }

    }

    @Override
    public void onPermissionRequested() {
        PermissionUtils.requestPermission(getActivity(),this,BrightnessHelper.requestCode);
    }

    @Override
    public void changeBrightness(int brightness)
    {
        try {
            WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
            if (brightness >= 100) {
                layout.screenBrightness = 1;
                getActivity().getWindow().setAttributes(layout);
            } else if (brightness < 0 || brightness == 0) {
                layout.screenBrightness = 0;
                getActivity().getWindow().setAttributes(layout);
            } else {
                layout.screenBrightness = brightness / 100f ;
                getActivity().getWindow().setAttributes(layout);
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void startTracking() {
        try {
            WindowManager.LayoutParams  lp= getActivity().getWindow().getAttributes();
            savedBrightness = lp.screenBrightness;
            SharedPrefs.putFloat(getContext(), "SCREEN_BRIGHTNESS",savedBrightness);
            dismissBrightnessDialog();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Callbacks the host activity must implement; onAttach enforces this.
     */
    public interface VideoFragmentListener {
        void onVideoTitleChanged(String title);
        void onVideoIndexSelected(int i);
    }

    /**
     * Does nothing before the sliding layout exists; when expanding it also makes the list holder
     * visible.
     */
    public void toggleListPanel()
    {
        if (slidingLayout != null ) {
            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                rootView.findViewById(R.id.holder_list).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shares the file at currentIndex, checking that the list exists, the index is below its size
     * and the path is set.
     */
    public void shareVideo() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        try {
            if (videoList != null && currentIndex < videoList.size() && videoList.get(currentIndex).file_path!=null) {
                File file=new File(videoList.get(currentIndex).file_path);
                // On Oreo and above the file goes out as a FileProvider content URI with a read
                // grant; older versions pass the plain file URI.
                if(ThemeUtils.isOreoOrAbove())
                {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), "com.ggmxp.media.videoplayer.provider",file));
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }

                startActivity(Intent.createChooser(shareIntent, "Share video"));
            }
        } catch (Exception e) {

            Crashlytics.logException(new Throwable("Issue in share ExoPlayer Screen",e));
            Toast.makeText(getContext(), "Can't share this video, Security Issue!", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player when the fragment is destroyed; playNext may already have released
        // it before finishing the activity.
        if(videoView!=null)
        videoView.release();
    }
}
