import java.awt.Event;
import java.awt.Frame;

class JBusMapFrame extends Frame
{
	public JBusMapFrame(String title) { super(title); }
	
	public boolean handleEvent(Event e)
	{
		switch (e.id)
		{
			case Event.WINDOW_DESTROY:
				dispose();
				// Closing this window ends the whole program, not just the frame.
				System.exit(0);
				return true;
			default:
				return super.handleEvent(e);
		}
	}

}
