package com.cymezo.institute.model.bean.apiV2;

import com.cymezo.group.network.bean.CustomParamsSpec;

import java.io.Serializable;
import java.util.List;

/**
 * Body that turns a made photo into an order's serial number: the original and the made key, the
 * spec (or custom params with spec id -4) and the keys of extra photos made for other specs.
 */
public class ManufactureDoneRequestBean implements Serializable {
    public String original_key;
    public String img_key;
    public Integer spec_id;
    public CustomParamsSpec custom_params;
    public List<ExtraPhotoKeyBean> extra_photo_key;

    public String getOriginal_key() {
        return original_key;
    }

    public void setOriginal_key(String original_key) {
        this.original_key = original_key;
    }

    public String getImg_key() {
        return img_key;
    }

    public void setImg_key(String img_key) {
        this.img_key = img_key;
    }

    public Integer getSpec_id() {
        return spec_id;
    }

    public void setSpec_id(Integer spec_id) {
        this.spec_id = spec_id;
    }

    public CustomParamsSpec getCustom_params() {
        return custom_params;
    }

    public void setCustom_params(CustomParamsSpec custom_params) {
        this.custom_params = custom_params;
    }

    public List<ExtraPhotoKeyBean> getExtra_photo_key() {
        return extra_photo_key;
    }

    public void setExtra_photo_key(List<ExtraPhotoKeyBean> extra_photo_key) {
        this.extra_photo_key = extra_photo_key;
    }

    /**
     * A photo made for one more spec, by that spec's id and the photo's key.
     */
    public static class ExtraPhotoKeyBean implements Serializable {
        public int spec_id;
        public String key;

        public ExtraPhotoKeyBean(int spec_id, String key) {
            this.spec_id = spec_id;
            this.key = key;
        }
    }
}
