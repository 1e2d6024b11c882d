/*
 * Drives the Controller with the same action commands its buttons and menus send, then checks the
 * mesh, zones, boundary values, solver residuals, contour display, and save and load. Each test
 * gets a new Controller and the Frame tied to it, and every window is disposed afterwards. Dialog
 * answers are queued through Utilisateur before the action that opens the dialog, because a modal
 * dialog keeps action waiting until the background responder clicks it. Work on other threads is
 * awaited by polling the log text or the mesh.
 */
package controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import modele.Maillage;
import modele.Maille;
import modele.Zone;

import view.BoundaryFrame;
import view.ContoursFrame;
import view.Frame;

/** Maillage, conditions aux limites, solveurs et affichage, par le Controller comme la fenetre l'appelle */
public class MaillageTest
{
	/**
	 * A new folder for each test, deleted afterwards; it holds the files saved and truncated in
	 * enregistrerNouveauCharger.
	 */
	@Rule
	public TemporaryFolder dossier = new TemporaryFolder();

	private Controller c;
	private Frame frame;

	@Before
	public void demarrer()
	{
		c = new Controller();
		// Utilisateur.frame returns the showing Frame whose controller is c, or null if none is
		// showing.
		frame = Utilisateur.frame(c);
	}

	@After
	public void fermer()
	{
		// Dialogs, BoundaryFrame and ContoursFrame are disposed too, so the next test's search by
		// window type finds only its own windows.
		for (Window w : Window.getWindows()) w.dispose();
	}

	private void action(String commande)
	{
		Utilisateur.action(c, commande);
	}

	private String texte()
	{
		return frame.getTextArea().getText();
	}

	private void cylindre()
	{
		// Queued first: the three values fill the next dialog's text fields in order, and then OK
		// is clicked.
		Utilisateur.repondre("OK", "100", "1", "2000");
		action("cylinderAuto");
	}

	// cylindre, champ lointain soufflant selon x (U = 1, V = 0), nombre d'iterations des solveurs
	private void cylindreDansLeVent(String iterations)
	{
		cylindre();
		conditions("Far field", "1", "0", "OK");
		frame.getIter().setText(iterations);
	}

	private void assertZone(String nom, int nbMailles)
	{
		assertEquals(nbMailles, c.getMaillage().getZone(nom).mailleNb());
	}

	// Conditions aux limites : choisit la zone, tape U et V, puis clique sur le bouton
	private void conditions(String zone, String u, String v, String bouton)
	{
		action("conditionsLimites");
		Utilisateur.swing(() -> {
			BoundaryFrame bf = Utilisateur.fenetre(BoundaryFrame.class, c);
			Utilisateur.composants(bf, JList.class).get(0).setSelectedValue(zone, false);
			ArrayList<JTextField> champs = new ArrayList<JTextField>();
			// Only fields on screen are kept, so hidden ones cannot shift the indices; U goes in
			// the second field and V in the third.
			for (JTextField champ : Utilisateur.composants(bf, JTextField.class))
				if (champ.isShowing()) champs.add(champ);
			champs.get(1).setText(u);
			champs.get(2).setText(v);
			Utilisateur.cliquer(bf, bouton);
		});
	}

	/**
	 * Averages phi over cells whose centre lies right of x = 300 (droite) or left of x = -300;
	 * with the far field blowing along +x, the tests expect the right mean to be larger. If no
	 * cell qualifies, n is 0 and the result is NaN, which makes every comparison false.
	 */
	private double phiMoyen(boolean droite)
	{
		double somme = 0;
		int n = 0;
		for (Maille m : c.getMaillage().getMailles())
			if (droite ? m.getCentre().x > 300 : m.getCentre().x < -300)
			{
				somme += m.phi;
				n++;
			}
		return somme / n;
	}

