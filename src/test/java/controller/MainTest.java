/*
 * Starts the whole application through Main.main and checks that a visible Frame titled
 * MailleurCFD opens with four menus and a log ending in Done; @After disposes every window left
 * open.
 */
package controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import org.junit.After;
import org.junit.Test;

import view.Frame;

public class MainTest
{
	@After
	public void fermer()
	{
		for (Window w : Window.getWindows()) w.dispose();
	}

	@Test
	public void leDemarrageOuvreLaFenetreMailleurCFD()
	{
		Main.main(new String[0]);
		Frame frame = null;
		for (Window w : Window.getWindows())
			if (w instanceof Frame) frame = (Frame) w;
		assertTrue(frame.isShowing());
		assertEquals("MailleurCFD", frame.getTitle());
		assertEquals(4, frame.getJMenuBar().getMenuCount());
		assertTrue(frame.getTextArea().getText().endsWith("Done\n"));
	}
}
