/*
 * Shows a paged list of YouTube videos in a RecyclerView, with menu actions to switch between list
 * and grid layout, open a playlist screen or change region. onActivityCreated builds an OAuth
 * credential, shows a loading dialog, starts a playlist fetch and requests the first video page
 * through MakeRequestTask. Each video response comes back to onDataFetched(VideoListResponse),
 * which either builds the adapter and scroll listener, rebuilds the list when freshLoad is set, or
 * appends a page. mPageToken, totalResults, perPageItem and pagethersold are shared between
 * responses and the scroll listener, which asks for more pages. Region and category changes null
 * the adapter and clear the token so the next response takes the first-load path again.
 */
package com.ixrovel.music.ytube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ggmxp.media.videoplayer.R;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.ExponentialBackOff;
import com.ixrovel.customview.WrapContentLinearLayoutManager;
import com.ixrovel.music.videoplayer.PrefsHelper;
import com.ixrovel.music.ytube.playlist.YTubePlaylistDataListener;
import com.ixrovel.music.ytube.playlist.YTubePlaylistModel;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.ui.EndlessRecyclerViewScrollListener;
import com.ixrovel.themelibrary.ui.LoadingDialog;
import com.google.api.services.youtube.YouTube;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link YTubeDataFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class YTubeDataFragment extends Fragment implements FetchDataListener, YTubePlaylistDataListener
{

    /**
     * Both the playlist and the region screen are started with this code, so a RESULT_OK from
     * either one triggers the reload in onActivityResult.
     */
    public static final int REGION_REQUEST_CODE = 41211;
    private LoadingDialog mProgressDialog;
    /**
     * Receives every page of videos; it is the list handed to the adapter when it is built, and
     * appended pages are added to it before notifyDataSetChanged.
     */
    private List<Video> mVideoList;
    private YTubeVideoListAdapter mAdapter;
    private GoogleAccountCredential mCredential;
    private OnFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView;
    private  View zeroPageView;
    private EndlessRecyclerViewScrollListener mEndlessScrollListenerGeneric;
    private View rootView;
    /**
     * Cap on the total result count used for paging; the default of 10 is replaced by the remote
     * config value in onActivityCreated.
     */
    private int trending_max_result = 10 ;
    /**
     * Token for the next page, sent with each request; an empty string asks for the first page,
     * and each response overwrites it.
     */
    private String mPageToken = "";
    /**
     * Category sent with every request; stays empty until updateDataWithCategory sets it.
     */
    private String videoCategory = "";
    private Integer totalResults, perPageItem;
    /**
     * Number of pages the scroll listener may load, computed as the ceiling of the capped total
     * divided by the page size.
     */
    private int pagethersold;
    /**
     * When true and an adapter already exists, the next response replaces the list instead of
     * being appended.
     */
    private boolean freshLoad = false;
    /**
     * 1 for list layout, 2 for grid, taken from the saved view-type preference or the menu.
     */
    private int mColumnCount = 1;
    /**
     * Set to 2 in landscape and 0 in portrait by onConfigurationChanged, only while in grid mode;
     * a value of 2 makes a newly built grid adapter start with 1.
     */
    private int configuration=1;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Set once a non-empty playlist response arrives; it decides which menu resource
     * onCreateOptionsMenu inflates.
     */
    private boolean playlistavailable = false;

    public YTubeDataFragment() {
        // Required empty public constructor
    }

    /**
     * Parameters go into the arguments bundle so they are restored with the fragment and read back
     * in onCreate.
     */
    public static YTubeDataFragment newInstance(String param1, String param2) {
        YTubeDataFragment fragment = new YTubeDataFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView must be set before setZRPMessage runs, since that method finds the empty-state
        // view inside it, and onDataFetched later toggles that view.
        rootView = inflater.inflate(R.layout.fragment_ytube_data, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.yvideolist);
        setZRPMessage();
        return rootView;
    }

    public interface OnFragmentInteractionListener {
         void onFragmentInteraction();
    }

    /**
     * The host activity must implement OnFragmentInteractionListener, otherwise attaching fails
     * with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        YoutubeAPIMethods.getCountryCodeFromDevice(getContext());
        // The remote config value is cast to int before it caps totalResults.
        trending_max_result = (int)RemoteConfigHelper.getTrendingMaxResult(getActivity());
        // The credential uses the configured scopes, retries with exponential back-off and is
        // bound to the saved account name on the next line.
        mCredential = GoogleAccountCredential.usingOAuth2(getActivity().getApplicationContext(), Arrays.asList(YTubeConstant.SCOPES)).setBackOff(new ExponentialBackOff());
        mCredential.setSelectedAccountName(YoutubeAPIMethods.getUserAccountName(getActivity().getApplicationContext()));
        mProgressDialog = new LoadingDialog(getActivity());
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(true);
        // This dialog is dismissed by dismissProgressWheel when the first response or an error
        // arrives.
        mProgressDialog.show();

        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        // This client is passed to the playlist model; the video requests get the credential
        // directly instead.
        YouTube youtube = new YouTube.Builder(transport, jsonFactory, mCredential).setApplicationName("sample-media-app").setRootUrl(YTubeConstant.getRootUrl()).build();

        YTubePlaylistModel playlistmodel =new YTubePlaylistModel(getActivity().getApplicationContext(), youtube,this);
        // The playlist result arrives asynchronously in onDataFetched(PlaylistListResponse),
        // independent of the video request started next.
        playlistmodel.fetchYTubePlaylistData();


        // First page request: mPageToken and videoCategory are still empty here.
        new MakeRequestTask(getActivity(), YTubeDataFragment.this, mCredential, mPageToken,videoCategory).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Chooses a path by state: no adapter means first load, freshLoad means replace, anything else
     * means append a further page.
     */
    @Override
    public void onDataFetched(VideoListResponse response)
    {
        if(mAdapter == null){

            // Dismissed before the response is checked, so an empty or null result still clears
            // the dialog.
            dismissProgressWheel();
            if (response != null && response.getItems() != null && response.getItems().size() > 0) {

                mVideoList = new ArrayList<>();

                mVideoList.addAll(response.getItems());
                mPageToken = response.getNextPageToken();
                totalResults = response.getPageInfo().getTotalResults();
                perPageItem = response.getPageInfo().getResultsPerPage();
                // The view-type preference is read only on this path; the other paths keep the
                // current mColumnCount.
                setColumnCount();
                // Grid mode gets adapter mode 2 unless the last orientation change recorded
                // landscape (configuration 2), in which case it gets 1; list mode always gets 1.
                if (mColumnCount==2)
                {
                    if(configuration == 2)
                    {
                        mAdapter = new YTubeVideoListAdapter(getActivity(), mVideoList,1);
                    }
                    else
                    {
                        mAdapter = new YTubeVideoListAdapter(getActivity(), mVideoList,2);
                    }
                }
                else
                {
                    mAdapter = new YTubeVideoListAdapter(getActivity(), mVideoList,1);
                }

                mRecyclerView = (RecyclerView) rootView.findViewById(R.id.yvideolist);
                mRecyclerView.setLayoutManager(new  WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                mRecyclerView.setAdapter(mAdapter);
                // Example: 37 total results with a cap of 10 and 4 per page gives (10 + 3) / 4 = 3
                // pages; with 5 per page, (10 + 4) / 5 = 2.
                if(totalResults > trending_max_result){
                    totalResults = trending_max_result;
                }
                //handles the count of page after colom set in fragment
                pagethersold = ((totalResults + perPageItem - 1)/perPageItem);
                // The listener reads mPageToken and pagethersold when it fires, so each appended
                // response updates what the next request asks for and how far paging may go.
                mEndlessScrollListenerGeneric = new EndlessRecyclerViewScrollListener((LinearLayoutManager) mRecyclerView.getLayoutManager(),5)
                {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                        // Triggered only when new data needs to be appended to the list
                        // Add whatever code is needed to append new items to the bottom of the list
                        if(page < pagethersold){
                            new MakeRequestTask(getActivity(), YTubeDataFragment.this, mCredential, mPageToken,videoCategory).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                };

                // Removes any listener left from an earlier build so a rebuilt list does not
                // trigger requests twice.
                mRecyclerView.clearOnScrollListeners();
                mRecyclerView.addOnScrollListener(mEndlessScrollListenerGeneric);
                zeroPageView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);

            }
            else
            {
                // A null or empty first response shows the "No Videos found." view instead of the
                // list.
                zeroPageView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);

            }



        }else if(freshLoad){

            // Replaces the list and adapter but keeps the existing scroll listener, which picks up
            // the new token and page limit from the fields.
            if (response != null && response.getItems() != null && response.getItems().size() > 0) {
                mVideoList = new ArrayList<>();
                mVideoList.clear();
                mVideoList.addAll(response.getItems());

                mPageToken = response.getNextPageToken();
                totalResults = response.getPageInfo().getTotalResults();
                perPageItem = response.getPageInfo().getResultsPerPage();
                if (mColumnCount==2)
                {
                    if(configuration == 2)
                    {
                        mAdapter = new YTubeVideoListAdapter(getActivity(), mVideoList,1);
                    }
                    else
                    {
                        mAdapter = new YTubeVideoListAdapter(getActivity(), mVideoList,2);
                    }
                }
                else
                {
                    mAdapter = new YTubeVideoListAdapter(getActivity(), mVideoList,1);
                }

                mRecyclerView = (RecyclerView) rootView.findViewById(R.id.yvideolist);
                mRecyclerView.setLayoutManager(new  WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                mRecyclerView.setAdapter(mAdapter);
                if(totalResults > trending_max_result){
                    totalResults = trending_max_result;
                }
                //handles the count of page after colom set in fragment
                pagethersold = ((totalResults + perPageItem - 1)/perPageItem);
                freshLoad = false;
                zeroPageView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }else {
                zeroPageView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);

            }
        }

        else
        {

            dismissProgressWheel();
            // Token and page limit are refreshed on every appended page, so the limit follows the
            // latest totals. A null page leaves them as they are.
            if (response != null) {
                mPageToken = response.getNextPageToken();
                totalResults = response.getPageInfo().getTotalResults();
                if(totalResults > trending_max_result){
                    totalResults = trending_max_result;
                }
                perPageItem = response.getPageInfo().getResultsPerPage();
                pagethersold = ((totalResults + perPageItem - 1)/perPageItem);
            }
            if (response != null && response.getItems() != null){
                // Appends to mVideoList, the list given to the adapter when it was built, so the
                // notify below redraws it with the new rows.
                mVideoList.addAll(response.getItems());
            }
            mAdapter.notifyDataSetChanged();


        }



    }


    /**
     * The preference defaults to true, so a missing setting means list layout; any exception while
     * reading it also falls back to 1 column.
     */
    private void setColumnCount()
    {
        try{
            boolean listView = PrefsHelper.getBooleanOrTrue(getContext(),"YTUVE_VIEW_TYPE_LIST");
            if(listView){

                mColumnCount =1;
            }
            else
            {

                mColumnCount = 2;
            }

        }
        catch (Exception e)
        {
            mColumnCount = 1;
        }
    }

    /**
     * Resetting the scroll listener lets a later scroll retry the failed page; failures while
     * cleaning up are only logged to Crashlytics.
     */
    @Override
    public void errorOnDataFetched() {
        try
        {
            if(mEndlessScrollListenerGeneric != null)
                mEndlessScrollListenerGeneric.resetState();

            dismissProgressWheel();
        }
        catch (Exception e)
        {
            Crashlytics.logException(new Throwable("YTube Data fetch error ",e));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case REGION_REQUEST_CODE:
                // Only an OK result restarts loading; a cancelled screen leaves the current list
                // as it is.
                if (resultCode == Activity.RESULT_OK) {

                    // A new dialog is created because the earlier one may already have been
                    // dismissed.
                    mProgressDialog = new LoadingDialog(getActivity());
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setCanceledOnTouchOutside(true);
                    mProgressDialog.show();
                    // Clearing the adapter sends the next response down the first-load path, so
                    // the list is rebuilt for the new region, from its first page.
                    mAdapter = null;
                    mPageToken = "";
                    new MakeRequestTask(getActivity(), YTubeDataFragment.this, mCredential, mPageToken,videoCategory).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
        }
    }



    /**
     * Activity.isDestroyed exists only from API 17, so older devices check isFinishing instead;
     * dismissal happens only while the activity exists and the dialog is showing.
     */
    private void dismissProgressWheel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if ((getActivity() != null && !getActivity().isDestroyed()) && (mProgressDialog != null && mProgressDialog.isShowing())) {
                mProgressDialog.dismiss();
            }
        } else {

            if ((getActivity() != null && !getActivity().isFinishing()) && (mProgressDialog != null && mProgressDialog.isShowing())) {
                mProgressDialog.dismiss();
            }
        }


    }

    /**
     * A null or empty playlist response leaves playlistavailable false; a non-empty one makes the
     * menu be rebuilt with the playlist entry.
     */
    @Override
    public void onDataFetched(PlaylistListResponse playlistResponse)
    {
        if(playlistResponse != null && playlistResponse.getItems()!= null && playlistResponse.getItems().size()>0)
        {
            playlistavailable = true;
            if(ThemeUtils.isActivityAlive(getActivity()))
            {
                getActivity().invalidateOptionsMenu();
            }
        }
    }



    /**
     * Switches the list to another category starting from the first page; nulling the adapter
     * routes the next response through the first-load path.
     */
    public void updateDataWithCategory(String categoryID)
    {
        mProgressDialog = new LoadingDialog(getActivity());
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(true);
        mProgressDialog.show();

        this.videoCategory = categoryID;
        mPageToken ="";
        // The listener is reset so its page count starts over for the new category.
        if (mEndlessScrollListenerGeneric != null)
            mEndlessScrollListenerGeneric.resetState();

        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        mAdapter = null;
        new MakeRequestTask(getActivity(), YTubeDataFragment.this, mCredential, mPageToken,videoCategory).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Orientation only matters in grid mode: portrait keeps 2 columns and landscape uses 1; list
     * mode ignores the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        if (mColumnCount>1)
        {

            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                configuration = 0;

                if (mAdapter != null )
                {
                    mAdapter.updateCoutOfColom(2);
                    mAdapter.notifyDataSetChanged();
                }


            }
            else
            {
                configuration = 2;

                if (mAdapter != null )
                {
                    mAdapter.updateCoutOfColom(1);
                    mAdapter.notifyDataSetChanged();
                }
            }

        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Caches the empty-state view and fills in its text and image; does nothing if the view was
     * not inflated yet.
     */
    private void setZRPMessage()
    {
        if(rootView != null)
        {
            zeroPageView =  rootView.findViewById(R.id.zeropage);
            TextView emptyText = (TextView) rootView.findViewById(R.id.textEmpty);
            emptyText.setText("No Videos found.");
            ImageView emptyImage = (ImageView)rootView.findViewById(R.id.imageEmpty);
            emptyImage.setImageResource(com.yalantis.ucrop.R.drawable.empty_video);

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {

        // The two menu resources differ by whether playlistavailable was set by a playlist
        // response.
        if(playlistavailable)
        {
            inflater.inflate(R.menu.menu_ytube_view_type, menu);
        }else
        {
            inflater.inflate(R.menu.menu_ytube_view_type_withoutlist, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }



    /**
     * The layout actions only take effect, and are only saved, once an adapter exists; before the
     * first page loads they do nothing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {


        switch (item.getItemId())
        {
            case R.id.list_fulview:

                if(mAdapter != null)
                {
                    mColumnCount = 2;
                    mAdapter.updateCoutOfColom(2);
                    mAdapter.notifyDataSetChanged();
                    item.setChecked(true);
                    // Saving false makes setColumnCount pick grid mode on the next first load.
                    PrefsHelper.putBoolean(getContext(),"YTUVE_VIEW_TYPE_LIST",false);

                }
                break;

            case R.id.list_view:

                if(mAdapter != null)
                {
                    mColumnCount = 1;
                    mAdapter.updateCoutOfColom(1);
                    mAdapter.notifyDataSetChanged();
                    item.setChecked(true);
                    PrefsHelper.putBoolean(getContext(),"YTUVE_VIEW_TYPE_LIST",true);
                }

                break;
            case R.id.playlist:

                openRegionActivity("playlist_video");

                break;
            case R.id.region_settings:

                    // The region screen opens only when the activity is alive and a network
                    // connection is present; otherwise an error toast is shown.
                    if(ThemeUtils.isActivityAlive(getActivity()) && ThemeUtils.isNetworkConnected(getActivity()))
                    {
                        openRegionActivity("regions");
                    }
                    else
                    {
                        Toast toast = es.dmoral.toasty.Toasty.error(getActivity(), "Internet is not available or weak connection", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }


                break;

            default:

            break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starting from the fragment routes the result back to this fragment's onActivityResult; the
     * extra tells YtubeRegionScreen which screen to show.
     */
    private void openRegionActivity(String fragment){
        Intent intent = new Intent(getActivity(), YtubeRegionScreen.class);

        intent.putExtra(YtubeRegionScreen.FRAGMENT, fragment);
        startActivityForResult(intent, REGION_REQUEST_CODE);
    }
}