	@Test
	public void creerLeMaillageStructure() throws Exception
	{
		Utilisateur.swing(() -> c.creerCercle(0, 0, 100, 33));
		action("verifierGeom");
		assertTrue(frame.getCreerMaillage().isEnabled());
		Utilisateur.repondre("OK", "1", "2000");
		action("creerMaillage");
		// Waits, for up to two minutes, until the log mentions seconds, which is taken here as the
		// sign that meshing has ended.
		Utilisateur.attendre(() -> texte().contains("secondes"));
		// 1980 = 33 Solid + 1914 Interior + 33 SphereExt, which is 60 rings of 33 cells, 58 of
		// them interior.
		assertEquals(1980, c.getMaillage().getMailles().size());
		assertZone("Solid", 33);
		assertZone("Interior", 1914);
		assertZone("SphereExt", 33);
		assertEquals(4, c.getMaillage().getZone("Interior").getMaille(0).getVoisins().length);
		// la derniere rangee de mailles va jusqu'au cercle du champ lointain, a 20 cordes du centre ;
		// corde : de x = 100 au point le plus a gauche du cercle (le 16e)
		double rayon = 20 * 100 * (1 - Math.cos(2 * Math.PI * 16 / 33));
		Zone sphere = c.getMaillage().getZone("SphereExt");
		for (int i = 0; i < 33; i++)
		{
			// The 33 outer boundary points and the third vertex of each outer cell must all lie on
			// that circle within 1e-6.
			assertEquals(rayon, sphere.getPoints().get(i).distance(0, 0), 1e-6);
			assertEquals(rayon, sphere.getMaille(i).getPoints()[2].distance(0, 0), 1e-6);
		}
	}

	@Test
	public void maillageCylindreAutoEtInfo()
	{
		Utilisateur.swing(() -> c.creerCercle(0, 0, 50, 10));
		cylindre();
		// 88 list entries: the 44 points and 44 segments that enregistrerNouveauCharger counts in
		// the geometry.
		assertEquals(88, frame.getListElements().getModel().getSize());
		// 1936 = 44 + 1848 + 44, so 44 rings of 44 cells: one on the cylinder, 42 inside and one
		// at the far field.
		assertEquals(1936, c.getMaillage().getMailles().size());
		assertZone("Cylindre", 44);
		assertZone("Interior", 1848);
		assertZone("Far field", 44);
		assertEquals(3, c.getMaillage().getZone("Cylindre").getMaille(0).getVoisins().length);
		action("infoMaillage");
		assertTrue(texte().contains("Le maillage comporte 1936 cellules"));
	}

	@Test
	public void conditionsAuxLimitesOkPuisAnnuler()
	{
		cylindre();
		conditions("Far field", "1", "0", "OK");
		// The same Zone object is read again after Annuler, so its unchanged values show that the
		// cancelled dialog wrote nothing.
		Zone farField = c.getMaillage().getZone("Far field");
		assertEquals(1, farField.getZoneValue("U"), 0);
		conditions("Far field", "5", "2", "Annuler");
		assertEquals(1, farField.getZoneValue("U"), 0);
		assertEquals(0, farField.getZoneValue("V"), 0);
	}

	@Test
	public void solveurDifferencesFinies() throws Exception
	{
		cylindreDansLeVent("200");
		action("potentiel");
		Utilisateur.attendre(() -> texte().contains("Generation de Phi, U, V aux cellules du maillage...\nDone !"));
		ArrayList<Double> residus = c.getResidusFrame().getResidus();
		assertEquals(200, residus.size());
		assertTrue(residus.get(199) < residus.get(0));
		assertTrue(phiMoyen(true) > phiMoyen(false));
	}

	@Test
	public void arreterLeSolveur() throws Exception
	{
		cylindreDansLeVent("100000");
		action("potentiel");
		ArrayList<Double> residus = c.getResidusFrame().getResidus();
		// residus is the live list the solver appends to, so its growing size shows that the run
		// is under way.
		Utilisateur.attendre(() -> residus.size() > 5);
		action("kill");
		// The first pause lets an iteration already in progress finish; the second checks that no
		// residual is added after that.
		Thread.sleep(200);
		int n = residus.size();
		Thread.sleep(300);
		assertEquals(n, residus.size());
		assertFalse(texte().contains("Calcul termin"));
	}

	@Test
	public void solveurVolumesFinis() throws Exception
	{
		cylindreDansLeVent("300");
		action("finiteVolumes");
		// A non-zero U in cell 500 marks that results have reached the mesh; the residual list is
		// read only after that.
		Utilisateur.attendre(() -> c.getMaillage().getMailles().get(500).U != 0);
		ArrayList<Double> residus = c.getResidusFrame().getResidus();
		assertTrue(residus.get(residus.size() - 1) < residus.get(0));
		assertTrue(phiMoyen(true) > phiMoyen(false));
	}

