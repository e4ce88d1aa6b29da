/*
 * Screen for picking a theme: Gradient and Flat tabs in a ViewPager linked to a TabLayout, plus an
 * optional banner ad. Choosing a theme in either tab's fragment calls back here, and the activity
 * finishes with RESULT_OK. Going back finishes with RESULT_CANCELED and a custom exit animation.
 * Both results carry an empty Intent.
 */
package com.ixrovel.themelibrary;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.ggmxp.media.videoplayer.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ThemeActivity extends AppCompatActivity implements FlatThemeFragment.FlatThemeListener
        , GradientThemeFragment.GradientThemeListener {

    private Toolbar toolbar;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The theme has to be applied before super.onCreate and setContentView, or the inflated
        // views keep the previous theme.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_theme);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Theme");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            findViewById(R.id.gradientShadow).setVisibility(View.GONE);

        String[] names = {"Gradient", "Flat"};
        ThemePagerAdapter themePagerAdapter = new ThemePagerAdapter(getSupportFragmentManager(), names);
        viewPager.setAdapter(themePagerAdapter);
        // The first tab, titled Gradient, opens first, with no scroll animation.
        viewPager.setCurrentItem(0, false);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab);
        tabLayout.setupWithViewPager(viewPager, true);

        setupAds();
    }

    /**
     * Both theme callbacks end the screen the same way, so the caller gets RESULT_OK whichever tab
     * made the change.
     */
    @Override
    public void onFlatThemeChanged() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result must be set before finish to reach the caller. The transition is overridden
        // after finishing, so the exit uses the scale and push-down animations.
        setResult(RESULT_CANCELED, intent);
        finish();
        super.onBackPressed();
        overridePendingTransition(R.anim.scale_to_center, R.anim.push_down_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onGradientThemeChanged() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The ad loads only when the remote config flag allows it. Any exception along the way hides
     * the ad view, if the view was found.
     */
    private void setupAds() {

        AdView mAdView = null;
        try {
            mAdView = (AdView) findViewById(R.id.adView);
            if (RemoteConfigHelper.areAdsEnabled(this)) {
                mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            } else {
                mAdView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if(mAdView != null)
            mAdView.setVisibility(View.GONE);
        }
    }
}
