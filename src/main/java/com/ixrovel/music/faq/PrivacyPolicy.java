/*
 * Shows a privacy-policy web page inside a themed activity that has a toolbar and an up button.
 * onCreate applies the theme and requests the window progress feature before any content is set.
 * It then loads the page into a WebView with JavaScript enabled, sends load progress to the
 * window's progress bar and shows a toast when loading fails. The up button is handled as a back
 * press.
 */
package com.ixrovel.music.faq;

import android.app.Activity;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ggmxp.media.videoplayer.R;
import com.ixrovel.themelibrary.ThemeUtils;

public class PrivacyPolicy extends
        AppCompatActivity {
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it takes effect when the window and
        // its views are created.
        ThemeUtils.applyTheme(this);
        // Window features must be requested before setContentView, because Android throws if a
        // feature is requested after content has been added.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This final reference lets the anonymous clients below set progress and show toasts on
        // this activity.
        final Activity activity = this;
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("GGMedia");
        // The gradient shadow view is hidden on Lollipop and later, so it is only visible on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {

            findViewById(R.id.gradientShadow).setVisibility(View.GONE);

        }

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // WebView reports progress from 0 to 100. It is multiplied by 100 to fill the
                // window's progress range of 0 to 10000.
                activity.setProgress(progress * 100);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The WebView's error description is appended to the toast text.
                Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
        });
        webView.loadUrl("https://docs.example/privacy-policy");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like the back button, and the call still returns whatever super
            // returns.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
