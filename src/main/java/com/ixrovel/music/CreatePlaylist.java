/*
 * Shows a name field with create and cancel buttons. create trims the input, asks
 * MusicUtils.createPlaylist to insert it, and returns the new Uri as the result before finishing.
 */
package com.ixrovel.music;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Asks for a playlist name and creates the playlist; the result's data is the new playlist's Uri.
 */
public class CreatePlaylist extends Activity {

    private EditText nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_playlist);
        nameView = (EditText) findViewById(R.id.playlist);
        findViewById(R.id.create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void create() {
        String name = nameView.getText().toString().trim();
        // A blank name, or one made only of spaces, keeps the screen open and shows a hint toast.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.enter_playlist_name, Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = MusicUtils.createPlaylist(this, name);
        // When the insert gives no Uri the activity still finishes, but setResult is never called,
        // so the caller sees the default canceled result, just as it does for cancel.
        if (uri != null) {
            setResult(RESULT_OK, new Intent().setData(uri));
        }
        finish();
    }
}
