// Stand-in for the handset maker's scanner API (android.device.ScanManager). The scanner's state
// and its parameters are kept in memory; a parameter that was never set is null.
package android.device;

import java.util.HashMap;
import java.util.Map;

public class ScanManager {
    private static boolean open = false;
    private static int outputMode = 0;
    private static final Map<Integer, String> parameters = new HashMap<>();

    public boolean switchOutputMode(int mode) {
        outputMode = mode;
        return true;
    }

    public boolean getScannerState() {
        return open;
    }

    public boolean openScanner() {
        open = true;
        return true;
    }

    public boolean closeScanner() {
        open = false;
        return true;
    }

    public String[] getParameterString(int[] ids) {
        String[] values = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = parameters.get(ids[i]);
        }
        return values;
    }

    /** What the scanner's settings screen does on the handset. */
    public int setParameterString(int[] ids, String[] values) {
        for (int i = 0; i < ids.length; i++) {
            parameters.put(ids[i], values[i]);
        }
        return 0;
    }

    public boolean stopDecode() {
        return true;
    }
}
