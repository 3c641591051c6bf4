/*
 * Builds its whole popup in code: a complete button above three equally weighted NumberPickers,
 * filled from the REGIONS table, where each row is {province, city} followed by its districts. The
 * wheels cascade. A province turn refills the city wheel, which in turn refills the district
 * wheel, and each refill resets its wheel to the first entry before the listener hears the
 * address. Every lookup re-derives the lists from the pickers' current indices, so a wheel's value
 * is only a position into a list computed on demand.
 */
package com.cymezo.IDPhotoVerify.view.bottomLinkage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

/**
 * A bottom sheet of three linked wheels: province, city, district. Every turn reports the address
 * chosen so far (onAddressSelected); the complete button hands it over (onClickComplete).
 */
public class BottomLinkageView extends PopupWindow {

    public interface OnConfirmClickListener {
        void onAddressSelected(String address);

        void onClickComplete(String address);
    }

    /** province -> cities -> districts */
    private static final String[][][] REGIONS = {
            {{"北京市", "北京市"}, {"东城区", "西城区", "朝阳区", "海淀区", "丰台区"}},
            {{"上海市", "上海市"}, {"黄浦区", "徐汇区", "长宁区", "静安区", "浦东新区"}},
            {{"广东省", "广州市"}, {"天河区", "越秀区", "海珠区", "白云区"}},
            {{"广东省", "深圳市"}, {"福田区", "罗湖区", "南山区", "宝安区"}},
            {{"浙江省", "杭州市"}, {"上城区", "拱墅区", "西湖区", "滨江区"}},
            {{"浙江省", "宁波市"}, {"海曙区", "江北区", "鄞州区"}},
            {{"江苏省", "南京市"}, {"玄武区", "秦淮区", "鼓楼区", "建邺区"}},
            {{"江苏省", "苏州市"}, {"姑苏区", "吴中区", "相城区", "工业园区"}},
            {{"四川省", "成都市"}, {"锦江区", "青羊区", "金牛区", "武侯区"}},
            {{"湖北省", "武汉市"}, {"江岸区", "江汉区", "武昌区", "洪山区"}},
    };

    private final NumberPicker provincePicker;
    private final NumberPicker cityPicker;
    private final NumberPicker districtPicker;
    private OnConfirmClickListener listener;

    public BottomLinkageView(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        Button complete = new Button(context);
        complete.setText("完成");
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        root.addView(complete, buttonParams);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        provincePicker = new NumberPicker(context);
        cityPicker = new NumberPicker(context);
        districtPicker = new NumberPicker(context);
        for (NumberPicker picker : new NumberPicker[]{provincePicker, cityPicker, districtPicker}) {
            // Blocking descendant focus keeps the wheel's inner edit field from taking focus, so
            // the user turns the wheels and cannot type into them.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheels);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Together with the background drawable set below, this lets a touch outside the popup
        // dismiss it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // The province wheel has to be filled first, because cities() and region() read its
        // current value.
        setValues(provincePicker, provinces());
        fillCities();
        provincePicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            fillCities();
            report();
        });
        cityPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            fillDistricts();
            report();
        });
        districtPicker.setOnValueChangedListener((picker, oldVal, newVal) -> report());
        complete.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickComplete(address());
            }
        });
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.listener = listener;
    }

    /** The address now chosen, e.g. "广东省 深圳市 南山区" (a city-province once). */
    public String address() {
        // The same derivation runs on every call, with nothing cached. For example, 广东省, 深圳市 and
        // index 2 give "广东省 深圳市 南山区". For 北京市 the city equals the province, so the result is "北京市
        // 东城区" and the name is not repeated.
        String province = provinces()[provincePicker.getValue()];
        String[][] region = region();
        String district = region[1][districtPicker.getValue()];
        return province.equals(region[0][1]) ? province + " " + district
                : province + " " + region[0][1] + " " + district;
    }

    private void report() {
        if (listener != null) {
            listener.onAddressSelected(address());
        }
    }

    /**
     * Provinces in table order with duplicates kept once by the LinkedHashSet: the 10 rows yield 7
     * names, so index 2 is 广东省.
     */
    private String[] provinces() {
        java.util.LinkedHashSet<String> names = new java.util.LinkedHashSet<>();
        for (String[][] r : REGIONS) {
            names.add(r[0][0]);
        }
        return names.toArray(new String[0]);
    }

    /**
     * The cities of the selected province in table order. For 广东省 this is 广州市 and then 深圳市, so
     * city index 1 means 深圳市.
     */
    private String[] cities() {
        String province = provinces()[provincePicker.getValue()];
        java.util.List<String> names = new java.util.ArrayList<>();
        for (String[][] r : REGIONS) {
            if (r[0][0].equals(province)) {
                names.add(r[0][1]);
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * Matches on both names, because a province may have several rows. The first row is the
     * fallback when nothing matches.
     */
    private String[][] region() {
        String province = provinces()[provincePicker.getValue()];
        String city = cities()[cityPicker.getValue()];
        for (String[][] r : REGIONS) {
            if (r[0][0].equals(province) && r[0][1].equals(city)) {
                return r;
            }
        }
        return REGIONS[0];
    }

    /**
     * Districts depend on the city, so refilling cities must also refill districts; otherwise the
     * wheel would keep the previous city's list.
     */
    private void fillCities() {
        setValues(cityPicker, cities());
        fillDistricts();
    }

    private void fillDistricts() {
        setValues(districtPicker, region()[1]);
    }

    /**
     * Displayed values are cleared before the range changes, so the new range never meets the
     * previous wheel's array of another length. setValue does not call the change listener, so a
     * refill reports nothing by itself, and the listeners call report() explicitly.
     */
    private static void setValues(NumberPicker picker, String[] values) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(0);
    }
}
