/*
 * Sent as a request body whose JSON keys are the public field names; callers may set the fields
 * directly or through the setters. For a layout with no print order, consignee_name,
 * consignee_phone and print_number stay null, and Gson by default leaves them out. back_number and
 * is_fair are primitives, so they are always sent, as 0 and false when unset.
 */
package com.cymezo.institute.model.bean.apiV2;

import java.io.Serializable;

/**
 * Body of a print-layout request: the order's serial number, which background, beauty on or off,
 * and for a print order the consignee and the number of sheets.
 */
public class PlatformRequestBean implements Serializable {
    public String serial_number;
    public int back_number;
    public boolean is_fair;
    public String consignee_name;
    public String consignee_phone;
    /**
     * An Integer rather than an int, so it can stay null and be left out of the body; an int would
     * always send 0.
     */
    public Integer print_number;

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public int getBack_number() {
        return back_number;
    }

    public void setBack_number(int back_number) {
        this.back_number = back_number;
    }

    /**
     * The accessor pair is named is_fair and set_fair, but Gson reads and writes the field itself,
     * so these names do not affect the JSON.
     */
    public boolean is_fair() {
        return is_fair;
    }

    public void set_fair(boolean is_fair) {
        this.is_fair = is_fair;
    }

    public String getConsignee_name() {
        return consignee_name;
    }

    public void setConsignee_name(String consignee_name) {
        this.consignee_name = consignee_name;
    }

    public String getConsignee_phone() {
        return consignee_phone;
    }

    public void setConsignee_phone(String consignee_phone) {
        this.consignee_phone = consignee_phone;
    }

    public Integer getPrint_number() {
        return print_number;
    }

    public void setPrint_number(Integer print_number) {
        this.print_number = print_number;
    }
}
