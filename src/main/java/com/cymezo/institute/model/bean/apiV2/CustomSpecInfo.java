/*
 * A Serializable holder that callers fill through the setters and read through the getters. Each
 * field is private, with one getter and one setter. The ints start at 0, and name and place_params
 * start as null. is_print is a Boolean object, so it has a third, unset state besides true and
 * false.
 */
package com.cymezo.institute.model.bean.apiV2;

import java.io.Serializable;

/**
 * The spec a photo is cropped to: pixel size, file size range in bytes, dpi, name, face placement
 * and the spec id; is_print tells whether the spec can be printed.
 */
public class CustomSpecInfo implements Serializable {
    private int pxWidth;
    private int pxHeight;
    private int fileMin;
    /**
     * Like fileMin, this is in bytes, and nothing here checks it against fileMin. For example, a
     * 10–40 KB range is stored as fileMin 10240 and fileMax 40960.
     */
    private int fileMax;
    private int dpi;
    private String name;
    private PlaceParams place_params;
    private int id;
    private Boolean is_print;

    public int getPxWidth() {
        return pxWidth;
    }

    public void setPxWidth(int pxWidth) {
        this.pxWidth = pxWidth;
    }

    public int getPxHeight() {
        return pxHeight;
    }

    public void setPxHeight(int pxHeight) {
        this.pxHeight = pxHeight;
    }

    public int getFileMin() {
        return fileMin;
    }

    public void setFileMin(int fileMin) {
        this.fileMin = fileMin;
    }

    public int getFileMax() {
        return fileMax;
    }

    public void setFileMax(int fileMax) {
        this.fileMax = fileMax;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PlaceParams getPlace_params() {
        return place_params;
    }

    public void setPlace_params(PlaceParams place_params) {
        this.place_params = place_params;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the boxed value. Unboxing null, as in if (info.is_print()), throws
     * NullPointerException, so compare with Boolean.TRUE when the flag may be unset.
     */
    public Boolean is_print() {
        return is_print;
    }

    /**
     * Accepts null, which puts the flag back to unset rather than to false.
     */
    public void set_print(Boolean is_print) {
        this.is_print = is_print;
    }

    @Override
    public String toString() {
        // place_params is printed through its own toString, and name is wrapped in single quotes,
        // so a null name shows as 'null'.
        return "CustomSpecInfo{pxWidth=" + pxWidth + ", pxHeight=" + pxHeight + ", fileMin=" + fileMin
                + ", fileMax=" + fileMax + ", dpi=" + dpi + ", name='" + name + "', place_params=" + place_params
                + ", id=" + id + ", is_print=" + is_print + '}';
    }
}
