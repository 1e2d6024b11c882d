/*
 * Builds an unstructured mesh around a 100 by 100 square contour and checks zone order, point
 * picking, neighbours and total area. It then checks the edge flip of DelaunayTriangulation on a
 * pair of triangles. Meshing is awaited by polling the messages the observer collects.
 */
package modele.maillage.mailleurNonStructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Vector;

import org.junit.Test;

import modele.Maillage;
import modele.Maille;
import modele.Point;
import modele.Segment;

import util.Observer;

public class UnstructuredMeshBuilderTest
{
	@Test
	public void maillageNonStructureAutourDUnCarre() throws Exception
	{
		ArrayList<Point> contour = new ArrayList<Point>();
		double[][] coins = {{0, 0}, {50, 0}, {100, 0}, {100, 50}, {100, 100}, {50, 100}, {0, 100}, {0, 50}};
		for (int i = 0; i < coins.length; i++)
			contour.add(new Point(coins[i][0], coins[i][1], "Point" + i));
		// A Vector, whose methods are synchronized, because the polling loop reads it while
		// messages are being added.
		Vector<String> messages = new Vector<String>();
		ArrayList<Observer> observateurs = new ArrayList<Observer>();
		observateurs.add(new Observer()
		{
			public void update(String s)
			{
				messages.add(s);
			}

			public void update(Double d)
			{
			}
		});
		Maillage maillage = new Maillage();
		maillage.creerMaillageNonStructureDepuisGeo(contour, observateurs, DomainType.rectangle, EvolutionType.uniform, 2, 20, 500, 3, 1.0);
		long fin = System.currentTimeMillis() + 60000;
		// Stops on the end-of-generation message or after 60 s; a timeout is not a failure by
		// itself, and the assertions below catch it.
		while (!messages.toString().contains("Fin de la g") && System.currentTimeMillis() < fin)
			Thread.sleep(50);

		assertTrue(maillage.getMailles().size() > 0);
		assertEquals("uns interior", maillage.getZones().get(0).getNom());
		assertEquals("uns farField", maillage.getZones().get(1).getNom());
		assertEquals("uns solid", maillage.getZones().get(2).getNom());
		// A click at (100.5, 101) picks the nearby corner (100, 100), which is contour point 4.
		assertTrue(maillage.clicNearPoint(100.5, 101).isSame(contour.get(4)));
		double aire = 0;
		for (int i = 0; i < maillage.getMailles().size(); i++)
		{
			Maille m = maillage.getMailles().get(i);
			aire += m.getArea();
			assertTrue(m.getVoisins().length > 0);
		}
		// boite : le carre agrandi de 2 fois sa taille de chaque cote, moins le carre
		assertEquals(300 * 300 - 100 * 100, aire, 0.01 * (300 * 300 - 100 * 100));
	}

	// deux triangles abc et acd de part et d'autre de la diagonale ac
	private DelaunayTriangulation paire(Point a, Point b, Point c, Point d)
	{
		TriangleList triangles = new TriangleList();
		triangles.add(new Triangle(a, b, c));
		triangles.add(new Triangle(a, c, d));
		ArrayList<Segment> lignes = new ArrayList<Segment>();
		lignes.add(new Segment(a, c));
		return new DelaunayTriangulation(lignes, triangles, null);
	}

	@Test
	public void uneDiagonaleNonDelaunayEstRetourneeUneDelaunayNon()
	{
		// losange aplati : la diagonale longue (0,0)-(10,0) n'est pas de Delaunay
		Point a = new Point(0, 0), b = new Point(5, -1), c = new Point(10, 0), d = new Point(5, 1);
		DelaunayTriangulation dt = paire(a, b, c, d);
		// One flip: the long diagonal a–c is replaced by b–d, and there are still 2 triangles.
		assertEquals(1, dt.generateDelaunayTriangulation());
		assertTrue(dt.getFinalLines().get(0).memeSegment(new Segment(b, d)));
		assertEquals(2, dt.getTriangles().size());
		// A second pass finds nothing more to flip.
		assertEquals(0, dt.generateDelaunayTriangulation());

		// The same four points with the diagonal b–d, which is already Delaunay, need no flip.
		DelaunayTriangulation delaunay = paire(b, c, d, a);
		assertEquals(0, delaunay.generateDelaunayTriangulation());
	}
}
