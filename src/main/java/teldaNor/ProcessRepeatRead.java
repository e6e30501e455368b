/*
 * Sends command 0x93, a repeating read with a byte count and a read address. It checks the
 * response for a time-out state at byte 2 and a header echoing 0x93, then returns 0. The packet
 * layout matches the plain read, differing only in the command byte.
 */
package teldaNor;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

import calvaRo.I2CWritePacketTransaction;

import velbeTo.ReadTransactionResult;

/********************************************************************************************************
 * Function Name: ProcessRepeatRead
 *
 * Description: This function packs USB command Repeating Read
 *
 * Input(parameters): <I2cAddress, numberOfBytesToBeRead, timeoutMS> 
 *
 * Output(returnValue): <error code>
 ********************************************************************************************************/
public class ProcessRepeatRead {
    CommunicationsInterface communicationClass;
    I2CWritePacketTransaction I2CWritePacketTransaction;
    
    public ProcessRepeatRead(CommunicationsInterface communicationClass) {
        this.communicationClass = communicationClass;
        this.I2CWritePacketTransaction = new I2CWritePacketTransaction(this.communicationClass);
    }    
    
    public int PackerProcessorRepeatRead(int i2cAddress, int numberOfBytesToBeRead,  int timeoutMS) throws GenericException {
        byte[] usbPacketWrite = new byte[64];

         usbPacketWrite[0] = (byte) 0x93;
         // Only the low 8 bits of the count are sent.
         usbPacketWrite[1] = (byte) numberOfBytesToBeRead;                         
         usbPacketWrite[2] = (byte) 0x00;                                
         // Read bit set on the shifted address, so 0x50 gives 0xA1.
         usbPacketWrite[3] = (byte) ((i2cAddress << 1) + 0x01);

         for (int i = 4; i < 64; i++) {
             usbPacketWrite[i] = 0;
         }
        ReadTransactionResult readDataObj = I2CWritePacketTransaction.WriteI2cPacket(usbPacketWrite, timeoutMS);
        I2CPacketHeaderValidationTimeout.I2CLevelValidation(readDataObj, 2);
        // Runs after the time-out check, so a time-out state is reported first.
        I2CPacketHeaderValidation.I2CLevelValidation(readDataObj, 0x93);

        return 0;
    }  
}
