/*
 * Checks that DeviceRecord reads discovery (0x81) and assigned (0x82) replies into its fields and
 * throws IllegalArgumentException when a length field runs past the data. Each reply is built by
 * reply(), which puts the four-byte header before the given body: opcode, six MAC bytes, four IP
 * bytes, then the fields of that reply type.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Replies as the listener hands them on: bytes converted to 0..255, header first. */
public class DeviceRecordTest {

	static int[] reply(int... body) {
		int[] data = new int[4 + body.length];
		data[0] = 0x81; data[1] = 0x88; data[2] = 0x53; data[3] = 0x81;
		System.arraycopy(body, 0, data, 4, body.length);
		return data;
	}

	@Test
	public void parsesDiscoveryAndAssignedReplies() {
		// After MAC and IP, each field is a length byte and its bytes: 2 for productID 42,1, 3 for
		// hwType 1,5,32, 2 for fwVersion 1,0, 2 for the name 'd','1', then the two-byte length 3,0
		// and the application data 7,8,9.
		DeviceRecord found = new DeviceRecord(reply(0x81, 0, 8, 0xe1, 0, 0x76, 0x18, 192, 0, 2, 10,
				2, 42, 1, 3, 1, 5, 32, 2, 1, 0, 2, 'd', '1', 3, 0, 7, 8, 9));
		assertArrayEquals(new int[] { 0, 8, 0xe1, 0, 0x76, 0x18 }, found.ethernetAddr);
		assertArrayEquals(new int[] { 192, 0, 2, 10 }, found.ipAddr);
		assertArrayEquals(new int[] { 42, 1 }, found.productID);
		assertArrayEquals(new int[] { 1, 5, 32 }, found.hwType);
		assertArrayEquals(new int[] { 1, 0 }, found.fwVersion);
		assertEquals("d1", new String(found.dhcpName));
		assertArrayEquals(new int[] { 7, 8, 9 }, found.applicationData);
		assertEquals(-1, found.errorStatus);

		// After the IP comes the status byte 1, then an application data length of 0,0, so the
		// array is empty.
		DeviceRecord assigned = new DeviceRecord(reply(0x82, 0, 8, 0xe1, 0, 0x76, 0x18, 192, 0, 2, 50, 1, 0, 0));
		assertArrayEquals(new int[] { 192, 0, 2, 50 }, assigned.ipAddr);
		assertEquals(1, assigned.errorStatus);
		assertEquals(0, assigned.applicationData.length);
	}

	@Test(expected = IllegalArgumentException.class)
	public void fieldLengthPastTheDataIsRejected() {
		// The productID length of 9 has only one byte after it.
		new DeviceRecord(reply(0x81, 0, 8, 0xe1, 0, 0x76, 0x18, 192, 0, 2, 10, 9, 42));
	}

	@Test(expected = IllegalArgumentException.class)
	public void applicationDataLengthIsLittleEndian() {
		// 0, 1 is 256 bytes, more than follow
		new DeviceRecord(reply(0x82, 0, 8, 0xe1, 0, 0x76, 0x18, 192, 0, 2, 50, 0, 0, 1, 5));
	}
}
