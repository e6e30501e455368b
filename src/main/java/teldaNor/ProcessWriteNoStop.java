/*
 * Builds the same packet as the plain write, with the address write bit clear and data from byte
 * 4. The command is 0x94, and the response header must echo it after the time-out state check at
 * byte 2. Returns 0 on success.
 */
package teldaNor;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

import calvaRo.I2CWritePacketTransaction;

import velbeTo.ReadTransactionResult;

public class ProcessWriteNoStop {
    CommunicationsInterface communicationClass;
    I2CWritePacketTransaction I2CWritePacketTransaction;
    
    public ProcessWriteNoStop(CommunicationsInterface communicationClass) {
        this.communicationClass = communicationClass;
        this.I2CWritePacketTransaction = new I2CWritePacketTransaction(this.communicationClass);
    }
    
    public int PackerProcessorWriteNoStop(int i2cAddress, byte[] data, int timeoutMS) throws GenericException {
        byte[] usbPacketWrite = new byte[64];

         usbPacketWrite[0] = (byte) 0x94;
         usbPacketWrite[1] = (byte) data.length;
         usbPacketWrite[2] = (byte) 0x00;                                
         // Write address without the read bit, so 0x50 gives 0xA0.
         usbPacketWrite[3] = (byte) (i2cAddress << 1);
         
         // More than 60 data bytes overruns the 64-byte packet.
         for(int i=4;i<data.length+4;i++) {
            usbPacketWrite[i] = data[i-4];
         }
 
        ReadTransactionResult readDataObj = I2CWritePacketTransaction.WriteI2cPacket(usbPacketWrite, timeoutMS);
        I2CPacketHeaderValidationTimeout.I2CLevelValidation(readDataObj, 2);
        I2CPacketHeaderValidation.I2CLevelValidation(readDataObj, 0x94);

        return 0;
    }
}
