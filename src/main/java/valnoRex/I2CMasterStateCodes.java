/*
 * Groups eight fixed one-byte codes as public compile-time constants; every value is below 0x80,
 * so each fits Java's signed byte without a cast.
 */
package valnoRex;

public class I2CMasterStateCodes {

    public static final byte I2CM_SM_START_TOUT = 0x12;

    public static final byte I2CM_SM_REPSTART_TOUT = 0x17;

    public static final byte I2CM_SM_WRADDRL_TOUT = 0x23;

    public static final byte I2CM_SM_WRADDRH_TOUT = 0x33;

    public static final byte I2CM_SM_WRITEDATA_TOUT = 0x44;

    public static final byte I2CM_SM_READDATA_TOUT = 0x52;

    public static final byte I2CM_SM_STOP_TOUT = 0x62;

    public static final byte I2CM_SM_WRADDRL_NACK_STOP = 0x25;
}
