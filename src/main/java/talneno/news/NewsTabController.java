/*
 * The constructor only stores the views and channels. setFragmentProvider has to be called before
 * setup, because setup asks the provider for the pages just once. setup adds one TextView tab per
 * channel, gives the pager a FragmentPagerAdapter over those pages, and routes page changes to
 * select. select then keeps tab colours, the bottom line's width and position, and the strip's
 * scroll in step with the current page.
 */
package talneno.news;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Channel tabs over a ViewPager: one tab per channel ("title"), tapping a tab shows its page, the bottom line
 * follows the selected tab and the tab strip scrolls it into view.
 */
public class NewsTabController {
    /**
     * ARGB text colours for the selected tab and for all the others.
     */
    private static final int SELECTED = 0xFFE53935;
    private static final int NORMAL = 0xFF333333;

    private final FragmentActivity activity;
    private final ViewPager viewPager;
    private final LinearLayout tabContainer;
    private final HorizontalScrollView tabScroll;
    private final ImageView bottomLine;
    private final ImageView searchIcon;
    /**
     * Each map's "title" is a tab label. The same list goes to the provider, so page i belongs to
     * tab i.
     */
    private final List<Map<String, String>> channels;
    private FragmentProvider fragmentProvider;

    public NewsTabController(FragmentActivity activity, ViewPager viewPager, LinearLayout tabContainer,
                             HorizontalScrollView tabScroll, ImageView bottomLine, ImageView searchIcon,
                             List<Map<String, String>> channels) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.tabContainer = tabContainer;
        this.tabScroll = tabScroll;
        this.bottomLine = bottomLine;
        this.searchIcon = searchIcon;
        this.channels = channels;
    }

    public void setFragmentProvider(FragmentProvider fragmentProvider) {
        this.fragmentProvider = fragmentProvider;
    }

    public void setup() {
        // 16 dp in pixels; at density 3 this is 48 px of padding on each side of a tab.
        int pad = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        // Clears old children so the container holds only these tabs, since select casts every
        // child to TextView.
        tabContainer.removeAllViews();
        for (int i = 0; i < channels.size(); i++) {
            final int index = i;
            TextView tab = new TextView(activity);
            tab.setText(channels.get(i).get("title"));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(v -> viewPager.setCurrentItem(index));
            tabContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Without a provider the pager has no pages while the tabs still show.
        final ArrayList<Fragment> fragments = fragmentProvider == null ? new ArrayList<>()
                : fragmentProvider.createFragments(channels);
        // With this behaviour only the current page is resumed, so a page that fills itself in
        // onResume, as NewsFragments does with lazyLoad, is filled only when selected.
        viewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // The posted call runs after layout, when tab widths and positions are known. The direct
        // call sets the colours at once, and while widths are still 0 the width check leaves the
        // line as it is.
        tabContainer.post(() -> select(viewPager.getCurrentItem()));
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            ((TextView) tabContainer.getChildAt(i)).setTextColor(i == position ? SELECTED : NORMAL);
        }
        // Colours are set before this check, so an out-of-range position, such as a pager with no
        // pages, just shows every tab in the normal colour.
        if (position < 0 || position >= tabContainer.getChildCount()) return;
        View tab = tabContainer.getChildAt(position);
        ViewGroup.LayoutParams lp = bottomLine.getLayoutParams();
        // The line is resized only when the tab's width is known and differs, avoiding a relayout
        // on each selection.
        if (tab.getWidth() > 0 && lp.width != tab.getWidth()) {
            lp.width = tab.getWidth();
            bottomLine.setLayoutParams(lp);
        }
        bottomLine.setTranslationX(tab.getLeft());
        // This centres the tab in the strip. With a strip 400 wide and a tab at left 500 that is
        // 100 wide, the scroll goes to 500 - 150 = 350; tabs near the start clamp to 0.
        tabScroll.smoothScrollTo(Math.max(0, tab.getLeft() - (tabScroll.getWidth() - tab.getWidth()) / 2), 0);
    }
}
