/*
 * Shows the price of one photo order and lets the user lower it with a promotion code, a WeChat
 * Moments share or an app-market comment, then pays it for free, through Alipay or through WeChat
 * Pay. The float field fee holds the current price in yuan, and share and comment each take 1 off
 * it. updateFee and applyPromotionCode convert fee to cents, subtract the code's discount and set
 * isFreePayment, which payment() reads to pick a path. An Alipay result comes back through an
 * RxJava chain on a single-thread executor, and a WeChat result arrives as a broadcast to
 * WechatPayReceiver. Both successes go to confirmOrder, which waits two seconds, confirms with the
 * server and then opens ExtractPicActivity through openExtractPage.
 */
package com.cymezo.IDPhotoVerify.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.activity.base.BaseActivity;
import com.cymezo.IDPhotoVerify.model.bean.CommentBean;
import com.cymezo.IDPhotoVerify.model.bean.GenerateExtractCodeBean;
import com.cymezo.IDPhotoVerify.model.bean.PayBean;
import com.cymezo.IDPhotoVerify.model.bean.PromotionBean;
import com.cymezo.IDPhotoVerify.model.bean.WxPayBean;
import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean;
import com.cymezo.IDPhotoVerify.network.ApiClient;
import com.cymezo.IDPhotoVerify.network.ApiService;
import com.cymezo.IDPhotoVerify.util.ChannelUtil;
import com.cymezo.IDPhotoVerify.util.LogUtil;
import com.cymezo.IDPhotoVerify.util.SpTool;
import com.cymezo.IDPhotoVerify.tool.PasswordTransformation;
import com.cymezo.IDPhotoVerify.tool.UserOrderUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentActivity extends BaseActivity {
	/**
	 * Picks between the Alipay and WeChat branches in payment(). It is true by default, which
	 * matches the icons set in initViews, and only selectAlipay and selectWechat change it.
	 */
	private boolean isAlipay = true;
	/**
	 * Becomes true once the amount still to pay, as computed by updateFee or applyPromotionCode,
	 * reaches zero. payment() then calls payFree before it looks at the payment method or the
	 * local flag.
	 */
	private boolean isFreePayment = false;
    /**
     * Current price in yuan. It is read from the intent (3 if absent), lowered by 1 after a share
     * or a comment and clamped at 0 at each of those steps. It is saved and restored across
     * recreation so the reductions are kept.
     */
    private float fee;
    private String orderId;
    /**
     * Sent as a string with every payment request and forwarded to the extract page.
     */
    private int backNumber;
    private String serialNumber;
    private String specId;
    private int isPrint;
    private String specName;	//规格名称
    private String orderIdPrint;	//印单id
    private String composingUrl;
    /**
     * Registered in onCreate and unregistered in onDestroy, where it is then set to null.
     */
    private WechatPayReceiver receiver;
    private TextView totalRootWord;
    private TextView totalSuffix;
    private RelativeLayout discountRootLayout;
    private CheckBox alipayCheckBox;
    private CheckBox wechatCheckBox;
    private EditText discountInput;
    private TextView shouldPayRootWord;
    private TextView shouldPaySuffix;
	private TextView discountRootWord;
	private TextView discountSuffix;
    private RelativeLayout shouldPayLayout;
	/**
	 * Sent with every payment request. It stays empty until applyPromotionCode gets a 200 response
	 * for a code, so a rejected code is never sent.
	 */
	private String promotionCode = "";
	/**
	 * Time of the last accepted pay tap, used by the 2-second guard in payment().
	 */
	private long lastPayClickTime = 0L;
	/**
	 * The broadcast action WechatPayReceiver is registered for. Whatever reports the WeChat result
	 * must use this action and put the outcome in the int extra "code".
	 */
	public static final String PAYMENT_ACTION = "wechat_payment_action";
	/**
	 * Text of the last code looked up, so pressing Done again or hiding the keyboard with the same
	 * text does not query the server again. It is cleared only when the request fails to reach the
	 * server, which lets the same code be retried.
	 */
	private String lastPromotionCode = "";
	/**
	 * Store read and written for the per-order share flag (keyed by orderId), the comment flag,
	 * the list of local orders and the cached share/comment switch value.
	 */
	private SpTool orderStore;
	private RelativeLayout discountLayout;
	private LinearLayout shareContainer;
	private RelativeLayout shareLayout;

	/**
	 * Read from the intent with default 1, and sent as the "check" parameter only when it differs
	 * from 1.
	 */
	private int isChecked;

	private ProgressDialog progressDialog;

	/**
	 * Main-thread handler: a message with what 0 shows a payment-failure toast and hides the
	 * progress dialog, and other codes have no effect.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					LogUtil.showToast("支付失败", 1);
					hideProgress();
					break;
			}
		}
	};

	/**
	 * PayTask.payV2 blocks until the Alipay flow ends, so it runs on this thread instead of the
	 * main thread. With a single thread, two payment attempts run one after the other rather than
	 * at once.
	 */
	private Executor executor = Executors.newSingleThreadExecutor();
	private RelativeLayout commentLayout;
	/**
	 * Set by the goToMarket callbacks: 1 after onMarketChosen, 2 after onMarketOpened, and 0 while
	 * neither has run. onStop acts on 1, and onPause and onResume act on 2.
	 */
	private int marketStatus;
	/**
	 * Either 0 or 1, sent as "is_share". It becomes 1 once this order has a stored share flag.
	 */
	private int isShared = 0;
	/**
	 * Time of the last accepted share tap, used by the 3-second guard in shareToFriend.
	 */
	private long lastShareClickTime = 0L;
	/**
	 * Either 0 or 1, sent as "is_comment". It is set when a market visit is recorded and carried
	 * across recreation through the saved state.
	 */
	private int isCommented = 0;
	/**
	 * When this equals "local", payment() uses the local-order endpoints and onStart hides the
	 * discount and share sections.
	 */
	private String from;
	/**
	 * Updated by the layout listener in listenKeyboardLayout. The promotion code is looked up when
	 * it changes from true to false.
	 */
	private boolean keyboardVisible;
	private static final int CHOICE_NORMAL_ICON = R.mipmap.choicenormal_icon;
	private static final int CHOICED_ICON = R.mipmap.choiced_icon;

	/**
	 * 当Activity被异常kill时保存fee,恢复Activity时要看fee是多少，然后展示用户已经减免了几元
	 */

    @Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_older);
		orderStore = new SpTool(this);
		receiver = new WechatPayReceiver();
        IntentFilter intentFilter = new IntentFilter(PAYMENT_ACTION);
        // Registered before any payment can start, so the WeChat result broadcast has a receiver.
        registerReceiver(receiver, intentFilter);

	    // Must run before initViews and showTotalFee, which read serialNumber and fee. onCreate
	    // keeps running after the finish() called there for an empty order id.
	    readIntentExtras();

        initViews();

	    // Drawn from the fee read from the intent, before any saved value is restored, so the
	    // total line shows the price before share and comment reductions.
	    showTotalFee();

		// The saved fee already includes any share or comment reduction, so it replaces the intent
		// value as it is. updateFee(0) then redraws the amount to pay without a toast.
		if (savedInstanceState!=null) {
			fee = savedInstanceState.getFloat("fee", fee);
			isCommented = savedInstanceState.getInt("is_commented", isCommented);
			updateFee(0);
		}

	    listenKeyboardLayout();


		// Cached switch value: 0 hides both the share and comment sections, 1 shows both, and any
		// other value leaves them as the layout defines them until ControlStatusTask reports a
		// change.
		int controlStatus = orderStore.getSwitchFlag();

		if (controlStatus==0) {
			shareLayout.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
		} else if(controlStatus==1){
			shareLayout.setVisibility(View.VISIBLE);
			commentLayout.setVisibility(View.VISIBLE);
		}

		// Fetches the current switch value in the background and updates the sections only if it
		// differs from this cached one.
		new ControlStatusTask().execute(controlStatus);

		// A stored comment flag means a comment was already recorded, so the comment section is
		// hidden whatever the switch says.
		if (orderStore.getPreviewBoolean()) {
			commentLayout.setVisibility(View.GONE);
		}

		// On a fresh start fee comes straight from the intent, so an earlier share for this order
		// takes 1 off it here. After recreation the saved fee already has that 1 removed. Example:
		// intent fee 3 and a stored share flag give 2; recreating the activity restores 2 and
		// skips the subtraction.
		if (orderStore.getBoolean(orderId)) {  //如果分享过了，就立即减1
			if (savedInstanceState==null) {
				fee -= 1;
			}
			isShared = 1;

			if (fee<0) {
				fee = 0;
			}

			updateFee(0);
		}

    }

	public void showProgress() {
		// The dialog exists only once initViews has run, so the null check is needed. Showing a
		// dialog that is already visible is skipped.
		if (progressDialog!=null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void hideProgress() {
		// Network and payment callbacks can arrive after the activity is destroyed, so the dialog
		// is dismissed only while the activity is alive.
		if (progressDialog!=null && progressDialog.isShowing() && !isDestroyed()) {
			progressDialog.dismiss();
		}
	}


	private void initViews() {
		// Not cancelable, so the user cannot close it while a payment or confirmation is in
		// flight. Only hideProgress, directly or through openExtractPage, closes it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		progressDialog.setCancelable(false);

		shareContainer = ((LinearLayout) findViewById(R.id.ll_share_container));

		discountRootLayout = ((RelativeLayout) findViewById(R.id.payment_discount_root_layout));
	    alipayCheckBox  = ((CheckBox) findViewById(R.id.pay_checkbox_alipay));
	    wechatCheckBox = ((CheckBox) findViewById(R.id.pay_checkbox_wechat));
	    TextView serialNumberTextView = (TextView) findViewById(R.id.payment_serial_number);
		discountInput = ((EditText) findViewById(R.id.payment_discount_edit_view));
	    shareLayout = (RelativeLayout) findViewById(R.id.layout_pay_share);
		discountInput.setTransformationMethod(new PasswordTransformation());
	    // These initial icons match isAlipay starting as true.
	    alipayCheckBox.setBackgroundResource(CHOICED_ICON);
	    wechatCheckBox.setBackgroundResource(CHOICE_NORMAL_ICON);
	    commentLayout = (RelativeLayout) findViewById(R.id.layout_pay_comment);

	    discountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    // IME_NULL covers an Enter key from a hardware keyboard. Returning false on empty
			    // text leaves the action to default handling, and every other case is consumed.
			    if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {	//按了done之后，收起键盘
				    hideKeyboard();
				    if (TextUtils.isEmpty(discountInput.getText().toString())) {
					    return false;
				    }

				    // 如果2次优惠码不一样，才取优惠码
				    if (!lastPromotionCode.equals(discountInput.getText().toString())) {
					    // Follows the same rule as the keyboard-hide path in listenKeyboardLayout:
					    // only new text triggers a lookup, and lastPromotionCode is updated either
					    // way.
					    applyPromotionCode(discountInput.getText().toString());
				    }
				    lastPromotionCode = discountInput.getText().toString();
			    }
			    return true;
		    }
	    });

	    shouldPayLayout = (RelativeLayout) findViewById(R.id.payment_should_pay_layout);
	    discountLayout = (RelativeLayout) findViewById(R.id.payment_discount_layout);
	    discountRootWord = (TextView) findViewById(R.id.payment_discount_root_word);
	    discountSuffix = (TextView) findViewById(R.id.payment_discount_suffix);

	    shouldPayRootWord = (TextView) findViewById(R.id.payment_should_pay_root_word);
	    shouldPaySuffix = (TextView) findViewById(R.id.payment_should_pay_suffix);

	    totalRootWord = (TextView) findViewById(R.id.payment_root_word);
	    totalSuffix = (TextView) findViewById(R.id.payment_suffix);


	   serialNumberTextView.setText(serialNumber);
    }

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(discountInput.getWindowToken(), 0);
	}

    private void readIntentExtras() {
	    from = getIntent().getStringExtra("from");
	    // 3 is used when the caller passes no fee.
	    fee = getIntent().getFloatExtra("fee", 3);
        isChecked = getIntent().getIntExtra("isChecked", 1);
        orderId = getIntent().getStringExtra("order_id");
        serialNumber = getIntent().getStringExtra("serial_number");
        specId = getIntent().getStringExtra("spec_id");
        backNumber = getIntent().getIntExtra("back_number", 0);

        isPrint = getIntent().getIntExtra("is_print", 0);
        specName = getIntent().getStringExtra("spec_name");
        orderIdPrint = getIntent().getStringExtra("order_id_print");
        composingUrl = getIntent().getStringExtra("composingUrl");

        // Every server call here is keyed by orderId, so the screen closes with a tip when it is
        // missing.
        if (TextUtils.isEmpty(orderId)) {
            LogUtil.showTip("订单获取失败，请稍后再试");
            finish();
        }
    }

	public void shareToFriend(View view) {

		// Taps within 3 seconds of the last accepted one are ignored. For example, a tap at 1000
		// ms followed by one at 3500 ms is dropped, since the gap is 2500 ms.
		if (System.currentTimeMillis() - lastShareClickTime <= 3000) {
			return;
		}

		lastShareClickTime = System.currentTimeMillis();

		// The share goes to WeChat Moments, so WeChat must be installed.
		if (!UserOrderUtil.isWechatInstalled(this)) {

			LogUtil.showToast("请先安装微信！", 1);

		} else {
		 	UMImage image = new UMImage(this, R.mipmap.logo);//资源文件

			UMWeb web = new UMWeb("http://www.app-share.example/mobile");
			web.setThumb(image);
			web.setDescription("证件照研究院App：20秒一键拍摄合格证件照，全球证件照专业检测平台");

			// Shares a web link with the app logo as its thumbnail. Only onResult changes the
			// price; errors and cancels just log or show a toast.
			new ShareAction(PaymentActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withText("证件照研究院").withMedia(web)
					.setCallback(new UMShareListener() {
						@Override
						public void onStart(SHARE_MEDIA share_media) {
							LogUtil.log("start");
						}

						@Override
						public void onResult(SHARE_MEDIA share_media) {
							// The per-order flag keeps the 1-yuan reduction to once per order, and
							// it is stored before fee changes.
							if (orderStore.getBoolean(orderId)) {
								LogUtil.showTip("您本单已经参与过分享活动了");
							} else {
								orderStore.putBoolean(orderId, true);
								// Example: fee 0.5 drops to -0.5 and is clamped to 0, and
								// updateFee(1) then shows 0.00 with the share tip.
								fee -= 1;
								if (fee < 0) {
									fee = 0;
								}
								orderStore.putBoolean(orderId, true);
								isShared = 1;
								updateFee(1);
							}
						}

						@Override
						public void onError(SHARE_MEDIA share_media, Throwable throwable) {
							LogUtil.log("onError");
						}

						@Override
						public void onCancel(SHARE_MEDIA share_media) {
							LogUtil.log("onCancel");
							LogUtil.showToast("取消了分享", 1);
						}
					}).share();

		}
	}

	public void shareToMarket(View view) {
		// When the comment flag is already set, the tap only logs. Otherwise goToMarket reports
		// through its callbacks whether a market was opened or chosen, and the lifecycle methods
		// record the comment from that.
		if (orderStore.getPreviewBoolean()) {
			LogUtil.log("该订单已经评论过，请勿重复评论");
		} else {
			UserOrderUtil.goToMarket(this, new UserOrderUtil.ChoiceCallback() {
				@Override
				public void onMarketOpened() {
					marketStatus = 2;
				}

				@Override
				public void onMarketChosen() {
					marketStatus = 1;
				}
			});
		}
	}

	@Override
	protected void onStop() {
	    super.onStop();
		LogUtil.log("onStop");
		// A chosen market (status 1) is recorded once this screen is fully hidden. The flag stored
		// here carries no order id, and the fee reduction itself happens in onStart when the user
		// comes back.
		if (marketStatus==1) {
			isCommented = 1;
			orderStore.putBoolean(true);
		}
    }

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.log("onPause");
		// An opened market (status 2) is recorded as soon as this screen pauses, so onResume sees
		// the flag when the user returns.
		if (marketStatus==2) {
			isCommented = 1;
			orderStore.putBoolean(true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.log("onStart");


		// Local orders get no promotion code input and no share section.
		if (!TextUtils.isEmpty(from) && "local".equals(from)) {
			discountRootLayout.setVisibility(View.GONE);
			shareContainer.setVisibility(View.GONE);
		}

		// The visibility check makes this run once: hiding the comment section stops both onStart
		// and onResume from taking off another yuan. Example: fee 2 becomes 1, and updateFee(2)
		// shows the comment tip.
		if (orderStore.getPreviewBoolean() && commentLayout.getVisibility()!=View.GONE) {	//如果已经评论过了就隐藏评论模块，并且每个订单只有第一次评论才减1
			commentLayout.setVisibility(View.GONE);
			fee -= 1;

			if (fee<0) {
				fee = 0;
			}

			updateFee(2);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.log("onResume");
		// This local value shadows the isCommented field and only reads the stored flag.
		boolean isCommented = orderStore.getPreviewBoolean();

			//如果支付的时候是点击好评，每个订单也只有第一次评论才减1
		if (marketStatus==2 && isCommented && commentLayout.getVisibility()!=View.GONE) {
			// Reached only if onStart has not already hidden the comment section; the same
			// visibility check keeps the reduction to one.
			commentLayout.setVisibility(View.GONE);
			fee -= 1;

			if (fee<0) {
				fee = 0;
			}

			updateFee(2);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the already reduced fee and the comment state so onCreate can restore them
		// instead of applying the reductions again.
		outState.putFloat("fee", fee);
		outState.putInt("is_commented", isCommented);
	}

	/**
	 * Recomputes the amount to pay in cents as fee minus the discount currently shown, clamped at
	 * 0, and sets isFreePayment from it. The argument only picks the tip: 1 for a share, 2 for a
	 * comment, anything else none.
	 */
	private void updateFee(int from) {	//参数from如果是1，就是分享文字，如果是2，就是评论文字
		shouldPayLayout.setVisibility(View.VISIBLE);
		int totalFee = Math.round(fee * 100);
		// applyPromotionCode writes the root word with a trailing dot, so root plus suffix form a
		// decimal, for example "1." + "50" = "1.50". An empty root word becomes "0" followed by
		// the suffix text.
		String discountFee = (discountRootWord.getText().toString().equals("") ? "0":discountRootWord.getText().toString()) + discountSuffix.getText().toString();


		float endPrice = Float.parseFloat(discountFee);
		LogUtil.log("endPrice: "+endPrice);

		// Example: fee 2.0 gives 200 cents and a "1.50" discount gives 150, so 50 remains. A
		// "2.50" discount would go below zero, is clamped to 0 and makes the payment free.
		float shouldPay = totalFee-endPrice*100 > 0 ? totalFee-endPrice*100 : 0;

		isFreePayment = shouldPay == 0.0f;	//免费支付时，价格为0

		// The cast applies to shouldPay before dividing, so integer division splits the cents into
		// yuan and remainder: 50 becomes "0." and "50", and 1250 becomes "12." and "50".
		shouldPayRootWord.setText(String.format(Locale.getDefault(), "%d.", (int) shouldPay/100));
		shouldPaySuffix.setText(String.format(Locale.CHINA,"%02d", (int) shouldPay%100));


		if (from==1) {
			LogUtil.showTip("分享成功，立减1元");
		} else if (from==2){
			LogUtil.showTip("评论成功，立减1元");
		}

	}




	private void showTotalFee(){
		// The integer part comes from truncating fee, and the cents from rounding the full amount:
		// fee 2.5 shows "2" and ".50".
		totalRootWord.setText(String.valueOf((int) fee));
		totalSuffix.setText(String.format(Locale.CHINA,".%02d", Math.round(fee * 100) % 100));
    }
    
   @Override
public boolean onOptionsItemSelected(MenuItem item) {
	// Home finishes the screen, and the event is still passed to the base class.
	switch (item.getItemId()) {
	case android.R.id.home:
		finish();
		break;
	default:
		break;
	}
	return super.onOptionsItemSelected(item);
}

    public void selectWechat(View view){
        isAlipay = false;

        alipayCheckBox.setBackgroundResource(CHOICE_NORMAL_ICON);
        wechatCheckBox.setBackgroundResource(CHOICED_ICON);
    }
    
    public void selectAlipay(View view){
    	isAlipay = true;
	    alipayCheckBox.setBackgroundResource(CHOICED_ICON);
    	wechatCheckBox.setBackgroundResource(CHOICE_NORMAL_ICON);
    }

    public void payment(View view){
		// Taps within 2 seconds of the last accepted one are ignored. The progress dialog is shown
		// before branching; each path hides it on failure, or through openExtractPage on success.
		if (System.currentTimeMillis() - lastPayClickTime > 2000) {
			showProgress();
			lastPayClickTime = System.currentTimeMillis();

			// A zero amount to pay skips both payment apps and the local/remote split.
			if (isFreePayment) {
				payFree();
				return;
			}

			if (!TextUtils.isEmpty(from) && "local".equals(from)) {
				if (isAlipay) {
					payLocalAlipay();
				} else {
					payLocalWechat();
				}
				return;
			}

			if (isAlipay) {
	            payByAlipay();
	        } else {
	            payByWechat();
	        }
		}
    }

	private void payFree() {
		ApiService api = ApiClient.getInstance().create(ApiService.class);
		HashMap<String, String> map = new HashMap<>();
		// Sent as a JSON request body, while the paid paths pass a map to their ApiService
		// methods.
		map.put("order_id", orderId);
		map.put("promotion_code", promotionCode);
		map.put("back_number", backNumber+"");
		String json = JSON.toJSONString(map);

		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
		api.generateExtractCode(body).enqueue(new Callback<GenerateExtractCodeBean>() {
			@Override
			public void onResponse(@NonNull Call<GenerateExtractCodeBean> call, @NonNull Response<GenerateExtractCodeBean> response) {
				GenerateExtractCodeBean body = response.body();

				// Success means a body with code "200". The order is then recorded locally and the
				// extract page opened, which also hides the dialog.
				if (body != null && !"".equals(body.toString()) && "200".equals(body.getCode())) {
					orderStore.addLocalOrder(orderId);
					openExtractPage();

					return;
				}
				LogUtil.showToast("支付状态异常", 1);
				hideProgress();
			}

			@Override
			public void onFailure(@NonNull Call<GenerateExtractCodeBean> call, @NonNull Throwable t) {
				LogUtil.showToast("连接服务器失败", 1);
				hideProgress();
			}
		});
	}


    /**
     * 非本地订单 支付宝
     */
	private void payByAlipay(){
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        Map<String, String> map = new HashMap<>();
        map.put("promotion_code", promotionCode);
        map.put("back_number", backNumber+"");
        map.put("is_share", isShared+"");
        map.put("is_comment", isCommented+"");
		// The check parameter is left out for the default value 1.
		if (isChecked!=1) {
			map.put("check", isChecked+"");
		}
        // The server replies with the order string the Alipay SDK needs.
        Call<PayBean> call = api.payment(orderId, map);
        call.enqueue(new Callback<PayBean>() {
            @Override
            public void onResponse(@NonNull Call<PayBean> call, @NonNull Response<PayBean> response) {
                PayBean body = response.body();
                if (body != null && !"".equals(body.toString()) && "200".equals(body.getCode())) {
	                // The order is recorded locally as soon as the payment string arrives, before
	                // the user pays.
	                orderStore.addLocalOrder(orderId);
	                Observable.just(body.getOrder_string())
			                .flatMap(new Function<String, ObservableSource<Map<String, String>>>() {
				                @Override
				                public ObservableSource<Map<String, String>> apply(String s) throws Exception {
					                // payV2 blocks until the Alipay flow ends; the second argument
					                // asks the SDK to show its own loading view.
					                Map<String, String> resultMap = new PayTask(PaymentActivity.this).payV2(s, true);
					                return Observable.just(resultMap);
				                }
			                }).subscribeOn(Schedulers.from(executor))
			                .observeOn(AndroidSchedulers.mainThread())
			                .subscribe(new Consumer<Map<String, String>>() {
				                @Override
				                public void accept(Map<String, String> map) throws Exception {
					                String resultStatus = map.get("resultStatus");

					                // "9000" is the Alipay SDK's success status. Any other status,
					                // including a cancel, is shown as a failure and the dialog is
					                // hidden.
					                if ("9000".equals(resultStatus)) {
						                confirmOrder(orderId);
					                } else {
						                hideProgress();
						                LogUtil.showToast("支付失败", 1);
									}
					                
				                }
			                });

                } else {
					hideProgress();
                    LogUtil.showTip("获取支付信息失败");
                }
            }

            @Override
            public void onFailure(@NonNull Call<PayBean> call, @NonNull Throwable t) {
                showPayError();
	            hideProgress();
            }
        });
    }

	/**
	 * 本地订单 支付宝
	 */
	private void payLocalAlipay(){
		// Follows the same flow as payByAlipay but uses the local-order endpoint, chosen when from
		// is "local".
		ApiService api = ApiClient.getInstance().create(ApiService.class);
		Map<String, String> map = new HashMap<>();
		map.put("promotion_code", promotionCode);
		map.put("back_number", backNumber+"");
		map.put("is_share", isShared+"");
		map.put("is_comment", isCommented+"");
		if (isChecked!=1) {
			map.put("check", isChecked+"");
		}
		Call<PayBean> call = api.localPayment(orderId, map);
		call.enqueue(new Callback<PayBean>() {
			@Override
			public void onResponse(@NonNull Call<PayBean> call, @NonNull Response<PayBean> response) {
				PayBean body = response.body();
				if (body != null && !"".equals(body.toString()) && "200".equals(body.getCode())) {
					orderStore.addLocalOrder(orderId);
					Observable.just(body.getOrder_string())
							.flatMap(new Function<String, ObservableSource<Map<String, String>>>() {
								@Override
								public ObservableSource<Map<String, String>> apply(String s) throws Exception {
									Map<String, String> resultMap = new PayTask(PaymentActivity.this).payV2(s, true);
									return Observable.just(resultMap);
								}
							}).subscribeOn(Schedulers.from(executor))
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Consumer<Map<String, String>>() {
								@Override
								public void accept(Map<String, String> map) throws Exception {
									String resultStatus = map.get("resultStatus");

									// Success goes through confirmOrder, exactly as in
									// payByAlipay.
									if ("9000".equals(resultStatus)) {
										confirmOrder(orderId);
									} else {
										hideProgress();
										LogUtil.showToast("支付失败", 1);
									}

								}
							});

				} else {
					hideProgress();
					LogUtil.showTip("获取支付信息失败");
				}
			}

			@Override
			public void onFailure(@NonNull Call<PayBean> call, @NonNull Throwable t) {
				showPayError();
				hideProgress();
			}
		});
	}

	/**
     * 非本地订单 微信
     */
	private void payByWechat(){
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        Map<String, String> map = new HashMap<>();
		map.put("promotion_code", promotionCode);
		map.put("back_number", backNumber+"");
		map.put("is_share", isShared+"");
		map.put("is_comment", isCommented+"");
		if (isChecked!=1) {
			map.put("check", isChecked+"");
		}
        // The server replies with the fields of a WeChat pay request.
        Call<WxPayBean> call = api.wechatPayment(orderId, map);
        call.enqueue(new Callback<WxPayBean>() {
            @Override
            public void onResponse(@NonNull Call<WxPayBean> call, @NonNull Response<WxPayBean> response) {

                WxPayBean body = response.body();
                if (body != null && !"".equals(body.toString()) && "200".equals(body.getCode())) {
	                orderStore.addLocalOrder(orderId);
	                WxPayBean.PayString payString = body.getOrder_string();
                    IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
                    api.registerApp("YOUR_WECHAT_APP_ID");

                    // Builds the pay request from the server fields. packageValue holds the fixed
                    // value WeChat Pay uses for app payments.
                    PayReq request = new PayReq();
                    request.appId = "YOUR_WECHAT_APP_ID";
                    request.nonceStr = payString.getNoncestr();
                    request.packageValue = "Sign=WXPay";
                    request.partnerId = payString.getPartnerid();
                    request.prepayId = payString.getPrepayid();
                    request.timeStamp = payString.getTimestamp();
                    request.sign = payString.getSign();
                    // sendReq hands the request to the WeChat app and returns at once. The dialog
                    // stays shown until WechatPayReceiver gets the result broadcast.
                    api.sendReq(request);
                } else {
                    Toast.makeText(PaymentActivity.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
	                hideProgress();
				}
            }

            @Override
            public void onFailure(@NonNull Call<WxPayBean> call, @NonNull Throwable t) {
                showPayError();
	            hideProgress();
            }
        });
    }

	/**
	 * 本地订单 微信
	 */
	private void payLocalWechat(){
		// Local-order version of payByWechat; its result also comes back through
		// WechatPayReceiver.
		ApiService api = ApiClient.getInstance().create(ApiService.class);
		Map<String, String> map = new HashMap<>();
		map.put("promotion_code", promotionCode);
		map.put("back_number", backNumber+"");
		map.put("is_share", isShared+"");
		map.put("is_comment", isCommented+"");
		if (isChecked!=1) {
			map.put("check", isChecked+"");
		}
		Call<WxPayBean> call = api.localWechatPayment(orderId, map);
		call.enqueue(new Callback<WxPayBean>() {
			@Override
			public void onResponse(@NonNull Call<WxPayBean> call, @NonNull Response<WxPayBean> response) {

				WxPayBean body = response.body();
				if (body != null && !"".equals(body.toString()) && "200".equals(body.getCode())) {
					orderStore.addLocalOrder(orderId);
					WxPayBean.PayString payString = body.getOrder_string();
					IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
					api.registerApp("YOUR_WECHAT_APP_ID");

					PayReq request = new PayReq();
					request.appId = "YOUR_WECHAT_APP_ID";
					request.nonceStr = payString.getNoncestr();
					request.packageValue = "Sign=WXPay";
					request.partnerId = payString.getPartnerid();
					request.prepayId = payString.getPrepayid();
					request.timeStamp = payString.getTimestamp();
					request.sign = payString.getSign();
					api.sendReq(request);
				} else {
					Toast.makeText(PaymentActivity.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
					hideProgress();
				}
			}

			@Override
			public void onFailure(@NonNull Call<WxPayBean> call, @NonNull Throwable t) {
				showPayError();
				hideProgress();
			}
		});
	}

    /**
     * Shown when a payment request fails to reach the server.
     */
    private void showPayError() {
        Toast.makeText(PaymentActivity.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
    }
    
    




    private void confirmOrder(String orderId){
		// Waits 2 seconds before confirming, then calls confirmPayment with the order id and the
		// channel value read by ChannelUtil. The dialog is shown as soon as the chain is
		// subscribed.
		Observable.just(orderId)
				.delay(2000, TimeUnit.MILLISECONDS)
				.subscribeOn(Schedulers.from(executor))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<String>() {
					@Override
					public void onSubscribe(Disposable d) {
						showProgress();
					}

					@Override
					public void onNext(String s) {
						ApiService api = ApiClient.getInstance().create(ApiService.class);
						Call<BaseBean> call = api.confirmPayment(s, ChannelUtil.getValue(PaymentActivity.this, "UMENG_CHANNEL"));
						call.enqueue(new Callback<BaseBean>() {
							@Override
							public void onResponse(@NonNull Call<BaseBean> call, @NonNull Response<BaseBean> response) {
								BaseBean baseBean = response.body();
								// A 200 code opens the extract page. Any other code, or a network
								// failure, keeps the user on this screen with a toast.
								if (baseBean != null && "200".equals(baseBean.getCode())) {
									openExtractPage();
								} else {
									hideProgress();
									Toast.makeText(PaymentActivity.this, "未获取有效信息", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(@NonNull Call<BaseBean> call, @NonNull Throwable t) {
								hideProgress();
								Toast.makeText(PaymentActivity.this, "未获取有效信息", Toast.LENGTH_SHORT).show();
							}
						});
					}

					@Override
					public void onError(Throwable e) {
						Toast.makeText(PaymentActivity.this, "未获取有效信息", Toast.LENGTH_SHORT).show();
						hideProgress();
					}

					@Override
					public void onComplete() {
					}
				});



	}

	/**
	 * Hands the order details to ExtractPicActivity with page "payment" and finishes, so going
	 * back does not return to this payment screen.
	 */
	private void openExtractPage() {
		hideProgress();
		Intent intent = new Intent(PaymentActivity.this, ExtractPicActivity.class);
		intent.putExtra("order_id", orderId);
		intent.putExtra("spec_id", specId);
		intent.putExtra("page", "payment");
		intent.putExtra("is_print", isPrint);
		intent.putExtra("spec_name", specName);
		intent.putExtra("order_id_print", orderIdPrint);
		intent.putExtra("serial_number", serialNumber);
		intent.putExtra("composingUrl", composingUrl);
		intent.putExtra("back_number", backNumber);

		startActivity(intent);
		finish();
	}

	/**
	 * Looks up a code. On a 200 response it hides the input, shows the discount and the amount to
	 * pay, sets isFreePayment and keeps the code for the payment requests.
	 */
	private void applyPromotionCode(final String promotionCode){	//应用优惠码
		ApiService api = ApiClient.getInstance().create(ApiService.class);
		Call<PromotionBean> call = api.getPromotion(promotionCode);
		call.enqueue(new Callback<PromotionBean>() {
			@Override
			public void onResponse(@NonNull Call<PromotionBean> call, @NonNull Response<PromotionBean> response) {
				PromotionBean body = response.body();
				if (body != null && !"".equals(body.toString()) && "200".equals(body.getCode())) {
					discountLayout.setVisibility(View.VISIBLE);
					discountInput.setVisibility(View.GONE);
					shouldPayLayout.setVisibility(View.VISIBLE);
					// The price comes in cents, so 150 shows as "1." and "50", the format
					// updateFee later parses back.
					discountRootWord.setText(String.format(Locale.getDefault(),"%d.",body.getPrice() / 100));
					discountSuffix.setText(String.format(Locale.getDefault(),"%02d",body.getPrice() % 100));

					int totalFee = Math.round(fee * 100);

					// Example: fee 3 gives 300 cents, and a price of 100 leaves 200, shown as "2."
					// and "00". A price of 500 leaves 0 and makes the payment free.
					int shouldPay = totalFee-body.getPrice() > 0 ? totalFee-body.getPrice() : 0;

					isFreePayment = shouldPay == 0;	//免费支付
					shouldPayRootWord.setText(String.format(Locale.getDefault(),"%d.",shouldPay/100));
					shouldPaySuffix.setText(String.format(Locale.CHINA,"%02d", shouldPay%100));

					totalRootWord.setTextColor(Color.BLACK);
					totalSuffix.setTextColor(Color.BLACK);
					// Stored only on success, so payment requests never carry a rejected code.
					PaymentActivity.this.promotionCode = promotionCode;
				} else {
					// A rejected code leaves lastPromotionCode set, so the same text is not looked
					// up again. Only a connection failure, handled below, clears it.
					Toast.makeText(PaymentActivity.this, "获取优惠码信息失败",Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(@NonNull Call<PromotionBean> call, @NonNull Throwable t) {
				lastPromotionCode = "";
				Toast.makeText(PaymentActivity.this, "获取优惠码信息失败",Toast.LENGTH_SHORT).show();
			}
		});
	}

	private class WechatPayReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing code extra reads as 100. Only 0 leads to confirmOrder; any other value
			// just hides the dialog.
			int code = intent.getIntExtra("code",100);
			if (code == 0) {
				confirmOrder(orderId);
			} else {
				hideProgress();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The null check and reset keep unregisterReceiver to a single call.
		if (receiver!=null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press, the keyboard is hidden when the touch lands outside the focused EditText,
		// and dispatch then continues as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isTouchOutsideEditText(v, ev)) {
				hideInputMethod(v);
			}
			return super.dispatchTouchEvent(ev);
		}

		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	private void hideInputMethod(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Returns true only when the given view is an EditText and the touch falls outside its bounds,
	 * in which case the field also loses focus. Any other view, or null, gives false.
	 */
	public boolean isTouchOutsideEditText(View view, MotionEvent event) {
		if (view != null && (view instanceof EditText)) {
			int[] l = { 0, 0 };
			view.getLocationInWindow(l);
			// The bounds come from the view's position in its window. The comparisons are strict,
			// so a touch exactly on an edge counts as outside.
			int left = l[0], top = l[1], bottom = top + view.getHeight(), right = left
			           + view.getWidth();
			if (event.getX() > left && event.getX() < right
			    && event.getY() > top && event.getY() < bottom) {
				// 点击位置在edittext内则返回false
				return false;
			} else {
				// Turning off focusable clears focus from the field, and turning
				// focusable-in-touch-mode back on lets a later tap focus it again.
				view.setFocusable(false);
				view.setFocusableInTouchMode(true);
				return true;
			}
		}
		return false;
	}

	private int getVisibleHeight() {
		Rect r = new Rect();
		//获取当前界面可视部分
		this.findViewById(R.id.ll_pay)
				.getWindowVisibleDisplayFrame(r);
		// Height of the window area left visible, which shrinks while the soft keyboard covers
		// part of it.
		int visibleHeight = r.bottom-r.top;
		return visibleHeight;
	}

	private void listenKeyboardLayout() {	//监听键盘的显示与隐藏 显示了就记为true，隐藏了就变为false
		final View payLayout = this.findViewById(R.id.ll_pay);	//随便获取一个View
		payLayout.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {

						int visibleHeight =  getVisibleHeight();

						//获取根布局的高度
						int screenHeight = payLayout.getRootView()
								.getHeight();
						//计算差值
						int heightDifference = screenHeight - visibleHeight;

						//诊断有多少像素不可见
						int diffHeight = heightDifference;

						// The keyboard counts as shown when more than a quarter of the root height
						// is hidden. Example: a root of 1920 and a visible height of 1100 leave
						// 820 hidden, which is above 480, so it counts as shown.
						if (diffHeight > (screenHeight/4)) {
							LogUtil.log("show");
							keyboardVisible = true;
						} else if (keyboardVisible) {
							LogUtil.log("hide");
							keyboardVisible = false;	//隐藏了就修改状态

							// 当初始化时值是空的就不执行
							if (!TextUtils.isEmpty(discountInput.getText()
									.toString())) {

								// 如果2次优惠码不一样，才取优惠码
								if (!lastPromotionCode.equals(discountInput.getText()
										.toString())) {
									applyPromotionCode(discountInput.getText()
											.toString());
								}

								lastPromotionCode = discountInput.getText()
										.toString();
							}
						}
					}
				});

	}

	/**
	 * Compares the cached switch value with the server's and returns the new value only when they
	 * differ. onPostExecute applies a returned value to the share and comment sections, while null
	 * leaves them unchanged.
	 */
	private class ControlStatusTask extends AsyncTask<Integer, Void, Integer>{

    	int preSwitchCode = 0; //先前开关的缓存值

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			preSwitchCode = params[0];
			LogUtil.log("preSwitchCode: "+preSwitchCode);

			ApiService api = ApiClient.getInstance().create(ApiService.class);
			Call<CommentBean> call = api.getCommentControl();

			try {
				// execute() blocks, which is allowed because doInBackground runs off the main
				// thread. An IOException leaves the result null.
				Response<CommentBean> response = call.execute();
				CommentBean body = response.body();

				if (body != null) {

					LogUtil.log("body: "+body.toString());

					int switchCode = body.getControl_status();
					if (preSwitchCode!=switchCode) {
						// The new value is stored, so the next onCreate starts with it as the
						// cached switch.
						SpTool orderStorage = new SpTool(PaymentActivity.this);
						orderStorage.putInteger(switchCode);
						return switchCode;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);

			if (integer!=null) {
				if (integer==1) {
					shareLayout.setVisibility(View.VISIBLE);

					// Even with the switch on, an already recorded comment keeps the comment
					// section hidden.
					if (orderStore.getPreviewBoolean()) {
						commentLayout.setVisibility(View.GONE);
					} else {
						commentLayout.setVisibility(View.VISIBLE);
					}

				} else if (integer==0) {
					shareLayout.setVisibility(View.GONE);
					commentLayout.setVisibility(View.GONE);
				}
			}
		}
	}


}
