package util;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class InterpolateurTest
{
	/**
	 * One singular local system makes the whole result null, not a partial array.
	 */
	@Test
	public void abscisseRepeteeSansInterpolation()
	{
		// la deuxieme matrice locale 4x4 (abscisses 1, 2, 3, 3) n'est pas inversible
		assertNull(Interpolateur.interpolationCubic(new double[] {0, 1, 2, 3, 3}, new double[] {0, 1, 0, 1, 2}, new double[] {0.5, 2.5}));
	}
}
