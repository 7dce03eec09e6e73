/*
 * Hosts an applet in a standalone AWT window by acting as both its stub and its context, so the
 * applet can ask for its code base, load images and open documents. Code base and document base
 * both point at the working folder as a file URL. Closing the window ends the process. Parameters,
 * audio clips, other applets and streams are not supported: those calls return null or do nothing,
 * and status messages go to standard output.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Desktop;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

// Standalone container: the applet's stub and context, with the current folder as code base.
class JBusMapFrame extends Frame implements AppletStub, AppletContext
{
	URL base;
	
	public JBusMapFrame(String title)
	{
		super(title);
		// For an existing directory toURI ends with a slash, which the loader relies on when it
		// appends file names; on failure base stays null and the error is printed.
		try { base = new File(System.getProperty("user.dir")).toURI().toURL(); }
		catch (Exception e) { showStatus(e.getMessage()); }
	}
	
	public boolean handleEvent(Event e)
	{
		switch (e.id)
		{
			case Event.WINDOW_DESTROY:
				dispose();
				// exit does not return, so the following return is only there to satisfy the
				// compiler.
				System.exit(0);
				return true;
			default:
				return super.handleEvent(e);
		}
	}

	// AppletStub
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	/**
	 * Every lookup yields null, so the applet sees all parameters as absent.
	 */
	public String getParameter(String name) { return null; }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { }

	// AppletContext
	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return null; }
	public void showDocument(URL url) { showDocument(url, "_self"); }
	public void showDocument(URL url, String target)
	{
		// The target is used only in the error text; the URL always opens in the system browser.
		try { Desktop.getDesktop().browse(url.toURI()); }
		catch (Exception e) { showStatus(url+" ("+target+"): "+e.getMessage()); }
	}
	public void showStatus(String status) { System.out.println(status); }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return null; }

}
