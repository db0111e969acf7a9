package com.sun.javacard.clientlib;

import com.sun.javacard.apduio.Apdu;
import com.sun.javacard.apduio.CadClientInterface;
import com.sun.javacard.apduio.CadDevice;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Enumeration;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Card accessor that talks to a card through the apduio client. The "connection" entry of the
 * jcclient bundle selects TCP, SERIAL or PCSC; any other value aborts construction.
 */
public class ApduIOCardAccessor implements CardAccessor {
    static boolean debug = false;

    private static ResourceBundle _messages = PropertyResourceBundle.getBundle("com/sun/javacard/clientlib/MessagesBundle");
    
    private ResourceBundle params = null;
    
    public ApduIOCardAccessor() throws Exception {
        // Read the connection settings for the jcclient
        params = ResourceBundle.getBundle("jcclient");        
        // ResourceBundle.getString throws MissingResourceException for an absent key, so a bundle
        // missing a needed entry fails construction.
        String connection = params.getString("connection");
        Socket sock = null;

        // Connect to the card through TCP
        if (connection.equals("TCP")) {
            String TCP_HOST = params.getString("TCP_HOST");
                        
            int TCP_PORT = Integer.parseInt(params.getString("TCP_PORT"));
            sock = new Socket(TCP_HOST, TCP_PORT);
            // TCP_NODELAY sends each small APDU write at once instead of holding it to coalesce
            // with later data.
            sock.setTcpNoDelay(true);
            InputStream is = new BufferedInputStream(sock.getInputStream());
            OutputStream os = new BufferedOutputStream(sock.getOutputStream());

	    // Get the protocol required
	    byte proto = 0;
	    // Only "T0" and "T1" are accepted. Any other value throws before a client is created.
	    if (params.getString("protocol").equals("T0")) { 
		proto = 0;
            } else {
	        if (params.getString("protocol").equals("T1")) {
		    proto = 1;

                } else {
                // Throw exception to indicate that protocol property is incorrect		
                sock.close();
                throw new Exception(_messages.getString("error.1"));
                }
            }
            cad = CadDevice.getCadClientInstance(proto, is, os);

        // Connect to the card through the serial port
        } else if (connection.equals("SERIAL")) {
	    // Get the protocol required
	    byte proto = 0;
	    if (params.getString("protocol").equals("T0")) { 
		proto = 0;
            } else {
	        if (params.getString("protocol").equals("T1")) {
		    proto = 1;

                } else {
                // Throw exception to indicate that protocol property is incorrect		
                throw new Exception(_messages.getString("error.2"));
                }
            }

            cad = connectToSerialPort(params.getString("SERIAL_PORT"), proto);

        // Connect to the card through PCSC
        } else if (connection.equals("PCSC")) {
                
            System.out.println(_messages.getString("pcsc.1"));
            // PCSC gets no streams, unlike the TCP and serial branches.
            cad = CadDevice.getCadClientInstance((byte) -85, null, null);

        } else {
                        
            // Throw exception to indicate that connection property is incorrect
            throw new Exception(_messages.getString("error.3"));
        }

        // Power up the ICC
        try {
            cad.powerUp();
        } catch (Exception e) {
            if (sock != null) {
                sock.close();
            }
            throw e;
        }
    }
  
    /**
     * Sends one command APDU and returns the status word first, followed by Le data bytes.
     * Failures other than IOException reach the caller as an IOException carrying only the
     * message.
     */
    public byte[] exchangeAPDU(byte[] cAPDU) throws IOException {

        try {
            Apdu crefAPDU = cAPDUtoCrefapdu(cAPDU);
            if (debug) {
                System.out.println(crefAPDU);
            }
            cad.exchangeApdu(crefAPDU);
            byte[] res = crefAPDU.getResponseApduBytes();
            if (debug) {
                System.out.println(crefAPDU);
            }
        
	    // The response comes as L_e + 2 bytes. 
	    // Copy the last L_e + 2 bytes into the buffer that is sent back
	    int len = crefAPDU.getLe() + 2;
	    // Takes the last Le + 2 bytes of the response. Example: Le 3 and a 7-byte response copies
	    // bytes 2..6. A response shorter than Le + 2 makes the source offset negative, and the
	    // resulting exception is rethrown as IOException below.
	    byte[] toret = new byte[len];
	    System.arraycopy(res, res.length - len, toret, 0, len);

        
        // The data array should start with the status word.
        // The last two bytes of the toret array are the status word.
        // So swap them to the begining and adjust the array accordingly.
        byte sw1, sw2;
        // Example: d0 d1 d2 90 00 becomes 90 00 d0 d1 d2. System.arraycopy behaves as if through a
        // temporary copy, so the in-place shift right by two keeps the data intact.
        sw1 = toret[toret.length-2];
        sw2 = toret[toret.length-1];
        System.arraycopy(toret, 0, toret, 2, toret.length - 2);
        toret[0] = sw1;
        toret[1] = sw2;
               
            if (debug) {
                for (int i = 0; i < toret.length; i++) {
                    System.out.print(Integer.toHexString(toret[i] & 0xff) + " ");
                }
                System.out.println();
                System.out.println();
            }

            return toret;

        
        } catch (IOException e) {
            // Rethrown as is so the caller gets the original IOException unwrapped.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e);
            throw new IOException(e.getMessage());
        }
    }

