/*
 * Shows the photos returned by an upload check in a scrolling carousel and, depending on whether
 * the check passed, offers retake, payment, fee-rule and detail actions. The result and spec
 * arrive as serializable arguments, which onCreate reads. onCreateView then attaches the action
 * handler, builds the carousel and sets the pass or fail labels. A scroll listener keeps
 * currentPosition as the index of the focused photo within the result's URL list. The action
 * methods use that index to pick the photo and pass it as back_number to later screens.
 */
package com.cymezo.IDPhotoVerify.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.activity.CameraActivityOther;
import com.cymezo.IDPhotoVerify.activity.DetectionInfoActivity;
import com.cymezo.IDPhotoVerify.main.PayRuleActivity;
import com.cymezo.IDPhotoVerify.activity.PaymentActivity;
import com.cymezo.IDPhotoVerify.databinding.PreviewBinding;
import com.cymezo.IDPhotoVerify.model.bean.Spec;
import com.cymezo.IDPhotoVerify.model.bean.UploadResultBean;
import com.cymezo.IDPhotoVerify.util.DisplayUtil;
import com.cymezo.IDPhotoVerify.util.LogUtil;
import com.cymezo.IDPhotoVerify.recyclerview.ScrollListener;
import com.cymezo.IDPhotoVerify.view.recyclerview.ScrollZoomLayoutManager;
import com.cymezo.IDPhotoVerify.recyclerview.UrlAdapter;

import java.util.ArrayList;
import java.util.List;

public class PreviewFragment extends Fragment {
    /**
     * Filled by readArguments; the view and action code expect both this and spec to be present.
     */
    private UploadResultBean.Result result;
    private Spec spec;
    private PreviewBinding binding;
    private Uri uri;
    private UrlAdapter adapter;
    private List<String> urls = new ArrayList<>();
    /**
     * Index into result.getUrl() of the focused photo, as wrapped by the scroll listener; it is 0
     * until the first scroll is reported.
     */
    private int currentPosition;

    /**
     * Called on an existing instance, but returns a new fragment that carries result and spec as
     * serializable arguments.
     */
    public PreviewFragment newInstance(UploadResultBean.Result result, Spec spec) {
        PreviewFragment previewFragment = new PreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("result", result);
        bundle.putSerializable("spec", spec);
        previewFragment.setArguments(bundle);
        return previewFragment;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PreviewBinding.inflate(inflater, container, false);
        binding.setActions(new PreviewActions());
        initRecyclerView();
        bindResultView();
        return binding.getRoot();
    }

    private void initRecyclerView() {
        // Hands the result's own list to the adapter, so the carousel shows exactly the URLs in
        // the result.
        urls = result.getUrl();
        DisplayUtil displayUtil = new DisplayUtil(getActivity());
        adapter = new UrlAdapter(getActivity(), urls);
        binding.recyclerView.setAdapter(adapter);
        final ScrollZoomLayoutManager layoutManager = new ScrollZoomLayoutManager(getActivity(), displayUtil.dpToPx(46.0F), true);
        binding.recyclerView.setLayoutManager(layoutManager);
        // With two or more photos the list scrolls toward index 1; with one photo or none it stays
        // at the start.
        if (urls != null && urls.size() > 1) {
            binding.recyclerView.smoothScrollToPosition(1);
        }
        binding.recyclerView.addOnScrollListener(new ScrollListener(new ScrollListener.OnScrollListener() {
            @Override
            public void onPositionChanged(int position) {
                // Wraps the reported adapter position into the URL list, e.g. with 3 URLs position
                // 7 gives 7 % 3 = 1; the list must be non-empty for the modulo.
                int realPosition = position % urls.size();
                LogUtil.log("scrollPosition: " + position + "\n" + realPosition);
                currentPosition = realPosition;

            }
        }));
        adapter.setOnItemClickListener(new UrlAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String url, int position, int layoutPosition) {
                Log.d("onclick", "---" + position + "---" + layoutManager.getCurrentPosition());
                // Tapping an item scrolls to its adapter position, and the scroll listener then
                // updates currentPosition.
                binding.recyclerView.smoothScrollToPosition(position);
            }
        });
        LogUtil.log("position: " + layoutManager.getCurrentPosition() % urls.size());
    }

    private void readArguments() {
        if (getArguments() != null) {
            result = (UploadResultBean.Result) getArguments().getSerializable("result");
            spec = (Spec) getArguments().getSerializable("spec");
        }
    }

    private void bindResultView() {
        uri = Uri.parse("http://backend.example/" + result.getUrl());
        //检测结果
        if (result.getCheck() == 0) {
            // A check value of 0 is the failing case and shows the retake, fee-rule and detail
            // buttons; any other value counts as a pass.
            binding.tvCheckResult.setText(getString(R.string.id_photo_check_fail));
            binding.tvCheckResult.setTextColor(getResources().getColor(R.color.text_red));
            binding.layoutActions.setVisibility(View.VISIBLE);
            binding.btnRetake.setVisibility(View.VISIBLE);
            binding.btnPayRule.setVisibility(View.VISIBLE);
            binding.btnDetail.setVisibility(View.VISIBLE);
            binding.btnPrimary.setText("重新拍照");
        } else {
            binding.tvCheckResult.setText(getString(R.string.id_photo_check_pass));
            binding.tvCheckResult.setTextColor(getResources().getColor(R.color.text_black));
            binding.layoutActions.setVisibility(View.VISIBLE);
            binding.btnPrimary.setText("保存电子照");
        }
    }

    public class PreviewActions {
        public void onPrimaryAction() {

            // Follows the same rule as bindResultView: check 0 reopens the camera with the same
            // spec, and any other value opens payment for the focused photo.
            if (result.getCheck() == 0) {
                Intent retake = new Intent(getActivity(), CameraActivityOther.class);
                retake.putExtra("spec", spec);
                startActivity(retake);
            } else {
                Intent payment = new Intent(getActivity(), PaymentActivity.class);
                payment.putExtra("fee", result.getFee());
                payment.putExtra("order_id", result.getOrder_id());
                payment.putExtra("serial_number", result.getSerial_number());
                // back_number carries the carousel index, so the payment screen refers to the
                // photo currently in focus.
                payment.putExtra("back_number", currentPosition);
                payment.putExtra("spec", spec);
                payment.putExtra("spec_id", spec.getSpec_id());
                payment.putExtra("spec_name", spec.getName());
                payment.putExtra("is_print", result.getIs_print());
                payment.putExtra("order_id_print", result.getOrder_id_print());
                startActivity(payment);
            }
        }

        public void onPayRuleClick() {
            Intent pay = new Intent(getActivity(), PayRuleActivity.class);
            startActivity(pay);
        }

        //详细说明的点击事件
        public void loadMore() {
            Intent detectionInfo = new Intent(getActivity(), DetectionInfoActivity.class);
            detectionInfo.putExtra("result", result.getCheck_result());
            detectionInfo.putExtra("spec", spec);
            // Builds the photo URI from the URL at currentPosition, so currentPosition must be a
            // valid index into getUrl().
            detectionInfo.putExtra("uri", Uri.parse("http://backend.example/" + result.getUrl().get(currentPosition)));
            startActivity(detectionInfo);
        }

        /**
         * Sends the same extras as the passing branch of onPrimaryAction, plus the raw check value
         * as isChecked.
         */
        public void onPaymentClick() {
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
            startActivity(pay);
        }
    }
}
