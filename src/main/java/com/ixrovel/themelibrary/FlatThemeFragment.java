/*
 * Shows a grid of flat theme colours built from ThemeUtils.themeColorHexes. On a tap it stores the
 * tapped position as the "THEME" preference, clears "GRADIANT_THEME", and tells the host activity
 * through FlatThemeListener. The host must implement that interface: onAttach binds it and throws
 * otherwise, and onDetach drops it. A tap while "NIGHT_MODE" is on also turns night mode off. Each
 * tap and the screen's creation are reported to AnalyticsUtils.
 */
package com.ixrovel.themelibrary;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import com.ggmxp.media.videoplayer.R;

public class FlatThemeFragment extends Fragment {


    /**
     * Builds the fragment with an empty argument bundle; nothing in this class reads arguments
     * back.
     */
    public static FlatThemeFragment newInstance() {
        FlatThemeFragment fragment = new FlatThemeFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public interface FlatThemeListener {
        void onFlatThemeChanged();
    }

    private FlatThemeListener listener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_theme, container, false);

        GridView gridView = rootView.findViewById(R.id.themecolor);
        ColorGridAdapter adapter = new ColorGridAdapter(getActivity(),ThemeUtils.themeColorHexes);
        gridView.setAdapter(adapter);


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // With night mode on, the tap also clears NIGHT_MODE, so all three preferences are
                // written before the listener reacts.
                if(SharedPrefs.getBoolean(getActivity(),"NIGHT_MODE"))
                {
                    SharedPrefs.putInt(getActivity(),"THEME",position);
                    SharedPrefs.putBoolean(getActivity(),"NIGHT_MODE",false);
                    SharedPrefs.putBoolean(getActivity(),"GRADIANT_THEME",false);
                    listener.onFlatThemeChanged();
                }
                else
                {
                    SharedPrefs.putBoolean(getActivity(),"GRADIANT_THEME",false);
                    // The grid position is stored unchanged, so the fourth cell gives THEME = 3,
                    // while gradient taps store position + 25 instead.
                    SharedPrefs.putInt(getActivity(),"THEME",position);
                    if(listener!=null)
                        listener.onFlatThemeChanged();

                }
                // The event label is "THEME_" plus the position, for example "THEME_3".
                AnalyticsUtils.logClickEvent(getActivity(),"FLAT_THEME","THEME_"+position);

            }
        });

        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting the attaching context ties callbacks to the host activity; a host without
        // FlatThemeListener fails here with a RuntimeException.
        if (context instanceof FlatThemeListener) {
            listener = (FlatThemeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the old host after detaching; the
        // non-night branch checks for this null.
        listener = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsUtils.logScreenView(getActivity(),"FLAT_SCREEN");

    }
}
