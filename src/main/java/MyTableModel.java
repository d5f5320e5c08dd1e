import java.util.Arrays;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the device list: one row a device, keyed by its MAC address. Every cell holds a
 * String; only the IP address can be edited, and the Set button then sends it.
 */
public class MyTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 100l; //default serial version id

	private String[] columnNames = { "Status", "MAC Address", "IP Address", "Type",
			"Firmware Signature", "Firmware Version", "DHCP Name", "Application Data" };

	public Vector<DeviceRecord> data = new Vector<DeviceRecord>();

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		return data.size();
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public Object getValueAt(int row, int col) {
		DeviceRecord d = data.elementAt(row);
		switch (col) {
		case 0: // the Status stays empty until the device answers a Set
			return d.errorStatus < 0 ? "" : (d.errorStatus == 0 ? "success" : "failure");
		case 1: return ethAddrString(d.ethernetAddr);
		case 2: return ipDotString(d.ipAddr);
		case 3: return join(d.hwType, ".", "%d");
		case 4: return join(d.productID, ".", "%d");
		case 5: return join(d.fwVersion, ".", "%d");
		case 6: return new String(d.dhcpName);
		default: return join(d.applicationData, ",", "%d");
		}
	}

	public boolean isCellEditable(int row, int col) {
		return col == 2;
	}

	/**
	 * Takes a typed dotted address (four numbers 0..255) into the record; anything else leaves
	 * the record as it was.
	 */
	public void setValueAt(Object value, int row, int col) {
		// The -1 limit keeps trailing empty parts, so "1.2.3.4." gives five parts and is rejected
		// rather than read as 1.2.3.4.
		String[] parts = value.toString().trim().split("\\.", -1);
		if (parts.length != 4) return;
		int[] ip = new int[4];
		try {
			for (int i = 0; i < 4; i++) {
				ip[i] = Integer.parseInt(parts[i]);
				if (ip[i] < 0 || ip[i] > 255) return;
			}
		} catch (NumberFormatException e) {
			return;
		}
		// Reached only after all four parts have parsed and passed the range check, so a bad entry
		// never half-changes the stored address.
		data.elementAt(row).ipAddr = ip;
		fireTableCellUpdated(row, col);
	}

	/**
	 * A discovery reply replaces the record of its MAC or adds a row; an "assigned" reply
	 * (errorStatus >= 0) sets the IP and status of a listed row and is dropped otherwise.
	 */
	public void updateDevice(DeviceRecord d) {
		for (int i = 0; i < data.size(); i++) {
			DeviceRecord listed = data.elementAt(i);
			// Rows are matched by MAC content; comparing the arrays with == would test references
			// and add a duplicate row for every reply.
			if (Arrays.equals(listed.ethernetAddr, d.ethernetAddr)) {
				// A discovery reply replaces the whole record, which also empties a shown Status;
				// an assigned reply keeps the listed fields and changes only IP and status.
				if (d.errorStatus < 0) {
					data.setElementAt(d, i);
				} else {
					listed.ipAddr = d.ipAddr;
					listed.errorStatus = d.errorStatus;
				}
				fireTableRowsUpdated(i, i);
				return;
			}
		}
		if (d.errorStatus < 0) {
			data.addElement(d);
			fireTableRowsInserted(data.size() - 1, data.size() - 1);
		}
	}

	public void clear() {
		data.removeAllElements();
		fireTableDataChanged();
	}

	public String ipDotString(int[] ip) {
		return join(ip, ".", "%d");
	}

	// six two-digit lowercase hex groups, e.g. 00-08-e1-00-76-18
	public String ethAddrString(int[] mac) {
		return join(mac, "-", "%02x");
	}

	private static String join(int[] values, String separator, String format) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) s.append(separator);
			s.append(String.format(format, values[i]));
		}
		return s.toString();
	}
}
