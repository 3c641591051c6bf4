package talneno.resources;

import talneno.R;

/**
 * Resources of the talneno web page screen (URLActivity).
 */
public final class Res {
    private Res() {
    }

    public static final class LayoutIds {
        public static final int activity_url = R.layout.activity_url;
    }

    public static final class ViewIds {
        public static final int pb_webView_progress = R.id.pb_webView_progress;
        public static final int pay_rule_title = R.id.pay_rule_title;
        public static final int toolbar = R.id.toolbar;
        public static final int pay_rule_web_view = R.id.pay_rule_web_view;
    }
}
