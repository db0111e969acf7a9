/*
 * Turns the response bytes of a remote method call on a card into a Java return value, or into the
 * exception the card reports. Every response starts with a tag byte at the given offset. getObject
 * first hands that tag to throwException, which returns only for the normal tag and otherwise
 * throws through throwIt, throwSubclass or throwError. After a normal tag, getNonRemoteObject
 * reads primitive and array return types big-endian, and every other type goes to the subclass's
 * getRemoteObject. Reads that run off the end of the data become a RemoteException.
 */
package com.sun.javacard.javax.smartcard.rmiclient;

import com.sun.javacard.clientlib.CardAccessor;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.StubNotFoundException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javacard.framework.APDUException;
import javacard.framework.CardException;
import javacard.framework.CardRuntimeException;
import javacard.framework.ISOException;
import javacard.framework.PINException;
import javacard.framework.SystemException;
import javacard.framework.TransactionException;
import javacard.framework.UserException;
import javacard.framework.service.ServiceException;
import javacard.security.CryptoException;

import javacardx.biometry.BioException;
import javacardx.external.ExternalException;
import javacardx.framework.tlv.TLVException;
import javacardx.framework.util.UtilException;

public abstract class CardObjectFactory {

    /**
     * All exception texts come from this bundle; getString throws MissingResourceException if a
     * key is absent, and that exception then replaces the one being built.
     */
    private static ResourceBundle _messages = PropertyResourceBundle.getBundle("com/sun/javacard/javax/smartcard/rmiclient/MessagesBundle");

    /**
     * Tag values as signed bytes: -127 is 0x81 for a normal result, -126 (0x82) an exact
     * exception, -125 (0x83) an exception subclass and -103 (0x99) an error code.
     */
    private static final byte NORMAL_TAG             =  -127;
    private static final byte EXCEPTION_TAG          =  -126;
    private static final byte EXCEPTION_SUBCLASS_TAG =  -125;
    private static final byte ERROR_TAG              =   -103;
    
    /**
     * Reference format codes for comparing with getRemoteRefFormat's result; nothing in this class
     * reads them.
     */
    public static final byte REF_FORMAT_NONE        = 0;
    public static final byte REF_FORMAT_CLASS       = 1;
    public static final byte REF_FORMAT_INTERFACES  = 2;
    
    /**
     * Stays 0 until setINSByte is called; nothing in this class reads it except getINSByte.
     */
    private byte invokeINS = 0;
        
    public CardObjectFactory() {
    }
    
    
    /**
     * Returns the reference to the requested remote object 
     * or the actual value of the requested primitive or array type.
     * Throws a RemoteException if the response is too short
     * or the requested conversion can't be handled.
     */
      
    public Object getObject( byte[] retData, int offset, Class retClass, CardAccessor cad )
        throws RemoteException, StubNotFoundException, Exception
    {
        // Called outside the try, so an ArrayIndexOutOfBoundsException reported by the card
        // reaches the caller as itself instead of being turned into the too-short message below.
        throwException( retData, offset );

        try {
            String retClassName = retClass.getName();
            
            // Every name starting with "[" goes to getNonRemoteObject, including object and
            // multi-dimensional arrays such as "[[B", which that method then rejects with a
            // RemoteException.
            if( retClassName.startsWith("[") 
                || "boolean".equals(retClassName)        // primitive type
                || "byte".equals(retClassName) 
                || "short".equals(retClassName)
                || "int".equals(retClassName)
                || "void".equals(retClassName)
            ) {
                // handle arrays & primitive types
                return getNonRemoteObject( retData, offset, retClass );
            } 
            
            // handle remote objects
            return getRemoteObject( retData, offset, cad );
        } catch ( ArrayIndexOutOfBoundsException e ) {
            // Raised when a value or array body needs more bytes than retData holds, for example a
            // short whose second byte is missing.
            throw new RemoteException(_messages.getString("response.too_short"));
        }
    }
    
