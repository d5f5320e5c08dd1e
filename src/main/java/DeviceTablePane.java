/*
 * Builds the main window of a device discovery tool: a single-selection table of device records,
 * with buttons that send UDP get and set messages, clear the table or open the selected device's
 * address in a web browser. A background listener thread is given this frame as its
 * DeviceListener, and updateDevice pushes each record into the shared static table model and
 * refreshes the table. The File menu opens an about dialog, a recovery window and a quit
 * confirmation. On Mac OS X the about and quit handlers are also registered by reflection through
 * an OSXAdapter class. The recovery window starts a worker thread that resends a command built
 * from a typed MAC address every 20 ms, until stopped or until 240 seconds pass. The static stop,
 * running and isStopped flags link that loop to the START, STOP and window-close actions.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Timer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

/**
 * The frame is its own window listener and menu action listener, so both closing the window and
 * the Quit item reach handleQuit.
 */
public class DeviceTablePane extends JFrame implements DeviceListener, WindowListener, ActionListener {

	/**
	 * Applied to the table's scrollable viewport, not to the frame itself.
	 */
	private static final int preferredWindowWidth = 1088;
	private static final int preferredWindowHeight = 700;

	private static final int minWindowWidth = 100;
	private static final int minWindowHeight = 30;

	/**
	 * Only gates a console message in the selection listener.
	 */
	private boolean DEBUG = false;
	private static final long serialVersionUID = 100l; //default serial version id

	// menu components:
	private JMenuBar app_menu = null;
	// about box is shown as a dialog frame & this is separate from the menu which opens it:
	protected JDialog aboutBox = null;

	/**
	 * Static so other classes can reach the panel, model, table and selection; each new
	 * DeviceTablePane replaces the panel, model and table.
	 */
	public static JPanel bottomPanel;
	/**
	 * create_menu runs before setup_about in the constructor, so the accelerators are built with
	 * this initial Control mask.
	 */
	int MENU_KEY_MASK = java.awt.Event.CTRL_MASK; //assume command=control

	public static MyTableModel model;
	/**
	 * -1 means nothing selected; readers also check it against the model's row count, because
	 * Clear can remove rows.
	 */
	public static int selectedRow = -1;

	protected JLabel labelSelected = new JLabel("Device selected:");

	public static JTable table;
	protected JScrollPane scrollPane;
	protected int dhcpNameIndex = 25;

	// components of the config box:
	protected JFrame recoverBox = null;
	/**
	 * Holds the typed MAC address; getMACAddress reads it and the info dialog resets it.
	 */
	protected static JTextField macL;
	protected boolean isClosedConfigBox = false;
	
	protected JDialog infoBox = null;
	public static String status = null;
	/**
	 * One label object reused by every recovery window built, and updated by the START worker.
	 */
	public JLabel statusLabel = new JLabel ("Status: ");
	
	/* Configuration variables */	
	public static int time;
	protected JRadioButton BootloadButton;


	public int[] auxMAC;
	public int[] auxIP;
	
	public static byte[] command;
	
	public int IntCommand;
	public int timeout;
	public static int[] magicNumber = Discover.barixID;
	public static boolean auxMenuConfig = false;
	
	public Timer timer;
	public String macText;
	/**
	 * Volatile because the STOP button and the window-close handler write it on the event thread
	 * while the worker loop reads it.
	 */
	public static volatile boolean stop = false;
	
	/**
	 * running keeps START from launching a second worker; isStopped tells the STOP button apart
	 * from other setters of stop when the final status is chosen.
	 */
	static boolean running = false;
	static boolean isStopped = false;
	
	
	/**
	 * Always returns true, so the Web Browser button is always enabled.
	 */
	protected boolean check_browser_capabilities() {
		return true;
	}

