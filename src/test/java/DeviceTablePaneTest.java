/*
 * Drives the running window end to end: start() calls Discover.main and waits for the window, then
 * each test clicks buttons and waits on the table model for the devices on the test LAN to answer.
 * waitFor polls a condition on the Swing event thread every 50 ms and fails after ten seconds;
 * onSwing runs a Callable through invokeAndWait and hands back its result. All tests share one
 * window and the static model and table of DeviceTablePane, so the tests that need rows first call
 * getAndSelectFirst, which clears and refills the table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the window does, run on the test LAN (stubs/lan/bin/java) against the two devices of
 * stubs/device/DeviceStandIn.java, through the one window that Discover.main shows.
 */
public class DeviceTablePaneTest {

	static DeviceTablePane pane;

	@BeforeClass
	public static void start() throws Exception {
		Discover.main(new String[0]);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// main builds the frame later through invokeLater, so pane is set only once a
				// showing DeviceTablePane turns up among the frames.
				for (Frame f : Frame.getFrames())
					if (f instanceof DeviceTablePane && f.isShowing()) pane = (DeviceTablePane) f;
				return pane != null;
			}
		});
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// The condition runs on the event thread so it reads the model without racing it, while
		// the sleep stays off that thread so replies can still be handled.
		while (!onSwing(condition)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	static <T> T onSwing(final Callable<T> call) throws Exception {
		// A one-element array carries the result out of the anonymous Runnable; an exception
		// thrown inside is wrapped and comes back out of invokeAndWait, which fails the test.
		final Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result[0] = call.call();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		@SuppressWarnings("unchecked") T t = (T) result[0];
		return t;
	}

	/**
	 * Depth-first search by button text: returns the first match in component order, or null if
	 * none is found.
	 */
	static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	static void click(final Container c, final String text) throws Exception {
		onSwing(new Callable<Void>() {
			public Void call() {
				// doClick runs the button's listeners at once on the event thread; a missing
				// button gives a NullPointerException.
				button(c, text).doClick();
				return null;
			}
		});
	}

	static Callable<Boolean> cell(final int row, final int col, final String value) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Row count is checked first so getValueAt is never called for a row whose reply
				// has not yet arrived.
				return DeviceTablePane.model.getRowCount() > row
						&& value.equals(DeviceTablePane.model.getValueAt(row, col));
			}
		};
	}

	/** Clear and Get, then selects the row of device-1. */
	static int getAndSelectFirst() throws Exception {
		// Clear first so the two rows come only from this Get.
		click(pane, "Clear");
		click(pane, "Get");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DeviceTablePane.model.getRowCount() == 2;
			}
		});
		return onSwing(new Callable<Integer>() {
			public Integer call() {
				// Replies can arrive in either order, so device-1's row is found by its DHCP Name
				// in column 6, and device-2 is in the other row.
				int row = "device-1".equals(DeviceTablePane.model.getValueAt(0, 6)) ? 0 : 1;
				DeviceTablePane.table.setRowSelectionInterval(row, row);
				return row;
			}
		});
	}

	@Test
	public void startShowsTableButtonsAndMenu() throws Exception {
		assertTrue(onSwing(new Callable<Boolean>() {
			public Boolean call() {
				JTableHeader header = DeviceTablePane.table.getTableHeader();
				assertEquals(8, DeviceTablePane.table.getColumnCount());
				for (int i = 0; i < 8; i++) {
					// Points two pixels inside each header cell and expects a non-empty tooltip
					// for all eight columns.
					int x = header.getHeaderRect(i).x + 2;
					assertTrue(header.getToolTipText(new MouseEvent(header, 0, 0, 0, x, 2, 0, false)).length() > 0);
				}
				JMenu file = pane.getJMenuBar().getMenu(0);
				assertEquals("About", file.getItem(0).getText());
				assertEquals("Recovery", file.getItem(2).getText());
				assertEquals("Quit", file.getItem(4).getText());
				for (String b : new String[] { "Get", "Set", "Clear", "Web Browser" })
					assertTrue(button(pane, b) != null);
				return true;
			}
		}));
	}

	@Test
	public void getListsEachDeviceOnce() throws Exception {
		int row = getAndSelectFirst();
		waitFor(cell(row, 1, "00-08-e1-00-76-18"));
		assertTrue(pane.labelSelected.getText().endsWith("00-08-e1-00-76-18"));
		assertEquals("device-2", DeviceTablePane.model.getValueAt(1 - row, 6));
		// A second Get without Clear must still leave two rows, because updateDevice replaces the
		// record with the same MAC instead of adding one.
		click(pane, "Get");
		Thread.sleep(500);
		assertEquals(2, DeviceTablePane.model.getRowCount());
	}

	static void type(final int row, final String ip) throws Exception {
		onSwing(new Callable<Void>() {
			public Void call() {
				// Goes through JTable.setValueAt, which passes the value on to the model's
				// setValueAt.
				DeviceTablePane.table.setValueAt(ip, row, 2);
				return null;
			}
		});
	}

	@Test
	public void setSendsTheEditedAddress() throws Exception {
		final int row = getAndSelectFirst();
		Object before = DeviceTablePane.model.getValueAt(row, 2);
		// "abc" is not four dotted numbers, so the model keeps the old address.
		type(row, "abc");
		assertEquals(before, DeviceTablePane.model.getValueAt(row, 2));

		type(row, "192.0.2.50");
		click(pane, "Set");
		// A Set reply with status 0 copies the IP and status into the listed row, showing success.
		waitFor(cell(row, 0, "success"));
		assertEquals("192.0.2.50", DeviceTablePane.model.getValueAt(row, 2));

		// the device refuses this address, answers failure and reports the one it keeps
		type(row, "0.0.0.1");
		click(pane, "Set");
		waitFor(cell(row, 0, "failure"));
		assertEquals("192.0.2.50", DeviceTablePane.model.getValueAt(row, 2));
	}

	@Test
	public void clearEmptiesTheTable() throws Exception {
		getAndSelectFirst();
		click(pane, "Clear");
		assertEquals(0, DeviceTablePane.model.getRowCount());
		assertEquals("Device selected:", pane.labelSelected.getText());
	}

	@Test
	public void recoverySendsTheDeviceIntoItsBootloader() throws Exception {
		getAndSelectFirst();
		onSwing(new Callable<Void>() {
			public Void call() {
				// The Recovery command is fired directly; the Recover window opens with the
				// selected row's MAC in macL.
				pane.actionPerformed(new ActionEvent(pane, 0, "CMD_recover"));
				assertEquals("00-08-e1-00-76-18", DeviceTablePane.macL.getText());
				return null;
			}
		});
		click(pane.recoverBox, "START");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pane.statusLabel.getText().equals("Status: Target device in bootloader mode!");
			}
		});
		// Waits for the running flag to drop so the next Get does not start while the recovery is
		// still going.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !DeviceTablePane.running;
			}
		});

		// the fresh record shows the bootloader; an empty MAC field with a row selected asks for
		// a MAC instead of sending, and OK builds the Recover window anew
		getAndSelectFirst();
		onSwing(new Callable<Void>() {
			public Void call() {
				DeviceTablePane.macL.setText("");
				return null;
			}
		});
		click(pane.recoverBox, "START");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// With macL empty and a row selected, START opens infoBox instead of sending, and
				// running stays false.
				return pane.infoBox != null && pane.infoBox.isVisible() && !DeviceTablePane.running;
			}
		});
		assertEquals("Status: ", pane.statusLabel.getText());
		click(pane.infoBox, "OK");
		assertEquals("Status: Device already in bootloader!", pane.statusLabel.getText());
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		onSwing(new Callable<Void>() {
			public Void call() {
				pane.handleAbout();
				assertTrue(pane.aboutBox.isVisible());
				// The first component of the About box is its title label, which ends with the
				// version.
				JLabel title = (JLabel) pane.aboutBox.getContentPane().getComponent(0);
				assertTrue(title.getText().endsWith(" " + Discover.VERSION));
				button(pane.aboutBox, "OK").doClick();
				assertFalse(pane.aboutBox.isVisible());
				return null;
			}
		});
	}

	@Test
	public void quitCancelKeepsRunning() throws Exception {
		final Boolean[] quit = { null };
		// invokeLater instead of onSwing, because handleQuit blocks in its modal confirm dialog
		// and invokeAndWait would not return until the dialog closed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				quit[0] = pane.handleQuit();
			}
		});
		final JDialog[] confirm = new JDialog[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && "Confirm Quit".equals(((JDialog) w).getTitle()) && w.isShowing())
						confirm[0] = (JDialog) w;
				return confirm[0] != null;
			}
		});
		click(confirm[0], "Cancel");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return quit[0] != null;
			}
		});
		// Cancel makes handleQuit return false and the window stays up.
		assertFalse(quit[0]);
		assertTrue(pane.isShowing());
	}
}
