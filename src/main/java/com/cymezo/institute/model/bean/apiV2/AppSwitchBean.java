/*
 * Holds the server's answer of switches and prices as public fields, with a getter beside each, so
 * callers can read either form and get the same value. When Gson builds it through the no-argument
 * constructor, any key missing from the answer keeps the Java default: 0 for each int, false for
 * home_pop and null for the list and home_message. Since it extends BaseCode, the answer's code
 * and error travel with it, and the values here only mean something when code is 200.
 */
package com.cymezo.institute.model.bean.apiV2;

import java.util.List;

/**
 * The app's switches and prices (cents) as the server sets them, and the home pop-up message.
 */
public class AppSwitchBean extends BaseCode {
    public int ele_price;
    public int cut_pirce;
    public int change_background_price;
    public int change_multi_background_price;
    public int change_bg_and_cut_price;
    public int print_platform_id;
    public int multiple_background_price;
    public int change_clothe_price;
    public int change_clothe_multi_background_price;
    public int change_clothe_print_price;
    public int default_beauty_level;
    public int server_beauty_version;
    public int half_body_price;
    public int half_body_multi_background_price;
    public int wedding_ele_price;
    /**
     * Null, not empty, when the answer has no such key, so callers must check before iterating or
     * calling contains.
     */
    public List<Integer> insurance_service_spec_ids;
    public int insurance_service_price;
    /**
     * Nothing here ties home_pop to home_message, so home_message can still be null while home_pop
     * is true.
     */
    public boolean home_pop;
    public HomeMessage home_message;

    public int getEle_price() {
        return ele_price;
    }

    public int getCut_pirce() {
        return cut_pirce;
    }

    public int getChange_background_price() {
        return change_background_price;
    }

    public int getChange_multi_background_price() {
        return change_multi_background_price;
    }

    public int getChange_bg_and_cut_price() {
        return change_bg_and_cut_price;
    }

    public int getPrint_platform_id() {
        return print_platform_id;
    }

    public int getMultiple_background_price() {
        return multiple_background_price;
    }

    public int getChange_clothe_price() {
        return change_clothe_price;
    }

    public int getChange_clothe_multi_background_price() {
        return change_clothe_multi_background_price;
    }

    public int getChange_clothe_print_price() {
        return change_clothe_print_price;
    }

    public int getDefault_beauty_level() {
        return default_beauty_level;
    }

    public int getServer_beauty_version() {
        return server_beauty_version;
    }

    public int getHalf_body_price() {
        return half_body_price;
    }

    public int getHalf_body_multi_background_price() {
        return half_body_multi_background_price;
    }

    public int getWedding_ele_price() {
        return wedding_ele_price;
    }

    /**
     * Returns the same list object as the field, not a copy, so changes made through it show in
     * the bean.
     */
    public List<Integer> getInsurance_service_spec_ids() {
        return insurance_service_spec_ids;
    }

    public int getInsurance_service_price() {
        return insurance_service_price;
    }

    public boolean getHome_pop() {
        return home_pop;
    }

    public HomeMessage getHome_message() {
        return home_message;
    }

    /**
     * Title and text of the pop-up shown on the home page when home_pop is on.
     */
    public static class HomeMessage {
        /**
         * HomeMessage has no getters, so callers read title and message directly; either may be
         * null when the answer leaves it out.
         */
        public String title;
        public String message;
    }
}
