/*
 * Shows a swipeable tutorial in a ViewPager, with a row of indicator dots (one per adapter page)
 * whose selected state follows the current page. onCreate builds the pager and the dots. The
 * page-change listener shows the skip button only on the last page and calls onPageChanged to move
 * the dot selection. The "JustClose" extra read at creation decides whether skipping only finishes
 * this activity or first opens MainActivity.
 */
package com.fenrono.app.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.fenrono.app.android.adt.TutorialPagerAdapter;
import com.fenrono.app.android.unit.LanguageSetting;

public class TutorialActivity extends FragmentActivity {

    /**
     * Defaults to true, so a launch without the extra simply closes the tutorial.
     */
    private boolean justClose = true;

	@Override
	protected void attachBaseContext(Context newBase) {

		// The base context is replaced by whatever LanguageSetting returns, so resources for this
		// activity resolve through that context.
		super.attachBaseContext(LanguageSetting.attachBaseContext(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		justClose = getIntent().getBooleanExtra("JustClose", true);

        final TutorialPagerAdapter mPagerAdapter;
        final ViewPager mViewPager;
        mPagerAdapter = new TutorialPagerAdapter(
                this);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps up to three pages on each side of the current one alive instead of recreating them
        // while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {
			}
			@Override
			public void onPageSelected(int position) {
				// The skip button is only shown on the last page
				if(position==mViewPager.getAdapter().getCount()-1) findViewById(R.id.btnSkip).setVisibility(View.VISIBLE);
                else findViewById(R.id.btnSkip).setVisibility(View.GONE);
                // For example, with 4 pages, selecting position 3 shows the skip button and
                // selects dot 3.
                onPageChanged(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});
        findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if(justClose) {
                    finish();
                }
                else {
                    // Opens the main screen before finishing, so the tutorial is not left on the
                    // back stack.
                    Intent i = new Intent(TutorialActivity.this, com.fenrono.app.android.MainActivity.class);
                    startActivity(i);
                    finish();
                }
			}
		});
        LinearLayout layout = (LinearLayout)findViewById(R.id.layoutPager);
        // Child i of layoutPager is taken to be the dot for page i; onPageChanged relies on this
        // by indexing children by page position.
        for(int i=0; i<mPagerAdapter.getCount(); i++) {
        	LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        	param.leftMargin=10;
        	param.rightMargin=10;
        	param.topMargin=10;
        	param.bottomMargin=10;
        	ImageView iv = new ImageView(this);
        	iv.setImageResource(R.drawable.page_indicator);
        	layout.addView(iv, param);
        	// The pager starts on page 0 and no selection callback fires for it, so the first dot
        	// is selected here.
        	if(i==0)iv.setSelected(true);
        }
        if(getActionBar()!=null)
        getActionBar().hide();
	}
	/**
	 * Looks the views up again and sets only the dot at the selected index; for example,
	 * selected=2 of 4 pages deselects dots 0, 1 and 3.
	 */
	private void onPageChanged(int selected) {
		ViewPager mViewPager = (ViewPager)findViewById(R.id.pager);
		LinearLayout layout = (LinearLayout)findViewById(R.id.layoutPager);
		for(int i=0; i<mViewPager.getAdapter().getCount(); i++) {
			if(selected==i) layout.getChildAt(i).setSelected(true);
			else layout.getChildAt(i).setSelected(false);
		}
	}

}
