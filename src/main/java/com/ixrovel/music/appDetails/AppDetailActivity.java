/*
 * Runs an onboarding screen: a ViewPager backed by AppDetailPagerAdapter shows one page per
 * feature, and a CirclePageIndicator follows the current page. The Next button moves forward one
 * page until the last page. Next on the last page, and Skip at any time, both start BaseActivity
 * and finish this screen.
 */
package com.ixrovel.music.appDetails;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ggmxp.media.videoplayer.R;
import com.ixrovel.music.hamburger.BaseActivity;
import com.ixrovel.music.view.CirclePageIndicator;

public class AppDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private CirclePageIndicator pageIndicator;
    private ViewPager pager;
    private Button nextButton;
    private TextView skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupViews();
    }

    /**
     * Looks up the views in activity_main and points both buttons at this activity's onClick,
     * which tells them apart by view id.
     */
    private void setupViews() {
        pager = (ViewPager) findViewById(R.id.viewpager);
        AppDetailPagerAdapter adapter = new AppDetailPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.circle_indicator);
        pageIndicator.setViewPager(pager);

        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        skipButton = (TextView) findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                if (pager != null && pager.getAdapter() != null) {
                    // Example: the adapter's count is 4, so on pages 0 to 2 Next moves ahead one
                    // page, and on page 3 (count - 1) it opens the main screen.
                    if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1) {
                        openBaseActivity();
                    } else {
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                    }
                } else {
                    // Without a pager or an adapter there is nothing to page through, so Next acts
                    // like Skip.
                    openBaseActivity();
                }
                break;
            case R.id.btn_skip:
                openBaseActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Calling finish after starting BaseActivity takes the onboarding screen off the back stack,
     * so Back does not return to it.
     */
    private void openBaseActivity() {
        startActivity(new Intent(this, BaseActivity.class));
        finish();
    }
}
