package com.cymezo.institute.model.bean.apiV2;

/**
 * What the print page posts back through its JS bridge: the serial number, consignee and the
 * number of sheets.
 */
public class PrintImageBean {
    private String serialNumber;
    private String name;
    private String phone;
    private Integer printNumber;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getPrintNumber() {
        return printNumber;
    }

    public void setPrintNumber(Integer printNumber) {
        this.printNumber = printNumber;
    }
}
