/*
 * The caller fills the fields through the setters, and the bean is then sent as a JSON body. The
 * private field names become the JSON keys, so renaming a field changes what the server receives.
 * Unset fields go out as false or 0 for the primitives. Gson's default settings leave the null
 * lists out of the body altogether.
 */
package com.cymezo.institute.model.bean.apiV2;

import java.util.List;

/**
 * Request body of a crop order: the uploaded key, the target pixel size [width, height], the file
 * size range [min, max] in bytes and the ppi.
 */
public class CropGenerateOrders {
    private String key;
    private boolean change_bg_and_cut;
    private boolean server_control_file_size;
    private int ppi;
    /**
     * The list is stored as handed in, not copied, so changing it after setCrop_size also changes
     * what is sent.
     */
    private List<Integer> crop_size;
    private List<Integer> file_size;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isChange_bg_and_cut() {
        return change_bg_and_cut;
    }

    public void setChange_bg_and_cut(boolean change_bg_and_cut) {
        this.change_bg_and_cut = change_bg_and_cut;
    }

    public boolean isServer_control_file_size() {
        return server_control_file_size;
    }

    public void setServer_control_file_size(boolean server_control_file_size) {
        this.server_control_file_size = server_control_file_size;
    }

    public int getPpi() {
        return ppi;
    }

    public void setPpi(int ppi) {
        this.ppi = ppi;
    }

    public List<Integer> getCrop_size() {
        return crop_size;
    }

    public void setCrop_size(List<Integer> crop_size) {
        this.crop_size = crop_size;
    }

    public List<Integer> getFile_size() {
        return file_size;
    }

    public void setFile_size(List<Integer> file_size) {
        this.file_size = file_size;
    }
}
