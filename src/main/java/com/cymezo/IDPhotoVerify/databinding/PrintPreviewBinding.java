/*
 * Inflates fragment_print_preview into the given container and finds its views once. setActions
 * sends each of six clickable views to its own PrintPreviewFragment.PrintPreviewActions method.
 * The public fields let the fragment fill the list, the print image and the check result, and show
 * or hide the failure actions. The retake, checked-payment and load-more views are private and
 * only answer clicks. Unlike PreviewBinding, every view here has a method of its own.
 */
package com.cymezo.IDPhotoVerify.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.fragment.PrintPreviewFragment;

/**
 * The views of fragment_print_preview (in place of the data-binding runtime); setActions wires the
 * buttons to the fragment's actions.
 */
public class PrintPreviewBinding {
    private final View root;
    public final RecyclerView recyclerView;
    public final ImageView ivPrint;
    public final TextView tvCheckResult;
    public final View layoutFailActions;
    public final Button btnComposing;
    public final Button btnPayRule;
    public final Button btnPayment;
    private final Button btnRetake;
    private final Button btnPaymentChecked;
    private final View tvLoadMore;

    private PrintPreviewBinding(View root) {
        this.root = root;
        recyclerView = root.findViewById(R.id.recycler_view);
        ivPrint = root.findViewById(R.id.iv_print);
        tvCheckResult = root.findViewById(R.id.tv_check_result);
        layoutFailActions = root.findViewById(R.id.layout_fail_actions);
        btnComposing = root.findViewById(R.id.btn_composing);
        btnPayRule = root.findViewById(R.id.btn_pay_rule);
        btnPayment = root.findViewById(R.id.btn_payment);
        btnRetake = root.findViewById(R.id.btn_retake);
        btnPaymentChecked = root.findViewById(R.id.btn_payment_checked);
        tvLoadMore = root.findViewById(R.id.tv_load_more);
    }

    /**
     * attach is passed straight to inflate. With true, the layout is added to container; with
     * false, container only supplies layout params.
     */
    public static PrintPreviewBinding inflate(LayoutInflater inflater, ViewGroup container, boolean attach) {
        return new PrintPreviewBinding(inflater.inflate(R.layout.fragment_print_preview, container, attach));
    }

    public View getRoot() {
        return root;
    }

    /**
     * Any earlier listeners on these six views are replaced.
     */
    public void setActions(final PrintPreviewFragment.PrintPreviewActions actions) {
        btnRetake.setOnClickListener(v -> actions.onRetakeClick());
        // btnPayment calls onPaymentClick, while btnPaymentChecked below calls a separate
        // onPaymentCheckedClick.
        btnPayment.setOnClickListener(v -> actions.onPaymentClick());
        btnComposing.setOnClickListener(v -> actions.onComposingClick());
        btnPayRule.setOnClickListener(v -> actions.onPayRuleClick());
        tvLoadMore.setOnClickListener(v -> actions.loadMore());
        btnPaymentChecked.setOnClickListener(v -> actions.onPaymentCheckedClick());
    }
}
