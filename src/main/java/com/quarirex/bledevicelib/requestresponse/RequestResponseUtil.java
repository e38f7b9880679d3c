/*
 * Holds constant three-byte request codes: the general commands use 0x00 as the second byte and
 * the detector commands use 0x04.
 */
package com.quarirex.bledevicelib.requestresponse;

public class RequestResponseUtil
{
	/**
	 * Byte 2 is the byte that RequestResponseReadOperation ORs with 0x40 when it sends a code with
	 * a multi-byte size.
	 */
	public static final byte[] CMD_SET_ID = new byte[] { 0x03, 0x00, 0x00 };

	public static final byte[] CMD_ENABLE = new byte[] { 0x1D, 0x00, 0x00 };
	public static final byte[] CMD_DISABLE = new byte[] { 0x1C, 0x00, 0x00 };
	public static final byte[] CMD_TEST_LED = new byte[] { 0x1E, 0x00, 0x00 };
	public static final byte[] CMD_ENTER_DFU_UPDATE = new byte[] { 0x04, 0x00, 0x00 };

	public static final byte[] CMD_SYNC_TIME = new byte[]{0x1F, 0x00, 0x00};
	public static final byte[] CMD_READ_STATUS = new byte[]{0x20, 0x00, 0x00};

	/**
	 * Detector codes differ only in the first byte.
	 */
	public static final byte[] DETECTOR_UNPAIR = new byte[]{0x05, 0x04, 0x00};
	public static final byte[] DETECTOR_PAIR_STATUS = new byte[]{0x07, 0x04, 0x00};

	public static final byte[] DETECTOR_PAIR = new byte[]{0x04, 0x04, 0x00};
	public static final byte[] DETECTOR_STATUS = new byte[]{0x01, 0x04, 0x00};
	public static final byte[] DETECTOR_IDENTIFY_DEVICE = new byte[]{0x02, 0x04, 0x00};
	public static final byte[] DETECTOR_CONNECT_DEVICE = new byte[]{0x03, 0x04, 0x00};
	public static final byte[] DETECTOR_CONNECT_STATUS = new byte[]{0x06, 0x04, 0x00};
}
