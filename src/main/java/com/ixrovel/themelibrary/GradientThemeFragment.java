/*
 * Shows a grid of gradient themes from ThemeUtils.themeResourceIds. On a tap it stores position +
 * 25 as the "THEME" preference, sets "GRADIANT_THEME", and notifies the host through
 * GradientThemeListener. onAttach requires the host to implement that listener, and onDetach
 * releases it. A tap with "NIGHT_MODE" on also clears night mode. Unlike the flat grid, the click
 * is logged before the preferences are written.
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

public class GradientThemeFragment extends Fragment {

    public interface GradientThemeListener {
        void onGradientThemeChanged();
    }

    private GradientThemeListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.gr_fragment_theme, container, false);

        GridView gridView = rootView.findViewById(R.id.themecolor);
        GradientGridAdapter adapter = new GradientGridAdapter(getActivity(),ThemeUtils.themeResourceIds);
        gridView.setAdapter(adapter);


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Gradient themes are stored after the flat themes, starting at index 25
                AnalyticsUtils.logClickEvent(getActivity(),"GRADIENT_THEME","THEME_"+(position+25));
                if(SharedPrefs.getBoolean(getActivity(),"NIGHT_MODE"))
                {
                    SharedPrefs.putBoolean(getActivity(),"NIGHT_MODE",false);
                    SharedPrefs.putBoolean(getActivity(),"GRADIANT_THEME",true);
                    // The first gradient cell (position 0) stores THEME = 25, and the third stores
                    // 27.
                    SharedPrefs.putInt(getActivity(),"THEME",position+25);
                    listener.onGradientThemeChanged();
                }
                else
                {
                    // Without night mode, only the gradient flag and the index change, and the
                    // listener call is skipped if the fragment is detached.
                    SharedPrefs.putBoolean(getActivity(),"GRADIANT_THEME",true);
                    SharedPrefs.putInt(getActivity(),"THEME",position+25);
                    if(listener!=null)
                        listener.onGradientThemeChanged();

                }

            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The screen view is logged under "GRADIENT_SCREEN" once the host activity has finished
        // creating.
        AnalyticsUtils.logScreenView(getActivity(),"GRADIENT_SCREEN");

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws RuntimeException for a host lacking GradientThemeListener, so this fragment can
        // only live in an activity that implements it.
        if (context instanceof GradientThemeListener) {
            listener = (GradientThemeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to the activity after detaching.
        listener = null;
    }
}
