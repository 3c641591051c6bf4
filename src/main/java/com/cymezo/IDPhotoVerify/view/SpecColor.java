/*
 * Holds a colour name and two colour strings, start_color and enc_color, through plain getters and
 * setters, with no conversion or checks of the values.
 */
package com.cymezo.IDPhotoVerify.view;

public class SpecColor {
    private String color_name;
    private String start_color;
    private String enc_color;

    public String getColor_name() {
        return color_name;
    }

    public void setColor_name(String color_name) {
        this.color_name = color_name;
    }

    public String getStart_color() {
        return start_color;
    }

    public void setStart_color(String start_color) {
        this.start_color = start_color;
    }

    public String getEnc_color() {
        return enc_color;
    }

    public void setEnc_color(String enc_color) {
        this.enc_color = enc_color;
    }

}
