/*
 * Runs a paged welcome walkthrough that ends by opening VideoMainActivity. onCreate fills the
 * pager from a fixed list of slide layouts. Each page change redraws a row of bullet dots and
 * relabels the buttons. The next button moves one page ahead until it is pressed on the last page.
 * Both skip and next-on-last-page go through launchMain, which sets AppState.welcomeShown and
 * finishes this activity.
 */
package com.zenrato.photovideomaker.lyricalvideo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.R;

public class WelcomeActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    /**
     * Layout ids of the slides in display order; its length sets the page count, the dot count and
     * which index counts as last.
     */
    private int[] slideLayouts;
    private Button skipButton, nextButton;

    /**
     * Only page selection matters here; the scroll callbacks are left empty.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        // called with the newly selected page
        @Override
        public void onPageSelected(int position) {
            updateDots(position);
            // With four slides, position 3 is last: next reads as start and skip is removed with
            // GONE, so moving back to position 2 has to restore both.
            if (position == slideLayouts.length - 1) {
                nextButton.setText(getString(R.string.start));
                skipButton.setVisibility(View.GONE);
            } else {
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the layout extend under the status bar; together with setTransparentStatusBar the
        // slides show through it, and both are skipped below Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_welcome);

        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        skipButton = findViewById(R.id.btn_skip);
        nextButton = findViewById(R.id.btn_next);

        // layouts of all welcome sliders
        // add few more layouts if you want
        slideLayouts = new int[]{
                R.layout.welcome_slide1,
                R.layout.welcome_slide2,
                R.layout.welcome_slide3,
                R.layout.welcome_slide4};

        // adding bottom dots
        updateDots(0);
        setTransparentStatusBar();
        SlidePagerAdapter slidePagerAdapter = new SlidePagerAdapter();
        viewPager.setAdapter(slidePagerAdapter);
        // Added after setAdapter, so the first page never reaches onPageSelected; page 0's dots
        // come from the earlier updateDots(0) call and the buttons keep their layout text.
        viewPager.addOnPageChangeListener(pageChangeListener);


        skipButton.setOnClickListener(v -> onSkipClick(v));
        nextButton.setOnClickListener(v -> onNextClick(v));
    }

    private void onNextClick(View v) {
        // The result can equal slideLayouts.length: on page 3 of 4 it is 4, which fails the check
        // below and ends the walkthrough.
        int next = nextPageIndex();
        // checking for last page
        if (next < slideLayouts.length) {
            viewPager.setCurrentItem(next);
        } else {
            launchMain();
        }
    }

    private int nextPageIndex() {
        return (viewPager.getCurrentItem() + 1);
    }

    private void onSkipClick(View v) {
        launchMain();
    }

    private void launchMain() {
        AppState.welcomeShown = 1;
        Intent intent = new Intent(getApplicationContext(), VideoMainActivity.class);
        // If VideoMainActivity is already in the task, CLEAR_TOP closes the activities above it;
        // finish() then takes this screen off the back stack so back does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Rebuilds the dots from scratch each time, with one bullet per slide. All dots take the
     * inactive color at index currentPage, then the current dot takes the active color at that
     * index, so both color arrays need at least as many entries as there are slides.
     */
    private void updateDots(int currentPage) {
        int length = slideLayouts.length;
        TextView tvDots[] = new TextView[length];
        int colorsActive[] = getResources().getIntArray(R.array.array_dot_active);
        int colorsInactive[] = getResources().getIntArray(R.array.array_dot_inactive);
        dotsLayout.removeAllViews();
        for (int i = 0; i < tvDots.length; i++) {
            tvDots[i] = new TextView(this);
            tvDots[i].setText(Html.fromHtml("&#8226;"));
            tvDots[i].setTextSize(35);
            tvDots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(tvDots[i]);
        }

        // Guards an empty slide list, where there is no dot to highlight.
        if (tvDots.length > 0)
            tvDots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    private void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Each page's view doubles as its key object, which is why isViewFromObject compares by
     * identity and destroyItem casts the object straight back to a View.
     */
    public class SlidePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false, so the view is added to the container by hand on the next
            // line before being returned as the page key.
            View view = layoutInflater.inflate(slideLayouts[position], container, false);
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // removes the page view from the container
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }
}
