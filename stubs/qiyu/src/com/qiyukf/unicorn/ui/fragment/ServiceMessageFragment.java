// Stand-in for NetEase Qiyu customer service (com.qiyukf.unicorn, not served by the registry): the service chat
// screen. There is no Qiyu service here, so it shows its title, the FAQ group it was opened for and that online
// service is not available.
package com.qiyukf.unicorn.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qiyukf.unicorn.api.ConsultSource;

public class ServiceMessageFragment extends Fragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_SOURCE_TITLE = "source_title";
    private static final String ARG_FAQ_GROUP = "faq_group";

    public static ServiceMessageFragment newInstance(String title, ConsultSource source) {
        ServiceMessageFragment fragment = new ServiceMessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        // Only the source's title and FAQ group id go into the arguments; its uri and custom text,
        // which the Qiyu SDK passes on to the service session, are dropped in this stub.
        if (source != null) {
            args.putString(ARG_SOURCE_TITLE, source.title);
            args.putLong(ARG_FAQ_GROUP, source.faqGroupId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(requireContext());
        title.setText(args.getString(ARG_TITLE, ""));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(0xFF222222);
        root.addView(title);

        long faqGroup = args.getLong(ARG_FAQ_GROUP, 0);
        if (faqGroup != 0) {
            TextView faq = new TextView(requireContext());
            faq.setText("常见问题分组：" + faqGroup);
            faq.setTextColor(0xFF555555);
            faq.setPadding(0, pad, 0, 0);
            root.addView(faq);
        }

        TextView unavailable = new TextView(requireContext());
        unavailable.setText("在线客服暂不可用，请稍后再试");
        unavailable.setTextColor(0xFF555555);
        unavailable.setPadding(0, pad, 0, 0);
        root.addView(unavailable);
        return root;
    }
}
