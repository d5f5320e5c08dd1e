import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * Stand-in for the third-party BareBonesBrowserLaunch helper, which no registry here serves:
 * opens a URL in the user's default browser, through java.awt.Desktop where it can browse, else
 * through xdg-open.
 */
public class BareBonesBrowserLaunch {

	public static void openURL(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
			} else {
				new ProcessBuilder("xdg-open", url).start();
			}
		} catch (Exception e) {
			Discover.s_out("Can't start a web browser for " + url, e);
			JOptionPane.showMessageDialog(null, "Error attempting to launch web browser:\n" + e,
					"Web Browser", JOptionPane.ERROR_MESSAGE);
		}
	}
}
