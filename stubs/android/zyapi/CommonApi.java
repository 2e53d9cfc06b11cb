// Stand-in for the device maker's GPIO and serial-port API (android.zyapi.CommonApi), a native
// library on the handset. Pin levels are kept in memory. A serial line is the device file, opened
// as given; with -Dstubs.dev.root=DIR a path under /dev/ is taken under DIR instead
// (/dev/ttyMT1 -> DIR/dev/ttyMT1), so a test can put a FIFO or pseudo-terminal there.
package android.zyapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CommonApi {
    private static final Map<Integer, Integer> levels = new ConcurrentHashMap<>();
    private static final Map<Integer, FileInputStream> coms = new ConcurrentHashMap<>();
    private static final AtomicInteger nextHandle = new AtomicInteger(1);

    public int setGpioMode(int pin, int mode) {
        return 0;
    }

    public int setGpioDir(int pin, int dir) {
        return 0;
    }

    public int setGpioOut(int pin, int level) {
        levels.put(pin, level);
        return 0;
    }

    public int getGpioIn(int pin) {
        Integer level = levels.get(pin);
        return level == null ? 0 : level;
    }

    /** Opens the device file for reading and writing: a handle above 0, or -1 when it can't. */
    public int openCom(String path, int baud, int bits, char parity, int stop) {
        String root = System.getProperty("stubs.dev.root");
        File device = new File(root != null && path.startsWith("/dev/") ? root + path : path);
        if (!device.exists()) {
            return -1;
        }
        try {
            // Read-write, so opening a FIFO does not wait for a writer.
            FileInputStream in = new FileInputStream(new RandomAccessFile(device, "rw").getFD());
            int handle = nextHandle.getAndIncrement();
            coms.put(handle, in);
            return handle;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Reads at most len bytes of what the device has sent, without waiting: 0 when nothing is
     * there, -1 for an unknown handle or a failed read. The last two values (the app passes 0, 0)
     * are not used.
     */
    public int readComEx(int handle, byte[] buf, int len, int unused1, int unused2) {
        FileInputStream in = coms.get(handle);
        if (in == null) {
            return -1;
        }
        try {
            int n = in.available();
            return n <= 0 ? 0 : in.read(buf, 0, Math.min(n, len));
        } catch (IOException e) {
            return -1;
        }
    }

    public void closeCom(int handle) {
        FileInputStream in = coms.remove(handle);
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
}