	public DeviceTablePane() {
		super("Discovery Tool");

		// decide what to do on window close:
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		//set up the menu bar:
		create_menu();
		setup_about();

		// register window exit events:
		addWindowListener(this);

		model = new MyTableModel();
		// Anonymous JTable subclass that adds tooltips for cells and for column headers.
		table = new JTable(model) {
			//Implement table cell tool tips:
			public String getToolTipText(MouseEvent e) {
				java.awt.Point p = e.getPoint();
				int rowIndex = rowAtPoint(p);
				int colIndex = columnAtPoint(p);

				// Uses the cell's own value as its tooltip.
				return (String)getValueAt(rowIndex,colIndex);
			}  

			// Indexed by model column index, so the order must follow the model's columns.
			protected String[] columnToolTips = { 	
					"Status of the SET command: success or failure", 
					"Device's ethernet MAC address", 
					"IP address the device is currently using. In case of DHCP/auto IP might not match the actual settings", 
					"Type of the device", 
					"Signature of the currently running firmware",
					"Version of the currently running firmware", 
					"Device's DHCP name", 
					"In the format of \"d1,d2,d3...\"",
			};

			private static final long serialVersionUID = 100l; //default serial version id

			protected JTableHeader createDefaultTableHeader() {
				return new JTableHeader(columnModel) {
					private static final long serialVersionUID = 100l; //default serial version id

					public String getToolTipText(MouseEvent e) {
						java.awt.Point p = e.getPoint();
						int index = columnModel.getColumnIndexAtX(p.x);
						// Converting the view column to its model index keeps each tooltip on the
						// right column after columns are dragged.
						int realIndex = columnModel.getColumn(index).getModelIndex();
						return columnToolTips[realIndex];
					}
				};
			}
		};
		model.addTableModelListener(table);

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				ListSelectionModel lsm = (ListSelectionModel)e.getSource();

				if (!lsm.isSelectionEmpty()) {
					// Single selection, so the minimum index is the selected row; it is used
					// directly as an index into model.data.
					selectedRow = lsm.getMinSelectionIndex();
					// Per the header tooltips, column 1 holds the ethernet MAC address.
					labelSelected.setText("Device selected: " + table.getValueAt(selectedRow,1));
				} 
				else {
					// An empty selection leaves selectedRow at its previous value.
					if (DEBUG) System.out.println("No columns are selected.");
				}
			}
		});
		//add the table (component/content) to the BorderLayout:
		scrollPane = new JScrollPane(table);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		getContentPane().add(scrollPane, BorderLayout.CENTER);

		bottomPanel = new JPanel();
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));

		// left below table is a JLabel which shows the selected device:
		labelSelected.setForeground(Color.black);
		labelSelected.setAlignmentY(Component.CENTER_ALIGNMENT);
		bottomPanel.add(labelSelected);
			
		bottomPanel.add(Box.createHorizontalGlue());

		JButton b_get = new JButton("Get");
		b_get.setAlignmentY(Component.CENTER_ALIGNMENT);
		b_get.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ee) {
				// Sends Discover.messageGet; replies reach the table through the listener thread.
				new UDPSend(Discover.messageGet);
			}
		});
		bottomPanel.add(b_get);

		JButton b_set = new JButton("Set");
		b_set.setAlignmentY(Component.CENTER_ALIGNMENT);
		b_set.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ee) {
				if ((selectedRow > -1) && (selectedRow < model.getRowCount())) {
					// Hands any in-progress cell edit to the model before the record is read.
					if ( table.isEditing() ) table.getCellEditor().stopCellEditing();
					DeviceRecord device = model.data.elementAt(selectedRow);
					// Layout: the Discover ID array, the SET command 2, the record's ethernet
					// address, then its IP address; slots the copies do not reach stay 0.
					int[] message = new int[15];
					int offset = 0;

					System.arraycopy(Discover.barixID,0,message,0,Discover.barixID.length); offset += Discover.barixID.length;
					message[offset] = 2; offset += 1; // SET command
					System.arraycopy(device.ethernetAddr,0,message,offset,device.ethernetAddr.length); offset += device.ethernetAddr.length;
					System.arraycopy(device.ipAddr,0,message,offset,device.ipAddr.length);

					new UDPSend(message);
				}
			}
		});
		bottomPanel.add(b_set);

		JButton b_clear = new JButton("Clear");
		b_clear.setAlignmentY(Component.CENTER_ALIGNMENT);
		b_clear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ee) {
				// Resetting the label and selectedRow makes Set and Web Browser do nothing until a
				// new row is selected.
				clear();
				labelSelected.setText("Device selected:");
				selectedRow = -1;
			}
		});
		bottomPanel.add(b_clear);

		JButton b_web = new JButton("Web Browser");
		b_web.setAlignmentY(Component.CENTER_ALIGNMENT);
		b_web.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ee) {
				if ((selectedRow > -1) && (selectedRow < model.getRowCount())) {
					DeviceRecord device = model.data.elementAt(selectedRow);
					// Builds the URL from the IP formatted by the model's ipDotString.
					String url = "http://" + model.ipDotString(device.ipAddr);
					BareBonesBrowserLaunch.openURL(url);
				}
			}
		});
		b_web.setEnabled(check_browser_capabilities());
		bottomPanel.add(b_web);

		getContentPane().add(bottomPanel, BorderLayout.SOUTH);

		table.setPreferredScrollableViewportSize(
				new java.awt.Dimension(preferredWindowWidth, preferredWindowHeight));
		table.setMinimumSize(
				new java.awt.Dimension(minWindowWidth, minWindowHeight));
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		// Started last so the model and table exist before any reply arrives; if the socket fails,
		// the window still opens but receives no replies.
		try {
			DeviceListenerThread l = new DeviceListenerThread(this);
			l.start();
		} catch ( IOException ex ) { Discover.s_out("Can't listen for device replies!", ex); }
	}

	/**
	 * updateUI reinstalls the table's UI delegate, which forces a full repaint after the model
	 * changes.
	 */
	public void updateDevice(DeviceRecord d) {

		model.updateDevice(d);
		table.updateUI();
	}

	public void clear() {
		model.clear();
	}

	/**
	 * Builds the bar only once; later calls return the cached bar.
	 */
	private JMenuBar create_menu() {

		if ( app_menu == null ) {
			JMenuItem mi;
			app_menu = new JMenuBar();

			JMenu menu = new JMenu("File");
			app_menu.add(menu);

			// About menu item:
			mi = new JMenuItem("About", KeyEvent.VK_A);
			mi.setActionCommand("CMD_ABOUT");
			mi.addActionListener(this);
			// Accelerators are skipped on Mac OS X.
			if (!Discover.MAC_OS_X) mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,MENU_KEY_MASK));
			menu.add(mi);
			// separator:
			menu.addSeparator();

			//Recover menu item:
			mi = new JMenuItem("Recovery", KeyEvent.VK_R);
			mi.setActionCommand("CMD_recover");
			mi.addActionListener(this);
			if (!Discover.MAC_OS_X) mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,MENU_KEY_MASK));
			menu.add(mi);
			// separator:
			menu.addSeparator();
			
			// Quit menu item:
			mi = new JMenuItem("Quit", KeyEvent.VK_Q);
			mi.setActionCommand("CMD_QUIT");
			mi.addActionListener(this);
			if (!Discover.MAC_OS_X) mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,MENU_KEY_MASK));
			menu.add(mi);

			setJMenuBar(app_menu);

		}

		return app_menu;
	}

	public void windowActivated(WindowEvent e) {
	}
	public void windowClosed(WindowEvent e) {
	}
	/**
	 * With DO_NOTHING_ON_CLOSE set in the constructor, the window closes only if handleQuit
	 * confirms.
	 */
	public void windowClosing(WindowEvent e) {
		handleQuit();
	}
	/**
	 * Public with no parameters because setup_about looks it up by name; it returns false on
	 * Cancel or when the dialog is dismissed.
	 */
	public boolean handleQuit() { // quit this app
		Object[] options = {"Quit", "Cancel"};
		int n = JOptionPane.showOptionDialog(this, "Do you really want to quit the Discovery Tool?",
				"Confirm Quit",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				options,
				null);
		// n is -1 when the dialog is closed without choosing an option
		Discover.s_out( "handleQuit: showOptionDialog return " + n + ":" + (n >= 0 ? options[n] : "closed") + ".", null, 2 );
		// YES_OPTION is 0, which is the index of "Quit" in options.
		if (n == JOptionPane.YES_OPTION) {
			Discover.s_out("Discovery Tool has finished. Thanks for using...");
			// this will exit without having to close all open windows etc.:
			System.exit(0);
			return true;
		}
		return false;
	}
	public void windowDeactivated(WindowEvent e) {
	}
	public void windowDeiconified(WindowEvent e) {
	}
	public void windowIconified(WindowEvent e) {
	}
	public void windowOpened(WindowEvent e) {

	}
	public void windowChangeState(WindowEvent e) {
	}
	/**
	 * Command strings not matched below are ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		// want to be able to handle the menu items, so first get the menu command string:
		String str = e.getActionCommand();
		Discover.s_out("call actionPerformed (" + str + ").", null, 4 );

		// quit app command:
		if (str.compareTo("CMD_QUIT") == 0) {
			handleQuit(); // quit this app
			return; // handled
		}
		// about box command:
		else if (str.compareTo("CMD_ABOUT") == 0) {
			handleAbout(); // handles about
			return; // handled
		}
		// recover box command:
		else if (str.compareTo("CMD_recover") == 0) {
			// The recovery window is built once and reshown while it exists; its close handler
			// nulls recoverBox so the next request rebuilds it.
			if ( recoverBox == null )	handleRecover();
			else	recoverBox.setVisible( true );
			return; // handled
		}

	} // actionPerformed
	
// about/ quit enabled:

public void setup_about()
{
	// Replaces the Control mask with the platform's menu shortcut mask.
	MENU_KEY_MASK = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

	if (Discover.MAC_OS_X) {
    try {
	// only do this if we are running on a mac:
        Class<?> osxAdapter = Class.forName("OSXAdapter");
        Class<?> paramTypes[] = new Class[2];
        paramTypes[0] = Class.forName("java.lang.Object");
        paramTypes[1] = Class.forName("java.lang.reflect.Method");

        if(osxAdapter != null && paramTypes[0] != null && paramTypes[1] != null)
        {
            Method registerMethod = osxAdapter.getDeclaredMethod("setAboutHandler", paramTypes);
            if(registerMethod != null)
            {
                // Handlers are looked up by name with no parameters and passed with this frame to
                // static registration methods (null receiver), so renaming handleAbout or
                // handleQuit breaks registration.
                Object args[] = { this, getClass().getDeclaredMethod("handleAbout", (Class[])null) };
                registerMethod.invoke(null, args);
            }

            registerMethod = osxAdapter.getDeclaredMethod("setQuitHandler", paramTypes);
            if(registerMethod != null)
            {
                Object args[] = { this, getClass().getDeclaredMethod("handleQuit", (Class[])null) };
                registerMethod.invoke(null, args);
            }
        }
    } catch ( ClassNotFoundException e ) {
    	Discover.s_out("This version of Mac OS X does not support the Apple EAWT.  ApplicationEvent handling has been disabled (" + e + ")");
    } catch ( Exception e ) {	// all the others lead to an unspecific exception:
        Discover.s_out("Mac OS X Adapter could not talk to EAWT:", e);
    }
	}
	// otherwise, do not use EAWT but JOptionPane windows instead (e.g. in Windows environment)
}
// handle about:

public void handleAbout()
{
	// The dialog is built on the first call and only reshown afterwards.
	if ( aboutBox == null ) {

		aboutBox = new JDialog(this, "About Discovery Tool");
		// prepare the box's outline:

		JLabel msgTitle = new JLabel("Discovery Tool " + Discover.VERSION, SwingConstants.CENTER);

		// calculate how large the title line is:
		Graphics g = getGraphics();
		FontMetrics fmet = g.getFontMetrics();
		Rectangle2D strec;
		int fh,fw;

		strec = fmet.getStringBounds(msgTitle.getText(),g);
		fh = (int) strec.getHeight() + 5;
		fw = Discover.MAX(0,(int)strec.getWidth());

		aboutBox.getContentPane().setLayout(new BorderLayout());

		aboutBox.getContentPane().add(msgTitle, BorderLayout.NORTH);

		// 2nd line:

		JLabel msgLine2 = new JLabel("\u00A9" + "Example Systems, 2008-2014.", SwingConstants.CENTER);

		strec = fmet.getStringBounds(msgLine2.getText(),g);
		fh = (int) (fh + strec.getHeight() + 5);
		fw = Discover.MAX(fw,(int)strec.getWidth());

		aboutBox.getContentPane().add(msgLine2, BorderLayout.CENTER);

		// 3rd: OK button:

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ee) {
				aboutBox.setVisible(false);
			}
		});
		fh = (int) (fh + strec.getHeight() + 32);	// 32 pixels beyond text for button
		aboutBox.getContentPane().add(okButton, BorderLayout.SOUTH);

		fw += 32;	// breath space beyond text
		// Never smaller than the layout's own preferred height.
		if (fh < aboutBox.getPreferredSize().height) fh = aboutBox.getPreferredSize().height;
		aboutBox.setSize(fw,fh);
		aboutBox.setResizable(false);
	}
	showAboutWindow();
}
public void showAboutWindow ()
{
	if ( aboutBox != null ) {
		Dimension aS = aboutBox.getSize();
		Dimension tS = getSize();
		Point tL = getLocation();
		// Centers over the main frame. For example, a frame at x = 100 and 1000 wide with a
		// 232-wide box gives 100 + 384 = 484.
		int nX = (int) (tL.getX() + (tS.getWidth() - aS.getWidth())/2);
		int nY = (int) (tL.getY() + (tS.getHeight() - aS.getHeight())/2);
		aboutBox.setLocation(nX,nY);
		aboutBox.setVisible(true);
	}
}
/**
 * Builds a new recovery frame on each call. The status label moves into it, reset, or set to the
 * bootloader message when the selected record's productID[1] is 99.
 */