	@Test
	public void solveurVolumesFinisSurMaillageNonStructure() throws Exception
	{
		action("unsMeshParams");
		Utilisateur.swing(() -> {
			Utilisateur.composants(frame.getUnsMeshParamsFrame(), JTextField.class).get(0).setText("3");
			Utilisateur.cliquer(frame.getUnsMeshParamsFrame(), "OK");
		});
		Utilisateur.swing(() -> c.creerCercle(0, 0, 100, 20));
		action("verifierGeom");
		action("preparerGeom");
		action("unsMesh");
		Utilisateur.attendre(() -> texte().contains("Fin de la g"));
		conditions("uns farField", "10", "0", "OK");
		frame.getIter().setText("3000");
		action("finiteVolumes");
		// une maille a un seul voisin garde U = 0 ; toutes les autres ont leur vitesse
		Utilisateur.attendre(() -> {
			for (Maille m : c.getMaillage().getMailles())
				if (m.getVoisins().length > 1 && m.U == 0) return false;
			return true;
		});
	}

	@Test
	public void contoursEtValeurAuPointClique()
	{
		cylindre();
		action("contours");
		Utilisateur.swing(() -> {
			ContoursFrame cf = Utilisateur.fenetre(ContoursFrame.class, c);
			Utilisateur.composants(cf, JComboBox.class).get(0).setSelectedItem("Area");
			Utilisateur.cliquer(cf, "OK");
		});
		assertEquals("Area", frame.getPanel().getKey());
		// Screen pixel of the model point (100, 0), taken from the controller's own conversion so
		// that the click lands on that point.
		int x = c.screenXPosition(100), y = c.screenYPosition(0);
		Utilisateur.swing(() -> c.mousePressed(new MouseEvent(frame.getPanel(), MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1)));
		Utilisateur.swing(() -> c.mouseClicked(new MouseEvent(frame.getPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1)));
		String info = "";
		for (JLabel label : Utilisateur.composants(frame.getPanelInfos(), JLabel.class))
			info += label.getText();
		assertTrue(info, info.contains("Point : (100.0 ; 0.0)  Area= "));
	}

	@Test
	public void enregistrerNouveauCharger() throws Exception
	{
		cylindre();
		File fichier = dossier.newFile("cylindre.ser");
		Utilisateur.choisirFichier(fichier);
		action("enregistrer");
		// The No text comes from the look and feel, so the dialog opened by nouveau is answered in
		// any locale.
		Utilisateur.repondre(UIManager.getString("OptionPane.noButtonText"));
		action("nouveau");
		assertEquals(0, c.getMaillage().getMailles().size());
		assertEquals(0, frame.getListElements().getModel().getSize());
		Utilisateur.choisirFichier(fichier);
		action("charger");
		assertEquals(44, c.getGeom().getPoints().size());
		assertEquals(44, c.getGeom().getSegments().size());
		assertEquals(88, frame.getListElements().getModel().getSize());
		assertEquals(1936, c.getMaillage().getMailles().size());
		action("conditionsLimites");
		assertEquals(3, Utilisateur.composants(Utilisateur.fenetre(BoundaryFrame.class, c), JList.class).get(0).getModel().getSize());
		// un fichier tronque ne se charge pas : la geometrie et la liste restent
		File tronque = dossier.newFile("tronque.ser");
		Files.write(tronque.toPath(), Arrays.copyOf(Files.readAllBytes(fichier.toPath()), 2000));
		Utilisateur.choisirFichier(tronque);
		action("charger");
		assertEquals(44, c.getGeom().getPoints().size());
		assertEquals(88, frame.getListElements().getModel().getSize());
	}

	@Test
	public void importerPuisConditionsAuxLimites()
	{
		action("importer");
		assertTrue(texte().contains("Maillage icem import"));
		Maillage maillage = c.getMaillage();
		assertEquals(144, maillage.getMailles().size());
		action("conditionsLimites");
		JList<?> zones = Utilisateur.composants(Utilisateur.fenetre(BoundaryFrame.class, c), JList.class).get(0);
		assertEquals(3, zones.getModel().getSize());
		assertEquals("PID 1", zones.getModel().getElementAt(0));
		// deux zones Interior : chacune garde ses valeurs
		conditions("PID 1", "5", "0", "OK");
		conditions("PID 2", "7", "0", "OK");
		assertEquals(5, maillage.getZone("PID 1").getZoneValue("U"), 0);
		assertEquals(7, maillage.getZone("PID 2").getZoneValue("U"), 0);
	}
}
