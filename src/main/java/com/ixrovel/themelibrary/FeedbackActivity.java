/*
 * Shows a text field and a send button. On send it rejects blank input; otherwise it opens an
 * e-mail chooser with a subject built from the "CF" extra and the typed text as the body, then
 * closes.
 */
package com.ixrovel.themelibrary;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ggmxp.media.videoplayer.R;

/**
 * Feedback form: the text goes to the support address by e-mail. The "CF" extra names the screen
 * it was opened from.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final EditText message = findViewById(R.id.feedback_text);
        findViewById(R.id.send_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = message.getText().toString();
                // Trimming is used only for this test, so whitespace-only text is refused while
                // the text that is sent keeps its spacing.
                if (TextUtils.isEmpty(text.trim())) {
                    ThemeUtils.showInputError(FeedbackActivity.this, getString(R.string.feedback_empty), message);
                    return;
                }
                // ACTION_SENDTO with a mailto Uri lets only e-mail apps handle the intent.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback (" + getIntent().getStringExtra("CF") + ")");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(intent, getString(R.string.send_feedback)));
                // Because the activity finishes right after the chooser starts, returning from the
                // mail app skips the form.
                finish();
            }
        });
    }
}
