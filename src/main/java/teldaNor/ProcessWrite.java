/*
 * Sends command 0x90 carrying an address with the I2C write bit clear, plus the caller's data
 * copied in from byte 4. It checks the response for a time-out state at byte 2 and a header
 * echoing 0x90, then returns 0.
 */
package teldaNor;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

import calvaRo.I2CWritePacketTransaction;

import velbeTo.ReadTransactionResult;

public class ProcessWrite {
    CommunicationsInterface communicationClass;
    I2CWritePacketTransaction I2CWritePacketTransaction;
    
    public ProcessWrite(CommunicationsInterface communicationClass) {
        this.communicationClass = communicationClass;
        this.I2CWritePacketTransaction = new I2CWritePacketTransaction(this.communicationClass);
    }
    
    public int PackerProcessorWrite(int i2cAddress, byte[] data, int timeoutMS) throws GenericException {
        byte[] usbPacketWrite = new byte[64];

         usbPacketWrite[0] = (byte) 0x90;
         usbPacketWrite[1] = (byte) data.length;
         usbPacketWrite[2] = (byte) 0x00;                                
         // No read bit is added, so 0x50 gives 0xA0.
         usbPacketWrite[3] = (byte) (i2cAddress << 1);
         
         // data must hold at most 60 bytes; a longer array runs past index 63 and throws
         // ArrayIndexOutOfBoundsException. Bytes after the data stay zero.
         for(int i=4;i<data.length+4;i++) {
            usbPacketWrite[i] = data[i-4];
         }
 
        ReadTransactionResult readDataObj = I2CWritePacketTransaction.WriteI2cPacket(usbPacketWrite, timeoutMS);
        I2CPacketHeaderValidationTimeout.I2CLevelValidation(readDataObj, 2);
        I2CPacketHeaderValidation.I2CLevelValidation(readDataObj, 0x90);

        return 0;
    }
}
