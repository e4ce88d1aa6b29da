/*
 * Base activity for screens with a YouTube player that handles failed player initialization: a
 * user-recoverable error shows the library's error dialog, and returning from it retries
 * initialization with the subclass's provider and this listener, while any other error shows a
 * long toast built from the error_player string.
 */
package com.ixrovel.music.ytube;

import android.content.Intent;
import android.widget.Toast;

import com.ggmxp.media.videoplayer.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Links the recovery dialog to onActivityResult, where any result carrying this code triggers
     * a retry.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            // Recover if error is recoverable
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            // Show a toast if recovery isn't possible
            String errorMessage = String.format(getString(R.string.error_player),
                    errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization after returning from the recovery dialog
            getYouTubePlayerProvider().initialize(YTubeConstant.DEVELOPER_KEY, this);
        }
    }

    /**
     * Supplies the player view or fragment that is initialized again after recovery.
     */
    protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
