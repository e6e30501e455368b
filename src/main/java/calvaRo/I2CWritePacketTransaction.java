/*
 * Sends one 64-byte command packet on the output stream of a communications interface and reads
 * back one 64-byte response from its input stream. The response is wrapped in a
 * ReadTransactionResult. Each failure is logged at SEVERE and rethrown as GenericException: a null
 * interface, an I/O error, or a response of the wrong size. Callers therefore get either a full
 * 64-byte packet or an exception.
 */
package calvaRo;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import velbeTo.ReadTransactionResult;

/********************************************************************************************************
 * Function Name: I2CWritePacketTransaction
 *
 * Description: This class performs the USB Write Transaction and reads back the response packet
 *
 * Input(parameters): <communicationClass>
 ********************************************************************************************************/
public class I2CWritePacketTransaction {
    /**
     * Shared interface that supplies both streams. It may be null, and that is only detected when
     * a transaction runs.
     */
    CommunicationsInterface communicationClass;
    private static final Logger LOGGER = Logger.getLogger(I2CWritePacketTransaction.class.getName());
    
    /**
     * Stores the interface as given, with no null check at this point.
     */
    public I2CWritePacketTransaction(CommunicationsInterface communicationClass) {
        this.communicationClass = communicationClass;
    } 
    
    /********************************************************************************************************
     * Function Name: WriteI2cPacket
     *
     * Description:  This function calls write and read functions and store the data read by the USB read to the 
     * data structure READ class
     *
     * Input(parameters): <usbPacketWrite, timeoutMS>
     *
     * Output(returnValue): <ReadClassObject>
     * ********************************************************************************************************/
    public ReadTransactionResult WriteI2cPacket(byte [] usbPacketWrite, int timeoutMS) throws GenericException{
        int usbByteCount = 0;
        // Fixed at 64 bytes, the same size as the request packets that the command classes build.
        byte[] usbPacketRead = new byte[64];
        ReadTransactionResult readDataObj = new ReadTransactionResult();
        
        // Checked before any I/O, so a missing interface ends in GenericException rather than
        // NullPointerException.
        if (this.communicationClass == null) {
            LOGGER.log(Level.SEVERE, "Communication Class Not Initialized. Transaction cannot be completed");
            throw new GenericException("Communication Class Not Initialized. Transaction cannot be completed");
        }

        try {
            // The whole array is written in one call. Its length is not checked here.
            this.communicationClass.getOutputStream().write(usbPacketWrite);
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "USB Packet Not Verified. Number of Read Bytes do not match with the expected value. " + ex.toString(), ex);
            throw new GenericException("USB Packet Not Verified. Number of Read Bytes do not match with the expected value");
        }

        // Clears the buffer so that any bytes the read does not fill stay zero.
        for (int i = 0; i < usbPacketRead.length; i++) {
            usbPacketRead[i] = 0;
        }

        try {            
            // A single read call that may return fewer than 64 bytes, or -1 at end of stream. The
            // branches below treat both as failures.
            usbByteCount = this.communicationClass.getInputStream().read(usbPacketRead);
            
            // Zero bytes is reported as a disconnect. A count of -1, or any other count besides
            // 64, falls into the size-mismatch branch.
            if (usbByteCount == 0) {
               LOGGER.log(Level.SEVERE, "USB Packet Not Verified. Device Disconnected");
               throw new GenericException("USB Packet Not Verified. Device Disconnected");
            }
            else if(usbByteCount != 64){
               LOGGER.log(Level.SEVERE, "USB Packet Not Verified. Number of Read Bytes do not match with the expected value");
               throw new GenericException("USB Packet Not Verified. Number of Read Bytes do not match with the expected value");
            }
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "USB Packet Not Verified. Number of Read Bytes do not match with the expected value");
            throw new GenericException("USB Packet Not Verified. Number of Read Bytes do not match with the expected value");
        }              
        // Only reached when the count is exactly 64, so the stored count is always 64.
        readDataObj.setParametersUSB(usbByteCount, usbPacketRead);   
        return(readDataObj);
    }
}
