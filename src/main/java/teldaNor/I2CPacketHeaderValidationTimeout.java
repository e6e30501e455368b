/*
 * Inspects one response byte, at an index chosen by the caller. The packet is rejected if that
 * byte equals any of eight I2CMasterStateCodes constants: seven whose names mark time-outs, and
 * one address NACK-and-stop state. The command classes pass index 2, except the status command,
 * which passes 8. Any other value passes, and 0 is returned.
 */
package teldaNor;

import com.microchip.scf.exceptions.GenericException;

import java.util.logging.Level;
import java.util.logging.Logger;

import valnoRex.I2CMasterStateCodes;
import velbeTo.ReadTransactionResult;

/*******************************************************************************
 * Function Name: I2CPacketHeaderValidationTimeout
 *
 * Description: Time-out packet header Validation of USB packet     
 *
 * Input(parameters): <USBpacketReadFromUSB> 
 *
 * Output(returnValue): error code
 ******************************************************************************/

public class I2CPacketHeaderValidationTimeout {
    private static final Logger LOGGER = Logger.getLogger(I2CPacketHeaderValidationTimeout.class.getName());    
    
    /**
     * Precondition: readDataObj must not be null, and the index must lie inside the 64-byte
     * buffer, or an ArrayIndexOutOfBoundsException results.
     */
    public static int I2CLevelValidation(ReadTransactionResult readDataObj, int i2cInternalEngineStateByteIndex) throws GenericException {
        if (
           (readDataObj.usbPacketRead[i2cInternalEngineStateByteIndex] == I2CMasterStateCodes.I2CM_SM_READDATA_TOUT) ||
           (readDataObj.usbPacketRead[i2cInternalEngineStateByteIndex] == I2CMasterStateCodes.I2CM_SM_REPSTART_TOUT) ||
           (readDataObj.usbPacketRead[i2cInternalEngineStateByteIndex] == I2CMasterStateCodes.I2CM_SM_START_TOUT) ||
           (readDataObj.usbPacketRead[i2cInternalEngineStateByteIndex] == I2CMasterStateCodes.I2CM_SM_STOP_TOUT) ||
           (readDataObj.usbPacketRead[i2cInternalEngineStateByteIndex] == I2CMasterStateCodes.I2CM_SM_WRADDRH_TOUT) ||
           (readDataObj.usbPacketRead[i2cInternalEngineStateByteIndex] == I2CMasterStateCodes.I2CM_SM_WRADDRL_TOUT) ||
           (readDataObj.usbPacketRead[i2cInternalEngineStateByteIndex] == I2CMasterStateCodes.I2CM_SM_WRITEDATA_TOUT) ||
           (readDataObj.usbPacketRead[i2cInternalEngineStateByteIndex] == I2CMasterStateCodes.I2CM_SM_WRADDRL_NACK_STOP)
           ) 
        {
            // The NACK-and-stop state is reported with the same time-out message as the seven
            // time-out states.
            LOGGER.log(Level.SEVERE, "I2C Packet Error. Device Timed-out");
            throw new GenericException("I2C Packet Error. Device Timed-out");
        }
        
        return 0;
    }       
}
