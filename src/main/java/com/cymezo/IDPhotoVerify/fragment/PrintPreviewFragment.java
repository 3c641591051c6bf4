/*
 * Shows the result of an upload check for a printable photo: a carousel of the result's photos and
 * a second image, in ivPrint, loaded from the result's print URL list. Retake, payment,
 * ComposingActivity and fee-rule actions are offered according to the check outcome. Arguments are
 * read in onCreate, and onCreateView then sets the pass or fail view state, builds the carousel
 * and attaches the action handler, in that order. The url and url_print lists are indexed in
 * parallel. The scroll listener stores the focused index in currentPosition and reloads ivPrint
 * from url_print at that index, and the actions pass the same index and print URL onward.
 */
package com.cymezo.IDPhotoVerify.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.activity.CameraActivityOther;
import com.cymezo.IDPhotoVerify.activity.ComposingActivity;
import com.cymezo.IDPhotoVerify.activity.DetectionInfoActivity;
import com.cymezo.IDPhotoVerify.main.PayRuleActivity;
import com.cymezo.IDPhotoVerify.activity.PaymentActivity;
import com.cymezo.IDPhotoVerify.databinding.PrintPreviewBinding;
import com.cymezo.IDPhotoVerify.model.bean.Spec;
import com.cymezo.IDPhotoVerify.model.bean.UploadResultBean;
import com.cymezo.IDPhotoVerify.util.DisplayUtil;
import com.cymezo.IDPhotoVerify.util.LogUtil;
import com.cymezo.IDPhotoVerify.recyclerview.ScrollListener;
import com.cymezo.IDPhotoVerify.view.recyclerview.ScrollZoomLayoutManager;
import com.cymezo.IDPhotoVerify.recyclerview.UrlAdapter;

import java.util.ArrayList;
import java.util.List;

public class PrintPreviewFragment extends Fragment {
    private UploadResultBean.Result result;
    private DisplayMetrics displayMetrics;
    private Spec spec;
    private PrintPreviewBinding binding;
    /**
     * Index of the focused photo, used for both url and url_print; it starts at 0 and only the
     * scroll listener changes it.
     */
    private int currentPosition;
    private List<String> urls = new ArrayList<>();
    /**
     * Print image URLs, looked up with the same index as urls, so this list needs at least as many
     * entries as urls.
     */
    private List<String> printUrls = new ArrayList<>();
    private UrlAdapter adapter;


    /**
     * Instance method that returns a new fragment with result and spec stored as serializable
     * arguments.
     */
    public PrintPreviewFragment newInstance(UploadResultBean.Result result, Spec spec) {
        PrintPreviewFragment printPreviewFragment = new PrintPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("result", result);
        bundle.putSerializable("spec", spec);
        printPreviewFragment.setArguments(bundle);
        return printPreviewFragment;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PrintPreviewBinding.inflate(inflater, container, false);
        // bindResultView only sets labels and visibility, so it can run before the carousel
        // exists; initRecyclerView then loads the first print image into ivPrint.
        bindResultView();
        initRecyclerView();
        binding.setActions(new PrintPreviewActions());
        return binding.getRoot();
    }

