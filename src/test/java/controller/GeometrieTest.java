package controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import modele.Geometrie;
import modele.Point;
import modele.Segment;

/** Dessin et edition de la geometrie, par le Controller comme la fenetre l'appelle */
public class GeometrieTest
{
	private Controller c;

	@Before
	public void demarrer()
	{
		c = new Controller();
	}

	@After
	public void fermer()
	{
		for (Window w : Window.getWindows()) w.dispose();
	}

	private void action(String commande)
	{
		Utilisateur.action(c, commande);
	}

	private void touche(int code)
	{
		Utilisateur.touche(c, code);
	}

	private int liste()
	{
		return Utilisateur.frame(c).getListElements().getModel().getSize();
	}

	@Test
	public void positionPriseRefuseeEtIdPrisRenomme()
	{
		Utilisateur.swing(() -> c.createPoint(new Point(0, 0, "A")));
		Utilisateur.repondre("OK");
		Utilisateur.swing(() -> c.createPoint(new Point(0, 0, "B")));
		Point p = new Point(10, 0, "A");
		Utilisateur.swing(() -> c.createPoint(p));
		assertEquals(2, c.getGeom().getPoints().size());
		assertEquals(2, liste());
		assertNotEquals("A", p.getID());
	}

	@Test
	public void cercleFermeEtSegmentParCoordonneesOuvert()
	{
		Utilisateur.swing(() -> c.creerCercle(0, 0, 100, 12));
		assertEquals("fermee", c.getGeom().estFermee());
		assertEquals(24, liste());
		Utilisateur.repondre("OK", "200", "0", "300", "0", "S");
		Utilisateur.repondre("Cancel");
		action("coordSegment");
		assertEquals(27, liste());
		assertNotEquals("fermee", c.getGeom().estFermee());
	}

	@Test
	public void supprimerAnnulerRefaire()
	{
		ArrayList<Point> points = new ArrayList<Point>();
		Utilisateur.swing(() -> points.addAll(c.creerCercle(0, 0, 100, 8)));
		c.getSelection().add(points.get(0));
		touche(KeyEvent.VK_DELETE);
		assertEquals(13, c.getGeom().getElements().size());
		assertEquals(13, liste());
		c.getSelection().add(c.getGeom().getSegments().get(0));
		action("supprimerElements");
		assertEquals(12, c.getGeom().getElements().size());
		assertEquals(12, liste());
		action("annuler");
		assertEquals(13, c.getGeom().getElements().size());
		assertEquals(13, liste());
		action("refaire");
		assertEquals(12, c.getGeom().getElements().size());
	}

	// points relies dans l'ordre par des segments, puis raffinage des segments choisis
	private ArrayList<Segment> polyligne(double... xy)
	{
		ArrayList<Point> points = new ArrayList<Point>();
		for (int i = 0; i < xy.length / 2; i++)
		{
			Point p = new Point(xy[2 * i], xy[2 * i + 1], "P" + i);
			points.add(p);
			Utilisateur.swing(() -> c.createPoint(p));
		}
		for (int i = 0; i < points.size() - 1; i++)
			c.getGeom().createSegment(points.get(i), points.get(i + 1), "S" + i);
		return c.getGeom().getSegments();
	}

	private boolean existe(double x, double y)
	{
		ArrayList<Point> points = c.getGeom().getPoints();
		for (int i = 0; i < points.size(); i++)
			if (points.get(i).distance(x, y) < 1e-9) return true;
		return false;
	}

	private void raffiner(ArrayList<Segment> segments, int nb)
	{
		action("raffinerAutomatiquement");
		c.getSelection().addAll(segments);
		Utilisateur.repondre("OK", "" + nb);
		touche(KeyEvent.VK_ENTER);
	}

	@Test
	public void raffinerUnSegmentEnPartsEgales()
	{
		raffiner(polyligne(0, 0, 30, 0), 3);
		ArrayList<Segment> segments = c.getGeom().getSegments();
		assertEquals(3, segments.size());
		for (int i = 0; i < 3; i++)
			assertEquals(10, segments.get(i).getLength(), 1e-9);
	}

	@Test
	public void raffinerDeuxSegmentsSuitUneParabole()
	{
		raffiner(polyligne(0, 0, 10, 10, 30, 0), 4);
		// parabole x(t), y(t) passant par les trois points, t au prorata des longueurs
		double t = Math.sqrt(200) / (Math.sqrt(200) + Math.sqrt(500));
		double ax = (10 - 30 * t) / (t * t - t), bx = 30 - ax;
		double ay = 10 / (t * t - t), by = -ay;
		ArrayList<Segment> segments = c.getGeom().getSegments();
		assertEquals(5, segments.size());
		assertTrue(Geometrie.estContinu(segments));
		assertTrue(existe(ax / 4 + bx / 2, ay / 4 + by / 2));
		assertTrue(existe(10, 10));
	}

	@Test
	public void raffinerQuatreSegmentsParSplineCubique()
	{
		raffiner(polyligne(0, 0, 10, 5, 20, 0, 30, 5, 40, 0), 6);
		ArrayList<Segment> segments = c.getGeom().getSegments();
		assertEquals(6, segments.size());
		assertEquals(7, c.getGeom().getPoints().size());
		assertTrue(Geometrie.estContinu(segments));
		assertTrue(existe(0, 0) && existe(40, 0));
	}
}
