/*
 * Pausing freezes the time: the value read just after pause, at least the 50 ms slept, equals a
 * later getTime and recordedTime.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChronometreTest
{
	@Test
	public void enPauseLeTempsCompteUneFoisEtNAvancePlus() throws InterruptedException
	{
		Chronometre c = new Chronometre();
		c.start();
		Thread.sleep(50);
		c.pause();
		long t = c.getTime();
		Thread.sleep(50);
		assertTrue(t >= 50);
		assertEquals(t, c.getTime());
		assertEquals(t, c.recordedTime());
	}
}