public void handleRecover() {

	recoverBox = new JFrame("Recover:");
	
	statusLabel.setText("Status: ");
	
	JPanel checkboxPanel = new JPanel();
	if(isRowSelected())
		if(model.data.elementAt(selectedRow).productID[1] == 99)
			statusLabel.setText("Status: " + "Device already in bootloader!");

    // The only radio button, selected by default; handleStartRecover reads it.
    BootloadButton = new JRadioButton("Annuncicom 155 to Bootloader", true);
    ButtonGroup group = new ButtonGroup();
    group.add( BootloadButton );
        
    
  
    
    
    JPanel bootloadPanel = new JPanel();
	bootloadPanel.setLayout(new GridLayout(1, 1));
	
	bootloadPanel.add(BootloadButton);
	
	bootloadPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Recover:"));
	
	
	
	JPanel macPanel = new JPanel(); //MAC entry
	JLabel macLabel = new JLabel ("Enter Ethernet Address: ");
	
	// isRowSelected also refreshes macText, so it must run before macText is used to prefill the
	// field when hwType[2] is 32; otherwise the field starts with the fixed prefix.
	if(isRowSelected())
	{
		if(model.data.elementAt(selectedRow).hwType[2] == 32){
			macL = new JTextField(macText); //display the MAC
			macLabel = new JLabel ("Annuncicom 155 Selected: ");
		}
		else
			macL = new JTextField("00-08-e1-");
	}
	else
		macL = new JTextField("00-08-e1-");
	
	
	macPanel.setLayout(new GridLayout(2, 1));
	macPanel.add(macLabel);
	macPanel.add(macL);
	
	
	JButton b_start = new JButton("START");
	b_start.setAlignmentY(Component.CENTER_ALIGNMENT);
	b_start.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ee) {
			// Ignored while a worker is still running.
			if(running)
				return;
			else{
				running = true;
				new Thread()
				{
					public void run()
					{
						statusLabel.setText("Status: " + "Sending...");
						try{
							String text = macL.getText();
							// An empty field with a row selected shows the info dialog instead of
							// sending. With no row selected, the empty text reaches getMacBytes,
							// where "".split gives one piece, so that method shows the dialog and
							// throws.
							if(isRowSelected() && (text.length() == 0)){
								infoWindow(); // ask for a MAC address
								infoBox.setVisible( true );
								stop = true;
								statusLabel.setText("Status: ");
							}
							else
								handleStartRecover();
						}catch(Exception e)
						{
							e.printStackTrace();
							statusLabel.setText("Status: " + e.getMessage());
						}
						System.out.println("Finished on " + Thread.currentThread());
						// Reached on both paths and after an exception, so START works again.
						running = false;
					}
				}.start();
			}
		}
	});
	
	JButton b_stop = new JButton("STOP");
	b_stop.setAlignmentY(Component.CENTER_ALIGNMENT);
	b_stop.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ee) {
			// The worker loop exits at its next check, and the final status reads "Stopped!".
			stop = true;
			isStopped = true;
		}
	});
	
	JPanel startStopPanel = new JPanel();
	
	GridBagLayout gBL = new GridBagLayout();
	startStopPanel.setLayout(gBL);
	
	// The start button, an empty spacer label and the stop button share one constraints object,
	// reassigned before each add.
	GridBagConstraints c1 = new GridBagConstraints ();
	c1.fill = GridBagConstraints.BOTH;
	c1.gridheight = 1;
	c1.gridwidth = 3;
	
	c1.gridheight = GridBagConstraints.REMAINDER; //end row
	gBL.setConstraints(b_start, c1);
	startStopPanel.add(b_start);
	
	c1.gridheight = GridBagConstraints.REMAINDER;
	gBL.setConstraints(new JLabel(""), c1);
	startStopPanel.add(new JLabel(""));
	
	c1.gridheight = GridBagConstraints.REMAINDER;
	gBL.setConstraints(b_stop, c1);
	startStopPanel.add(b_stop);
	
	// Four rows: recover choice, MAC entry, buttons and status.
	recoverBox.setLayout(new GridLayout(4,1));
	recoverBox.add(bootloadPanel);
	
    recoverBox.add ( macPanel, "center" );
    recoverBox.add(startStopPanel);
    recoverBox.add(statusLabel, "center");
	
	recoverBox.setBounds ( 100, 80, 250, 250 );
	recoverBox.setSize( 250, 250);

	
	// Centering replaces the 100,80 position set above.
	showConfigWindow();
	recoverBox.setVisible( true );
	
	recoverBox.addWindowListener(new WindowListener(){
		public void windowActivated(WindowEvent arg0) {
		}
		public void windowClosed(WindowEvent arg0) {
		}
		public void windowClosing(WindowEvent arg0) {
			// Ends any running send loop; since isStopped stays false, that loop reports the
			// bootloader status.
			stop = true;
			recoverBox.setVisible(false);
			recoverBox.dispose();
			// Nulling forces the menu to rebuild the window next time.
			recoverBox = null;
		}
		public void windowDeactivated(WindowEvent arg0) {
		}
		public void windowDeiconified(WindowEvent arg0) {
		}
		public void windowIconified(WindowEvent arg0) {
		}
		public void windowOpened(WindowEvent arg0) {
		}
	});
	
}

