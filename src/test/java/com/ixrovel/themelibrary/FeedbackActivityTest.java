/*
 * Robolectric tests of the feedback screen: a typed message is sent through a chooser wrapping a
 * mailto intent, and an empty message starts nothing and marks the field with an error.
 */
package com.ixrovel.themelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.ggmxp.media.videoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Both tests open the screen through open(), so the subject always carries the same CF value.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * The CF extra names where the screen was opened from; it ends up inside the mail subject.
     */
    private FeedbackActivity open() {
        Intent intent = new Intent().putExtra("CF", "LEGAL_POLICY");
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    @Test
    public void feedbackIsMailedToSupport() {
        FeedbackActivity activity = open();
        ((EditText) activity.findViewById(R.id.feedback_text)).setText("Great player");
        activity.findViewById(R.id.send_feedback).performClick();

        // The screen starts a chooser; the mail intent itself sits in its EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals("Great player", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The subject is "Feedback" followed by the CF value in parentheses.
        assertEquals("Feedback (LEGAL_POLICY)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        FeedbackActivity activity = open();
        activity.findViewById(R.id.send_feedback).performClick();

        // Nothing is started for an empty message, and the text field shows an error instead.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertNotNull(((EditText) activity.findViewById(R.id.feedback_text)).getError());
    }
}
