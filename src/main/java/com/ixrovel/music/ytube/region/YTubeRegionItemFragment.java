/*
 * Lists YouTube regions for the user to choose from. onActivityCreated builds an OAuth2 YouTube
 * client for the stored account, shows a cancelable loading dialog and starts an I18COunteryModel
 * fetch with this fragment as its listener. fetchedCountryCode then closes the dialog and installs
 * a RegionRecyclerViewAdapter. The host activity must implement OnListFragmentInteractionListener,
 * which onAttach checks, and it receives the tapped region. The column count given to newInstance
 * picks a linear or a grid layout.
 */
package com.ixrovel.music.ytube.region;

import android.content.Context;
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
import com.google.api.services.youtube.model.I18nRegion;
import com.google.api.services.youtube.model.I18nRegionListResponse;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.ExponentialBackOff;
import com.ixrovel.music.ytube.YTubeConstant;
import com.ixrovel.music.ytube.YoutubeAPIMethods;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.ui.LoadingDialog;
import com.google.api.services.youtube.YouTube;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.util.Arrays;
import java.util.List;

public class YTubeRegionItemFragment extends Fragment implements I18DataListener {

    private RecyclerView recyclerView;
    /**
     * Bundle key under which newInstance stores the column count.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private OnListFragmentInteractionListener mListener;
    /**
     * Stays 1, a single-column list, when no arguments were set.
     */
    private int mColumnCount = 1;
    private GoogleAccountCredential mCredential;
    private LoadingDialog mProgressDialog;


    /**
     * The framework recreates fragments through this public no-argument constructor, so values go
     * in through newInstance arguments.
     */
    public YTubeRegionItemFragment() {
    }

    @SuppressWarnings("unused")
    public static YTubeRegionItemFragment newInstance(int columnCount) {
        YTubeRegionItemFragment fragment = new YTubeRegionItemFragment();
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
        View view = inflater.inflate(R.layout.fragment_region_item_list, container, false);

        Context context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // A count of 1 or less gives a vertical list, and a count of 3 gives a three-column grid.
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
        // The check runs at attach time, so a host without the callback fails at once and not when
        // a row is tapped.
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
        // Cleared on detach. fetchedCountryCode checks it, so a fetch that ends after detach does
        // not set an adapter.
        mListener = null;
    }


    /**
     * Implemented by the host activity and called with the region whose row was tapped.
     */
    public interface OnListFragmentInteractionListener {
        void onRegionListFragmentInteraction( I18nRegion item);
    }

    private void dismissProgressWheel() {
        // The dialog is touched only while the activity is alive, because the fetch callback can
        // arrive after the screen has gone.
        if (ThemeUtils.isActivityAlive(getActivity())) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    public void fetchedCountryCode( I18nRegionListResponse regionResponse) {
        // The dialog closes first, so it goes away even when the response or its items are null.
        dismissProgressWheel();
        if(regionResponse!=null){
            List<I18nRegion> regions=regionResponse.getItems();
            // A null response or item list leaves the list empty, with no message to the user.
            if(regions!=null && mListener!=null){
                recyclerView.setAdapter(new RegionRecyclerViewAdapter(regions,mListener));
            }
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Choose region");

        // The credential uses the scopes in YTubeConstant.SCOPES and retries with exponential
        // back-off. The next line binds it to the account name returned by YoutubeAPIMethods.
        mCredential = GoogleAccountCredential.usingOAuth2(getActivity().getApplicationContext(), Arrays.asList(YTubeConstant.SCOPES))
                .setBackOff(new ExponentialBackOff());

        mCredential.setSelectedAccountName(YoutubeAPIMethods.getUserAccountName(getActivity().getApplicationContext()));

        mProgressDialog = new LoadingDialog(getActivity());
        // The dialog is cancelable, so the user can dismiss the wait. The fetch keeps running and
        // still fills the list when it returns.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(true);
        mProgressDialog.show();


        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

        // The root URL comes from YTubeConstant and not from the library default.
        YouTube mYouTube= new YouTube.Builder(
                transport, jsonFactory, mCredential)
                .setApplicationName("rocks-videoplayer")
                .setRootUrl(YTubeConstant.getRootUrl())
                .build();
        // The fragment passes itself as the listener, so the result comes back to
        // fetchedCountryCode.
        I18COunteryModel i18COunteryModel=new I18COunteryModel(getActivity().getApplicationContext(),mYouTube,this);
        i18COunteryModel.fetchCountryCode();
    }


}
