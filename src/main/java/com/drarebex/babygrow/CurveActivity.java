/*
 * Shows the growth curve as two pages stacked vertically in one content container. The first page
 * is added when the screen is created. A swipe of more than 80 pixels or a call to addTransition
 * slides to the second page through the fragment back stack. The back stack count tells which page
 * is showing, and each switch also replaces the swipe listener and the home icon to match. The
 * action bar button opens the full record list.
 */
package com.drarebex.babygrow;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.desarrollodroide.libraryfragmenttransactionextended.FragmentTransactionExtended;
import com.desarrollodroide.libraryfragmenttransactionextended.SlidingRelativeLayout;
import com.drarebex.babygrow.application.MyApp;
import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;

public class CurveActivity extends Activity {
    private CurveFragmentOne curveOneFragment;

    private static final String PRV_SELINDEX = "PREV_SELINDEX";
    /**
     * Start and end heights of the current touch, shared by both swipe listeners and compared only
     * on finger up.
     */
    private float y1, y2;
    /**
     * Saved with the instance state under PRV_SELINDEX.
     */
    private int selindex = 0;
    private zdyActionBar actionBar;

    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(PRV_SELINDEX, selindex);
        super.onSaveInstanceState(outState);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curve);

        actionBar = (zdyActionBar) findViewById(R.id.actionbar);
        // The bar takes its colour from the logged-in user's theme, so a login user must be set
        // before this screen starts.
        actionBar.setBackground(MyApp.loginUser.getTheme());
        actionBar.setTitle(R.string.grow_curve);
        OnBackAction onBackAction = null;
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Started with extras, the home button shows a back icon; otherwise it shows the menu
            // icon.
            onBackAction = new OnBackAction(this, R.drawable.icon_back, 0);
        } else {
            onBackAction = new OnBackAction(this, R.drawable.icon_menu, 0);
        }
        actionBar.setHomeAction(onBackAction);
        actionBar.addAction(new ViewAllAction());

        SlidingRelativeLayout slidingContentView = (SlidingRelativeLayout) findViewById(R.id.content);
        // The first page listens for an upward swipe.
        slidingContentView.setOnTouchListener(new upTouchListener());

        curveOneFragment = new CurveFragmentOne();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The first curve page fills the content container; addTransition later swaps it with the
        // second. A recreated screen gets its pages back from the saved state.
        if (savedInstanceState == null)
            transaction.add(R.id.content, curveOneFragment);
        transaction.commit();
    }

    /**
     * @param view 实现切换动画
     */
    public void addTransition(View view) {
        // An empty back stack means the first page is showing. Any entry means the second page is
        // on top, and the else branch pops it to return.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Fragment nextFragment = new CurveFragmentTwo();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            FragmentTransactionExtended fragmentTransactionExtended = new FragmentTransactionExtended(this,
                    fragmentTransaction, curveOneFragment, nextFragment, R.id.content);
            // The pages slide vertically, matching the up and down swipes that trigger them.
            fragmentTransactionExtended.addTransition(FragmentTransactionExtended.SLIDE_VERTICAL);
            fragmentTransactionExtended.commit();

            SlidingRelativeLayout slidingContentView = (SlidingRelativeLayout) findViewById(R.id.content);
            // On the second page only a downward swipe goes back.
            slidingContentView.setOnTouchListener(new downTouchListener());

            OnBackAction onBackAction = new OnBackAction(this, R.drawable.icon_back, 0);
            actionBar.setHomeAction(onBackAction);
        } else {
            getFragmentManager().popBackStack();

            SlidingRelativeLayout slidingContentView = (SlidingRelativeLayout) findViewById(R.id.content);
            slidingContentView.setOnTouchListener(new upTouchListener());

            // The home icon returns to the one chosen in onCreate.
            OnBackAction onBackAction = new OnBackAction(this, getIntent().getExtras() != null ? R.drawable.icon_back : R.drawable.icon_menu, 0);
            actionBar.setHomeAction(onBackAction);
        }

    }

    /**
     * 监听手指滑动距离
     */

    class downTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A pair of down and up events is judged by height alone. Returning true consumes
            // every event, including moves, so the up event always arrives.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    y1 = event.getY();
                    break;

                case MotionEvent.ACTION_UP:
                    y2 = event.getY();
                    // The finger must end more than 80 pixels lower than it started: down at 200
                    // and up at 300 gives 100 and goes back, while a difference of exactly 80 does
                    // nothing.
                    if (y2 - y1 > 80) {
                        // No page switch happens while MyApp.mBooleanStart is true.
                        if (!MyApp.mBooleanStart) {
                            addTransition(null);
                        }
                    }
                    break;
            }
            return true;
        }
    }

    class upTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    y1 = event.getY();
                    break;

                case MotionEvent.ACTION_UP:
                    y2 = event.getY();
                    // Mirrors the downward case: down at 300 and up at 200 gives 100 and opens the
                    // second page.
                    if (y1 - y2 > 80) {
                        if (!MyApp.mBooleanStart) {
                            addTransition(null);
                        }
                    }
                    break;
            }
            return true;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // A back press from the second page returns to the first: its swipe listener and its home
        // icon (back when started with extras, else the menu icon) come back.
        SlidingRelativeLayout slidingContentView = (SlidingRelativeLayout) findViewById(R.id.content);
        slidingContentView.setOnTouchListener(new upTouchListener());
        OnBackAction onBackAction = new OnBackAction(this, getIntent().getExtras() != null ? R.drawable.icon_back : R.drawable.icon_menu, 0);
        actionBar.setHomeAction(onBackAction);
    }

    /**
     * Action bar button that opens ListRecordActivity over this screen.
     */
    private class ViewAllAction extends zdyActionBar.AbstractAction {
        public ViewAllAction() {
            super(0, R.string.allData);
        }

        @Override
        public void performAction(View view) {
            Intent intent = new Intent();
            intent.setClass(CurveActivity.this, ListRecordActivity.class);
            startActivity(intent);
        }
    }
}