    /**
     * Receives the same offset, still pointing at the tag byte, which getObject has already
     * checked to be normal.
     */
    abstract protected Remote getRemoteObject( byte[] retData, int offset, CardAccessor cad )
        throws Exception;
    
    
    private Object getNonRemoteObject( byte[] retData, int offset, Class retClass )
        throws RemoteException, Exception
    {
        // Repeats the tag check so this method also stands alone; here the tag is already known to
        // be normal, so the check passes, and the value starts one byte later.
        throwException( retData, offset );
        offset++;
        String retClassName = retClass.getName();
        if ( "boolean".equals( retClassName ) )                           // primitive type
            return readBooleanObject( retData, offset );             
        else if ( "byte".equals( retClassName ) )             
            return readByteObject( retData, offset );             
        else if ( "short".equals( retClassName ) )      
            return readShortObject( retData, offset ); 
      	else if ( "int".equals( retClassName ) )      
            return readIntegerObject( retData, offset );                    
        else if ( "void".equals( retClassName ) )      
            return readVoidObject( retData, offset ); 
            
        else if ( "[Z".equals( retClassName ) )                           // 1-dim array type
            return readBooleanArray( retData, offset );             
        else if ( "[B".equals( retClassName ) )             
            return readByteArray( retData, offset );             
        else if ( "[S".equals( retClassName ) )      
            return readShortArray( retData, offset );
        else if ( "[I".equals( retClassName ) )      
            return readIntArray( retData, offset );    
  
        // Reached for any array name other than the four one-dimensional primitive arrays handled
        // above, for example "[J".
        throw new RemoteException( _messages.getString("other.1") );
    }
  
    
    public void setINSByte(byte ins) {
      this.invokeINS = ins;
    }
    
    public byte getINSByte() {
      return this.invokeINS;
    }
    
    /**
     * Returns the format of the remote references that the
     * created stub is able to handle.
     */
    public abstract byte getRemoteRefFormat();
       
    /**
     * Any non-zero byte reads as true, not only 1.
     */
    private boolean readBoolean( byte[] data, int offset )
    {
        if ( data[offset] == 0 ) 
            return false;
            
        return true;
    }
    
    private byte readByte( byte[] data, int offset )
    {
        return data[offset];
    }
    
    /**
     * Big-endian: bytes 0x12 0x34 give 0x1234, and 0xFF 0xFE give -2, because only the low byte is
     * masked and the high byte's sign carries into the result.
     */
    private short readShort( byte[] data, int offset )
    {
        return (short)((data[offset] << 8) | (data[offset+1] & 0xff));
    }
    
    /**
     * Big-endian, with each lower byte masked to stop sign extension; bytes 0x80 0x00 0x01 0xFF
     * give 0x800001FF, which is -2147483137.
     */
    private int readInt( byte[] data, int offset )
    {
        return (data[offset] << 24) | ((data[offset+1] << 16) & 0xff0000) | ((data[offset+2] << 8) & 0xff00)| (data[offset+3] & 0xff);
    }
    
    private Boolean readBooleanObject( byte[] data, int offset )
    {
        return new Boolean( readBoolean( data, offset ) );
    }
    
    private Byte readByteObject( byte[] data, int offset )
    {
        return new Byte( readByte( data, offset ) );
    }
       
    private Short readShortObject( byte[] data, int offset )
    {
        return new Short( readShort( data, offset ) );
    }
    
    private Integer readIntegerObject( byte[] data, int offset )
    {
        return new Integer( readInt( data, offset ) );
    }
    /**
     * A void result has no payload, since only the normal tag is needed, so nothing is read and
     * null is returned.
     */
    private Void readVoidObject( byte[] data, int offset )
    {
        return null;
    }
    
    /**
     * Array layout: one length byte, where 0xFF means a null array, then one byte per element;
     * lengths therefore run from 0 to 254.
     */
    private boolean[] readBooleanArray( byte[] data, int offset )
    {
        if ( data[offset] == (byte)0xff ) 
            return null;
            
        int size = (data[offset] & 0xff);
        offset++;
        
        boolean[] ret = new boolean[size];
        
        for ( int i = 0; i < size; i++, offset++ )
            ret[i] = readBoolean( data, offset );
    
        return ret;
    }
    