public void showConfigWindow ()
{
	Dimension aS = recoverBox.getSize();
	Dimension tS = getSize();
	Point tL = getLocation();
	// Same centering as showAboutWindow, applied to the recovery window.
	int nX = (int) (tL.getX() + (tS.getWidth() - aS.getWidth())/2);
	int nY = (int) (tL.getY() + (tS.getHeight() - aS.getHeight())/2);
	recoverBox.setLocation(nX,nY);
	recoverBox.setVisible(true); // show the window
}

/**
 * Runs on the START worker thread and blocks it until the loop ends.
 */
public void handleStartRecover() {
	/*
		==== Check the box ====
	*/
	boolean bootload = BootloadButton.isSelected();
		
	IntCommand = 0;
	/*
		==== Build command ====
	*/
	int[] messageVect = new int[7+4];
	int offset = 0;
	System.arraycopy( Discover.barixID, 0, messageVect, 0, Discover.barixID.length );
	offset += Discover.barixID.length;
	if (bootload) {
		/* Enable Bootloader */
		System.out.println("Selected: T - Kick to BL");
		// When the button is not selected, the command slot stays 0 from array initialization.
		messageVect[offset] = 3;
	}
	offset += 1;
	int[] mac = getMACAddress();
	System.arraycopy( mac, 0, messageVect, offset, mac.length );
	
	
	timer = new Timer();
	time = 1;
	
	long Millis = 20;
	
	long maxTimems = 240*1000;  //en ms
	// 240000 / 20 gives 12000; since time starts at 1 and the loop runs while time < 12000, at
	// most 11999 messages are sent.
	long maxIterations = maxTimems / Millis;
	
	
	isStopped = false;
	stop = false;
	
	do{
		new UDPSend(messageVect);
		time++;
		try{	
			synchronized(timer)
			{
				// wait needs the monitor held; here it acts as a 20 ms pause between sends.
				timer.wait(Millis);
			}
		}catch(InterruptedException e){
			System.out.println("catch interrupted exception e");
		}
	}while(stop == false && time < maxIterations);
	// Ends the timer's own thread; the timer served only as the lock for the pause.
	timer.cancel();

	// On timeout stop is still false, so the status keeps "Sending...".
	if(stop == true)
	{
		if(isStopped)
			statusLabel.setText("Status: Stopped!");
		else
			statusLabel.setText("Status: Target device in bootloader mode!");
	}
}
/**
 * Returns six values from 0 to 255, or all zeros if a NumberFormatException reaches this catch.
 * The IllegalArgumentException thrown by getMacBytes is its superclass, so it is not caught here
 * and goes to the caller.
 */
