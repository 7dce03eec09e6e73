/*
 * Drives the map program through its static main, then checks it by sending synthetic AWT events
 * on the event thread and reading its fields, labels and painted pixels. start sends standard
 * output into status, so tests can read what the frame reports for showDocument. It then opens the
 * one shared instance and waits until it has read its data and sized itself. Because every test
 * uses that static instance, tests put back any selection, size or name position they change.
 * Helpers map model coordinates to screen pixels with the program's own div, mult, horz and vert,
 * and count renders the component off-screen to count one colour.
 */
import static org.junit.Assert.*;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

// Runs the program as main joins it, in site/mapa (the working directory set in pom.xml).
public class JBusMapTest
{
	/**
	 * Holds everything printed to System.out after start; tests reset it before an action and
	 * search it afterwards.
	 */
	static ByteArrayOutputStream status = new ByteArrayOutputStream();
	static JBusMap app;

	@BeforeClass public static void start() throws Exception
	{
		// Autoflush makes each print reach the buffer at once, and UTF-8 lets toString("UTF-8")
		// give back Polish letters in reported titles.
		System.setOut(new PrintStream(status, true, "UTF-8"));
		app = open();
		// main may return before loading and sizing finish, so both flags are polled.
		waitFor(() -> app.data_read && app.size_inited);
	}

	static JBusMap open()
	{
		JBusMap.main(new String[0]);
		// The last entry of getFrames is taken as the frame main just made, and its first child is
		// cast to JBusMap.
		Frame[] frames = Frame.getFrames();
		return (JBusMap) frames[frames.length - 1].getComponent(0);
	}

	static void waitFor(BooleanSupplier ok) throws Exception
	{
		// Polls up to 200 times, 50 ms apart (about ten seconds), then asserts once more so that a
		// timeout fails the test instead of passing.
		for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(ok.getAsBoolean());
	}

	/**
	 * invokeAndWait runs the dispatch on the event thread and returns only after the handler has
	 * finished, so the next assertion sees its effects.
	 */
	static void send(Component c, AWTEvent e) throws Exception { EventQueue.invokeAndWait(() -> c.dispatchEvent(e)); }

