// Stand-in for the handset maker's DeviceManager (android.device): the device id is the serial
// number the system reports.
package android.device;

import android.os.Build;

public class DeviceManager {
    public String getDeviceId() {
        return Build.SERIAL;
    }
}