public int[] getMACAddress()
{
	String text = macL.getText();	
	int[] macInts = {0x00,0x00,0x00,0x00,0x00,0x00};
	
	try{
		
		byte[] mac = getMacBytes(text);

		macInts = convertByteToInt(mac);
	}catch(NumberFormatException e){
		System.out.println("NumberFormatException: " + e.getMessage());
	}
	return macInts;
}


/**
 * Builds a new dialog on each call with a fixed 380x80 size. Its OK button resets the MAC field to
 * the prefix and rebuilds the recovery window through handleRecover.
 */
public void infoWindow ()
{
	JLabel msgTitle;
	
	infoBox = new JDialog(this, "Info Window");
	msgTitle = new JLabel("You have to insert a mac address!" + " Example: 00-08-e1-00-76-18" );

	Graphics gObj = getGraphics();
	FontMetrics fmet = gObj.getFontMetrics();
	Rectangle2D strec;
	int fh, fw;
	
	strec = fmet.getStringBounds(msgTitle.getText(),gObj);
	fh = (int)(strec.getHeight() + 5);	//+1 + 4 for top&bottom
	fw = Discover.MAX(0,(int)strec.getWidth());
	
	infoBox.getContentPane().setLayout(new BorderLayout());
	infoBox.getContentPane().add(msgTitle,BorderLayout.NORTH);
	
	
	infoBox.setSize(new Dimension(380, 80));
	JButton okButton = new JButton("OK");
	okButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ee) {
			infoBox.setVisible(false);
			macL.setText("00-08-e1-");
			
			recoverBox.setVisible(false);
			recoverBox.dispose();
			recoverBox = null;
			
			handleRecover();
		}
	});
	//Lastline:
	fh = (int)(fh + strec.getHeight() + 32);	// 32 pixels beyond text for button
	infoBox.getContentPane().add(okButton,BorderLayout.SOUTH);
	
	if (fh < infoBox.getPreferredSize().height) fh = infoBox.getPreferredSize().height;

	infoBox.setResizable(false);
	
	showInfoWindow();
}
public void showInfoWindow()
{
	
	Dimension aS = infoBox.getSize();
	Dimension tS = getSize();
	Point tL = getLocation();
	// Same centering over the main frame, applied to the info dialog.
	int nX = (int) (tL.getX() + (tS.getWidth() - aS.getWidth())/2);
	int nY = (int) (tL.getY() + (tS.getHeight() - aS.getHeight())/2);
	infoBox.setLocation(nX,nY);
	infoBox.setVisible(true);
}
/**
 * Big-endian: i = 0 shifts by 24, so 0x0A0B0C0D gives {0x0A, 0x0B, 0x0C, 0x0D}.
 */
