/*
 * Adapts I2C transfer calls onto a USB-to-I2C bridge by handing each request to one of eight
 * packet helper objects, all built around one shared CommunicationsInterface, so
 * setLowerLevelCommunicationsInterface must run before any transfer. Each transfer method runs its
 * helper call in a retry loop that sorts every GenericException by comparing its exceptionType
 * text with the string constants here: disconnect and uninitialised-class errors stop at once,
 * while busy and byte-count mismatches are retried. Writes and reads take two steps, a command
 * followed by a status check or a data fetch, and both steps draw on one retry budget. A device
 * timeout calls StopI2cDataTransfer, which never returns normally, so the caller gets its
 * IOException. Other failures leave as IOException carrying the message of an internal
 * ReadWriteStopException.
 */
package calvaRo;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;
import com.microchip.scf.exceptions.ReadWriteStopException;
import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import teldaNor.ProcessGetI2CDataFromUSB;
import teldaNor.ProcessRead;
import teldaNor.ProcessReadStatus;
import teldaNor.ProcessRepeatRead;
import teldaNor.ProcessSetBitrate;
import teldaNor.ProcessStopXfer;
import teldaNor.ProcessWrite;
import teldaNor.ProcessWriteNoStop;

/**
 * Keeps the current target address and the helper objects as instance state, so every transfer
 * goes to the address last set by setI2CAddress.
 */
public class MCPUSBI2CBridgeAdapter implements I2CSoftwareLibraryCommunicationsInterface<CommunicationsInterface> {
    /**************** Stack Specific error messages    *****************/
static final String USB_DISCONN = "USB Packet Not Verified. Device Disconnected";
/**
 * Every loop retries this type and I2C_DEVICE_BUSY. Matching is by compareTo returning 0, which
 * means exact text equality with exceptionType.
 */
static final String USB_BYTES_NOMATCH= "USB Packet Not Verified. Number of Read Bytes do not match with the expected value";

// Bridge I2C error messages
static final String I2C_DEVICE_TIMEOUT = "I2C Packet Error. Device Timed-out";
/**
 * The trailing space is part of the value, so an exceptionType without it would not match this
 * branch and would not be retried.
 */
static final String I2C_DEVICE_BUSY = "I2C Packet Error. Device Busy ";
/**
 * Only the data-fetch loops in ReadI2cData and RepeatReadI2cData test this type. In every other
 * loop it matches no branch and falls through to the break.
 */
static final String I2C_GET_DATA_FAILURE = "I2C Packet Error. Please disregard the data ";

/**
 * Like USB_DISCONN, this type ends every method at once without using up a retry.
 */
static final String COMM_CLASS_NOT_INIT = "Communication Class Not Initialized. Transaction cannot be completed";

    /**
     * Stored as 0 to 255 by setI2CAddress and passed as an int to the write and read helpers.
     */
    int i2cAddress;
    /**
     * The same instance is handed to all eight helpers, so they all work through this one object.
     */
    CommunicationsInterface communicationClass;
    /**
     * These are all null until setLowerLevelCommunicationsInterface runs, so any transfer before
     * that throws NullPointerException rather than the COMM_CLASS_NOT_INIT path.
     */
    ProcessStopXfer ProcessStopXfer;
    ProcessWrite ProcessWrite;
    ProcessReadStatus ProcessReadStatus;
    ProcessRead ProcessRead;
    ProcessWriteNoStop ProcessWriteNoStop;
    ProcessRepeatRead ProcessRepeatRead;
    ProcessGetI2CDataFromUSB ProcessGetI2CDataFromUSB;
    ProcessSetBitrate ProcessSetBitrate;

    /**
     * Retry branches log at FINE, so repeated busy or mismatch errors show only when FINE is
     * enabled for this logger.
     */
    private static final Logger LOGGER = Logger.getLogger(MCPUSBI2CBridgeAdapter.class.getName());

