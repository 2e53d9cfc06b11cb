// Stand-in for the serial-port library's SerialPort (android_serialport_api), which opens the line
// through native code. Here it opens the device file for reading and writing; the line settings
// belong to the device (a pseudo-terminal is set up by its own program). As in CommonApi, with
// -Dstubs.dev.root=DIR a path under /dev/ is taken under DIR.
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class SerialPort {
    private RandomAccessFile mFile;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        String root = System.getProperty("stubs.dev.root");
        if (root != null && device.getPath().startsWith("/dev/")) {
            device = new File(root + device.getPath());
        }
        if (!device.exists()) {
            throw new IOException("no device " + device);
        }
        mFile = new RandomAccessFile(device, "rw");
        mFileInputStream = new FileInputStream(mFile.getFD());
        mFileOutputStream = new FileOutputStream(mFile.getFD());
    }

    public InputStream getInputStream() {
        return mFileInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    public void close() {
        try {
            mFile.close();
        } catch (IOException e) {
        }
    }
}