public static byte[] intToByteArray(final int value) {
	byte[] ret = new byte[4];
	for (int i = 0; i < ret.length; i++) {
		int shift = (ret.length - 1 - i) * 8;
		ret[i] = (byte) ((value >>> shift) & 0xFF);
	}
	return ret;
}
/**
 * Besides testing the selection, it stores the selected MAC text in macText and sets
 * auxMenuConfig.
 */
public boolean isRowSelected ()
{
	if((selectedRow > -1) && (selectedRow < model.getRowCount())) {
		final DeviceRecord device = model.data.elementAt(selectedRow);
		macText = model.ethAddrString(device.ethernetAddr);
		auxMenuConfig = true;
		return true;
	}
	auxMenuConfig = false;
	return false;
}	
/**
 * Splits on ':' or '-' and needs exactly six parts. "00-08-e1-" gives three, because split drops
 * trailing empty strings, so the info dialog opens before the throw.
 */
public byte[] getMacBytes(final String macStr) throws IllegalArgumentException {
    final byte[] bytes = new byte[6];
    final String[] hex = macStr.split("(\\:|\\-)");
    if (hex.length != 6) {
    	infoWindow();
    	
        throw new IllegalArgumentException("Invalid MAC address.");
    }
    try {
        for (int i = 0; i < 6; i++) {
            // Parsed as hex; the cast keeps the low byte, so "1FF" becomes 0xFF.
            bytes[i] = (byte) Integer.parseInt(hex[i], 16);
        }
    }catch (NumberFormatException e) {
        throw new IllegalArgumentException("Invalid hex digit in MAC address.");
    }
    return bytes;
}
/**
 * Undoes byte sign extension: (byte) 0xE1 reads as -31, and 256 - 31 gives 225.
 */
public static int[] convertByteToInt(byte [] b) {  
    int[] b_int = new int[b.length];  
    for (int i = 0; i < b.length; i++) {  
        b_int[i] = b[i];  
        if (b_int[i] < 0)
            b_int[i] = 256 + b_int[i];  
    }
    return b_int;  
}
}
