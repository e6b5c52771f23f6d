/*
 * Stand-in for the native serial-port library (android_serialport_api), which no registry serves: opens
 * the device file's streams; baud rate and flags are the line settings a real port would take. The
 * system property serialport.root, when set, names a folder under which the device path is looked up.
 */
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    private final FileInputStream input;
    private final FileOutputStream output;

    public SerialPort(File device, int baudrate, int flags) throws IOException {
        String root = System.getProperty("serialport.root");
        File file = root == null ? device : new File(root, device.getPath());
        input = new FileInputStream(file);
        output = new FileOutputStream(file, true);
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }
}
