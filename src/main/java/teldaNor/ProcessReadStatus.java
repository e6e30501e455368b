/*
 * Sends command 0x10 with bytes 1 and 2 zero and no parameters. It then checks the response,
 * reading the engine state from byte 8 rather than byte 2, and requires a header echoing 0x10. The
 * response content is not returned, and success yields 0.
 */
package teldaNor;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

import calvaRo.I2CWritePacketTransaction;

import velbeTo.ReadTransactionResult;

/********************************************************************************************************
 * Function Name: ProcessReadStatus
 *
 * Description:This function pack USB command Read Status
 *
 * Input(parameters): <timeoutMS>
 *
 * Output(returnValue): <errorCode>
 ********************************************************************************************************/
public class ProcessReadStatus {
    CommunicationsInterface communicationClass;
    I2CWritePacketTransaction I2CWritePacketTransaction;
    
    public ProcessReadStatus(CommunicationsInterface communicationClass) {
        this.communicationClass = communicationClass;
        this.I2CWritePacketTransaction = new I2CWritePacketTransaction(this.communicationClass);            
    }     

    public int PackerProcessorReadStatus(int timeoutMS) throws GenericException {
        byte[] usbPacketWrite = new byte[64];

         // The same 0x10 code is used by the bit-rate and stop-transfer requests. Here bytes 2 and
         // 3 are both zero, whereas stop sets byte 2 to 0x10 and bit rate sets byte 3 to 0x20.
         usbPacketWrite[0] = (byte) 0x10;
         usbPacketWrite[1] = (byte) 0x00;                         
         usbPacketWrite[2] = (byte) 0x00;

         for (int i = 3; i < 64; i++) {
             usbPacketWrite[i] = 0;
         }
        ReadTransactionResult readDataObj = I2CWritePacketTransaction.WriteI2cPacket(usbPacketWrite, timeoutMS);
        // In this response the state sits at index 8, unlike index 2 for the read and write
        // commands.
        I2CPacketHeaderValidationTimeout.I2CLevelValidation(readDataObj, 8);
        I2CPacketHeaderValidation.I2CLevelValidation(readDataObj, 0x10);

        return 0;
    }    
}
