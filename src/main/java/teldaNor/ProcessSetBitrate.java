/*
 * Turns a requested bit rate in hertz into a one-byte clock divider. It sends the divider with
 * command 0x10, putting 0x20 in byte 3 and the divider in byte 4, with a fixed 5000 ms timeout.
 * Only the header echo is validated; no time-out state is examined.
 */
package teldaNor;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

import calvaRo.I2CWritePacketTransaction;

import java.util.logging.Level;
import java.util.logging.Logger;

import velbeTo.ReadTransactionResult;

/*******************************************************************************
 * Function Name: ProcessSetBitrate
 *
 * Description: This function specifies parameters for SET bitrate USB Command
 *
 * Input(parameters): <bitrate in (Hz) - the actually set value might be
 *                    different>
 *
 * Output(returnValue): <none>
 ******************************************************************************/

public class ProcessSetBitrate {
    CommunicationsInterface communicationClass;
    I2CWritePacketTransaction I2CWritePacketTransaction;
    private static final Logger LOGGER = Logger.getLogger(ProcessSetBitrate.class.getName());      
    
    public ProcessSetBitrate(CommunicationsInterface communicationClass) {
        this.communicationClass = communicationClass;
        this.I2CWritePacketTransaction = new I2CWritePacketTransaction(this.communicationClass);
    }

    public int PackerProcessorSetBitrate(int bitrate) throws GenericException {
    	byte usedDivider;
    	byte[] usbPacketWrite = new byte[64];
    	double clock = 48; //48 MHz
    	// Divider = 48e6 / (4 × bitrate) − 3. For 100000 Hz this gives 120 − 3 = 117, and for
    	// 400000 Hz it gives 30 − 3 = 27.
    	double realDivider = (clock*1000000)/(4 * bitrate) - 3;
    	// The cast drops any fraction. Values above 127 wrap: 50000 Hz gives 237, which is sent as
    	// byte 0xED (−19).
    	usedDivider = (byte) realDivider;
        LOGGER.log(Level.FINE, String.format("Setting bitrate of %d: calculated divier is " + 
        "%f, used divider is %d", bitrate,realDivider,usedDivider));

        usbPacketWrite[0] = (byte) 0x10;
        usbPacketWrite[1] = (byte) 0x00;
        usbPacketWrite[2] = (byte) 0x00;
        usbPacketWrite[3] = (byte) 0x20;
        usbPacketWrite[4] = usedDivider;
        // Bytes 5 to 63 stay zero from the array allocation.
        ReadTransactionResult readDataObj = I2CWritePacketTransaction.WriteI2cPacket(usbPacketWrite, 5000);
        I2CPacketHeaderValidation.I2CLevelValidation(readDataObj, 0x10);
        
        
        return 0;
    }
}