    /** 
     * @exception Exception
     */
    public void closeCard() throws Exception {
        // Only powers the card down; this method closes no stream itself.
        cad.powerDown(true);
    }

    /**
     * Utility method.
     * Coverts C-APDU bytes to domain specific Apdu 
     * instance.
     *
     * @param capdu 
     * @return crefAPDU  
     */    
    private static Apdu cAPDUtoCrefapdu(byte[] capdu) {
        // The four header bytes are always copied, so input shorter than 4 bytes throws. The total
        // length and byte 4 then decide between short and extended forms.
        Apdu crefAPDU = new Apdu();
        System.arraycopy(capdu, 0, crefAPDU.command, 0, 4);
        byte[] d;
        short Lc, Le;
        int Lex;

        if (capdu.length == 4) {
            return crefAPDU;
        } else if (capdu.length == 5) {
            // A short Le byte is read unsigned, and 0 means 256. Example: 0x10 gives 16, 0x00
            // gives 256.
            Lex = capdu[4];
            Lex = Lex & 0x000000ff;
            if (Lex == 0) {
	      Lex = 256;
	    }
            crefAPDU.setLe(Lex);
            return crefAPDU;
        } else if (capdu.length == 7) {
          if (capdu[4] == 0) {	
		Lex = makeShort(capdu[5], capdu[6]);
		crefAPDU.setLe(Lex);
		crefAPDU.isExtended = true;
          } else if (capdu[4] == 1) {
                d = new byte[1];
                d[0] = capdu[5];
    			crefAPDU.setDataIn(d);
    		    Lex = capdu[6];
    		    Lex = Lex & 0x000000ff;
    		    if (Lex == 0) {
    		      Lex = 256;
    		    }
    		    crefAPDU.setLe(Lex);
    		} else if (capdu[4] == 2) {
    		    d = new byte[2];
    		    d[0] = capdu[5];
    		    d[1] = capdu[6];
    		    crefAPDU.setDataIn(d);
    		}
        } else if (capdu.length > 5) {
          // Extended form: byte 4 is zero, Lc is at bytes 5-6, and data starts at byte 7. A
          // trailing two-byte Le exists only when the length is Lc + 9. Example: Lc 3 means Le is
          // present at length 12.
          if (capdu[4] == 0) {	
		Lc = makeShort(capdu[5], capdu[6]);
		d = new byte[Lc];
                System.arraycopy(capdu, 7, d, 0, Lc);
		crefAPDU.setDataIn(d);
		if (capdu.length == Lc + 9) {
		    // call setLe
		    Le = makeShort(capdu[capdu.length-2], 
				   capdu[capdu.length-1]);
		    crefAPDU.setLe(Le);
		    // The extended flag is set here only for Le above 256. A smaller Le leaves the flag as
		    // it was.
		    if (Le > 256) {
		      crefAPDU.isExtended = true;
		    }
		}
          } else { // one byte length
		// Short form: Lc is read unsigned from byte 4 and data starts at byte 5. One Le byte
		// follows only when the length is Lc + 6. Example: Lc 2 puts Le at index 7 of an 8-byte
		// APDU.
		Lc = capdu[4];
		Lc = (short) (Lc & 0XFF);

		d = new byte[Lc];
                System.arraycopy(capdu, 5, d, 0, Lc);
		crefAPDU.setDataIn(d);

		if (capdu.length == Lc + 6) {
		    // call setLe
		    Le = capdu[capdu.length-1];
		    Le = (short) (Le & 0XFF);
		    if (Le == 0) { // an Le byte of 0 means 256
		      Le = 256;
		    }
		    crefAPDU.setLe(Le);
		}
	  }
        }

        return crefAPDU;
    }