    private byte[] readByteArray( byte[] data, int offset )
    {
        if ( data[offset] == (byte)0xff ) 
            return null;
            
        int size = (data[offset] & 0xff);
        offset++;
        
        byte[] ret = new byte[size];
        
        for ( int i = 0; i < size; i++, offset++ )
            ret[i] = readByte( data, offset );
    
        return ret;
    }
    
    /**
     * Each element takes two bytes, so after the length byte the data must hold 2*size bytes; 02
     * 00 05 FF FE decodes to {5, -2}.
     */
    private short[] readShortArray( byte[] data, int offset )
    {
        if ( data[offset] == (byte)0xff ) 
            return null;
            
        int size = (data[offset] & 0xff);
        offset++;
        
        short[] ret = new short[size];
        
        for ( int i = 0; i < size; i++, offset+=2 )
            ret[i] = readShort( data, offset );
    
        return ret;
    }
    
    /**
     * Each element takes four bytes, so a length byte of 3 needs 12 more bytes; too few raise
     * ArrayIndexOutOfBoundsException, which getObject turns into a RemoteException.
     */
    private int[] readIntArray( byte[] data, int offset )
    {
        if ( data[offset] == (byte)0xff ) 
            return null;
            
        int size = (data[offset] & 0xff);
        offset++;
        
        int[] ret = new int[size];
        
        for ( int i = 0; i < size; i++, offset+=4 )
            ret[i] = readInt( data, offset );
    
        return ret;
    }
  
    
    /**
     * Returns normally only when the tag equals NORMAL_TAG; offset is moved past the tag before
     * the helpers read their fields.
     */
    private void throwException(byte[] data, int offset) throws Exception {
        byte tag;
        try{
            tag = data[offset];
            offset++;
        } catch ( ArrayIndexOutOfBoundsException e ) {
            throw new RemoteException(_messages.getString("response.too_short"));
        }
        
        // Each helper always throws, so the checks below run only when the tag did not match.
        if (tag == EXCEPTION_TAG) throwIt(data,offset);
        if (tag == EXCEPTION_SUBCLASS_TAG) throwSubclass(data, offset);
        if (tag == ERROR_TAG) throwError(data, offset);
        
        // Any other tag, for example 0x00, is rejected as unsupported.
        if (tag != NORMAL_TAG){
            throw new RemoteException(_messages.getString("unsupported.1"));
        }
    }
    
    /**
     * Reads a type byte, then a big-endian two-byte reason; type 35 with reason bytes 0x6A 0x82
     * throws an ISOException with reason 0x6A82.
     */
    private void throwIt(byte[] data, int offset) throws Exception {
        byte type;
        short reason;
        
      
        try{
            type = data[offset];
            offset++;
            reason = readShort(data, offset);
        } catch (ArrayIndexOutOfBoundsException e){
            throw new RemoteException(_messages.getString("response.too_short"));
        }
        
        switch (type) {
        // The java.lang, java.io and java.rmi types get a bundle message and drop the reason.
        case Throwable_Type: 
            throw new Exception (_messages.getString("thrown.throwable"));
        case ArithmeticException_Type:
            throw new ArithmeticException(_messages.getString("thrown.exact"));
        case ArrayIndexOutOfBoundsException_Type:
            throw new ArrayIndexOutOfBoundsException(_messages.getString("thrown.exact"));
        case ArrayStoreException_Type:
            throw new ArrayStoreException(_messages.getString("thrown.exact"));
        case ClassCastException_Type:
            throw new ClassCastException(_messages.getString("thrown.exact"));
        case Exception_Type:
            throw new Exception(_messages.getString("thrown.exact"));
        case IndexOutOfBoundsException_Type:
            throw new IndexOutOfBoundsException(_messages.getString("thrown.exact"));
        case NegativeArraySizeException_Type:
            throw new NegativeArraySizeException(_messages.getString("thrown.exact"));
        case NullPointerException_Type:
            throw new NullPointerException(_messages.getString("thrown.exact"));
        case RuntimeException_Type:
            throw new RuntimeException(_messages.getString("thrown.exact"));
        case SecurityException_Type:
            throw new SecurityException(_messages.getString("thrown.exact"));
        case java_io_IOException_Type:
            throw new IOException(_messages.getString("thrown.exact"));
        case java_rmi_RemoteException_Type:
            throw new RemoteException(_messages.getString("thrown.exact"));
        // Card framework exceptions are rebuilt from the reason alone, with no message.
        case APDUException_Type:
            throw new APDUException(reason);        
        case CardException_Type:
            throw new CardException(reason);         
        case CardRuntimeException_Type:
            throw new CardRuntimeException(reason);
        case ISOException_Type:
            throw new ISOException(reason);
        case PINException_Type:
            throw new PINException(reason);
        case SystemException_Type:
            throw new SystemException(reason);
        case TransactionException_Type:
            throw new TransactionException(reason);
        case UserException_Type:
            throw new UserException(reason);
        case CryptoException_Type:
            throw new CryptoException(reason);
        case ServiceException_Type:
            throw new ServiceException(reason);
        case BioException_Type:
            throw new BioException(reason);
        case ExternalException_Type:
            throw new ExternalException(reason);

        // util pkg exceptions
        case TLVException_Type:
            throw new TLVException(reason);
        case UtilException_Type:
            throw new UtilException(reason);

        // Type codes not listed here, including codes between the defined groups, end in a
        // RemoteException.
        default: 
            throw new RemoteException(_messages.getString("thrown.unknown"));
        }
    }
    
