package com.cymezo.institute.model.bean.apiV2;

import java.io.Serializable;

/**
 * Every answer of the institute API carries code (200 = success) and, on failure, error.
 * A Java bean, so callers may use both `bean.code` and `bean.getCode()`.
 */
public class BaseCode implements Serializable {
    private int code;
    private String error;

    public BaseCode() {
    }

    public BaseCode(int code, String error) {
        this.code = code;
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
