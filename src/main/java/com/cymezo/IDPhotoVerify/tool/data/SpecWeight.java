/*
 * Turns a Spec bean into two parallel display lists, check labels and their values, in the
 * declaration order of the WeightSpec enum. The constructor converts the bean once to a fastjson
 * JSONObject. getLabels and getValues then each walk every enum constant, look up its key and skip
 * keys that are missing or empty. Both use the same skip rule and the same order, so index i of
 * one list pairs with index i of the other. The enum also maps a numeric code back to a key or
 * label.
 */
package com.cymezo.IDPhotoVerify.tool.data;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.cymezo.IDPhotoVerify.model.bean.Spec;
import com.cymezo.IDPhotoVerify.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

// 按 WeightSpec 的顺序，从 Spec 的 JSON 字段生成标签列表与取值列表
public class SpecWeight {
    private Spec spec;
    private JSONObject specJson;
    private static final String[] featureKeys = {"facial_pose",
            "face_center",
            "facial_width",
            "eye_space",
            "eyes_center_left",
            "eyes_space_bottom",
            "left_right_empty",
            "eyes_close",
            "eyes_nature",
            "sight_line",
            "mouse_nature",
            "glasses",
            "glasses_glare",
            "face_unbalance",
            "face_expression",
            "shoulder_equal",
            "clothes_similar",
            "bg_shadow",
            "face_color",
            "face_blur",
            "face_noise"};

    public SpecWeight(Spec spec) {
        this.spec = spec;
        // The keys of the resulting object come from the bean's properties; only those that match
        // a WeightSpec key can appear in the lists.
        specJson = (JSONObject) JSONObject.toJSON(spec);
        LogUtil.debug("object: " + specJson);
    }

    public List<String> getLabels() {
        List<String> labels = new ArrayList<>();
        for (WeightSpec weightSpec : WeightSpec.values()) {
            // A null or empty-string value leaves the item out of both lists, so the lists can be
            // shorter than the enum.
            if (specJson.get(weightSpec.getKey()) == null || "".equals(specJson.get(weightSpec.getKey()))) {
                continue;
            } else {
                // The value "&" marks an item with no value to show: its label gets no trailing
                // colon. Example: facial_pose = "&" and face_center = "0.5" give labels
                // [正面（人脸姿态自然）, 人脸居中:] and values ["", "0.5"].
                if (specJson.get(weightSpec.getKey()).equals("&")) {
                    labels.add(weightSpec.getLabel());
                } else {
                    labels.add(weightSpec.getLabel() + ":");
                }
            }
        }
        return labels;
    }

    /**
     * Mirrors getLabels entry for entry, so for the same Spec both lists have the same length and
     * order.
     */
    public List<String> getValues() {
        List<String> values = new ArrayList<>();
        for (WeightSpec weightSpec : WeightSpec.values()) {
            if (specJson.get(weightSpec.getKey()) == null || "".equals(specJson.get(weightSpec.getKey()))) {
                continue;
            } else {
                if (specJson.get(weightSpec.getKey()).equals("&")) {
                    values.add("");
                } else {
                    values.add(specJson.get(weightSpec.getKey()).toString());
                }
            }
        }
        return values;
    }

    /**
     * Each constant ties a JSON key to a display label and a code. Codes run from 1 to 27 in
     * declaration order, and that order sets the list order above.
     */
    public enum WeightSpec {
        WEIGHT_1("facial_pose","正面（人脸姿态自然）",1),
        WEIGHT_2("facial_shelter","面部无遮挡", 2),
        WEIGHT_3("face_center","人脸居中", 3),
        WEIGHT_4("head_length","头部长度", 4),
        WEIGHT_5("head_occupy","头部占比", 5),
        WEIGHT_6("facial_width","脸部宽度", 6),
        WEIGHT_7("hairline_top","头顶发际线距离图像上边缘", 7),
        WEIGHT_8("eye_space","双眼间距", 8),
        WEIGHT_9("eyes_center_left","双眼中心点距图像左边缘", 9),
        WEIGHT_10("eyes_space_bottom","双眼距图像下边缘", 10),
        WEIGHT_11("left_right_empty","人像横向左右各空", 11),
        WEIGHT_12("eyes_close","眼睛自然睁开", 12),
        WEIGHT_13("eyes_nature","眼睛视线自然", 13),
        WEIGHT_14("sight_line","双眼水平", 14),
        WEIGHT_15("mouse_nature","嘴巴自然", 15),
        WEIGHT_16("glasses","不佩戴墨镜或深色粗框眼镜", 16),
        WEIGHT_17("glasses_glare","眼镜无反光", 17),
        WEIGHT_18("face_unbalance","无阴阳脸", 18),
        WEIGHT_19("face_expression","中性表情", 19),
        WEIGHT_20("shoulder_equal","肩膀等高", 20),
        WEIGHT_21("shoulder_occupy","肩部占比", 21),
        WEIGHT_22("clothes_similar","服装突出", 22),
        WEIGHT_23("bg_shadow","背景无阴影", 23),
        WEIGHT_24("face_color","色彩正常", 24),
        WEIGHT_25("face_blur","不模糊", 25),
        WEIGHT_26("face_noise","无噪声", 26),
        WEIGHT_27("face_over_kbt","过度曝光", 27);
        private String key;
        private String label;
        private int code;

        WeightSpec(String key, String label, int code) {
            this.key = key;
            this.label = label;
            this.code = code;
        }

        public String getKey() {
            return key;
        }

        /**
         * Each enum constant is one shared instance, so these setters change key, label or code
         * for every user, including the list builders and the code lookups.
         */
        public void setKey(String key) {
            this.key = key;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        @Nullable
        public static String getKeyByCode(int code) {
            for (WeightSpec spec : WeightSpec.values()) {
                if (spec.getCode() == code)
                    return spec.getKey();
            }
            return null;
        }

        @Nullable
        public static String getLabelByCode(int code) {
            for (WeightSpec spec : WeightSpec.values()) {
                if (spec.getCode() == code)
                    return spec.getLabel();
            }
            return null;
        }
    }
}
