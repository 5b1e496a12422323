// Replacement for the old Baidu location SDK's LocationClientOption (no registry serves that API):
// the options LocationClient reads; the others are accepted and not used.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    boolean openGps;
    int scanSpan;
    boolean needAddress;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationMode(LocationMode mode) {
    }

    /**
     * Ignored in this stub, while the Baidu SDK converts its fixes into the coordinate type named
     * here.
     */
    public void setCoorType(String coorType) {
    }

    public void setProdName(String prodName) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setTimeOut(int timeOut) {
    }
}
