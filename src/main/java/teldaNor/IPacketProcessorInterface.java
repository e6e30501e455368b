/*
 * Declares five I2C operations carried over USB. Each returns an int and reports failure by
 * throwing GenericException. All but the status and stop calls take an address, and every one
 * takes a timeout in milliseconds.
 */
package teldaNor;

import com.microchip.scf.exceptions.GenericException;

public interface IPacketProcessorInterface {
    public int PackerProcessorGetI2CData(int i2cAddress, byte[] data,  int timeoutMS) throws GenericException;
    public int PackerProcessorRead(int i2cAddress, int numberOfBytesToBeRead,  int timeoutMS) throws GenericException;
    public int PackerProcessorReadStatus(int timeoutMS) throws GenericException;
    public int PackerProcessorStopXfer(int timeoutMS) throws GenericException;
    public int PackerProcessorWrite(int i2cAddress, byte[] data, int timeoutMS) throws GenericException;
}
