/*
 * Shows the question passed in. On delete it removes the passed audio ids through
 * MusicUtils.deleteTracks and closes; cancel just closes.
 */
package com.ixrovel.music;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Confirms and deletes tracks: extras "description" (the question) and "items" (audio ids).
 */
public class DeleteItems extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_delete);
        final Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.prompt)).setText(extras.getString("description"));
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids are read at click time from the extras captured in onCreate.
                long[] items = extras.getLongArray("items");
                MusicUtils.deleteTracks(DeleteItems.this, items);
                // The count shown is the number of ids passed in, not a count of rows the provider
                // reported as deleted.
                Toast.makeText(DeleteItems.this, items.length + " song(s) deleted", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
