import java.net.InetAddress;

/**
 * This object will be returned with a packet when a device is found.
 */

public class DeviceRecord {
	private boolean DEBUG = false;

	public int errorStatus = -1; // if there is an error, errorStatus will be
	// >= 0

	public int ethernetAddr[] = { 0, 0, 0, 0, 0, 0 };// ethernet MAC address
	public int ipAddr[] = { 0, 0, 0, 0 }; // the device's IP address
	public int ipMask[] = { 255, 255, 255, 0 }; // the device's IP subnet
	public int ipGateway[] = { 0, 0, 0, 0 }; // the device's IP gateway

	public int productID[], hwType[], fwVersion[], applicationData[]; // Productid,
																		// hwtype,
																		// firmware
																		// version
																		// and
																		// application
																		// data
																		// for
																		// the
																		// device
	public char[] dhcpName; // DHCP name of the device

	/**
	 * Reads a one-byte length field at pos and checks that the field it
	 * describes fits within the received data.
	 */
	private static int fieldLength(int data[], int pos) {
		// The length may take up at most the remaining entries after its own byte. For example,
		// with 20 entries and pos 15, the largest allowed length is 4.
		if (pos < 0 || pos >= data.length || data[pos] < 0
				|| data[pos] > data.length - pos - 1) {
			throw new IllegalArgumentException("Invalid field length at offset "
					+ pos);
		}
		return data[pos];
	}
	
	public DeviceRecord(int recdData[]) {

		int devicePos = 0;

		try { // gets the computer's IP address
			// If the local address cannot be read, the gateway keeps its zero defaults and only
			// the last octet is set below.
			System.arraycopy(UDPSend.convertByteToInt(InetAddress
					.getLocalHost().getAddress()), 0, ipGateway, 0,
					ipGateway.length);
		} catch (Exception e) {
		}
		ipGateway[ipGateway.length - 1] = 1;// set the gateway to the same
											// as the PC's IP address,
											// with the last number 1

		devicePos += Discover.barixID.length; // increment the current
												// position of the array by
												// barix_id length

		if (recdData[devicePos] == 129) { // check for valid
											// response flag

			devicePos++; // passes opcode field

			// These fixed-size copies are not bounds-checked first, so a short packet throws
			// ArrayIndexOutOfBoundsException, not IllegalArgumentException.
			System.arraycopy(recdData, devicePos, ethernetAddr, 0,
					ethernetAddr.length); // gets the device's eth addr
			devicePos += ethernetAddr.length; // increment position by
			// ethernet addres length
			System.arraycopy(recdData, devicePos, ipAddr, 0,
					ipAddr.length); // gets the device's IP address
			devicePos += ipAddr.length;// increment position by ip address
										// length

			// gets the length of the product id field
			productID = new int[fieldLength(recdData, devicePos)];
			devicePos++; // passes product id length field

			System.arraycopy(recdData, devicePos, productID, 0,
					productID.length); // gets devices product id
			devicePos += productID.length; // set position

			// gets the length of the hwtype field
			hwType = new int[fieldLength(recdData, devicePos)];
			devicePos++; // passes hwtype length field
			System.arraycopy(recdData, devicePos, hwType, 0,
					hwType.length); // gets devices hardware type
			devicePos += hwType.length; // set position

			// gets the length of the firmware version field
			fwVersion = new int[fieldLength(recdData, devicePos)];
			devicePos++; // passes firmware version length field
			System.arraycopy(recdData, devicePos, fwVersion, 0,
					fwVersion.length); // gets devices firmware version
			devicePos += fwVersion.length; // set position

			// gets the length of the DHCP name field
			dhcpName = new char[fieldLength(recdData, devicePos)];
			devicePos++; // passes DHCP name length field
			for (int i = 0; i < dhcpName.length; i++) {
				dhcpName[i] = (char) recdData[devicePos + i];
			}
			devicePos += dhcpName.length;
		}

		else if (recdData[devicePos] == 130) {// sucessfully
												// assigned
												// IP
												// address

			devicePos++; // passes opcode
			System.arraycopy(recdData, devicePos, ethernetAddr, 0,
					ethernetAddr.length); // gets devices ethernet address
			devicePos += ethernetAddr.length;
			System.arraycopy(recdData, devicePos, ipAddr, 0, ipAddr.length); // gets
																				// devices
																				// assigned
																				// IP
																				// address
			devicePos += ipAddr.length;
			// The error status is the raw byte as sent, and in this branch it replaces the default
			// of -1.
			errorStatus = recdData[devicePos];
			devicePos++; // pass errorstatus field
		}

		// two-byte length field, low byte first
		if (devicePos + 1 >= recdData.length) {
			throw new IllegalArgumentException("Missing length field at offset "
					+ devicePos);
		}
		// The length is little-endian, so bytes 0x10 and 0x01 give 16 + 256 = 272.
		int dataLength = recdData[devicePos] + recdData[devicePos + 1]*16*16;

        devicePos += 2; //passes length field

		// The application data must fit within what was received, or the record is rejected.
		if (dataLength > recdData.length - devicePos) {
			throw new IllegalArgumentException("Invalid data length "
					+ dataLength);
		}

		if (DEBUG) {
			System.out.println("dataLen=" + dataLength);
		}
		if (dataLength > 0) {
			applicationData = new int[dataLength];
			System.arraycopy(recdData, devicePos, applicationData, 0,
					applicationData.length);
		} else
			applicationData = new int[0];

	}
}
