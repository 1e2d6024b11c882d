/*
 * Drives a Controller through the same entry points the window uses, and checks the geometry
 * against the element list shown in the frame. Entry points include command strings, key codes,
 * direct calls inside Swing tasks and hand-built mouse events. Dialog answers are given with
 * Utilisateur.repondre before the call that opens the dialogs. Each test starts from a new
 * Controller, and every window is disposed afterwards. Refinement tests build a polyline, select
 * segments and check which points the refinement keeps.
 */
package controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import modele.ElementGeom;
import modele.Geometrie;
import modele.Point;
import modele.Segment;

import view.Panel;

/** Dessin et edition de la geometrie, par le Controller comme la fenetre l'appelle */
public class GeometrieTest
{
	/**
	 * A per-test folder for the background image file, deleted after the test.
	 */
	@Rule
	public TemporaryFolder dossier = new TemporaryFolder();

	private Controller c;

	@Before
	public void demarrer()
	{
		// A new controller per test, so no geometry or undo history carries over.
		c = new Controller();
	}

	@After
	public void fermer()
	{
		// Disposes frames and dialogs alike, so windows from one test do not remain open into the
		// next.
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
		// Counts the entries of the list model in the frame, which must match the geometry after
		// each edit.
		return Utilisateur.frame(c).getListElements().getModel().getSize();
	}

	@Test
	public void positionPriseRefuseeEtIdPrisRenomme()
	{
		Utilisateur.swing(() -> c.createPoint(new Point(0, 0, "A")));
		// The answer for the dialog raised when B is created at (0, 0), a position A already
		// holds.
		Utilisateur.repondre("OK");
		Utilisateur.swing(() -> c.createPoint(new Point(0, 0, "B")));
		Point p = new Point(10, 0, "A");
		Utilisateur.swing(() -> c.createPoint(p));
		// B is refused and the renamed point is added, so two points remain.
		assertEquals(2, c.getGeom().getPoints().size());
		assertEquals(2, liste());
		// The point keeps its position at (10, 0), but its taken ID "A" is replaced.
		assertNotEquals("A", p.getID());
	}

	@Test
	public void cercleFermeEtSegmentParCoordonneesOuvert()
	{
		Utilisateur.swing(() -> c.creerCercle(0, 0, 100, 12));
		assertEquals("fermee", c.getGeom().estFermee());
		// Twelve points and twelve segments make 24 list entries.
		assertEquals(24, liste());
		// Answers for coordSegment: OK, then the ends (200, 0) and (300, 0), then the name S;
		// "Cancel" is queued as a second answer.
		Utilisateur.repondre("OK", "200", "0", "300", "0", "S");
		Utilisateur.repondre("Cancel");
		action("coordSegment");
		// Two new points and one segment give 24 + 3 = 27; the separate segment leaves the
		// geometry not closed.
		assertEquals(27, liste());
		assertNotEquals("fermee", c.getGeom().estFermee());
	}

	@Test
	public void supprimerAnnulerRefaire()
	{
		// Undo with an empty history leaves the geometry empty.
		action("annuler"); // rien a annuler
		assertEquals(0, c.getGeom().getElements().size());
		ArrayList<Point> points = new ArrayList<Point>();
		// points is filled inside the Swing task from the list that creerCercle returns.
		Utilisateur.swing(() -> points.addAll(c.creerCercle(0, 0, 100, 8)));
		c.getSelection().add(points.get(0));
		touche(KeyEvent.VK_DELETE);
		// A circle of 8 has 16 elements; deleting one point also removes its two segments, so 16 -
		// 3 = 13.
		assertEquals(13, c.getGeom().getElements().size());
		assertEquals(13, liste());
		c.getSelection().add(c.getGeom().getSegments().get(0));
		action("supprimerElements");
		// One more segment removed gives 12; undo restores 13, and redo goes back to 12.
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
		// Coordinates are read in pairs; a trailing odd value is ignored.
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
		// Positions are matched within 1e-9 in each coordinate.
		for (int i = 0; i < points.size(); i++)
			if (points.get(i).distance(x, y) < 1e-9) return true;
		return false;
	}

	private void raffiner(ArrayList<Segment> segments, int nb)
	{
		// The order matters: enter the mode, select the segments, give the answers "OK" and the
		// count, then press Enter.
		action("raffinerAutomatiquement");
		c.getSelection().addAll(segments);
		Utilisateur.repondre("OK", "" + nb);
		touche(KeyEvent.VK_ENTER);
	}

	@Test
	public void raffinerUnSegmentEnPartsEgales()
	{
		// A segment of length 30 cut into 3 gives three segments of length 10.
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
		// The parameters 0, 0.25, t, 0.5, 0.75 and 1 give 5 segments, because the kept middle
		// point splits one quarter.
		assertEquals(5, segments.size());
		assertTrue(Geometrie.estContinu(segments));
		// The parabola at t = 0.5 is about (13.29, 10.54).
		assertTrue(existe(ax / 4 + bx / 2, ay / 4 + by / 2));
		assertTrue(existe(10, 10));
	}

