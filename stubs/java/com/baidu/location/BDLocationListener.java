// Replacement for the old Baidu location SDK's listener interface (no registry serves that API).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