    private void initRecyclerView() {

        urls = result.getUrl();
        // Both lists are taken directly from the result; urls feeds the carousel, while printUrls
        // only feeds ivPrint.
        printUrls = result.getUrl_print();
        DisplayUtil displayUtil = new DisplayUtil(getActivity());
        adapter = new UrlAdapter(getActivity(), urls);
        binding.recyclerView.setAdapter(adapter);
        final ScrollZoomLayoutManager layoutManager = new ScrollZoomLayoutManager(getActivity(), displayUtil.dpToPx(46.0F), true);
        binding.recyclerView.setLayoutManager(layoutManager);
        // Two or more photos start a scroll toward index 1; the first print image below is still
        // chosen from the layout manager's position at this moment.
        if (urls != null && urls.size() > 1) {
            binding.recyclerView.smoothScrollToPosition(1);
        }
        binding.recyclerView.addOnScrollListener(new ScrollListener(new ScrollListener.OnScrollListener() {
            @Override
            public void onPositionChanged(int position) {
                // Wraps the reported position into the list, e.g. with 4 URLs position 6 gives 6 %
                // 4 = 2, so url_print entry 2 is shown; the list must be non-empty.
                int realPosition = position % urls.size();
                LogUtil.log("scrollPosition: " + position + "\n" + realPosition);
                currentPosition = realPosition;
                // Keeps the print image in step with the carousel each time the focused photo
                // changes.
                loadPrintPreview("http://backend.example/" + printUrls.get(realPosition));
            }
        }));
        adapter.setOnItemClickListener(new UrlAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String url, int position, int layoutPosition) {
                Log.d("onclick", "---" + position + "---" + layoutManager.getCurrentPosition());
                binding.recyclerView.smoothScrollToPosition(position);
            }
        });
        // Loads a print image right away rather than waiting for the first scroll callback, using
        // the same modulo mapping as the listener.
        int position = layoutManager.getCurrentPosition() % urls.size();
        LogUtil.log("position: " + position);
        loadPrintPreview("http://backend.example/" + printUrls.get(position));

    }

    /**
     * Initializes the ImageLoader singleton with default settings from the activity context, then
     * asks it to show the URL in ivPrint.
     */
    private void loadPrintPreview(String url) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
        ImageLoader.getInstance().displayImage(url, binding.ivPrint);
    }


    /**
     * Converts dp to whole pixels with the display density; at density 3.0, 46dp gives 138.
     */
    private int toPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }


    private void readArguments() {
        if (getArguments() != null) {
            result = (UploadResultBean.Result) getArguments().getSerializable("result");
            spec = (Spec) getArguments().getSerializable("spec");
        }
    }


    private void bindResultView() {
        Log.d("URL", "未划线http://backend.example/" + result.getUrl_print());
        // Check 0 shows the fail actions and fee-rule button and hides the print image and
        // btnComposing; any other value shows the print image, btnComposing and the payment
        // button.
        if (result.getCheck() == 0) {
            binding.tvCheckResult.setText("未通过合规性检测");
            binding.tvCheckResult.setTextColor(Color.parseColor("#ff4e72"));
            binding.layoutFailActions.setVisibility(View.VISIBLE);
            binding.ivPrint.setVisibility(View.GONE);
            binding.btnComposing.setVisibility(View.GONE);
            binding.btnPayRule.setVisibility(View.VISIBLE);
        } else {
            binding.tvCheckResult.setText("已通过合规性检测，不合格全额退款");
            binding.tvCheckResult.setTextColor(Color.parseColor("#222222"));
            binding.ivPrint.setVisibility(View.VISIBLE);
            binding.btnComposing.setVisibility(View.VISIBLE);
            binding.btnPayment.setVisibility(View.VISIBLE);
        }
    }

    public class PrintPreviewActions {
        public void onRetakeClick() {
            Intent retake = new Intent(getActivity(), CameraActivityOther.class);
            retake.putExtra("spec", spec);
            startActivity(retake);
        }

        /**
         * Sends the order details along with back_number and the print URL at currentPosition, so
         * payment matches the photo in focus.
         */
        public void onPaymentClick() {
            Intent payment = new Intent(getActivity(), PaymentActivity.class);
            payment.putExtra("fee", result.getFee());
            payment.putExtra("order_id", result.getOrder_id());
            payment.putExtra("serial_number", result.getSerial_number());
            payment.putExtra("back_number", currentPosition);
            payment.putExtra("spec", spec);
            payment.putExtra("spec_id", spec.getSpec_id());
            payment.putExtra("spec_name", spec.getName());
            payment.putExtra("is_print", result.getIs_print());
            payment.putExtra("order_id_print", result.getOrder_id_print());
            payment.putExtra("composingUrl", result.getUrl_print().get(currentPosition));
            startActivity(payment);
        }

        /**
         * Opens ComposingActivity with the print URL and index of the focused photo, plus the
         * order, print order and spec identifiers.
         */
        public void onComposingClick() {
            Intent composing = new Intent(getActivity(), ComposingActivity.class);
            composing.putExtra("order_id_print", result.getOrder_id_print());
            composing.putExtra("serial_number", result.getSerial_number());
            composing.putExtra("composingUrl", result.getUrl_print().get(currentPosition));
            composing.putExtra("order_id", result.getOrder_id());
            composing.putExtra("back_number", currentPosition);
            composing.putExtra("spec", spec);
            composing.putExtra("spec_name", spec.getName());
            startActivity(composing);
        }

        public void onPayRuleClick() {
            Intent pay = new Intent(getActivity(), PayRuleActivity.class);
            startActivity(pay);
        }

        /**
         * Passes the check details and the full URI of the focused photo, built from url at
         * currentPosition.
         */
        public void loadMore() {
            Intent detectionInfo = new Intent(getActivity(), DetectionInfoActivity.class);
            detectionInfo.putExtra("result", result.getCheck_result());
            detectionInfo.putExtra("spec", spec);
            detectionInfo.putExtra("uri", Uri.parse("http://backend.example/" + result.getUrl().get(currentPosition)));
            startActivity(detectionInfo);
        }

        /**
         * Sends the same extras as onPaymentClick, plus the raw check value as isChecked.
         */
        public void onPaymentCheckedClick() {
            Intent pay = new Intent(getActivity(), PaymentActivity.class);
            pay.putExtra("fee", result.getFee());
            pay.putExtra("order_id", result.getOrder_id());
            pay.putExtra("serial_number", result.getSerial_number());
            pay.putExtra("spec", spec);
            pay.putExtra("isChecked", result.getCheck());
            pay.putExtra("back_number", currentPosition);
            pay.putExtra("spec_id", spec.getSpec_id());
            pay.putExtra("spec_name", spec.getName());
            pay.putExtra("is_print", result.getIs_print());
            pay.putExtra("order_id_print", result.getOrder_id_print());
            pay.putExtra("composingUrl", result.getUrl_print().get(currentPosition));
            startActivity(pay);
        }
    }
}