	// nouveau dessin, sans enregistrer
	private void nouveau()
	{
		// The "No" text comes from the look and feel, so the answer matches whatever language the
		// buttons use.
		Utilisateur.repondre(UIManager.getString("OptionPane.noButtonText"));
		action("nouveau");
	}

	@Test
	public void raffinerDeuxSegmentsGardeLePointDuMilieuDansLaChaine()
	{
		// premier segment plus long : aucun point de la parabole apres le point du milieu
		raffiner(polyligne(0, 0, 20, 10, 30, 0), 2);
		// Lengths √500 and √200 put the middle point at t ≈ 0.61; with cuts at 0, 0.5 and 1, this
		// gives 3 segments.
		assertEquals(3, c.getGeom().getSegments().size());
		// Index 1 is P1, the middle point, still joined to exactly two segments.
		assertEquals(2, c.getGeom().getPoints().get(1).getSegments().size());
		nouveau();
		// segments egaux : le point de la parabole a mi-chemin est le point du milieu
		raffiner(polyligne(0, 0, 10, 10, 20, 0), 4);
		assertEquals(4, c.getGeom().getSegments().size());
		// The midpoint cut coincides with P1, so there are 5 points and not 6, with no duplicate.
		assertEquals(5, c.getGeom().getPoints().size());
		assertEquals(2, c.getGeom().getPoints().get(1).getSegments().size());
	}

	@Test
	public void raffinerQuatreSegmentsParSplineCubique()
	{
		raffiner(polyligne(0, 0, 10, 5, 20, 0, 30, 5, 40, 0), 6);
		ArrayList<Segment> segments = c.getGeom().getSegments();
		// Six parts give 6 segments and 7 points; only the two end points are checked by position.
		assertEquals(6, segments.size());
		assertEquals(7, c.getGeom().getPoints().size());
		assertTrue(Geometrie.estContinu(segments));
		assertTrue(existe(0, 0) && existe(40, 0));
	}

	@Test
	public void preparerUneGeometrieOuverteOuSansExtremite()
	{
		// deux cercles : pas d'extremite libre, le defaut de la geometrie est dit
		Utilisateur.swing(() -> c.creerCercle(0, 0, 100, 8));
		Utilisateur.swing(() -> c.creerCercle(500, 0, 100, 8));
		action("preparerGeom");
		assertTrue(Utilisateur.frame(c).getTextArea().getText().contains("Geometrie non continue"));
		nouveau();
		// ligne ouverte : rangee d'une extremite a l'autre
		polyligne(0, 0, 10, 10, 20, 0);
		action("preparerGeom");
		ArrayList<ElementGeom> elements = c.getGeom().getElements();
		// Three points and two segments, ordered from one free end.
		assertEquals(5, elements.size());
		// Indices 0, 2 and 4 are points, so the prepared list alternates point and segment; the
		// ends have one segment each and the middle has two.
		assertEquals(1, ((Point) elements.get(0)).getSegments().size());
		assertEquals(2, ((Point) elements.get(2)).getSegments().size());
		assertEquals(1, ((Point) elements.get(4)).getSegments().size());
	}

	// la souris sur le panneau : deplacement, appui, glisser (bouton tenu), relachement
	private void souris(int id, int x, int y, int masque, int bouton)
	{
		Panel panel = Utilisateur.frame(c).getPanel();
		Utilisateur.swing(() -> {
			// The event is built with a click count of 1 and handed straight to the controller
			// handler that matches its id.
			MouseEvent e = new MouseEvent(panel, id, 0, masque, x, y, 1, false, bouton);
			if (id == MouseEvent.MOUSE_MOVED) c.mouseMoved(e);
			if (id == MouseEvent.MOUSE_PRESSED) c.mousePressed(e);
			if (id == MouseEvent.MOUSE_DRAGGED) c.mouseDragged(e);
			if (id == MouseEvent.MOUSE_RELEASED) c.mouseReleased(e);
		});
	}

	// la liste des elements change de largeur a la mise en page qui suit : le panneau est redimensionne et la vue
	// revient a sa taille ; Fit to window ensuite
	private void fitToWindow()
	{
		// Two empty tasks let the layout and the panel resize from the existing comment run before
		// fitToWindow.
		Utilisateur.swing(() -> {});
		Utilisateur.swing(() -> {});
		action("fitToWindow");
	}

