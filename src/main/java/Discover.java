import javax.swing.SwingUtilities;

/**
 * Start class of the Discovery Tool: opens the main window and holds the protocol header, the
 * discovery request and the console log shared by the other classes.
 */
public class Discover {

	public static final String VERSION = "1.0";

	// true only on a Mac, where DeviceTablePane hands About and Quit to the Apple menu
	public static final boolean MAC_OS_X = System.getProperty("os.name").equals("Mac OS X");

	// header that every request and reply starts with
	public static int[] barixID = { 0x81, 0x88, 0x53, 0x81 };

	// discovery request: the header followed by opcode 1
	public static int[] messageGet = { 0x81, 0x88, 0x53, 0x81, 1 };

	// traces with a higher level than this stay quiet
	public static int debugLevel = 1;

	public static int MAX(int a, int b) {
		return a > b ? a : b;
	}

	public static void s_out(String msg) {
		s_out(msg, null);
	}

	public static void s_out(String msg, Exception e) {
		System.out.println(msg);
		if (e != null) System.out.println(e);
	}

	/**
	 * Prints only when level is at most debugLevel; with the default of 1, levels 0 and 1 print
	 * and level 2 stays quiet.
	 */
	public static void s_out(String msg, Exception e, int level) {
		if (level <= debugLevel) s_out(msg, e);
	}

	public static void main(String[] args) {
		// Builds and shows the window on the Swing event thread, where Swing components are meant
		// to be created.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				DeviceTablePane frame = new DeviceTablePane();
				frame.pack();
				frame.setVisible(true);
			}
		});
	}
}
