package com.microchip.scf.softwarelibraryinterfaces.i2c;

import java.io.IOException;

/**
 * Stand-in for the host framework's interface of an I2C library; T is the lower-level link the
 * host hands in.
 */
public interface I2CSoftwareLibraryCommunicationsInterface<T> {
    public void setLowerLevelCommunicationsInterface(T commInterface);
    public int setBitrate(int bitrate) throws IOException;
    public void setI2CAddress(byte address);
    public byte getI2CAddress();
    public int WriteI2cData(byte[] data, int timeoutMS) throws IOException;
    public int ReadI2cData(byte[] data, int timeoutMS) throws IOException;
    public int StopI2cDataTransfer(int timeoutMS) throws IOException;
    public int WriteI2cDataNoStop(byte[] data, int timeoutMS) throws IOException;
    public int RepeatReadI2cData(byte[] data, int timeoutMS) throws IOException;
}
