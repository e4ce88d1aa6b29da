/*
 * Builds an equalizer screen for the player's audio session. onCreateView attaches an Equalizer to
 * the session id from MusicUtils.playbackService and ties the switch to its enabled state. It then
 * adds a frequency label and a slider for each band, with slider progress equal to the band level
 * shifted so the range minimum is 0. The Equalizer is released in onDestroyView.
 */
package com.ixrovel.music.fragments2;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.R;

/**
 * An on/off switch and one slider per band of the player's equalizer.
 */
public class EqualizerFragment extends Fragment {

    private Equalizer equalizer;

    public static EqualizerFragment newInstance() {
        return new EqualizerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_equalizer, container, false);
        CompoundButton enabled = (CompoundButton) v.findViewById(R.id.eq_switch);
        LinearLayout bands = (LinearLayout) v.findViewById(R.id.eq_bands);
        // With no playback service, session 0 is used.
        int session = MusicUtils.playbackService != null ? MusicUtils.playbackService.getAudioSessionId() : 0;
        try {
            // Priority 0; if the effect cannot be created, the switch is disabled and a message is
            // shown instead of any bands.
            equalizer = new Equalizer(0, session);
        } catch (RuntimeException e) {
            enabled.setEnabled(false);
            ((TextView) v.findViewById(R.id.eq_message)).setText(R.string.equalizer_unavailable);
            return v;
        }
        enabled.setChecked(equalizer.getEnabled());
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                equalizer.setEnabled(checked);
            }
        });
        // range[0] is the lowest and range[1] the highest band level, in millibels.
        final short[] range = equalizer.getBandLevelRange();
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            TextView label = new TextView(getActivity());
            // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz; 1000000 shows as
            // "1000 Hz".
            label.setText(equalizer.getCenterFreq(band) / 1000 + " Hz");
            bands.addView(label);
            SeekBar bar = new SeekBar(getActivity());
            // Example: a range of -1500 to 1500 gives a max of 3000, and a band level of 0 shows
            // as progress 1500.
            bar.setMax(range[1] - range[0]);
            bar.setProgress(equalizer.getBandLevel(band) - range[0]);
            final short b = band;
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                    // Only user drags write back, converting progress to a level by adding the
                    // minimum: 1500 + (-1500) = 0.
                    if (fromUser) equalizer.setBandLevel(b, (short) (value + range[0]));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bands.addView(bar);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        // The field is null when creation failed, so there is nothing to release.
        if (equalizer != null) equalizer.release();
        super.onDestroyView();
    }
}
