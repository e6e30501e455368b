/*
 * Holds a USB packet array and its byte count, set together by setParametersUSB.
 */
package velbeTo;

public class ReadTransactionResult {
    /**
     * Stays null until setParametersUSB runs.
     */
    public byte[] usbPacketRead = null;
    public  int usbByteCount;

    public void setParametersUSB(int usbByteCount,byte[] usbPacketRead){
        this.usbPacketRead=usbPacketRead;
        this.usbByteCount=usbByteCount;
    }

}
