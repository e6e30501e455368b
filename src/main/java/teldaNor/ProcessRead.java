/*
 * Sends command 0x91 with a byte count and a read address. It then checks the response for a
 * time-out state at byte 2 and for a header echoing 0x91. No data comes back from this call, and 0
 * is returned on success.
 */
package teldaNor;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

import calvaRo.I2CWritePacketTransaction;

import velbeTo.ReadTransactionResult;

/********************************************************************************************************
 * Function Name: ProcessRead
 *
 * Description: This function pack USB command Read
 *
 * Input(parameters): <I2cAddress, numberOfBytesToBeRead, timeoutMS>
 *
 * Output(returnValue): <errorCode>
 ********************************************************************************************************/
public class ProcessRead {
    CommunicationsInterface communicationClass;
    I2CWritePacketTransaction I2CWritePacketTransaction;
    
    public ProcessRead(CommunicationsInterface communicationClass) {
        this.communicationClass = communicationClass;
        this.I2CWritePacketTransaction = new I2CWritePacketTransaction(this.communicationClass);
    }    
    
    public int PackerProcessorRead(int i2cAddress, int numberOfBytesToBeRead,  int timeoutMS) throws GenericException {
        byte[] usbPacketWrite = new byte[64];

         usbPacketWrite[0] = (byte) 0x91;
         // Only the low 8 bits of the count are sent, so 256 becomes 0 and 300 becomes 44.
         usbPacketWrite[1] = (byte) numberOfBytesToBeRead;                         
         usbPacketWrite[2] = (byte) 0x00;                                
         // The address is shifted left and the read bit is set, so 0x50 gives 0xA1. Addresses
         // above 0x7F lose their top bit in the byte cast.
         usbPacketWrite[3] = (byte) ((i2cAddress << 1) + 0x01);

         for (int i = 4; i < 64; i++) {
             usbPacketWrite[i] = 0;
         }
        ReadTransactionResult readDataObj = I2CWritePacketTransaction.WriteI2cPacket(usbPacketWrite, timeoutMS);
        // The time-out state is checked first, so it takes precedence over a header mismatch.
        I2CPacketHeaderValidationTimeout.I2CLevelValidation(readDataObj, 2);
        I2CPacketHeaderValidation.I2CLevelValidation(readDataObj, 0x91);

        // Always 0. Errors arrive only as GenericException.
        return 0;
    }    

}
