// Stand-in for the handset maker's scanner API (android.device.ScanManager). The scanner's state
// is kept in memory; no scanner parameter is configured, so every asked parameter is null.
package android.device;

public class ScanManager {
    private static boolean open = false;
    private static int outputMode = 0;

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
        return new String[ids.length];
    }

    public boolean stopDecode() {
        return true;
    }
}
