import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class UDPSend {
	private boolean DEBUG = false;
    
    protected int[] intMessage;
    /**
     * Hardwired hostname to broadcast to.
     */
    private String host = "255.255.255.255";

    /**
     * Hardwired broadcast port.
     */
    private int port = 30718;

    /**
     * The UDP message.
     */
    private byte[] message;

    byte[] byteComm;
    String auxIP;
    
    int timeout;
    
    /**
     * Sends the broadcast at once from the constructor.
     */
    public UDPSend(int[] msg) {
        intMessage  = msg;
        sendPacket();
    }
    
    public UDPSend(String ip, int port, byte[] comm, int timeout) {
    	this.auxIP=ip;
    	this.port=port;
    	this.byteComm=comm;
    	this.timeout=timeout;
    }

    /**
     * The UDP socket.
     */
    protected DatagramSocket dsocket = null;

    /**
     * Broadcasts the message from each IPv4 address of the interface.
     */
    public void sendBroadcastReq(NetworkInterface networkInterface) {
    	if (networkInterface != null) {
	        InetAddress localHost=null;
	    	DatagramPacket packet=null;
	        
	        for(Enumeration<InetAddress> enumIpAddr=networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	            try {
	                localHost = enumIpAddr.nextElement();
	    	    	if( !localHost.isLoopbackAddress() && localHost.getAddress().length == 4 ) {
						Discover.s_out("Create UDP socket "+localHost+":"+port+";", null,2);
						// Binds to port+1 on each IPv4 non-loopback address so the broadcast
						// leaves from every local address.
						dsocket = new DatagramSocket(port+1, localHost);
						dsocket.setBroadcast(true);
						dsocket.setReuseAddress(true);
						InetAddress ip = InetAddress.getByName(host);
                		packet = new DatagramPacket(message, message.length, ip, port);
		                dsocket.send(packet);
	    	    	}
	            } catch (Exception e) {
	            	Discover.s_out("Can't get broadcast address" , e);
					e.printStackTrace(System.out);
	                // The socket is closed below and the next address of this interface is tried.
	            }   
				if (dsocket != null) dsocket.close();
	        }
    	}
    }

    /**
     * Sends a packet.
     */
    public void sendPacket() {
	//create the final bytes to send from the int payload
	message = convertIntToByte(intMessage);
	//send the discovery request on all the possible interfaces
	try {
	    for(Enumeration<NetworkInterface> enumInterfaces=NetworkInterface.getNetworkInterfaces(); enumInterfaces.hasMoreElements();) {
			sendBroadcastReq(enumInterfaces.nextElement());
	    }
	}   
	catch (Exception e) { 
	    Discover.s_out("Can't get header image!" , e);
		e.printStackTrace(System.out);
	    if (dsocket != null) dsocket.close();
	}
    }

    static public byte[] convertIntToByte(int[] msg) {
	    int size=msg.length;
	    byte[] byteForm = new byte[size];
	    for (int i=0; i < size; i++) {
			// Values above 127 are shifted to the signed range, e.g. 200 becomes -56; the masking
			// gives the same byte either way. The caller's array is changed.
			if (msg[i] > 127) msg[i] -= 256;
			byteForm[i] = (byte) (msg[i] & 0xFF);
	    }
	    return byteForm;
    }

    static public int[] convertByteToInt(byte[] byteMsg) {
		int size = byteMsg.length;
		int[] intArray = new int[size];
		for(int i=0;i<size;i++){
	    	intArray[i]=byteMsg[i];
	    	// Bytes are signed in Java, so -56 maps back to 200, giving 0 to 255.
	    	if (intArray[i] < 0) intArray[i] += 256;
		}
		return intArray;
    }
}
