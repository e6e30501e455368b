/*
 * Builds a 64-byte request with command 0x40 asking the device for read data, and sends it through
 * I2CWritePacketTransaction. It then validates the response for time-out state and header echo.
 * Finally it copies the received bytes into the caller's array and returns the count the device
 * reported in byte 3.
 */
package teldaNor;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

import calvaRo.I2CWritePacketTransaction;

import velbeTo.ReadTransactionResult;

/********************************************************************************************************
 * Function Name: ProcessGetI2CDataFromUSB
 *
 * Description: This function pack USB command for Get I2C Data
 *
 * Input(parameters): <i2cAddress,> contain I2C address to read,
 * data buffer to be filled and timeout.
 *
 * Output(returnValue): <number of bytes received>
 ********************************************************************************************************/
public class ProcessGetI2CDataFromUSB {
    CommunicationsInterface communicationClass;
    /**
     * Transaction helper built once in the constructor, over the same interface.
     */
    I2CWritePacketTransaction I2CWritePacketTransaction;
    
    public ProcessGetI2CDataFromUSB(CommunicationsInterface communicationClass) {
        this.communicationClass = communicationClass;
        this.I2CWritePacketTransaction = new I2CWritePacketTransaction(this.communicationClass);
    } 

    public int PackerProcessorGetI2CData(int i2cAddress, byte[] data,  int timeoutMS) throws GenericException {
        byte[] usbPacketWrite = new byte[64];

        // Packet layout: byte 0 is the command, byte 1 the requested length, byte 2 zero, and byte
        // 3 the address shifted left with the I2C read bit set. For example, address 0x50 becomes
        // 0xA1.
        usbPacketWrite[0] = (byte)0x40;
        usbPacketWrite[1] = (byte)data.length;                         
        usbPacketWrite[2] = (byte)0x00;                                
        usbPacketWrite[3] = (byte)((i2cAddress << 1) + 0x01);

        for (int i = 4; i < 64; i++) {
            usbPacketWrite[i] = 0;
        }

        ReadTransactionResult readDataObj = I2CWritePacketTransaction.WriteI2cPacket(usbPacketWrite, timeoutMS);

        // The state at byte 2 is checked before the header. A response that is both timed out and
        // wrongly headed is therefore reported as a time-out.
        I2CPacketHeaderValidationTimeout.I2CLevelValidation(readDataObj, 2);
        I2CPacketHeaderValidation.I2CLevelValidation(readDataObj,0x40);
        
        // data must hold at most 60 bytes, and it is filled from response byte 4 onward.
        return UnpackUSBPacketToI2CData.unpackReadData(data, readDataObj);
    }    

}
