/*
 * Checks a response header: byte 0 must echo the command code that was sent, and byte 1 must be
 * zero. Any other combination is logged and thrown as GenericException with a device-busy message.
 */
package teldaNor;

import com.microchip.scf.exceptions.GenericException;

import java.util.logging.Level;
import java.util.logging.Logger;

import velbeTo.ReadTransactionResult;

/*******************************************************************************
 * Function Name: I2CPacketHeaderValidation
 *
 * Description: Validation of USB packet HEADERS after write and read operation 
 *
 * Input(parameters): <USBpacketReadFromUSB, commandByte>
 *
 * Output(returnValue): error code
 ******************************************************************************/

public class I2CPacketHeaderValidation {
    private static final Logger LOGGER = Logger.getLogger(I2CPacketHeaderValidation.class.getName());
    
    public static int I2CLevelValidation(ReadTransactionResult readDataObj, int usbCommand) throws GenericException  {

        // The command is cast to byte so that codes above 0x7F still match the signed buffer byte.
        // For example, 0x91 becomes -111 on both sides.
        if (!(readDataObj.usbPacketRead[0] == (byte)usbCommand && readDataObj.usbPacketRead[1] == 0x00)) {
            LOGGER.log(Level.SEVERE, "I2C Packet Error. Device Busy ");
            throw new GenericException("I2C Packet Error. Device Busy ");
        }
        
        // Always 0. Failure is signalled only by the exception.
        return 0;
    }   
}