	/**
	 * The command string is the label, as a real click on an AWT Button gives by default.
	 */
	static void press(Button b) throws Exception { send(b, new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())); }

	static void mouse(int id, int x, int y, int modifiers) throws Exception
	{
		// Coordinates are relative to app; click count is 1 and the event is not a popup trigger.
		send(app, new MouseEvent(app, id, System.currentTimeMillis(), modifiers, x, y, 1, false));
	}

	static void drag(int x1, int y1, int x2, int y2, int modifiers) throws Exception
	{
		// Press and drag carry BUTTON1_DOWN_MASK; the release carries only the extra modifiers
		// (for example ALT), because the button is already up.
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1, modifiers | InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, modifiers | InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2, modifiers);
	}

	// "Cała mapa": the whole network, as on the first view
	static void wholeMap() throws Exception
	{
		press(app.butStandard);
		waitFor(() -> app.size_inited);
	}

	// a map bigger than the network at one unit a pixel, as on a big page
	static Dimension resize(int w, int h) throws Exception
	{
		// Returns the old size so the caller can restore it in finally; validate lays the
		// container out again at the new size.
		Dimension old = app.getSize();
		EventQueue.invokeAndWait(() -> { app.setSize(w, h); app.validate(); });
		return old;
	}

	/**
	 * The division is done before the multiply, so model values are cut to whole div steps: model
	 * 250 with div 4, mult 1 and horz 10 gives 250/4 = 62, then 62 + 10 = 72.
	 */
	static int sx(int model) { return model / app.div * app.mult + app.horz; }
	static int sy(int model) { return model / app.div * app.mult + app.vert; }

	static int count(Color c) throws Exception
	{
		// TYPE_INT_RGB has no alpha, so getRGB returns opaque values that compare equal with
		// Color.getRGB of an opaque colour.
		BufferedImage img = new BufferedImage(app.getWidth(), app.getHeight(), BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() ->
		{	Graphics g = img.getGraphics();
			// The background is filled first, so pixels that paint leaves alone are not counted as
			// black.
			g.setColor(app.getBackground());
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			app.paint(g);
			g.dispose();
		});
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if (img.getRGB(x, y) == c.getRGB()) n++;
		return n;
	}

	@Test public void loadsTheNetworkFromTheCodeBase()
	{
		assertEquals("Plan sieci - Miasto Przykładowe", app.lHeader.getText());
		assertArrayEquals(new String[] {"Linie:", "1", "2"},
			new String[] {app.cLinie.getItem(0), app.cLinie.getItem(1), app.cLinie.getItem(2)});
		assertEquals(3, app.cLinie.getItemCount());
		// the entry of only a code (1004) is not listed
		assertArrayEquals(new String[] {"Dworzec Główny", "Plac Wolności", "Rynek", "Zielona Łąka", "Most"}, app.cSlupki.getItems());
		assertArrayEquals(new short[] {0, 3}, app.linStart);
		assertArrayEquals(new short[] {2, 4}, app.linEnd);
		assertArrayEquals(new short[] {1, 1, 2, 2, 1, 2}, app.sW);
	}

	@Test public void aMissingFileStopsLoadingWithItsMessageInTheLabel() throws Exception
	{
		// The new empty directory holds no data files, so the second instance must stop at the
		// first file it reads; user.dir is restored even if the wait times out.
		File empty = Files.createTempDirectory("jbusmap").toFile();
		String home = System.getProperty("user.dir");
		System.setProperty("user.dir", empty.getPath());
		try
		{
			JBusMap other = open();
			waitFor(() -> other.lPrzystanek.getText().contains("dane1.bin"));
			assertFalse(other.data_read);
			((Frame) other.getParent()).dispose();
		}
		finally { System.setProperty("user.dir", home); empty.delete(); }
	}

	@Test public void paintsNetworkStopsOfBothKindsNamesAndTheChosenLine() throws Exception
	{
		wholeMap();
		Color chosen = app.getCol(app.Colors[4]);
		// Before any line is chosen, no pixel has the chosen-line colour; selecting item 1 picks
		// the first real line after the heading.
		assertEquals(0, count(chosen));
		app.cLinie.select(1);
		for (int k : new int[] {0, 1, 3, 4, 5})
			assertTrue("colour " + k, count(app.getCol(app.Colors[k])) > 0);
		app.cLinie.select(0);
	}

	@Test public void hoverNamesTheStopAndClearsOffIt() throws Exception
	{
		wholeMap();
		mouse(MouseEvent.MOUSE_MOVED, sx(app.sX[0]), sy(app.sY[0]), 0);
		assertEquals("Dworzec Główny", app.lPrzystanek.getText());
		// 1004 is only a code: another post of Rynek above it
		mouse(MouseEvent.MOUSE_MOVED, sx(app.sX[3]), sy(app.sY[3]), 0);
		assertEquals("Rynek", app.lPrzystanek.getText());
		// A point 40 pixels right of and below stop 0 is near no stop, so the label is cleared.
		mouse(MouseEvent.MOUSE_MOVED, sx(app.sX[0]) + 40, sy(app.sY[0]) + 40, 0);
		assertEquals("", app.lPrzystanek.getText());
	}

	@Test public void clickOnAStopOpensItsTimetablePage() throws Exception
	{
		wholeMap();
		status.reset();
		mouse(MouseEvent.MOUSE_PRESSED, sx(app.sX[1]), sy(app.sY[1]), InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, sx(app.sX[1]), sy(app.sY[1]), 0);
		// no browser under Xvfb: the frame's showDocument reports the page it was asked for
		String page = app.getCodeBase() + "../rozklady/p/p1002.htm";
		// The printed text is used as the failure message, so a failure shows what was reported.
		assertTrue(status.toString("UTF-8"), status.toString("UTF-8").contains(page + " (_blank)"));
		assertTrue(new File(new java.net.URL(page).toURI()).isFile());
		// A press and release at the same point must not count as a drag.
		assertFalse(app.mouse_drag);
	}

	@Test public void aDraggedBoxZoomsToItAndATinyOneChangesNothing() throws Exception
	{
		wholeMap();
		short div = app.div, horz = app.horz, vert = app.vert;
		int x = app.bigPanel.getWidth() + 20, y = 40;
		// A 4-pixel box is too small to zoom, so div, horz and vert must all stay the same.
		drag(x, y, x + 4, y + 4, 0);
		assertEquals(div, app.div);
		assertEquals(horz, app.horz);
		assertEquals(vert, app.vert);
		// Model point at the centre of the 200 by 150 box (x+100, y+75), taken with the old view
		// as (screen - offset) * div, which undoes sx when mult is 1.
		int modelX = (x + 100 - horz) * div, modelY = (y + 75 - vert) * div;
		drag(x, y, x + 200, y + 150, 0);
		assertTrue(app.div < div);
		// the box's centre is now the centre of the map area
		assertEquals(app.bigPanel.getWidth() + app.hhorz, sx(modelX), 2);
		assertEquals(app.hvert, sy(modelY), 2);
	}

	@Test public void zoomButtonsKeepTheCentreAndCalaMapaShowsAllAgain() throws Exception
	{
		wholeMap();
		short div = app.div, horz = app.horz, vert = app.vert;
		int centre = app.bigPanel.getWidth() + app.hhorz;
		int modelX = (centre - horz) * div;
		press(app.butPowieksz);
		assertTrue(app.div < div);
		assertEquals(centre, sx(modelX), 2);
		// One zoom in followed by two zoom outs must leave div larger than at the start, with the
		// same centre.
		press(app.butPomniejsz);
		press(app.butPomniejsz);
		assertTrue(app.div > div);
		assertEquals(centre, sx(modelX), 2);
		wholeMap();
		assertEquals(div, app.div);
		assertEquals(horz, app.horz);
		assertEquals(vert, app.vert);
		// At 1800 by 1400 the whole network fits at one unit a pixel, so Cała mapa gives div 1;
		// finally shrinks the window back for later tests.
		Dimension small = resize(1800, 1400);
		try { wholeMap(); assertEquals(1, app.div); }
		finally { resize(small.width, small.height); }
	}

	@Test public void calaTrasaPlacesTheChosenRouteRightOfThePanel() throws Exception
	{
		wholeMap();
		app.cLinie.select(1);
		press(app.butTrasa);
		int left = app.bigPanel.getWidth(), right = app.getWidth() - app.vScroll.getWidth();
		// For each segment of the chosen line, linIdx[i]*2 indexes its first point's x in ODC; the
		// points at p and p+2 are checked, with y at p+1.
		for (int i = app.linStart[0]; i <= app.linEnd[0]; i++)
			for (int p = app.linIdx[i] * 2; p <= app.linIdx[i] * 2 + 2; p += 2)
			{
				// Each route point must lie strictly between bigPanel's right edge and the
				// vertical scrollbar, and below the header.
				assertTrue("x " + sx(app.ODC[p]), sx(app.ODC[p]) > left && sx(app.ODC[p]) < right);
				assertTrue("y " + sy(app.ODC[p + 1]), sy(app.ODC[p + 1]) > app.lHeader.getHeight() && sy(app.ODC[p + 1]) < app.getHeight());
			}
		Dimension small = resize(1800, 1400);
		try { press(app.butTrasa); assertEquals(1, app.div); }
		finally { resize(small.width, small.height); }
		app.cLinie.select(0);
	}

	@Test public void stopListCentresOnAChosenStopAndPointsAtIt() throws Exception
	{
		wholeMap();
		press(app.butPrzyst);
		assertTrue(app.cSlupki.isShowing());
		assertEquals("Przystanki <<", app.butPrzyst.getLabel());
		// No blue pointer is drawn before a stop is chosen.
		assertEquals(0, count(Color.blue));
		// item 3 is Zielona Łąka, stop 4: the code-only entry is not in the list
		app.cSlupki.select(3);
		// select does not fire an ItemEvent, so the test sends one itself.
		send(app.cSlupki, new ItemEvent(app.cSlupki, ItemEvent.ITEM_STATE_CHANGED, 3, ItemEvent.SELECTED));
		// The chosen stop lands exactly on the centre of the map area, with no tolerance.
		assertEquals(app.bigPanel.getWidth() + app.hhorz, sx(app.sX[4]));
		assertEquals(app.hvert, sy(app.sY[4]));
		assertTrue(count(Color.blue) > 0);
		press(app.butPrzyst);
		assertFalse(app.cSlupki.isShowing());
		assertEquals("Przystanki >>", app.butPrzyst.getLabel());
	}

	@Test public void pokazNazwyHidesAndShowsTheNames() throws Exception
	{
		wholeMap();
		Color text = app.getCol(app.Colors[5]);
		// setState fires no event either; a checkbox event carries its label as the item.
		app.checkPrzyst.setState(false);
		send(app.checkPrzyst, new ItemEvent(app.checkPrzyst, ItemEvent.ITEM_STATE_CHANGED, "Pokaż nazwy", ItemEvent.DESELECTED));
		assertEquals(0, count(text));
		app.checkPrzyst.setState(true);
		send(app.checkPrzyst, new ItemEvent(app.checkPrzyst, ItemEvent.ITEM_STATE_CHANGED, "Pokaż nazwy", ItemEvent.SELECTED));
		assertTrue(count(text) > 0);
	}

	@Test public void scrollbarsPanTheMap() throws Exception
	{
		wholeMap();
		short horz = app.horz, vert = app.vert;
		app.hScroll.setValue(20);
		// The offset moves against the scroll value: a value of 20 lowers horz by 20, and -15
		// raises vert by 15.
		send(app.hScroll, new AdjustmentEvent(app.hScroll, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.UNIT_INCREMENT, 20));
		assertEquals(horz - 20, app.horz);
		app.vScroll.setValue(-15);
		send(app.vScroll, new AdjustmentEvent(app.vScroll, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.UNIT_DECREMENT, -15));
		assertEquals(vert + 15, app.vert);
	}

	@Test public void altDragMovesANameAndWriteDane7SavesTheNames() throws Exception
	{
		wholeMap();
		short xn = app.sXn[1], yn = app.sYn[1];
		// The test expects the name to move by the same 30 and 20 in the model as the drag did on
		// screen.
		drag(sx(xn), sy(yn), sx(xn) + 30, sy(yn) + 20, InputEvent.ALT_DOWN_MASK);
		assertEquals(xn + 30, app.sXn[1]);
		assertEquals(yn + 20, app.sYn[1]);
		File dane7 = new File("e:\\dane7.bin");
		try
		{
			app.WriteDane7();
			// ISO-8859-1 decodes any byte, so reading cannot fail on non-ASCII names; the check
			// compares only the ASCII start "Plac Wolno".
			List<String> lines = Files.readAllLines(dane7.toPath(), StandardCharsets.ISO_8859_1);
			assertEquals(6, lines.size());
			assertTrue(lines.get(1), lines.get(1).startsWith((xn + 30) + " " + (yn + 20) + " 1002Plac Wolno"));
			// The code-only entry 1004 is written with its position and code and no name.
			assertEquals(app.sXn[3] + " " + app.sYn[3] + " 1004", lines.get(3));
		}
		finally { dane7.delete(); app.sXn[1] = xn; app.sYn[1] = yn; }
	}

	@Test public void rOpensTheTimetableIndexInRozklad() throws Exception
	{
		// The timetable button is placed in panel.
		assertSame(app.panel, app.butRozklad.getParent());
		status.reset();
		press(app.butRozklad);
		// showDocument is reported as the URL followed by the target frame name in parentheses.
		assertTrue(status.toString("UTF-8").contains(app.getCodeBase() + "a.html (Rozkład)"));
	}

	@Test public void appletInfoNamesTheProgram()
	{
		assertEquals("JBusMap (c) Acme 1999", app.getAppletInfo());
	}

	@Test public void sTransformTurnsWindows1250PolishLettersIntoUnicode() throws Exception
	{
		String polish = "Zażółć gęślą jaźń ĄĆĘŁŃÓŚŹŻ";
		// Encoding to windows-1250 and reading back as ISO-8859-1 gives one char per byte, the
		// form sTransform turns back into the Polish text.
		assertEquals(polish, app.sTransform(new String(polish.getBytes("windows-1250"), StandardCharsets.ISO_8859_1)));
	}

	@Test public void getColKnowsCodes1To14AndGivesBlackElse()
	{
		java.util.Set<Color> colours = new java.util.HashSet<>();
		// Codes 1 to 14 must give 14 distinct colours; 0 and 15, outside that range, give black.
		for (int k = 1; k <= 14; k++) colours.add(app.getCol(k));
		assertEquals(14, colours.size());
		assertEquals(new Color(240, 240, 240), app.getCol(14));
		assertEquals(Color.black, app.getCol(0));
		assertEquals(Color.black, app.getCol(15));
	}
}