	@Test
	public void courbeAMainLevee()
	{
		action("mainLeve");
		souris(MouseEvent.MOUSE_MOVED, 100, 100, 0, MouseEvent.NOBUTTON);
		souris(MouseEvent.MOUSE_PRESSED, 100, 100, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		// Ten drag steps from x=120 to x=300, with y rising by (x-100)/4 up to 150.
		for (int x = 120; x <= 300; x += 20)
			souris(MouseEvent.MOUSE_DRAGGED, x, 100 + (x - 100) / 4, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
		souris(MouseEvent.MOUSE_RELEASED, 300, 150, 0, MouseEvent.BUTTON1);
		ArrayList<Segment> segments = c.getGeom().getSegments();
		// An open chain has one segment fewer than it has points.
		assertEquals(c.getGeom().getPoints().size() - 1, segments.size());
		assertTrue(segments.size() >= 9);
		assertTrue(Geometrie.estContinu(segments));
		// The chain starts where the press was made and ends where the release was made, in world
		// coordinates.
		assertEquals(c.realXPosition(100), segments.get(0).getX1(), 1e-9);
		assertEquals(c.realXPosition(300), segments.get(segments.size() - 1).getX2(), 1e-9);
	}

	@Test
	public void zoomALaMoletteEtFitToWindow()
	{
		Utilisateur.swing(() -> c.creerCercle(0, 0, 100, 12));
		action("naviguer");
		fitToWindow();
		double x1 = c.getxCorner1(), x2 = c.getxCorner2(), y1 = c.getyCorner1(), y2 = c.getyCorner2();
		// The cursor is placed over the world point (50, 0) so that the zoom centres on it.
		souris(MouseEvent.MOUSE_MOVED, c.screenXPosition(50), c.screenYPosition(0), 0, MouseEvent.NOBUTTON);
		// A wheel rotation of -1 zooms in by one step.
		Utilisateur.swing(() -> c.mouseWheelMoved(new MouseWheelEvent(Utilisateur.frame(c).getPanel(), MouseEvent.MOUSE_WHEEL, 0, 0, 0, 0, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
		// The view width is divided by Controller.zoom.
		assertEquals((x2 - x1) / Controller.zoom, c.getxCorner2() - c.getxCorner1(), 1e-6);
		assertEquals(50, (c.getxCorner1() + c.getxCorner2()) / 2, 1);
		// Fitting again must give back exactly the corners saved before the zoom.
		action("fitToWindow");
		assertEquals(x1, c.getxCorner1(), 1e-9);
		assertEquals(y1, c.getyCorner1(), 1e-9);
		assertEquals(x2, c.getxCorner2(), 1e-9);
		assertEquals(y2, c.getyCorner2(), 1e-9);
	}

	@Test
	public void transformerPointDeplaceLePointEtSesSegments()
	{
		ArrayList<Segment> segments = polyligne(0, 0, 100, 0, 100, 100);
		action("raffinerPoint");
		fitToWindow();
		int x = c.screenXPosition(100), y = c.screenYPosition(0);
		// A left-button drag over a box 20 pixels wide around (100, 0) selects only the corner
		// point.
		souris(MouseEvent.MOUSE_PRESSED, x - 10, y - 10, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		souris(MouseEvent.MOUSE_DRAGGED, x + 10, y + 10, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
		souris(MouseEvent.MOUSE_RELEASED, x + 10, y + 10, 0, MouseEvent.BUTTON1);
		assertEquals(1, c.getSelection().size());
		// A middle-button drag of 40 by 30 pixels moves the selected point.
		souris(MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON2_DOWN_MASK, MouseEvent.BUTTON2);
		souris(MouseEvent.MOUSE_DRAGGED, x + 40, y + 30, InputEvent.BUTTON2_DOWN_MASK, MouseEvent.NOBUTTON);
		souris(MouseEvent.MOUSE_RELEASED, x + 40, y + 30, 0, MouseEvent.BUTTON2);
		// The pixel offset converted to world units.
		double dx = c.realXPosition(x + 40) - c.realXPosition(x), dy = c.realYPosition(y + 30) - c.realYPosition(y);
		assertTrue(existe(100 + dx, dy));
		assertTrue(!existe(100, 0) && existe(0, 0) && existe(100, 100));
		// Point.setLocation also moves the ends of attached segments, so the end of S0 and the
		// start of S1 follow the point.
		assertEquals(100 + dx, segments.get(0).getX2(), 1e-9);
		assertEquals(dy, segments.get(1).getY1(), 1e-9);
	}

	@Test
	public void imageDeFondAjouteePuisEnlevee() throws Exception
	{
		// An 8 by 8 solid red image; stretched to the panel, it makes the centre pixel red.
		BufferedImage rouge = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		Graphics g = rouge.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 8, 8);
		File fichier = dossier.newFile("fond.png");
		ImageIO.write(rouge, "png", fichier);
		// This file is the one the file chooser returns when the next dialog opens.
		Utilisateur.choisirFichier(fichier);
		action("addImage");
		assertEquals(Color.red.getRGB(), pixelAuCentre());
		action("removeImage");
		// With the image removed, the white background of the panel shows.
		assertEquals(Color.white.getRGB(), pixelAuCentre());
	}

	private int pixelAuCentre()
	{
		Panel panel = Utilisateur.frame(c).getPanel();
		// Paints the panel into an offscreen image of the same size and reads its centre pixel.
		BufferedImage ecran = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		Utilisateur.swing(() -> panel.paint(ecran.getGraphics()));
		return ecran.getRGB(panel.getWidth() / 2, panel.getHeight() / 2);
	}
}