    /**
     * Calling this again replaces the interface and rebuilds every helper around the new one.
     */
    @Override
    public void setLowerLevelCommunicationsInterface(CommunicationsInterface commInterface) {
       communicationClass = commInterface;
       ProcessStopXfer=new ProcessStopXfer(communicationClass);
       ProcessWrite=new ProcessWrite(communicationClass);
       ProcessReadStatus=new ProcessReadStatus(communicationClass);
       ProcessRead=new ProcessRead(communicationClass);
       ProcessWriteNoStop=new ProcessWriteNoStop(communicationClass);
       ProcessRepeatRead=new ProcessRepeatRead(communicationClass);
       ProcessGetI2CDataFromUSB=new ProcessGetI2CDataFromUSB(communicationClass);
       ProcessSetBitrate=new ProcessSetBitrate(communicationClass);
      
    }

    /**
     * Returns 0 once the bitrate packet is accepted; ends in IOException when all 5 attempts fail,
     * or at once on disconnect or an uninitialised communication class.
     */
    @Override
    public int setBitrate(int bitrate) throws IOException {
        try {
            // Five attempts in total, and each busy or mismatch reply uses one. For example, five
            // such replies in a row count 5 down to 0 and end the loop.
            int retriesLeft = 5;
            while (retriesLeft != 0) {
                try {

                    ProcessSetBitrate.PackerProcessorSetBitrate(bitrate);
                } catch (GenericException ex) {

                    // Disconnect is thrown straight out as ReadWriteStopException, which the outer
                    // catch turns into IOException.
                    if (USB_DISCONN.compareTo(ex.exceptionType) == 0) {
                        LOGGER.log(Level.SEVERE, "Device Disconnected: " + (ex.toString()), ex);
                        throw new ReadWriteStopException("Device Disconnected");
                    } else if (COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0) {
                        LOGGER.log(Level.SEVERE, "Communication Class Not Initialized. Transaction cannot be completed: " + (ex.toString()), ex);
                        throw new ReadWriteStopException("Communication Class Not Initialized. Transaction cannot be completed");
                    } else if ((USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0) || (I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0)) {
                        // Decrementing and then continuing skips the break, so only these two
                        // types lead to another attempt. The loop condition stops it when the
                        // count reaches 0.
                        retriesLeft = retriesLeft - 1;
                        LOGGER.log(Level.FINE, "In setBitrate(). Device Busy / USB bytes do not match. " + (ex.toString()), ex);
                        continue;
                    }
                }
                // Reached after a call that returns normally, and also after an exceptionType that
                // matches no branch, such as I2C_DEVICE_TIMEOUT, which has no branch here.
                break;
            }
            // The break leaves retriesLeft at 1 or more, so it is 0 only when every attempt ended
            // in a retried error.
            if (retriesLeft == 0) {
                LOGGER.log(Level.SEVERE, "setBitrate Transaction Failed");
                throw new ReadWriteStopException("setBitrate Transaction Failed");
            }
            return 0;
        } catch (ReadWriteStopException ex) {
            LOGGER.log(Level.SEVERE, "IOException: " + (ex.toString()), ex);
            // Only the message is carried over; the ReadWriteStopException is not attached to the
            // IOException as its cause.
            throw new IOException(ex.getMessage());
        }
    }

    @Override
    public void setI2CAddress(byte address) {
        // Masking keeps the unsigned value. For example, byte 0xA0 (-96) is stored as 160 rather
        // than -96.
        i2cAddress = address & 0xFF;
    }

    @Override
    public byte getI2CAddress() {
        // Narrowing back to byte restores the same bit pattern, so a stored 160 is returned as
        // -96.
        return (byte) i2cAddress;
    }

