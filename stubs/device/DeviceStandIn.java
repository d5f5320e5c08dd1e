import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the network devices that the Discovery Tool finds and configures; no device is
 * here. Run as: java stubs/device/DeviceStandIn.java MAC=IP[,NAME] ... (one argument a device).
 * It listens on UDP 30718 and answers, from each device's own state, to port 30718 of the sender:
 * discover (1) with 0x81, set (2) with 0x82, bootloader (3) with 0x83. It logs to its standard
 * output, which stubs/lan/bin/java sends to a file.
 */
public class DeviceStandIn {

	static final int[] HEADER = { 0x81, 0x88, 0x53, 0x81 };
	static final int PORT = 30718;

	static class Device {
		int[] mac = new int[6];
		int[] ip = new int[4];
		String name;
		int[] productID = { 42, 1 }; // the second byte turns 99 in the bootloader
		int[] hwType = { 1, 5, 32 };
		int[] fwVersion = { 1, 0 };
		int[] applicationData = { 1, 2, 3 };

		Device(String arg) {
			String[] macAndRest = arg.split("=");
			String[] ipAndName = macAndRest[1].split(",");
			String[] hex = macAndRest[0].split("[-:]");
			for (int i = 0; i < 6; i++) mac[i] = Integer.parseInt(hex[i], 16);
			String[] dots = ipAndName[0].split("\\.");
			for (int i = 0; i < 4; i++) ip[i] = Integer.parseInt(dots[i]);
			name = ipAndName.length > 1 ? ipAndName[1] : "device";
		}
	}

	public static void main(String[] args) throws Exception {
		List<Device> devices = new ArrayList<Device>();
		for (String arg : args) devices.add(new Device(arg));
		DatagramSocket socket = new DatagramSocket(PORT);
		System.out.println("listening on " + PORT + " with " + args.length + " devices");
		byte[] buffer = new byte[256];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			socket.receive(packet);
			int[] in = new int[packet.getLength()];
			for (int i = 0; i < in.length; i++) in[i] = buffer[i] & 0xFF;
			if (in.length < 5 || !Arrays.equals(Arrays.copyOf(in, 4), HEADER)) continue;
			int opcode = in[4];
			for (Device d : devices) {
				List<Integer> out = new ArrayList<Integer>();
				if (opcode == 1) {
					add(out, HEADER, 0x81, d.mac, d.ip);
					out.add(d.productID.length); add(out, d.productID);
					out.add(d.hwType.length); add(out, d.hwType);
					out.add(d.fwVersion.length); add(out, d.fwVersion);
					out.add(d.name.length());
					for (char c : d.name.toCharArray()) out.add((int) c);
					out.add(d.applicationData.length & 0xFF);
					out.add(d.applicationData.length >> 8);
					add(out, d.applicationData);
				} else if (in.length >= 11 && Arrays.equals(Arrays.copyOfRange(in, 5, 11), d.mac)) {
					if (opcode == 2 && in.length >= 15) {
						int[] ip = Arrays.copyOfRange(in, 11, 15);
						boolean taken = ip[0] >= 1 && ip[0] <= 223;
						if (taken) d.ip = ip;
						add(out, HEADER, 0x82, d.mac, d.ip);
						out.add(taken ? 0 : 1);
						out.add(0);
						out.add(0);
					} else if (opcode == 3) {
						d.productID[1] = 99;
						add(out, HEADER, 0x83, d.mac);
					}
				}
				if (out.isEmpty()) continue;
				byte[] reply = new byte[out.size()];
				for (int i = 0; i < reply.length; i++) reply[i] = (byte) (int) out.get(i);
				socket.send(new DatagramPacket(reply, reply.length, packet.getAddress(), PORT));
				System.out.println(d.name + ": opcode " + opcode + " from " + packet.getAddress()
						+ ", answered 0x" + Integer.toHexString(out.get(4)));
			}
		}
	}

	static void add(List<Integer> out, Object... parts) {
		for (Object part : parts) {
			if (part instanceof Integer) out.add((Integer) part);
			else for (int v : (int[]) part) out.add(v);
		}
	}
}
