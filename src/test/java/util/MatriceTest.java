/*
 * Tests the Matrice determinant and inverse on singular inputs, rounding, and the inverse computed
 * with threads.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MatriceTest
{
	// la deuxieme colonne est le double de la premiere : un pivot nul avec des zeros en dessous
	private static final double[][] SINGULIERE = {{1, 2, 3}, {2, 4, 5}, {3, 6, 7}};

	@Test
	public void determinantDUneMatriceSinguliereNul()
	{
		assertEquals(0, new Matrice(SINGULIERE).getDet(), 0);
	}

	@Test
	public void inverseDUneMatriceSinguliereRefuse()
	{
		// pivot nul sur une colonne du milieu, puis sur la derniere
		for (double[][] a : new double[][][] {SINGULIERE, {{1, 1}, {1, 1}}})
		{
			try
			{
				new Matrice(a).getInv();
				fail();
			}
			catch (Exception e)
			{
				// Both the 3 by 3 matrix and the all-ones 2 by 2 matrix must throw with exactly
				// this message.
				assertEquals("Matrice non inversible", e.getMessage());
			}
		}
	}

	@Test
	public void arrondirGardeLesGrandesValeurs()
	{
		Matrice m = new Matrice(new double[][] {{0.5, -2}, {3, 1000}});
		m.arrondir();
		assertEquals(0.5, m.get(0, 0), 0);
		assertEquals(-2, m.get(0, 1), 0);
		// The large entry survives rounding, and the small ones stay exact.
		assertEquals(1000, m.get(1, 1), 1e-12);
	}

	@Test
	public void inverseParThreadsPuisThreadsArretes() throws Exception
	{
		double[][] a = {{4, 1, 2, 0, 1}, {1, 5, 1, 2, 0}, {2, 1, 6, 1, 1}, {0, 2, 1, 7, 1}, {1, 0, 1, 1, 8}};
		// a multiplied by its threaded inverse must give the identity within 1e-9.
		Matrice produit = Matrice.getMultiplication(new Matrice(a), new Matrice(a).getInv(3));
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a.length; j++)
				assertEquals(i == j ? 1 : 0, produit.get(i, j), 1e-9);
		// Every CalculateurInverse thread still listed must end within one second of the join.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof CalculateurInverse)
			{
				t.join(1000);
				assertFalse(t.isAlive());
			}
	}
}
