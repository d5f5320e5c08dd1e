import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

import javax.swing.SwingUtilities;

/**
 * This class listens for responses from devices on port 30718.
 */
public class DeviceListenerThread extends Thread {

	private boolean DEBUG = false; // prints debug messages to stdout

	protected static volatile boolean stopListening = false; // stops the thread
	private DatagramSocket socket = null; // socket to listen for responses on
	private DeviceListener notifyee; // interface to tell the device list that
										// we have updates
	protected byte barixIDByte[]; // header to look for
	private int incomingBufferSize = 256; // size, in bytes, of the incoming
											// buffer

	/**
	 * Constructs the listener thread.
	 */
	public DeviceListenerThread(DeviceListener notifyee) throws IOException {
		// The socket binds at construction, so a port already in use fails here with an exception
		// rather than later inside run.
		super("DeviceListenerThread");
		socket = new DatagramSocket(30718);// listens to port 30718 to
											// get responses from the
											// Barixes
		this.notifyee = notifyee; // device list

		// The header is converted once so that each packet only needs a byte array comparison.
		barixIDByte = UDPSend.convertIntToByte(Discover.barixID);
	}

	/**
	 * run() monitors for traffic on the Barix port and updates the user
	 * interface accordingly.
	 */
	public synchronized void run() {

		// Receive transmissions from BARIX devices
		while (!stopListening) {

			// A fresh buffer per packet is needed because the record is built later on the event
			// thread and must not see the next packet's bytes.
			byte incomingBuffer[] = new byte[incomingBufferSize];
			final DatagramPacket packet = new DatagramPacket(incomingBuffer,
					incomingBuffer.length);
			try {
				socket.receive(packet);
				if (DEBUG) {
					System.out.println("data received from port 30718\n");
				}

				byte data[] = packet.getData();

				byte barixHeader[] = new byte[barixIDByte.length]; // barix identifier string
				System.arraycopy(data, 0, barixHeader, 0, barixHeader.length);

				// opcodes 0x81 (response), 0x82 (assigned), 0x83 (stop)
				if ((Arrays.equals(barixHeader, barixIDByte))
						&& ((data[4] == -127)
								|| (data[4] == -126) || (data[4] == -125))) {
					// After conversion the opcodes read 129 and 130 again, which is what
					// DeviceRecord checks for.
					final int[] dat = UDPSend.convertByteToInt(data); // get
																		// incoming
																		// data

					// A stop opcode only halts the broadcasts and produces no device record.
					if (data[4] == -125) {
						stopSending();
						continue;
					}

					final DeviceRecord record;
					try {
						record = new DeviceRecord(dat);
					} catch (IllegalArgumentException e) {
						if (DEBUG) {
							System.out.println("malformed response ignored: "
									+ e.getMessage());
						}
						// A malformed packet is dropped and the loop goes on to the next one.
						continue;
					}
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							notifyee.updateDevice(record);
						}
					});
				}
			} catch (IOException e) {
				// Receive errors are printed and the loop keeps listening until stopListening is
				// set.
				e.printStackTrace();
			}
		}
		// The socket closes only after the loop sees stopListening between packets, so a blocked
		// receive delays it.
		socket.close();
	}

	/**
	 * Stops the UDPSend thread from sending UDP broadcasts.
	 */
	public void stopSending() {
		DeviceTablePane.stop = true;
	}
}