    /**
     * Utility method.
     * Converts two bytes (a, b) to a
     * short value.
     *
     * @param a
     * @param b
     * @return res   
     */
    private static short makeShort(byte a, byte b) {
        // a is the high byte and b the low byte. b is masked so its sign does not spill into the
        // high byte. Example: (0x01, 0xFF) gives 0x01FF = 511.
        return (short) ((a << 8) + (b & 0xFF));
    }

        
     /**
     * Utility method. Prints the data passed
     * to stdout stream.
     * 
     * @param data
     */
    private static void printArray(byte[] data) {
        // Hex dump of sixteen bytes per line.
        for (int i = 0; i < data.length; i++) {
            if ((i != 0) && (i % 16 == 0)) {
                System.out.println();
            } 
            System.out.print(getHexString(data[i]) + " ");

        }
        System.out.println();
    }

    private static String[] dig = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    /**
     * Utility method. Converts byte value to its
     * hex representation.
     * 
     * @param i
     * @return hexString  
     */
    static String getHexString(byte i) {
        // Example: (byte)0xA5 gives "a5". The 0xff mask keeps a negative byte from producing a
        // negative index.
        return dig[(i & 0xff) >> 4] + dig[i & 0xf];
    }
        
    /**
     * javax.comm is reached only by reflection, so nothing here depends on it at compile time. If
     * it is absent at run time, error.4 is thrown.
     */
    private static CadClientInterface connectToSerialPort(String serialPort, byte protocol) throws Exception {
            
        try {
                
            // Get the class objects first
            Class c_commport = Class.forName("javax.comm.CommPort");
            Class c_commportid = Class.forName("javax.comm.CommPortIdentifier");
            Method getPortIdentifier = c_commportid.getMethod("getPortIdentifier", new Class[] {String.class});

            // Use the method to get the port identifier
            Object[] params = new Object[] { serialPort };
            Object portid = getPortIdentifier.invoke(null, params);

            // Use the portid to open the port
            Class openParamTypes[] = new Class[2];
            openParamTypes[0] = String.class;
            openParamTypes[1] = int.class;
            Method open = c_commportid.getMethod("open", openParamTypes);
            Object[] openParams = new Object[2];
            openParams[0] = "apdutool";
            // CommPortIdentifier.open takes an owner name and a timeout in milliseconds.
            openParams[1] = new Integer(30000);
            Object port = open.invoke(portid, openParams);

            // Get the inputstream and outputstream
            Method getis = c_commport.getMethod("getInputStream", null);
            Method getos = c_commport.getMethod("getOutputStream", null);
            InputStream is = (InputStream) getis.invoke(port, null);
            OutputStream os = (OutputStream) getos.invoke(port, null);
          
            return CadDevice.getCadClientInstance(protocol, new BufferedInputStream(is), new BufferedOutputStream(os));
        } catch (ClassNotFoundException e) {
          
            throw new Exception(_messages.getString("error.4"));
        } catch (Exception e) {
          // Inform the port name sent is not valid
          System.out.println(_messages.getString("error.5"));
          
          try {
                  
            // Listing the ports is best effort. Failures in it are swallowed so that error.8 is
            // still thrown.
            Class c_commportid = Class.forName("javax.comm.CommPortIdentifier");
            Method getPortIdentifiers = c_commportid.getMethod("getPortIdentifiers", null);
            Method getName = c_commportid.getMethod("getName", null);
            Enumeration portIds = (Enumeration) getPortIdentifiers.invoke(null, null);

            System.out.println(_messages.getString("error.6"));

            if ((portIds == null) || (!portIds.hasMoreElements())) {
              
              System.out.println(_messages.getString("error.7"));
            } else {
              while (portIds.hasMoreElements()) {
                Object pID = portIds.nextElement();

                System.out.println(getName.invoke(pID, null));
              }
            }
          } catch (Exception ex) {}

          throw new Exception(_messages.getString("error.8"));
        }
    }
        
    /**
     * Set once by the constructor and used by exchangeAPDU and closeCard.
     */
    protected CadClientInterface cad;
}
