/*
 * Lists the playlists returned by YoutubeAPIMethods.getPlaylistYtubeResponse and reports a tapped
 * one to the host activity. onAttach requires the host to implement
 * OnListFragmentInteractionListener, and onCreateView builds the RecyclerView with a linear or
 * grid layout from the column-count argument. onActivityCreated titles the toolbar, builds an
 * OAuth2 YouTube client for the stored account, shows a loading dialog and starts
 * YTubePlaylistModel. That model's task calls onDataFetched on the main thread, which closes the
 * dialog and then either fills the list or shows the zero-result view. The views from onCreateView
 * must exist before onDataFetched runs.
 */
package com.ixrovel.music.ytube.playlist;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ggmxp.media.videoplayer.R;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.YouTube;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.ExponentialBackOff;
import com.ixrovel.music.ytube.YTubeConstant;
import com.ixrovel.music.ytube.YoutubeAPIMethods;
import com.ixrovel.themelibrary.ui.LoadingDialog;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.util.Arrays;
import java.util.List;

public class YTubePlayListFragment extends Fragment implements YTubePlaylistDataListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Stays at 1 when the fragment is created without arguments.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private RecyclerView recyclerView;
    private View zeroresultView;
    private LoadingDialog mProgressDialog;
    private GoogleAccountCredential mCredential;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public YTubePlayListFragment() {
    }

    /**
     * Storing the count in the arguments bundle keeps it across recreation, when the framework
     * rebuilds the fragment through the empty constructor.
     */
    @SuppressWarnings("unused")
    public static YTubePlayListFragment newInstance(int columnCount) {
        YTubePlayListFragment fragment = new YTubePlayListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ytube_playlist_item_list, container, false);

        // Set the adapter
        Context context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        zeroresultView = view.findViewById(R.id.zeropage);
        // Any count of 1 or less, including 0 or a negative, gives a vertical linear list; 2 gives
        // a two-column grid.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach time, not later on the
        // first tap.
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
        // Clearing this does not affect an adapter already built, which kept its own reference to
        // the listener.
        mListener = null;
    }

    @Override
    public void onDataFetched(PlaylistListResponse data) {

        // Dismissed before any branch, so the dialog closes whether data is present, empty or
        // null.
        dismissProgressWheel();
        if(data!=null)
        {
            List<Playlist> mObjectList=data.getItems();

            // A null items list and an empty list both lead to the zero-result view; only a list
            // with at least one entry gets an adapter.
            if(mObjectList!=null && mObjectList.size()>0) {
                YTubePlaylistRecyclerViewAdapter adapter = new YTubePlaylistRecyclerViewAdapter(mObjectList, mListener);
                recyclerView.setAdapter(adapter);
            }
            else {
                zeroresultView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
        else {
            zeroresultView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * isDestroyed exists only from JELLY_BEAN_MR1, so older releases check isFinishing instead.
     * Either way, the dialog is dismissed only while its activity is still present.
     */
    private void dismissProgressWheel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getActivity() != null && !getActivity().isDestroyed()) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        } else {
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("My playlist");

        // The OAuth2 scopes come from YTubeConstant.SCOPES, and an exponential backoff is set on
        // the credential.
        mCredential = GoogleAccountCredential.usingOAuth2(getActivity().getApplicationContext(), Arrays.asList(YTubeConstant.SCOPES))
                .setBackOff(new ExponentialBackOff());
        // The account is the one named by YoutubeAPIMethods.getUserAccountName for the application
        // context.
        String accountName = YoutubeAPIMethods.getUserAccountName(getActivity().getApplicationContext());
        mCredential.setSelectedAccountName(accountName);

        mProgressDialog = new LoadingDialog(getActivity());
        // The user can close the dialog with back or a tap outside it. The fetch carries on
        // regardless, and onDataFetched still updates the list when it completes.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(true);
        mProgressDialog.show();

        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

        // The client uses the application name "sample-app" and the root URL from
        // YTubeConstant.getRootUrl rather than the library default.
        YouTube mService = new YouTube.Builder(
                transport, jsonFactory, mCredential).setApplicationName("sample-app").setRootUrl(YTubeConstant.getRootUrl())
                .build();

        // This fragment is the data listener, so the response comes back to onDataFetched.
        new YTubePlaylistModel(getActivity().getApplicationContext(), mService, this).fetchYTubePlaylistData();
    }


    /**
     * Implemented by the host activity, for example YtubeRegionScreen, and handed to the adapter
     * for row taps.
     */
    public interface OnListFragmentInteractionListener
    {
        void onYTubePlaylistFragmentInteraction(Playlist item);
    }
}
