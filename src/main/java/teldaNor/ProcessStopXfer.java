/*
 * Sends command 0x10 with 0x10 in byte 2 and zeros elsewhere, and requires only that the response
 * header echo 0x10. It returns 0 on success.
 */
package teldaNor;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

import calvaRo.I2CWritePacketTransaction;

import velbeTo.ReadTransactionResult;

/********************************************************************************************************
 * Function Name: ProcessStopXfer
 *
 * Description: This function pack USB command STOP XFER 
 *
 * Input(parameters): <timeoutMS>
 *
 * Output(returnValue): <errorCode>
 ********************************************************************************************************/
public class ProcessStopXfer {
    CommunicationsInterface communicationClass;
    I2CWritePacketTransaction I2CWritePacketTransaction;
    
    public ProcessStopXfer(CommunicationsInterface communicationClass) {
        this.communicationClass = communicationClass;
        this.I2CWritePacketTransaction = new I2CWritePacketTransaction(this.communicationClass);
    }

    public int PackerProcessorStopXfer(int timeoutMS) throws GenericException {
        byte[] usbPacketWrite = new byte[64];

         usbPacketWrite[0] = (byte)0x10;
         usbPacketWrite[1] = (byte) 0x00;                         
         // Byte 2 set to 0x10 is what separates this request from the status request, which has
         // byte 2 zero.
         usbPacketWrite[2] = (byte) 0x10;
         
        for (int i = 3; i < 64; i++) {
            usbPacketWrite[i] = 0;
        }
        ReadTransactionResult readDataObj = I2CWritePacketTransaction.WriteI2cPacket(usbPacketWrite, timeoutMS);
        // Unlike the read and write commands, no time-out state in the response is examined.
        I2CPacketHeaderValidation.I2CLevelValidation(readDataObj, 0x10);
        

        return 0;
    }
   
}
