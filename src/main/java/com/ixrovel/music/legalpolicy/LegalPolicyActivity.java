/*
 * Shows a screen that lists the open-source libraries the app uses, rendered from an inline HTML
 * string into a text view, under a toolbar with an up arrow. Two buttons lead elsewhere: one opens
 * the privacy policy screen, the other opens the feedback screen with this screen named as its
 * source. Back and the toolbar home item both end in finish(), so this screen never hands back a
 * result.
 */
package com.ixrovel.music.legalpolicy;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ggmxp.media.videoplayer.R;
import com.ixrovel.music.faq.PrivacyPolicy;
import com.ixrovel.themelibrary.FeedbackActivity;
import com.ixrovel.themelibrary.ThemeUtils;

public class LegalPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ThemeUtils.applyTheme runs before super.onCreate and setContentView, so whatever it
        // changes on the activity is in place before any view is inflated.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);



        setContentView(R.layout.legalpolicy_screen);

        Toolbar myToolbar = (Toolbar)findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        // With both flags set, the toolbar shows the up arrow, and pressing it arrives in
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // On API 21 (Lollipop) and above the gradientShadow view is set to GONE, which also
        // removes its space from the layout; older versions keep it visible.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            findViewById(R.id.gradientShadow).setVisibility(View.GONE);
        }

        TextView textView=(TextView)findViewById(R.id.textholder);


        // Html.fromHtml turns each <br/> into a line break, so a doubled <br/> leaves a blank line
        // between entries; the URLs are plain text rather than anchor tags.
        String textHtml = "We have used following open source libraries in app."
                +"The terms of the Apache License can be viewed at "
                +"http://www.apache.org/licenses/LICENSE-2.0" +"<br/>"
                +"<br/>"
                +"1.Glide com.github.bumptech.glide:glide:3.6.1(Licensed under the Apache License, Version 2.0 )"
                +"<br/>"
                +"https://github.com/bumptech/glide"
                +"<br/>"
                +"<br/>"
                +"2. Apache Libraries (Version 2.0 )"
                +"<br/>"
                +"http://hc.apache.org/httpcomponents-client-ga/httpmime"
                +"<br/>"
                +"http://hc.apache.org/httpcomponents-core-ga"
                +"<br/>"
                +"http://hc.apache.org/httpclient-3.x"
                +"<br/>"
                +"<br/>"
                +"3. Google gson (Licensed under the Apache License, Version 2.0 ).<br/>"
                +"https://code.google.com/p/google-gson"
                +"<br/>"
                +"<br/>"
                +"4. Green Dao(Licensed under the Apache License, Version 2.0 )"
                +"<br/>"
                +"https://github.com/greenrobot/greenDAO"
                +"<br/>"
                +"<br/>"
                +"5. Easypermissions(Licensed under the Apache License, Version 2.0 )"
                +"<br/>"
                +"https://github.com/googlesamples/easypermissions"
                +"<br/>"
                +"<br/>"
                +"6. GrenderG/Toasty(Licensed under the Apache License, Version 2.0 )"
                +"<br/>"
                +"https://github.com/GrenderG/Toasty"
                +"<br/>"
                +"<br/>"
                +"7. Afollestad/material-dialogs(Licensed under the Apache License, Version 2.0 )"
                +"<br/>"
                +"https://github.com/afollestad/material-dialogs"
                +"<br/>"
                +"<br/>";


        textView.setText(Html.fromHtml(textHtml));

        findViewById(R.id.privacypolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LegalPolicyActivity.this, PrivacyPolicy.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LegalPolicyActivity.this, FeedbackActivity.class);
                // The intent carries CF=LEGAL_POLICY, which is the value the feedback screen
                // receives under that key for this entry point.
                intent.putExtra("CF","LEGAL_POLICY");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super, so back only closes this screen.
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the activity through onBackPressed; super is still called
        // afterwards, and its value is returned for every item.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }



}
