/*
 * Shows one onboarding page whose image, title and description are chosen by a FragmentType. The
 * type travels in the fragment's arguments Bundle: newInstance stores it, onCreate reads it back
 * into the type field, and onCreateView inflates the layout and fills it through bindContent. The
 * system can rebuild the fragment with the empty constructor, and the type survives that because
 * it lives in the arguments.
 */
package com.ixrovel.music.appDetails;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ggmxp.media.videoplayer.R;

import java.io.Serializable;

public class AppDetailFragment extends Fragment {

    private FragmentType type;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AppDetailFragment.
     */
    public static AppDetailFragment newInstance(FragmentType type) {
        // The type goes into setArguments rather than a constructor because the system recreates
        // fragments through the empty constructor and then restores their arguments.
        AppDetailFragment fragment = new AppDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("key_fragment_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public AppDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type field is set only when arguments exist. Instances must therefore come from
        // newInstance, so that bindContent has a type to switch on.
        if (getArguments() != null) {
            type = (FragmentType) getArguments().getSerializable("key_fragment_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_app_detail, container, false);
        bindContent(root);
        return root;
    }

    /**
     * Each case fills the same three views (image, title and details) from resources for its type.
     * The default branch leaves the layout's own content in place.
     */
    private void bindContent(View root) {
        switch (type) {
            case PHOTOS:
                ((ImageView) root.findViewById(R.id.imageview)).setImageResource(R.drawable.icon_big_photos);
                ((TextView) root.findViewById(R.id.tv_title)).setText(R.string.string_photos);
                ((TextView) root.findViewById(R.id.tv_details)).setText(R.string.string_photos_details);
                break;
            case MUSIC:
                ((ImageView) root.findViewById(R.id.imageview)).setImageResource(R.drawable.icon_big_music);
                ((TextView) root.findViewById(R.id.tv_title)).setText(R.string.string_music_library);
                ((TextView) root.findViewById(R.id.tv_details)).setText(R.string.string_music_details);
                break;
            case VIDEOS:
                ((ImageView) root.findViewById(R.id.imageview)).setImageResource(R.drawable.icon_big_videos);
                ((TextView) root.findViewById(R.id.tv_title)).setText(R.string.string_video_folders);
                ((TextView) root.findViewById(R.id.tv_details)).setText(R.string.string_video_details);
                break;
            case ONLINE_VIDEOS:
                ((ImageView) root.findViewById(R.id.imageview)).setImageResource(R.drawable.icon_big_online_videos);
                ((TextView) root.findViewById(R.id.tv_title)).setText(R.string.string_online_videos);
                ((TextView) root.findViewById(R.id.tv_details)).setText(R.string.string_online_details);
                break;
            default:
                break;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Values are written to the arguments Bundle with putSerializable and read back with
     * getSerializable under the key key_fragment_type.
     */
    public enum FragmentType implements Serializable {
        VIDEOS, PHOTOS, MUSIC, ONLINE_VIDEOS
    }


}
