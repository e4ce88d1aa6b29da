/*
 * Hosts the pattern lock that unlocks, sets or changes the app's pin, and reports each result to
 * the host activity through PinLockListener; onAttach requires the host to implement it.
 * newInstance stores in the arguments whether this is a change flow, and onCreate reads it back.
 * onCreateView binds the views and clears the pending pin, then onActivityCreated configures the
 * pattern view and adds the listener that runs the flow. In unlock mode a drawing is compared with
 * the stored pattern. In set or change mode a pattern is entered, then confirmed, and sent to
 * onPinSet or onPinChanged.
 */
package com.ixrovel.music.applock;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.patternlockview.utils.ResourceUtils;
import com.ggmxp.media.videoplayer.R;
import com.velvodor.fenster.activity.MyApplication;
import com.ixrovel.themelibrary.SharedPrefs;
import com.ixrovel.themelibrary.ThemeUtils;

import java.util.List;

public class PinLockFragment extends Fragment {

    private TextView titleView,forgotPinView;
    private PatternLockView patternView;
    /**
     * Holds the first drawing of a set or change flow while it waits for confirmation. The field
     * is static, so every instance shares it, which is why onCreateView clears it.
     */
    static String pendingPin = null;
    private View rootView;
    private PinLockListener listener;
    private boolean isChangingPin = false;
    /**
     * Counts completed drawings in unlock mode. After the third one (3 > 2) the forgot-pin link
     * appears.
     */
    private int wrongAttempts = 0;
    static String argKey = "IS_PIN_CHANGING";

    private PatternLockViewListener patternListener = new PatternLockViewListener() {

        @Override
        public void onStarted() {
            Log.d(getClass().getName(), "Pattern drawing started");
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> pattern) {
            Log.d(getClass().getName(), "Pattern progress: " +
                    PatternLockUtils.patternToString(patternView, pattern));
        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            String storedPin = SharedPrefs.getString(getActivity(), "YOU_KNOW_THE");
            // Unlock mode applies only when a pattern is stored and this is not a change flow.
            // Every other case goes to setup, so when no pattern is stored the user always enters
            // a new one.
            if (!TextUtils.isEmpty(storedPin) && !isChangingPin) {
                if (storedPin.equalsIgnoreCase(PatternLockUtils.patternToString(patternView, pattern))) {
                    // A null argument tells the host that the existing pattern matched, as opposed
                    // to a newly set pattern string.
                    listener.onPinSet(null);
                } else {
                    patternView.clearPattern();
                    Toast toast = es.dmoral.toasty.Toasty.error(MyApplication.getAppContext(), "Wrong pin. please try again", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 150);
                    toast.show();
                }
                wrongAttempts = wrongAttempts + 1;
                if (wrongAttempts > 2) {
                    forgotPinView.setVisibility(View.VISIBLE);
                }
            } else {
                //confirm pin
                if (pendingPin != null) {
                    String confirmPin = PatternLockUtils.patternToString(patternView, pattern);
                    if (pendingPin.equalsIgnoreCase(confirmPin)) {
                        if (isChangingPin) {
                            listener.onPinChanged(pendingPin);
                        } else {
                            listener.onPinSet(pendingPin);
                        }
                    } else {
                        Toast toast = es.dmoral.toasty.Toasty.error(MyApplication.getAppContext(), "Confirm pin not matched. please try again", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, 150);
                        toast.show();
                        patternView.clearPattern();
                        // Clearing pendingPin sends setup back to the first entry, and the title
                        // returns to the first prompt for the current mode.
                        pendingPin = null;
                        if (isChangingPin) {
                            titleView.setText("Enter new pin");
                        } else {
                            titleView.setText("Enter your pin");
                        }
                    }
                } else {
                    if (isChangingPin) {
                        titleView.setText("Confirm new pin");
                    } else {
                        titleView.setText("Confirm pin");
                    }
                    // The first entry is kept and the grid cleared, so the same view can take the
                    // confirming drawing.
                    pendingPin = PatternLockUtils.patternToString(patternView, pattern);
                    patternView.clearPattern();
                }
            }
        }

        @Override
        public void onCleared() {
            Log.d(getClass().getName(), "Pattern has been cleared");
        }
    };


    public PinLockFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PinLockFragment.
     */
    public static PinLockFragment newInstance(boolean isPinChanging) {
        PinLockFragment fragment = new PinLockFragment();
        Bundle args = new Bundle();
        args.putBoolean(argKey, isPinChanging);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isChangingPin = getArguments().getBoolean(argKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_temp_val, container, false);
        // The title is overridden only in change mode; otherwise the layout's own text stays.
        titleView = (TextView) rootView.findViewById(R.id.profile_name);
        forgotPinView = (TextView) rootView.findViewById(R.id.forgetpin);
        patternView = (PatternLockView) rootView.findViewById(R.id.patter_lock_view);
        if (isChangingPin) {
            titleView.setText("Enter new pin");
        }
        // Reset here because the static field may still hold a first drawing from an earlier
        // instance.
        pendingPin = null;

        // The host's onForgotPin runs whether or not the activity-alive and network checks pass.
        // When they fail, a toast about the connection is shown first.
        forgotPinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(ThemeUtils.isActivityAlive(getActivity())&&ThemeUtils.isNetworkConnected(getActivity())){
                    listener.onForgotPin();
                } else{
                    Toast toast = es.dmoral.toasty.Toasty.error(getActivity(), "Internet is not available or weak connection", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    listener.onForgotPin();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pattern view is set up here, after onCreateView has bound it. The null check skips
        // setup if the view was not found in the layout.
        if (patternView != null) {
            patternView.setDotCount(3);
            patternView.setDotNormalSize((int) ResourceUtils.getDimensionInPx(getActivity(), R.dimen.pattern_lock_dot_size));
            patternView.setDotSelectedSize((int) ResourceUtils.getDimensionInPx(getActivity(), R.dimen.pattern_lock_dot_selected_size));
            patternView.setPathWidth((int) ResourceUtils.getDimensionInPx(getActivity(), R.dimen.pattern_lock_path_width));
            patternView.setAspectRatioEnabled(true);
            patternView.setAspectRatio(2);
            patternView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
            patternView.setDotAnimationDuration(150);
            patternView.setPathEndAnimationDuration(100);
            patternView.setCorrectStateColor(ResourceUtils.getColor(getActivity(), R.color.white));
            patternView.setInStealthMode(false);
            patternView.setTactileFeedbackEnabled(true);
            patternView.setInputEnabled(true);
            patternView.addPatternLockListener(patternListener);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws a RuntimeException when the host does not implement PinLockListener, because
        // every outcome of the flow is delivered through it.
        if (context instanceof PinLockListener) {
            listener = (PinLockListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host activity so the fragment does not keep it after
        // detaching.
        listener = null;
    }

    /**
     * onPinSet receives null after a successful unlock, or the confirmed pattern string after
     * setup. onPinChanged receives the confirmed new pattern, and onForgotPin is called from the
     * forgot-pin link.
     */
    public interface PinLockListener {
        void onPinSet(String pin);

        void onPinChanged(String pin);

        void onForgotPin();
    }

}