    /**
     * Writes data, then runs a status check, and returns 0 on success. The status step starts only
     * after the write step succeeds and uses whatever retries are left. For example, two busy
     * replies while writing leave three for the status check.
     */
    @Override
    public int WriteI2cData(byte[] data, int timeoutMS) throws IOException {
        try {
            int retriesLeft = 5;
            // At most 60 bytes per call: 60 is allowed and 61 is rejected before any packet is
            // sent. A null array throws NullPointerException here.
            if (data.length > 60) {

                LOGGER.log(Level.SEVERE, "Data buffer overflow detected. Maximum 60 bytes of data writes in one transaction");
                throw new ReadWriteStopException("Data buffer overflow detected. Maximum 60 bytes of data writes in one transaction");
            }
            // Loop around and keep retrying the packet till success or for 5 retries 
            while (retriesLeft != 0) {
                try {

                    // i2cAddress is the value from setI2CAddress, or 0 if that was never called.
                    ProcessWrite.PackerProcessorWrite(i2cAddress, data, timeoutMS);
                } catch (GenericException ex) {

                    if (USB_DISCONN.compareTo(ex.exceptionType) == 0) {
                        LOGGER.log(Level.FINE, "In WriteI2cData(). Device Disconnected. " + (ex.toString()), ex);
                        throw new ReadWriteStopException("Device Disconnected");
                    } else if (COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0) {
                        LOGGER.log(Level.SEVERE, "Communication Class Not Initialized. Transaction cannot be completed" + (ex.toString()), ex);
                        throw new ReadWriteStopException("Communication Class Not Initialized. Transaction cannot be completed");
                    } else if ((USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0) || (I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0)) {
                        retriesLeft = retriesLeft - 1;
                        LOGGER.log(Level.FINE, "In WriteI2cData(). Device Busy / USB bytes do not match.");
                        continue;
                    } else if (I2C_DEVICE_TIMEOUT.compareTo(ex.exceptionType) == 0) {

                        // This branch has no continue. StopI2cDataTransfer never returns normally,
                        // so its IOException leaves this method directly, passing the
                        // ReadWriteStopException catch below, and the decrement has no later
                        // effect.
                        retriesLeft = retriesLeft - 1;
                        LOGGER.log(Level.FINE, "In WriteI2cData(). Device Hung / State locked. Stopping transaction. ");
                        StopI2cDataTransfer(timeoutMS);
                    }
                }
                break;
            }
            // if all retries are used up
            if (retriesLeft == 0) {
                LOGGER.log(Level.SEVERE, "WriteI2CData Transaction Failed");
                throw new ReadWriteStopException("WriteI2CData Transaction Failed");
            }
            // Loop around and keep retrying the status check with the remaining retries
            while (retriesLeft != 0) {
                try {

                    // Runs only after the write packet succeeds, with the same retry and error
                    // rules as the write loop.
                    ProcessReadStatus.PackerProcessorReadStatus(timeoutMS);
                } catch (GenericException ex) {

                    if (USB_DISCONN.compareTo(ex.exceptionType) == 0) {
                        LOGGER.log(Level.SEVERE, "Device Disconnected" + (ex.toString()), ex);
                        throw new ReadWriteStopException("Device Disconnected");
                    } else if (COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0) {
                        LOGGER.log(Level.SEVERE, "Communication Class Not Initialized. Transaction cannot be completed");
                        throw new ReadWriteStopException("Communication Class Not Initialized. Transaction cannot be completed");
                    } else if ((USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0) || (I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0)) {
                        retriesLeft = retriesLeft - 1;
                        LOGGER.log(Level.FINE, "In WriteI2cData(). Device Busy / USB bytes do not match.");
                        continue;
                    } else if (I2C_DEVICE_TIMEOUT.compareTo(ex.exceptionType) == 0) {

                        retriesLeft = retriesLeft - 1;
                        LOGGER.log(Level.FINE, "In WriteI2cData(). Device Hung / State locked. Stopping transaction. ");
                        StopI2cDataTransfer(timeoutMS);
                    }
                }
                break;
            }
            // if all retries are used up
            if (retriesLeft == 0) {
                LOGGER.log(Level.SEVERE, "WriteI2CData Status Check Transaction Failed");
                throw new ReadWriteStopException("WriteI2CData Status Check Transaction Failed");
            }
            return 0;
        } catch (ReadWriteStopException ex) {

            // This method rethrows without logging, so any record of the failure comes from the
            // branch that threw.
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Sends a read command for data.length bytes, then fetches the bytes into data and returns the
     * count the fetch helper reports.
     */
    @Override
    public int ReadI2cData(byte[] data, int timeoutMS) throws IOException {
        try {
            // Reads allow 200 attempts against 5 for writes. The fetch loop shares this budget, so
            // three busy replies on the command leave 197 for fetching.
            int retriesLeft = 200;
            int byteCount = 0;
            // The 60-byte limit matches the write methods, and data.length is also the byte count
            // requested in the command step.
            if (data.length > 60) {
                LOGGER.log(Level.SEVERE, "Data buffer overflow. Maximum 60 bytes of data reads in one transaction");
                throw new ReadWriteStopException("Data buffer overflow. Maximum 60 bytes of data reads in one transaction");
            }
            // Loop around and keep retrying the packet till success or for 200 retries 
            while (retriesLeft != 0) {
                try {

                    // Only the length is sent here; the bytes themselves come back in the fetch
                    // step below.
                    ProcessRead.PackerProcessorRead(i2cAddress, data.length, timeoutMS);
                } catch (GenericException ex) {

                    if (USB_DISCONN.compareTo(ex.exceptionType) == 0) {
                        LOGGER.log(Level.FINE, "In ReadI2cData() -> ReadI2C. Device Disconnected");
                        LOGGER.log(Level.SEVERE, "Device Disconnected");
                        throw new ReadWriteStopException("Device Disconnected");
                    } else if (COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0) {
                        LOGGER.log(Level.SEVERE, "Communication Class Not Initialized. Transaction cannot be completed");
                        throw new ReadWriteStopException("Communication Class Not Initialized. Transaction cannot be completed");
                    } else if ((USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0) || (I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0)) {
                        retriesLeft = retriesLeft - 1;
                        LOGGER.log(Level.FINE, "In ReadI2cData() -> ReadI2C. Device Busy / USB bytes do not match.");
                        continue;
                    } else if (I2C_DEVICE_TIMEOUT.compareTo(ex.exceptionType) == 0) {

                        retriesLeft = retriesLeft - 1;
                        LOGGER.log(Level.FINE, "In ReadI2cData() -> ReadI2C. Device Hung / State locked. Stopping transaction. ");
                        StopI2cDataTransfer(timeoutMS);
                    }
                }
                // Reached after success or after an unmatched type. A timeout never gets here,
                // because StopI2cDataTransfer throws.
                break;
            }
            // if all retries are used up
            if (retriesLeft == 0) {
                LOGGER.log(Level.SEVERE, "ReadI2CData Transaction Failed");
                throw new ReadWriteStopException("ReadI2CData Transaction Failed");
            }
            // Loop around and keep retrying the data fetch with the remaining retries
            while (retriesLeft != 0) {
                try {

                    // The helper fills data in place, and its return value becomes this method's
                    // result.
                    byteCount = ProcessGetI2CDataFromUSB.PackerProcessorGetI2CData(i2cAddress, data, timeoutMS);
                } catch (GenericException ex) {

                    if (USB_DISCONN.compareTo(ex.exceptionType) == 0) {
                        LOGGER.log(Level.FINE, "In ReadI2cData() -> GetI2CData. Device Disconnected. " + (ex.toString()), ex);
                        LOGGER.log(Level.SEVERE, "Device Disconnected. " + (ex.toString()), ex);
                        throw new ReadWriteStopException("Device Disconnected");
                    } else if (COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0) {
                        LOGGER.log(Level.SEVERE, "Communication Class Not Initialized. Transaction cannot be completed. " + (ex.toString()), ex);
                        throw new ReadWriteStopException("Communication Class Not Initialized. Transaction cannot be completed");
                    } else if ((USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0) || (I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0) || (I2C_GET_DATA_FAILURE.compareTo(ex.exceptionType) == 0)) {
                        retriesLeft = retriesLeft - 1;
                        LOGGER.log(Level.FINE, "In ReadI2cData() -> GetI2CData. Device Busy / USB bytes do not match / Bad Data. " + (ex.toString()), ex);
                        continue;
                    } else if (I2C_DEVICE_TIMEOUT.compareTo(ex.exceptionType) == 0) {
                        retriesLeft = retriesLeft - 1;
                        LOGGER.log(Level.FINE, "In ReadI2cData() -> GetI2CData. Device Hung / State locked. Stopping transaction. " + (ex.toString()), ex);
                        StopI2cDataTransfer(timeoutMS);
                    }
                }
                break;
            }
            // if all retries are used up
            if (retriesLeft == 0) {
                LOGGER.log(Level.SEVERE, "ReadI2CDataFromUSB Transaction Failed");
                throw new ReadWriteStopException("ReadI2CDataFromUSB Transaction Failed");
            }
           
            // Returns the helper's count as-is; this code does not compare it with data.length.
            return byteCount;
            
        } catch (ReadWriteStopException ex) {
            // The IOException text comes from the internal exception. For example, it reads
            // "ReadI2CData Transaction Failed" when all 200 attempts go to the command step.
            LOGGER.log(Level.SEVERE, "IOException: " + (ex.toString()), ex);
            throw new IOException(ex.getMessage());
        }
    }

   

   /**
    * Sends the stop packet with up to five attempts and never returns normally: every path ends in
    * IOException. On success the message tells the caller that the interrupted transfer must be
    * retried.
    */
   @Override
    public int StopI2cDataTransfer(int timeoutMS) throws IOException {
        
        try {
            int retriesLeft = 5;
            // Loop around and keep retrying the packet till success or for 5 retries 
            while (retriesLeft != 0) {
                try {

                    // There is no timeout branch in this method, so it never calls itself. A
                    // timeout type falls to the break and counts as a completed stop.
                    ProcessStopXfer.PackerProcessorStopXfer(timeoutMS);
                } catch (GenericException ex) {

                    if (USB_DISCONN.compareTo(ex.exceptionType) == 0) {
                        LOGGER.log(Level.FINE, "In StopI2cDataTransfer(). Device Disconnected. " + (ex.toString()), ex);
                        LOGGER.log(Level.SEVERE, "Device Disconnected" + (ex.toString()), ex);
                        throw new ReadWriteStopException("Device Disconnected");
                    } else if (COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0) {
                        LOGGER.log(Level.SEVERE, "Communication Class Not Initialized. Transaction cannot be completed. " + (ex.toString()), ex);
                        throw new ReadWriteStopException("Communication Class Not Initialized. Transaction cannot be completed");
                    } else if ((USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0) || (I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0)) {
                        retriesLeft = retriesLeft - 1;
                        LOGGER.log(Level.FINE, "In StopI2cDataTransfer(). Device Busy / USB bytes do not match." + (ex.toString()), ex);
                        continue;
                    }
                }
                break;
            }
            // if all retries are used up
            if (retriesLeft == 0) {
                LOGGER.log(Level.SEVERE, "StopXfer Transaction Failed");
                throw new ReadWriteStopException("StopXfer Transaction Failed");
            } else {
                // Success is still thrown because the transfer that requested the stop did not
                // complete, which is why the method has no return statement.
                LOGGER.log(Level.SEVERE, "StopXfer Transaction Succeeded. Device state reset. Read/Write transaction failed. Please retry.");
                throw new ReadWriteStopException("StopXfer Transaction Succeeded. Device state reset. Read/Write transaction failed. Please retry.");
            }
        } catch (ReadWriteStopException ex) {
            
            // The transfer methods in this class do not catch this, so it propagates out of
            // whichever of them requested the stop.
            throw new IOException(ex.getMessage());
        }
    }
    
    
    
    
    
   /**
    * Same two-step pattern, limits and shared five-attempt budget as WriteI2cData, differing only
    * in using ProcessWriteNoStop for the first step.
    */
   @Override
    public int WriteI2cDataNoStop(byte[] data, int timeoutMS) throws IOException {
        try {
            int retriesLeft = 5;
            if (data.length > 60) {

                LOGGER.log(Level.SEVERE, "Data buffer overflow detected. Maximum 60 bytes of data writes in one transaction");
                throw new ReadWriteStopException("Data buffer overflow detected. Maximum 60 bytes of data writes in one transaction");
            }
            // Loop around and keep retrying the packet till success or for 5 retries 
            while (retriesLeft != 0) {
                try {

                    // A timeout here still calls StopI2cDataTransfer, ending this call with that
                    // method's IOException.
                    ProcessWriteNoStop.PackerProcessorWriteNoStop(i2cAddress, data, timeoutMS);
                } catch (GenericException ex) {

                    if (USB_DISCONN.compareTo(ex.exceptionType) == 0) {
                        LOGGER.log(Level.FINE, "In WriteI2cData(). Device Disconnected. " + (ex.toString()), ex);
                        LOGGER.log(Level.SEVERE, "Device Disconnected" + (ex.toString()), ex);
                        throw new ReadWriteStopException("Device Disconnected");
                    } else if (COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0) {
                        LOGGER.log(Level.SEVERE, "Communication Class Not Initialized. Transaction cannot be completed" + (ex.toString()), ex);
                        throw new ReadWriteStopException("Communication Class Not Initialized. Transaction cannot be completed");
                    } else if ((USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0) || (I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0)) {
                        retriesLeft = retriesLeft - 1;
                        LOGGER.log(Level.FINE, "In WriteI2cData(). Device Busy / USB bytes do not match." + (ex.toString()), ex);
                        continue;
                    } else if (I2C_DEVICE_TIMEOUT.compareTo(ex.exceptionType) == 0) {

                        retriesLeft = retriesLeft - 1;
                        LOGGER.log(Level.FINE, "In WriteI2cData(). Device Hung / State locked. Stopping transaction. " + (ex.toString()), ex);
                        StopI2cDataTransfer(timeoutMS);
                    }
                }
                break;
            }
            // if all retries are used up
            if (retriesLeft == 0) {
                LOGGER.log(Level.SEVERE, "WriteI2CData Transaction Failed");
                throw new ReadWriteStopException("WriteI2CData Transaction Failed");
            }
            // Loop around and keep retrying the status check with the remaining retries
            while (retriesLeft != 0) {
                try {

                    // The status check uses the same helper and rules as in WriteI2cData, with
                    // whatever attempts the write loop left.
                    ProcessReadStatus.PackerProcessorReadStatus(timeoutMS);
                } catch (GenericException ex) {

                    if (USB_DISCONN.compareTo(ex.exceptionType) == 0) {
                        LOGGER.log(Level.FINE, "In WriteI2cData(). Device Disconnected" + (ex.toString()), ex);
                        LOGGER.log(Level.SEVERE, "Device Disconnected" + (ex.toString()), ex);
                        throw new ReadWriteStopException("Device Disconnected");
                    } else if (COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0) {
                        LOGGER.log(Level.SEVERE, "Communication Class Not Initialized. Transaction cannot be completed." + (ex.toString()), ex);
                        throw new ReadWriteStopException("Communication Class Not Initialized. Transaction cannot be completed");
                    } else if ((USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0) || (I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0)) {
                        retriesLeft = retriesLeft - 1;
                        LOGGER.log(Level.FINE, "In WriteI2cData(). Device Busy / USB bytes do not match." + (ex.toString()), ex);
                        continue;
                    } else if (I2C_DEVICE_TIMEOUT.compareTo(ex.exceptionType) == 0) {

                        retriesLeft = retriesLeft - 1;
                        LOGGER.log(Level.FINE, "In WriteI2cData(). Device Hung / State locked. Stopping transaction. " + (ex.toString()), ex);
                        StopI2cDataTransfer(timeoutMS);
                    }
                }
                break;
            }
            // if all retries are used up
            if (retriesLeft == 0) {
                LOGGER.log(Level.SEVERE, "WriteI2CData Status Check Transaction Failed");
                throw new ReadWriteStopException("WriteI2CData Status Check Transaction Failed");
            }
            // As in WriteI2cData, the result is 0 on every successful return.
            return 0;
        } catch (ReadWriteStopException ex) {
            LOGGER.log(Level.SEVERE, "IOException: " + (ex.toString()), ex);
            throw new IOException(ex.getMessage());
        }
    }
    
    
    
 /**
  * Same command-then-fetch pattern and 200-attempt budget as ReadI2cData. Only the first step
  * differs, using ProcessRepeatRead, and the fetch reuses ProcessGetI2CDataFromUSB.
  */
 @Override
    public int RepeatReadI2cData(byte[] data, int timeoutMS) throws IOException {
        try {
            int retriesLeft = 200;
            int byteCount = 0;
            if (data.length > 60) {
                LOGGER.log(Level.SEVERE, "Data buffer overflow. Maximum 60 bytes of data reads in one transaction");
                throw new ReadWriteStopException("Data buffer overflow. Maximum 60 bytes of data reads in one transaction");
            }
            // Loop around and keep retrying the packet till success or for 200 retries 
            while (retriesLeft != 0) {
                try {

                    // Requests data.length bytes, so the largest request is 60, the most the size
                    // check above lets through.
                    ProcessRepeatRead.PackerProcessorRepeatRead(i2cAddress, data.length, timeoutMS);
                } catch (GenericException ex) {

                    if (USB_DISCONN.compareTo(ex.exceptionType) == 0) {
                        LOGGER.log(Level.FINE, "In ReadI2cData() -> ReadI2C. Device Disconnected" + (ex.toString()), ex);
                        LOGGER.log(Level.SEVERE, "Device Disconnected" + (ex.toString()), ex);
                        throw new ReadWriteStopException("Device Disconnected");
                    } else if (COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0) {
                        LOGGER.log(Level.SEVERE, "Communication Class Not Initialized. Transaction cannot be completed. " + (ex.toString()), ex);
                        throw new ReadWriteStopException("Communication Class Not Initialized. Transaction cannot be completed");
                    } else if ((USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0) || (I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0)) {
                        retriesLeft = retriesLeft - 1;
                        LOGGER.log(Level.FINE, "In ReadI2cData() -> ReadI2C. Device Busy / USB bytes do not match." + (ex.toString()), ex);
                        continue;
                    } else if (I2C_DEVICE_TIMEOUT.compareTo(ex.exceptionType) == 0) {

                        retriesLeft = retriesLeft - 1;
                        LOGGER.log(Level.FINE, "In ReadI2cData() -> ReadI2C. Device Hung / State locked. Stopping transaction. " + (ex.toString()), ex);
                        StopI2cDataTransfer(timeoutMS);
                    }
                }
                break;
            }
            // if all retries are used up
            if (retriesLeft == 0) {
                LOGGER.log(Level.SEVERE, "ReadI2CData Transaction Failed");
                throw new ReadWriteStopException("ReadI2CData Transaction Failed");
            }

            // Loop around and keep retrying the data fetch with the remaining retries
            while (retriesLeft != 0) {
                try {

                    // Identical to the fetch in ReadI2cData, including the retry on
                    // I2C_GET_DATA_FAILURE.
                    byteCount = ProcessGetI2CDataFromUSB.PackerProcessorGetI2CData(i2cAddress, data, timeoutMS);
                } catch (GenericException ex) {

                    if (USB_DISCONN.compareTo(ex.exceptionType) == 0) {
                        LOGGER.log(Level.FINE, "In ReadI2cData() -> GetI2CData. Device Disconnected" + (ex.toString()), ex);
                        LOGGER.log(Level.SEVERE, "Device Disconnected" + (ex.toString()), ex);
                        throw new ReadWriteStopException("Device Disconnected");
                    } else if (COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0) {
                        LOGGER.log(Level.SEVERE, "Communication Class Not Initialized. Transaction cannot be completed");
                        throw new ReadWriteStopException("Communication Class Not Initialized. Transaction cannot be completed");
                    } else if ((USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0) || (I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0) || (I2C_GET_DATA_FAILURE.compareTo(ex.exceptionType) == 0)) {
                        retriesLeft = retriesLeft - 1;
                        LOGGER.log(Level.FINE, "In ReadI2cData() -> GetI2CData. Device Busy / USB bytes do not match / Bad Data." + (ex.toString()), ex);
                        continue;
                    } else if (I2C_DEVICE_TIMEOUT.compareTo(ex.exceptionType) == 0) {
                        retriesLeft = retriesLeft - 1;
                        LOGGER.log(Level.FINE, "In ReadI2cData() -> GetI2CData. Device Hung / State locked. Stopping transaction. " + (ex.toString()), ex);
                        StopI2cDataTransfer(timeoutMS);
                    }
                }
                break;
            }
            // if all retries are used up
            if (retriesLeft == 0) {
                LOGGER.log(Level.SEVERE, "ReadI2CDataFromUSB Transaction Failed");
                throw new ReadWriteStopException("ReadI2CDataFromUSB Transaction Failed");
            }

            // Reached only after a fetch returned normally or hit an unmatched type, so byteCount
            // holds the last value the fetch helper returned, or 0 if none did.
            return byteCount;
            
        } catch (ReadWriteStopException ex) {
            LOGGER.log(Level.SEVERE, "IOException. " + (ex.toString()), ex);
            throw new IOException(ex.getMessage());
        }
    }

    
  
    
}
