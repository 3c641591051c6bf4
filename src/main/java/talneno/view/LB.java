/*
 * A banner that shows the views supplied by a callback in a ViewPager, with a row of dot
 * indicators, and can advance pages automatically. setCallback fetches the pages, installs the
 * adapter and page listener, builds the dots and starts autoplay. The autoplay thread sleeps for
 * the interval, posts one step to the UI thread, then blocks on lock until that step has run. Both
 * the step and the page listener write currentPage, so manual swipes change where autoplay
 * continues. The thread is interrupted on detach and restarted on attach when a callback is
 * present.
 */
package talneno.view;

import android.content.Context;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import talneno.common.DialogUtils;
import talneno.R;

public class LB extends LinearLayout {
    /**
     * These public flags are read when setCallback runs or while the thread loops. showIndicator
     * must be set before setCallback for the dots to be built; setting autoPlay to false ends the
     * loop at its next check.
     */
    public boolean showIndicator=true;
    public boolean autoPlay=true;
    public  int autoPlayInterval =1000;
    public boolean loopEnabled=true;
    /**
     * The next page the autoplay step will show. It is written on the UI thread by both the step
     * and onPageSelected.
     */
    int currentPage =0;
    ArrayList<View> pages;
    BannerCallback callback;
    /**
     * Monitor used by the UI step to wake the background thread once a step has finished.
     */
    Object lock=new Object();
    Thread playThread;
    private LinearLayout indicatorLayout;
    private ViewPager viewPager;
    FragmentActivity activity;

    /**
     * getPages is called once per setCallback and supplies the list of page views. onPageSelected
     * reports every page change. onLoopFinished is called once when autoplay reaches the end with
     * looping disabled.
     */
    public interface BannerCallback{
         ArrayList<View> getPages();
        void onPageSelected(int currentPage);

        void onLoopFinished();
    }
    public LB(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a FragmentActivity or the cast throws; the activity is used to post
        // autoplay steps and to create the dot views.
        activity=(FragmentActivity)context;
        View view=View.inflate(context, R.layout.lb, this);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.l1);
        viewPager = (ViewPager) view.findViewById(R.id.vPager);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Autoplay resumes after reattachment only if a callback was set and no thread is
        // currently running.
        if(callback!=null&&autoPlay&&playThread==null){
            startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(playThread!=null){
            // The interrupt breaks the thread out of sleep or wait with InterruptedException,
            // which ends its run method.
            playThread.interrupt();
            playThread=null;
        }
    }
    public void setCallback(BannerCallback bannerCallback){
        callback=bannerCallback;
        initPager();
        // Each call made while autoPlay is set restarts the playback thread.
        if(autoPlay){
            startAutoPlay();
        }
    }

    private void initPager() {
        // Requires callback to be non-null, and the returned list must be non-null because its
        // size is read immediately.
        pages=callback.getPages();
        viewPager.setAdapter(new BannerPagerAdapter());
        viewPager.setOnPageChangeListener(new PageChangeListener());
        if (showIndicator) {
            addDots(pages.size());//动态添加导航条
            setTextColor(0);//给第一个dots设置风格
        }
    }

