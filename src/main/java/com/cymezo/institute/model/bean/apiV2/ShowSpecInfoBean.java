/*
 * A plain mutable holder that the detail sheet fills through setters and reads through getters.
 * Both size lists start empty rather than null, so they can be iterated before any setter runs.
 * The setters store the given list itself, so a later change to that list shows here, and a null
 * argument makes the getter return null.
 */
package com.cymezo.institute.model.bean.apiV2;

import java.util.ArrayList;

/**
 * What the spec detail sheet shows: name, pixel and print size, ppi and the file size text; crop
 * tells it comes from the crop tool.
 */
public class ShowSpecInfoBean {
    private boolean crop;
    private String specName;
    private ArrayList<String> pxSize = new ArrayList<>();
    private ArrayList<String> printSize = new ArrayList<>();
    /**
     * Stays 0 until setPpi is called.
     */
    private int ppi;
    private String fileSize;

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public ArrayList<String> getPxSize() {
        return pxSize;
    }

    public void setPxSize(ArrayList<String> pxSize) {
        this.pxSize = pxSize;
    }

    public ArrayList<String> getPrintSize() {
        return printSize;
    }

    public void setPrintSize(ArrayList<String> printSize) {
        this.printSize = printSize;
    }

    public int getPpi() {
        return ppi;
    }

    public void setPpi(int ppi) {
        this.ppi = ppi;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and lists print through ArrayList's own toString,
        // for example crop=false, specName='A', pxSize=[295, 413].
        return "ShowSpecInfoBean{crop=" + crop + ", specName='" + specName + "', pxSize=" + pxSize
                + ", printSize=" + printSize + ", ppi=" + ppi + ", fileSize='" + fileSize + "'}";
    }
}
