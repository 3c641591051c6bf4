package talneno.res;

import talneno.R;

/**
 * The talneno library's resources, grouped as its classes look them up (layouts, view ids, styleables, drawables).
 */
public final class Res {
    private Res() {
    }

    public static final class LayoutIds {
        public static final int lb_demo = R.layout.lb_demo;
        public static final int lay1 = R.layout.lay1;
        public static final int index = R.layout.index;
        public static final int tc = R.layout.tc;
        public static final int news = R.layout.news;
        public static final int list_spinner = R.layout.list_spinner;
        public static final int list1 = R.layout.list1;
        public static final int lb = R.layout.lb;
    }

    public static final class ViewIds {
        public static final int lbBB = R.id.lbBB;
        public static final int main_tab = R.id.main_tab;
        public static final int radio_button0 = R.id.radio_button0;
        public static final int radio_button1 = R.id.radio_button1;
        public static final int radio_button2 = R.id.radio_button2;
        public static final int radio_button3 = R.id.radio_button3;
        public static final int tabHost = R.id.tabHost;
        public static final int qd = R.id.qd;
        public static final int qx = R.id.qx;
        public static final int vPager = R.id.vPager;
        public static final int linearLayout1 = R.id.linearLayout1;
        public static final int iv_bottom_line = R.id.iv_bottom_line;
        public static final int horizontalScrollView1 = R.id.horizontalScrollView1;
        public static final int search = R.id.search;
        public static final int sp_item = R.id.sp_item;
        public static final int title = R.id.title;
        public static final int id = R.id.id;
    }

    public static final class Ids {
        public static final int l1 = R.id.l1;
        public static final int vPager = R.id.vPager;
    }

    public static final class Styleable {
        public static final int[] IconMunu = R.styleable.IconMunu;
        public static final int IconMunu_PressedColor = R.styleable.IconMunu_PressedColor;
        public static final int IconMunu_NormalColor = R.styleable.IconMunu_NormalColor;
        public static final int IconMunu_icon = R.styleable.IconMunu_icon;
        public static final int[] PercentageRing = R.styleable.PercentageRing;
        public static final int PercentageRing_circleBackground = R.styleable.PercentageRing_circleBackground;
        public static final int PercentageRing_ringColor = R.styleable.PercentageRing_ringColor;
        public static final int PercentageRing_radius = R.styleable.PercentageRing_radius;
        public static final int PercentageRing_textColor = R.styleable.PercentageRing_textColor;
    }

    public static final class DrawableRes {
        public static final int icon_img = R.drawable.icon_img;
        public static final int buttonlb = R.drawable.buttonlb;
        public static final int buttonlb1 = R.drawable.buttonlb1;
    }
}
