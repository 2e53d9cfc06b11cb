// Stand-in for the serial-port library's SerialPortFinder; the app only constructs it.
package android_serialport_api;

public class SerialPortFinder {
}
