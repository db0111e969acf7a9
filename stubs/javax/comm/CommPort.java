/*
 * Stand-in for javax.comm's CommPort: just the members that
 * ApduIOCardAccessor.connectToSerialPort calls. It reads and writes the port's device file.
 */
package javax.comm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CommPort {

    private final File device;

    CommPort(File device) {
        this.device = device;
    }

    public InputStream getInputStream() throws IOException {
        return new FileInputStream(device);
    }

    public OutputStream getOutputStream() throws IOException {
        return new FileOutputStream(device);
    }
}
