package android.zyapi;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the PDA vendor's CommonApi (GPIO lines and serial port of the scanner, a device
 * driver not available here). GPIO writes are kept in a map; openCom opens the given device path
 * as a file (under the directory named by the system property "zyapi.root", if set), readComEx
 * reads from it and closeCom closes it.
 */
public class CommonApi {

    private final Map<Integer, Integer> gpio = new ConcurrentHashMap<>();
    private final Map<Integer, FileInputStream> ports = new ConcurrentHashMap<>();
    private static final AtomicInteger nextHandle = new AtomicInteger(1);

    public void setGpioOut(int pin, int value) {
        gpio.put(pin, value);
    }

    /**
     * Opens the port; baud rate and frame format have no meaning for a file. Returns a handle
     * above 0, or -1 when the path can't be opened.
     */
    public int openCom(String path, int baud, int dataBits, char parity, int stopBits) {
        try {
            FileInputStream in = new FileInputStream(System.getProperty("zyapi.root", "") + path);
            int handle = nextHandle.getAndIncrement();
            ports.put(handle, in);
            return handle;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Reads up to len bytes into buf; returns the count, or -1 at the end of the data, on an
     * error or for an unknown handle. The timeouts are not used.
     */
    public int readComEx(int handle, byte[] buf, int len, int timeoutSec, int timeoutUsec) {
        FileInputStream in = ports.get(handle);
        if (in == null) {
            return -1;
        }
        try {
            return in.read(buf, 0, len);
        } catch (IOException e) {
            return -1;
        }
    }

    public void closeCom(int handle) {
        FileInputStream in = ports.remove(handle);
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // 已关闭
            }
        }
    }
}
