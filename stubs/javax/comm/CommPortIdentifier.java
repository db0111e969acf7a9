/*
 * Stand-in for javax.comm's CommPortIdentifier: just the members that
 * ApduIOCardAccessor.connectToSerialPort calls. A port is named by its device file's path.
 */
package javax.comm;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {

    private final String name;

    private CommPortIdentifier(String name) {
        this.name = name;
    }

    /** The port of the device file at this path; throws when there is no such file. */
    public static CommPortIdentifier getPortIdentifier(String name) throws IOException {
        // A missing file gives an IOException here; javax.comm throws NoSuchPortException.
        if (!new File(name).exists()) {
            throw new IOException("no such port: " + name);
        }
        return new CommPortIdentifier(name);
    }

    /** The serial devices in /dev: ttyS*, ttyUSB* and ttyACM*. */
    public static Enumeration getPortIdentifiers() {
        Vector ports = new Vector();
        String[] names = new File("/dev").list();
        if (names != null) {
            for (String device : names) {
                if (device.matches("tty(S|USB|ACM)\\d+")) {
                    ports.add(new CommPortIdentifier("/dev/" + device));
                }
            }
        }
        return ports.elements();
    }

    public String getName() {
        return name;
    }

    /**
     * owner and timeout are ignored, and no port is ever reported in use, unlike javax.comm's
     * open, which can throw PortInUseException.
     */
    public CommPort open(String owner, int timeout) {
        return new CommPort(new File(name));
    }
}