    void startAutoPlay() {
        // Each new thread first interrupts any earlier one, so after a restart only one thread
        // keeps stepping.
        if(playThread!=null)playThread.interrupt();
        playThread=new Thread(new Runnable() {
            // These flags are shared between the background thread and the posted step: stepped is
            // set under lock, and finished is read under the same lock after the wait.
            boolean finished=false;
            boolean stepped=false;
            @Override
            public void run() {
                try {
                    while (autoPlay) {
                        // The loop exits silently if there is no activity to post steps to.
                        if(activity==null)return;
                        Thread.sleep(autoPlayInterval);
                        // Reset before posting so the wait below cannot be satisfied by the
                        // previous step's flag.
                        stepped=false;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Example with three pages: values 0, 1 and 2 select those pages.
                                // When the value reaches 3, the pager either returns to page 0
                                // (looping) or sets finished and reports the end.
                                if(currentPage<pages.size()){
                                    viewPager.setCurrentItem(currentPage);
                                }else{//如果到了尽头
                                    if(!loopEnabled){//回调
                                        finished=true;
                                        callback.onLoopFinished();
                                    }else{//重置循环
                                        viewPager.setCurrentItem(0);
                                    }
                                }
                                // Incremented after every step, including the wrap to page 0; any
                                // onPageSelected fired by setCurrentItem also writes currentPage.
                                currentPage++;

                                synchronized (lock) {//告诉后台线程可以继续执行了
                                    stepped=true;
                                    lock.notifyAll();
                                }
                            }
                        });
                        synchronized (lock){//睡眠线程，等UI线程执行完后再去唤醒
                            while(!stepped)lock.wait();
                            // When looping is off, the thread ends here after reporting the end
                            // once.
                            if(finished)return;//结束循环
                        }
                    }
                    DialogUtils.log("isAutoPlay=false");
                } catch (InterruptedException e) {
                    // An interrupt from detach or from a restart lands here and ends the thread.
                    e.printStackTrace();
                }
            }
        });
        playThread.start();
    }

    /**
     * 根据页面数量动态创建导航点
     */
    private void addDots(int count) {
        indicatorLayout.removeAllViews();//先清空

        for (int i = 0; i < count; i++) {
            TextView mTextView = new TextView(activity);
            // Each dot is 6 dp square; the left margin of 10 is in raw pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DialogUtils.dpToPx(6), DialogUtils.dpToPx(6));
            params.setMargins(10, 0, 0, 0);
            params.gravity = Gravity.CENTER;
            mTextView.setLayoutParams(params);
            // Dot ids are their page indexes, starting at 0.
            mTextView.setId(i);
            indicatorLayout.addView(mTextView);//循环添加TextView， 即多少个页面，则多少个导航条
        }
    }

    /***
     * ViewPage的监听事件
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            //什么也不作
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            //什么也不作
        }

        //页面选中时，更新导航点并回调
        @Override
        public void onPageSelected(int arg0) {
            if (showIndicator) {
                setTextColor(arg0);
            }
            // Keeps autoplay in step with manual swipes, so the next automatic step continues from
            // the page the user chose.
            currentPage = arg0;
            callback.onPageSelected(currentPage);

        }

    }

    /**
     * 此方法专门用于选中某个 图标的时候用
     */
    void setTextColor(int index) {
        //设置某个点为选中颜色后，需要将除了选中的点以外，其他点的颜色还恢复原样
        if (indicatorLayout != null) {

            // Only the dot at index gets the selected background; every other dot is reset, so
            // exactly one dot is highlighted when index is in range.
            for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                //如果添加ImageView的时候，indicatorLayout.getChildAt(i)类型是ImageView
                if (indicatorLayout.getChildAt(i) instanceof TextView) {
                    TextView nTv = (TextView) indicatorLayout.getChildAt(i);
                    if (index == i) {
                        nTv.setBackgroundResource(R.drawable.buttonlb);
                    } else {
                        nTv.setBackgroundResource(R.drawable.buttonlb1);
                    }

                    Log.i("instanceof==", "nTv");
                }
            }
        }
    }

    /***
     * 选项卡内容页
     */
    class BannerPagerAdapter extends PagerAdapter {//View pager

        @Override
        public int getCount() {

            return pages.size();//The number of views in this adapter.
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return arg0 == arg1;//Determines whether a page View is associated with a specific key object as returned by instantiateItem(ViewGroup, int).
        }

        @Override
        public Object instantiateItem(View container, int position) {//实例化一个布局资源
            ((ViewPager) container).addView(pages.get(position), 0);/* 将view加入到ViewPager */
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {//remove object
            // Removes the same instance that instantiateItem added, found by its position in the
            // list.
            container.removeView(pages.get(position));
        }
    }


}
