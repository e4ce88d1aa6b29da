/*
 * Loads the items of one YouTube playlist and shows them in a list or grid. newInstance stores the
 * playlist id and column count as arguments, onCreate reads them back, and onCreateView chooses
 * the layout manager. onActivityCreated builds an OAuth2 YouTube client, shows a loading dialog
 * and asks a YTubePlaylistItemModel to fetch, registering itself as the data listener.
 * onDataFetched closes the dialog and either installs a new adapter or shows the empty view. The
 * hosting context must supply the click listener, which onAttach checks.
 */
package com.ixrovel.music.ytube.playlist;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ggmxp.media.videoplayer.R;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.ixrovel.music.ytube.YTubeConstant;
import com.ixrovel.music.ytube.YoutubeAPIMethods;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.ui.LoadingDialog;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.util.Arrays;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class YtubePlaylistItemFragment extends Fragment implements YTubePlaylistItemDataListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Used when no arguments are set; any value of 1 or less gives a single-column list.
     */
    private int mColumnCount = 1;
    private static final String ARG_COLUMN_PLAYLIST_ID = "playlist_id";
    /**
     * Stays empty when no arguments were supplied and is passed unchanged to the model.
     */
    private String playlist_id = "";
    private OnListFragmentInteractionListener mListener;
    private RecyclerView recyclerView;
    private LoadingDialog mProgressDialog;
    private View zeroresultView;

    private GoogleAccountCredential mCredential;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public YtubePlaylistItemFragment() {
    }

    /**
     * Values travel in the arguments Bundle so they are still present when the framework recreates
     * the fragment through the empty constructor.
     */
    public static YtubePlaylistItemFragment newInstance(String string_playlistId, int columnCount) {
        YtubePlaylistItemFragment fragment = new YtubePlaylistItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putString(ARG_COLUMN_PLAYLIST_ID, string_playlistId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults stay in place: one column and an empty playlist id.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            playlist_id = getArguments().getString(ARG_COLUMN_PLAYLIST_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ytube_playlist_item_list, container, false);

        Context context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        zeroresultView = view.findViewById(R.id.zeropage);
        // Zero, negative values and 1 give a vertical list; 3, for example, gives a three-column
        // grid.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The credential must exist before the client below is built from it; the account name
        // comes from YoutubeAPIMethods, and the backoff applies when fetching a token fails with
        // an I/O error.
        mCredential = GoogleAccountCredential.usingOAuth2(getActivity().getApplicationContext(), Arrays.asList(YTubeConstant.SCOPES))
                .setBackOff(new ExponentialBackOff());
        mCredential.setSelectedAccountName(YoutubeAPIMethods.getUserAccountName(getActivity().getApplicationContext()));

        mProgressDialog = new LoadingDialog(getActivity());
        // The user can dismiss the dialog with back or a touch outside; that only hides it, and
        // the fetch continues.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(true);
        mProgressDialog.show();

        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        // Requests go to the root URL from YTubeConstant and carry the given application name.
        YouTube mService = new YouTube
                .Builder(transport, jsonFactory, mCredential)
                .setApplicationName("sample-videoplayer").setRootUrl(YTubeConstant.getRootUrl())
                .build();

        // Passing this fragment as the listener routes the model's result to onDataFetched.
        YTubePlaylistItemModel playlistItemModel = new YTubePlaylistItemModel(getActivity().getApplicationContext(), mService, this, playlist_id);
        playlistItemModel.fetchYTubePlaylistData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host lacks the listener, rather than later on a tap.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Adapters created after detach receive a null listener and ignore taps.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog goes with the activity, so one still showing for a running fetch is closed here.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDataFetched(PlaylistItemListResponse list_PlaylistData) {
        dismissProgressWheel();

        // A response with a non-null but empty item list still shows the list, holding at most an
        // ad row; only a null response or null items show zeroresultView.
        if (list_PlaylistData != null && list_PlaylistData.getItems() != null) {

            zeroresultView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // A new adapter is built only while the activity is alive, since the adapter uses it
            // for ads and images; the views are switched either way.
            if (ThemeUtils.isActivityAlive(getActivity())) {
                recyclerView.setAdapter(new YTubeplaylistItemRecyclerViewAdapter(getActivity(), list_PlaylistData.getItems(), mListener));
            }
        } else {
            zeroresultView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Dismisses only while the activity is alive; onDestroy closes a dialog still showing when the
     * fragment is destroyed.
     */
    private void dismissProgressWheel() {
        if (ThemeUtils.isActivityAlive(getActivity())) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();

            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * Receives the bound PlaylistItem when a row or its thumbnail is tapped.
         */
        void onYTubePlayListItemFragmentInteraction(PlaylistItem item);
    }
}