    /**
     * Type codes shared by throwIt and throwSubclass: 0 to 12 for the standard Java types, and 32
     * upward for card framework and extension types.
     */
    private static final byte Throwable_Type = 0;    
    private static final byte ArithmeticException_Type = 1;
    private static final byte ArrayIndexOutOfBoundsException_Type = 2;
    private static final byte ArrayStoreException_Type = 3;
    private static final byte ClassCastException_Type = 4;
    private static final byte Exception_Type = 5;
    private static final byte IndexOutOfBoundsException_Type = 6;
    private static final byte NegativeArraySizeException_Type = 7;
    private static final byte NullPointerException_Type = 8;
    private static final byte RuntimeException_Type = 9;
    private static final byte SecurityException_Type = 10;
    private static final byte java_io_IOException_Type  = 11;
    private static final byte java_rmi_RemoteException_Type = 12;
    
    private static final byte APDUException_Type = 32;
    private static final byte CardException_Type = 33;
    private static final byte CardRuntimeException_Type = 34;
    private static final byte ISOException_Type = 35;
    private static final byte PINException_Type = 36;
    private static final byte SystemException_Type = 37;
    private static final byte TransactionException_Type = 38;
    private static final byte UserException_Type = 39;
    private static final byte CryptoException_Type = 48;
    private static final byte ServiceException_Type = 64;
    private static final byte BioException_Type = 80;
    private static final byte ExternalException_Type = 96;
    
