package talneno.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The page of one news channel. There is no news source in the app, so the page names its channel and says it
 * has no news; with lazyLoad the page is filled only when it is first shown.
 */
public class NewsFragments extends Fragment {
    private static final String ARG_CHANNEL = "channel_id";
    private static final String ARG_LAZY = "lazy_load";
    private TextView content;
    private boolean loaded;

    public static NewsFragments newInstance(String channelId, boolean lazyLoad) {
        NewsFragments fragment = new NewsFragments();
        Bundle args = new Bundle();
        args.putString(ARG_CHANNEL, channelId);
        args.putBoolean(ARG_LAZY, lazyLoad);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        content = new TextView(requireContext());
        content.setGravity(Gravity.CENTER);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        loaded = false;
        if (!requireArguments().getBoolean(ARG_LAZY)) load();
        return content;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) load();
    }

    private void load() {
        loaded = true;
        content.setText("频道 " + requireArguments().getString(ARG_CHANNEL) + "：暂无新闻");
    }
}
