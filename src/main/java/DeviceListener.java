/**
 * Interface to update the device list
 * 
 */

public interface DeviceListener {

	/**
	 * Called on the Swing event thread, because the listener thread posts each record through
	 * SwingUtilities.invokeLater.
	 */
	public void updateDevice(DeviceRecord device);
}