    // util pkg exceptions
    private static final byte TLVException_Type = 112;
    /**
     * 128 does not fit a signed byte, so the cast makes this -128, which matches the raw byte 0x80
     * in the switches.
     */
    private static final byte UtilException_Type = (byte)128;
    
       
    /**
     * Same layout as throwIt, but for responses tagged as a subclass of the named type, which
     * cannot be rebuilt exactly.
     */
    private void throwSubclass(byte[] data, int offset) throws Exception {
        byte type;
        short reason;
        try{
            type = data[offset];
            offset++;
            reason = readShort(data, offset);
        } catch (ArrayIndexOutOfBoundsException e){
            throw new RemoteException(_messages.getString("response.too_short"));
        }
        
        switch (type) {
        // Standard Java types are thrown as the base type itself, and only the message marks that
        // a subclass was thrown.
        case Throwable_Type: 
            throw new Exception (_messages.getString("thrown.throwable_subclass"));
        case ArithmeticException_Type:
            throw new ArithmeticException(_messages.getString("thrown.subclass"));
        case ArrayIndexOutOfBoundsException_Type:
            throw new ArrayIndexOutOfBoundsException(_messages.getString("thrown.subclass"));
        case ArrayStoreException_Type:
            throw new ArrayStoreException(_messages.getString("thrown.subclass"));
        case ClassCastException_Type:
            throw new ClassCastException(_messages.getString("thrown.subclass"));
        case Exception_Type:
            throw new Exception(_messages.getString("thrown.subclass"));
        case IndexOutOfBoundsException_Type:
            throw new IndexOutOfBoundsException(_messages.getString("thrown.subclass"));
        case NegativeArraySizeException_Type:
            throw new NegativeArraySizeException(_messages.getString("thrown.subclass"));
        case NullPointerException_Type:
            throw new NullPointerException(_messages.getString("thrown.subclass"));
        case RuntimeException_Type:
            throw new RuntimeException(_messages.getString("thrown.subclass"));
        case SecurityException_Type:
            throw new SecurityException(_messages.getString("thrown.subclass"));
        case java_io_IOException_Type:
            throw new IOException(_messages.getString("thrown.subclass"));
        case java_rmi_RemoteException_Type:
            throw new RemoteException(_messages.getString("thrown.subclass"));          
        // Card types use the local *Subclass classes, which keep the reason and return the bundle
        // text from getMessage.
        case APDUException_Type:
            throw new APDUExceptionSubclass(_messages.getString("thrown.subclass"), reason);
        case CardException_Type:
            throw new CardExceptionSubclass(_messages.getString("thrown.subclass"), reason);
        case CardRuntimeException_Type:
            throw new CardRuntimeExceptionSubclass(_messages.getString("thrown.subclass"), reason);
        case ISOException_Type:
            throw new ISOExceptionSubclass(_messages.getString("thrown.subclass"), reason);
        case PINException_Type:
            throw new PINExceptionSubclass(_messages.getString("thrown.subclass"), reason);
        case SystemException_Type:
            throw new SystemExceptionSubclass(_messages.getString("thrown.subclass"), reason);
        case TransactionException_Type:
            throw new TransactionExceptionSubclass(_messages.getString("thrown.subclass"), reason);
        case UserException_Type:
            throw new UserExceptionSubclass(_messages.getString("thrown.subclass"), reason);
        case CryptoException_Type:
            throw new CryptoExceptionSubclass(_messages.getString("thrown.subclass"), reason);
        case ServiceException_Type:
            throw new ServiceExceptionSubclass(_messages.getString("thrown.subclass"), reason);
        case BioException_Type:
            throw new BioExceptionSubclass(_messages.getString("thrown.subclass"), reason);
        case ExternalException_Type:
            throw new ExternalExceptionSubclass(_messages.getString("thrown.subclass"), reason);

        // util pkg exceptions
        case TLVException_Type:
            throw new TLVExceptionSubclass(_messages.getString("thrown.subclass"), reason);
        case UtilException_Type:
            throw new UtilExceptionSubclass(_messages.getString("thrown.subclass"), reason);
   
        default: 
            throw new RemoteException(_messages.getString("thrown.unknown_subclass"));
        }
    }
    
    /**
     * An error response has no type byte: the two-byte code follows the tag directly, so 0x99 0x00
     * 0x03 yields the error.3 message.
     */
    private void throwError(byte[] data, int offset) throws RemoteException {
        short error;
        try{
            error = readShort(data, offset);
        } catch (ArrayIndexOutOfBoundsException e){
            throw new RemoteException(_messages.getString("response.too_short"));
        }
        
        // Only codes 1 to 6 have their own message; every other code, including 0, reports
        // error.unsupported.
        switch (error) {
          case 1:
            throw new RemoteException (_messages.getString("error.1"));
          case 2:
            throw new RemoteException (_messages.getString("error.2"));
          case 3:
            throw new RemoteException (_messages.getString("error.3"));
          case 4:
            throw new RemoteException (_messages.getString("error.4"));
          case 5:
            throw new RemoteException (_messages.getString("error.5"));
          case 6:
            throw new RemoteException (_messages.getString("error.6"));
          default:
            throw new RemoteException (_messages.getString("error.unsupported"));
        }
    }
    
}
