/*
 * Inflates fragment_preview into the given container and finds its views once. setActions routes
 * six clickable views to a PreviewFragment.PreviewActions, and two pairs share an action: the
 * primary and retake buttons both call onPrimaryAction, and the detail button and the load-more
 * text both call loadMore. The load-more view and the payment button are private, so they are
 * reachable only through these listeners.
 */
package com.cymezo.IDPhotoVerify.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.fragment.PreviewFragment;

/**
 * The views of fragment_preview (in place of the data-binding runtime); setActions wires the
 * buttons to the fragment's actions.
 */
public class PreviewBinding {
    private final View root;
    public final RecyclerView recyclerView;
    public final TextView tvCheckResult;
    public final View layoutActions;
    public final Button btnRetake;
    public final Button btnPayRule;
    public final Button btnDetail;
    public final Button btnPrimary;
    private final View tvLoadMore;
    private final Button btnPayment;

    private PreviewBinding(View root) {
        this.root = root;
        recyclerView = root.findViewById(R.id.recycler_view);
        tvCheckResult = root.findViewById(R.id.tv_check_result);
        layoutActions = root.findViewById(R.id.layout_actions);
        btnRetake = root.findViewById(R.id.btn_retake);
        btnPayRule = root.findViewById(R.id.btn_pay_rule);
        btnDetail = root.findViewById(R.id.btn_detail);
        btnPrimary = root.findViewById(R.id.btn_primary);
        tvLoadMore = root.findViewById(R.id.tv_load_more);
        btnPayment = root.findViewById(R.id.btn_payment);
    }

    /**
     * attach is passed straight to inflate. With true, the layout is added to container; with
     * false, container only supplies layout params, as a fragment's onCreateView needs.
     */
    public static PreviewBinding inflate(LayoutInflater inflater, ViewGroup container, boolean attach) {
        return new PreviewBinding(inflater.inflate(R.layout.fragment_preview, container, attach));
    }

    public View getRoot() {
        return root;
    }

    /**
     * The listeners capture actions, and a later call replaces all of them.
     */
    public void setActions(final PreviewFragment.PreviewActions actions) {
        btnPrimary.setOnClickListener(v -> actions.onPrimaryAction());
        // Retake runs the same action as the primary button.
        btnRetake.setOnClickListener(v -> actions.onPrimaryAction());
        btnPayRule.setOnClickListener(v -> actions.onPayRuleClick());
        // The detail button loads more, just as the load-more text does.
        btnDetail.setOnClickListener(v -> actions.loadMore());
        tvLoadMore.setOnClickListener(v -> actions.loadMore());
        btnPayment.setOnClickListener(v -> actions.onPaymentClick());
    }
}
