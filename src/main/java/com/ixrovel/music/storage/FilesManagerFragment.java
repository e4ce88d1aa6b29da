/*
 * Shows internal storage use and opens screens for duplicate media and hidden files. onCreateView
 * inflates the layout and wires five section taps. Two of them open DitinctVideoActivity with a
 * filter, and three open HiddenFileActivity with a type and title. onActivityCreated then fills
 * the usage bar and labels from StorageUtils, or hides that block below API 18. The host must
 * implement FragmentInteractionListener, checked in onAttach.
 */
package com.ixrovel.music.storage;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ggmxp.media.videoplayer.R;
import com.ixrovel.music.distinct.DitinctVideoActivity;
import com.ixrovel.music.videoplayer.HiddenFileActivity;
import com.ixrovel.themelibrary.StorageUtils;

import java.io.File;

public class FilesManagerFragment extends Fragment {

    private FragmentInteractionListener mListener;
    private TextView usedSizeText;
    private TextView totalMemoryText;
    private ProgressBar usedMemoryBar;
    private View rootView;

    public FilesManagerFragment() {
        // Required empty public constructor
    }

    public static FilesManagerFragment newInstance() {
        FilesManagerFragment fragment = new FilesManagerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_files_manager, container, false);

        bindViews();

        return rootView;
    }

    private void bindViews() {
        usedSizeText = rootView.findViewById(R.id.usedsize);
        totalMemoryText = rootView.findViewById(R.id.totalmemory);
        usedMemoryBar = rootView.findViewById(R.id.usedMemorySeekbar);
        // Duplicate sections pass filter 0 for videos and 1 for images. Hidden sections pass type
        // 0 for photos, 1 for videos and 2 for audio.
        rootView.findViewById(R.id.videoSection).setOnClickListener(view -> openDuplicateSection(0));
        rootView.findViewById(R.id.imagesection).setOnClickListener(view -> openDuplicateSection(1));
        rootView.findViewById(R.id.hiddenimagesection).setOnClickListener(view -> openHiddenSection(0));
        rootView.findViewById(R.id.hiddenvideoSection).setOnClickListener(view -> openHiddenSection(1));
        rootView.findViewById(R.id.hiddenaudioSection).setOnClickListener(view -> openHiddenSection(2));
    }

    private void openHiddenSection(int type) {
        Intent intent = new Intent(getActivity(), HiddenFileActivity.class);
        intent.putExtra("TYPE",type);
        // Type 0 gets the photos title and 2 the audio title; any other value, including 1, gets
        // the videos title.
        if (type==0) {
            intent.putExtra("TITLE_NAME", "Hidden photos");

        }
        else if (type == 2){
            intent.putExtra("TITLE_NAME", "Hidden audio");

        }
        else {
            intent.putExtra("TITLE_NAME", "Hidden videos");
        }
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView has bound the views this method writes to.
        updateStorageInfo();
    }

    private void updateStorageInfo() {
        // Runs on API 18 (JELLY_BEAN_MR2) and up; older devices hide the storage summary instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long freeMemAvailable = StorageUtils.getAvailableBytes();
            long totalMem = StorageUtils.getTotalBytes();
            // Used space is total minus available; for example, 64 GiB total with 44 GiB free
            // gives 20 GiB used.
            long usedMem = totalMem - freeMemAvailable;
            // Both values are scaled to KiB before the int cast so the bar's range fits in an int:
            // 64 GiB is 68,719,476,736 bytes but 67,108,864 KiB.
            usedMemoryBar.setMax((int) (totalMem / 1024));
            usedMemoryBar.setProgress((int) (usedMem / 1024));

            usedSizeText.setText(StorageUtils.formatFileSize(usedMem) + " Used");
            totalMemoryText.setText(StorageUtils.formatFileSize(totalMem) + " total-Internal usable space");
        } else
            rootView.findViewById(R.id.sdcardsizeholder).setVisibility(View.GONE);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement FragmentInteractionListener throws a
        // RuntimeException.
        if (context instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) context;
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

    /**
     * Marker the host activity must implement; it declares no methods.
     */
    public interface FragmentInteractionListener {
    }

    private void openDuplicateSection(int filter) {

        // Duplicates are searched from the root of primary external storage, passed under "Path".
        File file = Environment.getExternalStorageDirectory();
        Intent intent = new Intent(getActivity(), DitinctVideoActivity.class);
        intent.putExtra("Path", file.getPath());
        intent.putExtra("FILTER", filter);
        // Filter 0 is titled as videos and any other value as images.
        if (filter == 0)
            intent.putExtra("Title", "Duplicate Video(s)");
        else
            intent.putExtra("Title", "Duplicate Image(s)");
        startActivity(intent);
        // The transition uses zoom animations from the uCrop library's resources.
        getActivity().overridePendingTransition(com.yalantis.ucrop.R.anim.zoom_in_activity, com.yalantis.ucrop.R.anim.scale_to_center);
    }
}
