/*
 * Copies the payload of a get-data response into the caller's array and returns the byte count
 * found in response byte 3. Malformed cases are logged and thrown as GenericException.
 */
package teldaNor;

import com.microchip.scf.exceptions.GenericException;

import java.util.logging.Level;
import java.util.logging.Logger;

import velbeTo.ReadTransactionResult;

/*******************************************************************************
 * Function Name: UnpackUSBPacketToI2CData
 *
 * Description: Un-pack USB packet to I2C data only for getData USB command
 *
 * Input(parameters): <dataReceived, USBPacketRead> 
 *
 * Output(returnValue): <numberOfBytesReceived>
 ******************************************************************************/

public class UnpackUSBPacketToI2CData {
    private static final Logger LOGGER = Logger.getLogger(UnpackUSBPacketToI2CData.class.getName());    
    
    public static int unpackReadData(byte[] dataReceived, ReadTransactionResult readDataObj) throws GenericException {
        int numberOfBytesReceived = 0;
        
        // Rejects three cases. A request for more than 60 bytes would read past index 63, since 4
        // + 60 = 64. A non-positive count is also rejected, as is a byte 3 equal to 0x7F.
        if (dataReceived.length > 60 || readDataObj.usbByteCount <= 0 || readDataObj.usbPacketRead[3] == 0x7F) {
            LOGGER.log(Level.SEVERE, "I2C Packet Error. Please disregard the data ");
            throw new GenericException("I2C Packet Error. Please disregard the data ");
        }  

        // The signed byte widens to int, so values from 0x80 to 0xFF come out negative.
        numberOfBytesReceived = readDataObj.usbPacketRead[3];

        // The copy length comes from the caller's array rather than from byte 3. It can therefore
        // differ from the returned count.
        for (int i = 0; i < dataReceived.length; i++) {
           dataReceived[i] = readDataObj.usbPacketRead[4 + i];
        }
        
        return numberOfBytesReceived;
    }
}
