/*
 * Builds the program's main window and keeps references to the widgets whose state other code
 * reads or changes. The constructor creates the menus, the mode-and-display tool bar, a left tab
 * column of tool bars, and a vertical split. The split holds the drawing panel, element list and
 * info panel above a read-only message area. Every button, menu item, check box, the element list
 * and the frame's key events report to the one Controller passed in, and action items are told
 * apart by their action command strings. Input fields, check boxes and the two initially disabled
 * buttons are kept as fields and exposed through getters, so other code can read parameters and
 * enable steps.
 */
package view;

import controller.Controller;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * JFRAME PRINCIPALE DU PROGRAMME
 */


public class Frame extends JFrame{
	
	/**
	 * Drawing area placed at the centre of the upper split; it is built with this frame and the
	 * controller, and the popup menu is added to it.
	 */
	private Panel panel;
	private JTextArea textArea;
	private JTextField reglagePas, relax, iter, scaleVec, orthogonalityMaillage; // les champs où l'on rentre les paramètres
	private JCheckBox reinit;
	private JList listElements; //liste qui s'affiche a droite de l'ecran et qui indique les elements du programme.
	private PanelInfos panelInfos;
	private Controller controller;
	private JPopupMenu popup;
	private JCheckBox afficherMaillage, afficherSolution, afficherGeometrie;
	/**
	 * Holds the three mode toggles (navigate, select, transform point) so at most one is selected
	 * at a time.
	 */
	private ButtonGroup groupN;
	private JButton preparerGeom, creerMaillage;
	/**
	 * Window for unstructured-mesh settings, created once in the constructor; showUnsMeshParams
	 * shows this same instance each time rather than building a new one.
	 */
	private UnsMeshParams ump;
	
	/**
	 * Every interactive widget made here gets the given controller as its listener, so that
	 * controller must be ready to receive action, key and list-selection events.
	 */
	public Frame(Controller controller){
		super();
		setTitle("MailleurCFD"); // titre de la fenêtre 
		// Toolkit.getImage with a plain file name resolves the path against the working directory,
		// so the icon only appears when the program is started from the folder that contains img.
		setIconImage(Toolkit.getDefaultToolkit().getImage("img/airPlane.png")); // adresse de l'image de l'icone de la fenêtre
		// Preferred size is 90% of the ScreenHelper values with integer division, e.g. 1920 by
		// 1080 gives 9*1920/10 = 1728 by 9*1080/10 = 972; pack at the end of the constructor
		// applies it.
		setPreferredSize(new Dimension(9*ScreenHelper.getWidth()/10, 9*ScreenHelper.getHeight()/10)); // taille de la fenêtre 
		this.controller = controller;
		
		// Key events go to the frame's key listener only while the frame itself holds keyboard
		// focus.
		addKeyListener(controller);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setVisible(true);
	
		//MENU
		JMenuBar menuBar = new JMenuBar();
		JMenu fichier = new JMenu("Fichier");
		JMenu edit = new JMenu("Editer");
		JMenu ecran = new JMenu("Ecran");
		JMenu maillage = new JMenu("Maillage");
		
		
		JMenuItem nouveau = new JMenuItem("Nouveau...");
			// The controller dispatches on this command string, not on the visible label, so
			// renaming an item's text leaves its behaviour unchanged.
			nouveau.setActionCommand("nouveau");
			nouveau.addActionListener(controller);
			// Ctrl+N, Ctrl+I, Ctrl+S and Ctrl+C trigger the matching items from anywhere in the
			// window, even with the menu closed.
			nouveau.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
		JMenuItem importer = new JMenuItem("Importer...");
			importer.setActionCommand("importer");
			importer.addActionListener(controller);
			importer.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK));
		JMenuItem sauvegarder = new JMenuItem("Enregistrer");
			sauvegarder.setActionCommand("enregistrer");
			sauvegarder.addActionListener(controller);
			sauvegarder.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
		JMenuItem charger = new JMenuItem("Charger...");
			charger.setActionCommand("charger");
			charger.addActionListener(controller);
			charger.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
		JMenuItem quitter = new JMenuItem("Quitter...");
			quitter.setActionCommand("quitter");
			quitter.addActionListener(controller);

		fichier.add(nouveau); fichier.add(importer); fichier.add(sauvegarder); fichier.add(charger); fichier.add(quitter);
		
		//edit
		JMenuItem annuler = new JMenuItem("Annuler");
			annuler.setActionCommand("annuler");
			annuler.addActionListener(controller);
		JMenuItem refaire = new JMenuItem("Refaire");
			refaire.setActionCommand("refaire");
			refaire.addActionListener(controller);
		JMenuItem supprimerElements = new JMenuItem("Supprimer des Elements");
			supprimerElements.setActionCommand("supprimerElements");
			supprimerElements.addActionListener(controller);
			
			edit.add(annuler);edit.add(refaire);edit.add(supprimerElements);
			
		//menu ecran
		JMenuItem addImage = new JMenuItem("Ajouter Image de Fond...");
			addImage.setActionCommand("addImage");
			addImage.addActionListener(controller);
		JMenuItem removeImage = new JMenuItem("Enlever Image de Fond...");
			removeImage.setActionCommand("removeImage");
			removeImage.addActionListener(controller);
			
			ecran.add(addImage);ecran.add(removeImage);
			
		//menu maillage
		JMenuItem infoMaillage = new JMenuItem("Info");
			infoMaillage.setActionCommand("infoMaillage");
			infoMaillage.addActionListener(controller);
			maillage.add(infoMaillage);
		JMenuItem unsMeshParams = new JMenuItem("Reglages mailleur non structure");
			unsMeshParams.setActionCommand("unsMeshParams");
			unsMeshParams.addActionListener(controller);
			maillage.add(unsMeshParams);
				
		menuBar.add(fichier);
		menuBar.add(edit);
		menuBar.add(ecran);
		menuBar.add(maillage);
				
		setJMenuBar(menuBar);
		
		// Created hidden; it appears only when showUnsMeshParams is called.
		ump = new UnsMeshParams();
				
		//infos sur la geometrie et geometrie
		JPanel listInfoGeom = new JPanel();
		listInfoGeom.setLayout(new BorderLayout());
				
		textArea = new JTextArea("Initialisation...");
		textArea.setEditable(false);
		JScrollPane textScroll = new JScrollPane(textArea);
			
		// Top half holds the geometry view with its side list and info strip; bottom half holds
		// the scrollable message area.
		JSplitPane principal = new JSplitPane(JSplitPane.VERTICAL_SPLIT, listInfoGeom, textScroll);
				
		panel = new Panel(this, controller);
		panelInfos = new PanelInfos();
				
		// The list starts from an empty ArrayList and is filled later through its model; the
		// controller receives its selection changes.
		listElements = new JList<>(new ElementListModel(new ArrayList<>()));
		listElements.setCellRenderer(new ListRenderer());
		listElements.addListSelectionListener(controller);
		JButton deleteListElement = new JButton("Supprimer");
		// "deleteListElement" is separate from the Edit menu's "supprimerElements" command, so the
		// two can be handled differently.
		deleteListElement.setActionCommand("deleteListElement");
		deleteListElement.addActionListener(controller);
		JPanel listEtButton = new JPanel(new BorderLayout());
		JScrollPane scrollList = new JScrollPane(listElements);
		listEtButton.add(scrollList, BorderLayout.CENTER);
		listEtButton.add(deleteListElement, BorderLayout.SOUTH);
		
		listInfoGeom.add(panel, BorderLayout.CENTER);
		listInfoGeom.add(listEtButton, BorderLayout.EAST);
		listInfoGeom.add(panelInfos, BorderLayout.SOUTH);
 	
		//barre d'outils de navigation, selection et affichage
		JToolBar tools = new JToolBar(JToolBar.HORIZONTAL);
		
		JToggleButton naviguer = new JToggleButton("Naviguer");
			naviguer.addActionListener(controller);
			naviguer.setActionCommand("naviguer");
		JToggleButton selectionner = new JToggleButton("Selectionner");
			selectionner.addActionListener(controller);
			selectionner.setActionCommand("selectionner");
		JToggleButton raffinerPoint = new JToggleButton("Transformer Point");
			raffinerPoint.setActionCommand("raffinerPoint");
			raffinerPoint.addActionListener(controller);
			
			
		// Adding the three toggles to one group makes selecting one deselect the others.
		groupN = new ButtonGroup();
			groupN.add(naviguer); groupN.add(selectionner); groupN.add(raffinerPoint);
			// Setting the selection through the group fires no ActionEvent, so the controller is
			// not told of this initial "selectionner" choice.
			groupN.setSelected(selectionner.getModel(), true);	
			
		// No action command is set on these check boxes, so their events carry the button text,
		// such as "Afficher Maillage", as the command.
		afficherMaillage = new JCheckBox("Afficher Maillage");
			afficherMaillage.setSelected(true);
			afficherMaillage.addActionListener(controller);
		afficherGeometrie= new JCheckBox("Afficher Geometrie");
			afficherGeometrie.setSelected(true);
			afficherGeometrie.addActionListener(controller);
		afficherSolution = new JCheckBox("Afficher Solution");
			afficherSolution.setSelected(false);
			afficherSolution.addActionListener(controller);
		JButton fitToWindow = new JButton("Fit to window");
			fitToWindow.setActionCommand("fitToWindow");
			fitToWindow.addActionListener(controller);


		tools.add(naviguer); tools.addSeparator(); tools.add(selectionner); tools.addSeparator(); tools.add(raffinerPoint); 
		// The explicit separator widths give a 50-pixel gap after the mode toggles and 20-pixel
		// gaps between the display controls.
		tools.addSeparator(new Dimension(50, tools.getHeight()));
		tools.add(afficherGeometrie); tools.addSeparator(new Dimension(20, tools.getHeight())); tools.add(afficherMaillage); 
		tools.addSeparator(new Dimension(20, tools.getHeight())); tools.add(afficherSolution); tools.addSeparator(new Dimension(20, tools.getHeight())); tools.add(fitToWindow);
		//interaction
		JTabbedPane interaction = new JTabbedPane();
		
		interaction.setTabPlacement(JTabbedPane.LEFT);
		// In the WEST region BorderLayout uses only the preferred width and stretches the height,
		// so 300 pixels fixes the width of the tab column.
		interaction.setPreferredSize(new Dimension(300, getHeight()));
	
		//point
		JToolBar points = new JToolBar(JToolBar.VERTICAL);
		points.setFloatable(false);
		JButton clicPoint = new JButton("Clic");
			clicPoint.addActionListener(controller);
			clicPoint.setActionCommand("clicPoint");
		JButton coordPoint = new JButton("Coordonnees");
			coordPoint.addActionListener(controller);
			coordPoint.setActionCommand("coordPoint");
			
		points.add(clicPoint); points.add(coordPoint);
		//segment
		JToolBar segments = new JToolBar(JToolBar.VERTICAL);
			segments.setFloatable(false);		
		JButton clicSegment = new JButton("Clic");
			clicSegment.addActionListener(controller);
			clicSegment.setActionCommand("clicSegment");
		JButton coordSegment = new JButton("Coordonnees");
			coordSegment.addActionListener(controller);
			coordSegment.setActionCommand("coordSegment");
		JButton pointSegment = new JButton("Points");
			pointSegment.addActionListener(controller);
			pointSegment.setActionCommand("pointSegment");
			
			segments.add(clicSegment); segments.add(coordSegment); segments.add(pointSegment);

		//creation de courbes et reglage de precision
		JToolBar courbes = new JToolBar(JToolBar.VERTICAL);
			courbes.setFloatable(false);
		JButton mainLeve = new JButton("Courbe e la main");
			mainLeve.addActionListener(controller);
			mainLeve.setActionCommand("mainLeve");
		JButton cercle = new JButton("Cercle");
			cercle.addActionListener(controller);
			cercle.setActionCommand("cercle");
			
		JLabel valeurPas = new JLabel("Distance entre deux points (mm):");
			// The field's content is the given JNumberField document, so both typed text and the
			// initial "10" pass through that document's insertString filter.
			reglagePas = new JTextField(new JNumberField(), "10", 5);
			// Caps the field's size so the vertical tool bar's box layout does not stretch it to
			// fill the column.
			reglagePas.setMaximumSize(new Dimension(200, 20));

		courbes.add(mainLeve); courbes.add(cercle); courbes.addSeparator(); courbes.add(valeurPas); courbes.add(reglagePas);


		//Maillage
		JToolBar maillages = new JToolBar(JToolBar.VERTICAL);
			maillages.setFloatable(false);
		JButton verifierGeom = new JButton("Verifier la Geometrie");
			verifierGeom.setActionCommand("verifierGeom");
			verifierGeom.addActionListener(controller);
			
		preparerGeom = new JButton("Preparer la geometrie");
			preparerGeom.setActionCommand("preparerGeom");
			preparerGeom.addActionListener(controller);
			// Starts disabled; getPreparerGeom lets other code enable it at the right step.
			preparerGeom.setEnabled(false);
			
		creerMaillage = new JButton("Creer le maillage");
			creerMaillage.addActionListener(controller);
			creerMaillage.setActionCommand("creerMaillage");
			// Also starts disabled and is exposed through getCreerMaillage.
			creerMaillage.setEnabled(false);
		JButton unsMesh = new JButton("Maillage non-structure");
			unsMesh.addActionListener(controller);
			unsMesh.setActionCommand("unsMesh");
		JButton cylinderAuto = new JButton("Maillage cylindre Auto");
			cylinderAuto.addActionListener(controller);
			cylinderAuto.setActionCommand("cylinderAuto");
			
		JLabel optionsMaillage = new JLabel("Options du maillage: ");
		JLabel orthogonalityLabel = new JLabel("Orthogonalite: ");
		// JDoubleField checks each inserted chunk whole: "0.5" parses as a double and is accepted;
		// a lone "." is accepted only while no "." is present; a pasted "2e3" passes because
		// Double.parseDouble accepts it.
		orthogonalityMaillage = new JTextField(new JDoubleField(), "0.5", 6);
			orthogonalityMaillage.setMaximumSize(new Dimension(200, 20));


		maillages.add(verifierGeom);
		maillages.add(preparerGeom);
		maillages.add(creerMaillage);
		maillages.add(unsMesh);
		maillages.addSeparator();
		maillages.add(cylinderAuto);
		maillages.addSeparator();
		maillages.add(optionsMaillage);
		// A label holding only a newline shows no visible text and serves as a blank spacer.
		maillages.add(new JLabel("\n"));
		maillages.add(orthogonalityLabel);
		maillages.add(orthogonalityMaillage);

		//Raffinement
		JToolBar raffinerCourbes = new JToolBar(JToolBar.VERTICAL);
			raffinerCourbes.setFloatable(false);
		JButton raffinerParSelection = new JButton("Raffiner automatiquement");
			raffinerParSelection.setActionCommand("raffinerAutomatiquement");
			raffinerParSelection.addActionListener(controller);
			raffinerCourbes.add(raffinerParSelection);

		//Solveur
		JToolBar solverBar = new JToolBar(JToolBar.VERTICAL);
			solverBar.setFloatable(false);
		JButton solvePotential = new JButton("Lancer le solveur");
			// The command "potentiel" differs from the label, so the controller must match this
			// string.
			solvePotential.setActionCommand("potentiel");
			solvePotential.addActionListener(controller);
		JButton finiteVolumes = new JButton("Solveur volumes finis");
			finiteVolumes.setActionCommand("finiteVolumes");
			finiteVolumes.addActionListener(controller);
		JButton conditionsLimites = new JButton("Conditions aux limites");
			conditionsLimites.setActionCommand("conditionsLimites");
			conditionsLimites.addActionListener(controller);

		JButton kill = new JButton("Arreter le solveur");
			kill.setActionCommand("kill");
			kill.addActionListener(controller);

		JLabel relaxLabel = new JLabel("Coefficient de relaxation :");
		// Defaults are relaxation 1 and at most 1000 iterations; the controller reads both through
		// getRelax and getIter.
		relax = new JTextField(new JDoubleField(), "1", 5);
			relax.setMaximumSize(new Dimension(200, 20));

		JLabel iterLabel = new JLabel("Nombre max d'iterations :");
		iter = new JTextField(new JNumberField(), "1000", 5);
			iter.setMaximumSize(new Dimension(200, 20));

		// Text is placed left of the box; unchecked by default.
		reinit = new JCheckBox("Reinitialiser : ");
		reinit.setHorizontalTextPosition(SwingConstants.LEFT);

		solverBar.add(solvePotential);
		solverBar.add(finiteVolumes);
		solverBar.add(conditionsLimites);
		solverBar.addSeparator();
		solverBar.add(kill);
		solverBar.addSeparator();
		solverBar.add(relaxLabel);
		solverBar.add(relax);
		solverBar.addSeparator();
		solverBar.add(iterLabel);
		solverBar.add(iter);
		solverBar.addSeparator();
		solverBar.add(reinit);

		//Solution
		JToolBar solution = new JToolBar(JToolBar.VERTICAL);
			solution.setFloatable(false);
		JButton residus = new JButton("Residus");
			residus.setActionCommand("residus");
			residus.addActionListener(controller);
			
		JButton contours = new JButton("Contours");
			contours.setActionCommand("contours");
			contours.addActionListener(controller);
		JLabel scaleLabel = new JLabel("Vector scaling");
		
		scaleVec = new JTextField(new JDoubleField(), "1", 6);
			scaleVec.setMaximumSize(new Dimension(200, 20));
			// Pressing Enter here fires an action event; with no action command set, a JTextField
			// uses its current text as the command, so typing 2.5 sends "2.5".
			scaleVec.addActionListener(controller);

		solution.add(contours);
		solution.add(residus);
		solution.addSeparator();
		solution.add(scaleLabel);
		solution.add(scaleVec);

		interaction.addTab("Creation de points", points);
		interaction.addTab("Creation de segments", segments);
		interaction.addTab("Creation de courbes", courbes);
		interaction.addTab("Raffiner une courbe", raffinerCourbes);
		interaction.addTab("Creation du maillage", maillages);
		interaction.addTab("Solveur", solverBar);
		interaction.addTab("Contours", solution);

		//Popup menu
		popup = new JPopupMenu();
			// The call is static, so it changes the lightweight-popup default for every JPopupMenu
			// in the application, not only this one.
			JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		JMenu supprimer = new JMenu("Supprimer");
		JMenuItem supprimerTout = new JMenuItem("Tout supprimer");
			// The mnemonic lets the Delete key select this item while its menu is open.
			supprimerTout.setMnemonic(KeyEvent.VK_DELETE); supprimerTout.setActionCommand("supprimerTout");
			supprimerTout.addActionListener(controller);
		JMenuItem supprimerSegment = new JMenuItem("Supprimer les Segments");
			supprimerSegment.setActionCommand("supprimerSegments");
			supprimerSegment.addActionListener(controller);


		supprimer.add(supprimerTout); supprimer.add(supprimerSegment);


		popup.add(supprimer);

		// The popup becomes a child of the drawing panel; getPopup exposes it so it can be shown
		// there.
		panel.add(popup);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(principal, BorderLayout.CENTER);
		getContentPane().add(tools, BorderLayout.NORTH);
		getContentPane().add(interaction, BorderLayout.WEST);

		// Lays out all regions at their preferred sizes, including the frame size set above.
		pack();

	}

	
	public Panel getPanel(){
		return panel;
	}
	public PanelInfos getPanelInfos(){
		return panelInfos;
	}
	/**
	 * Replaces only the stored reference; the info panel already placed in the layout stays on
	 * screen.
	 */
	public void setPanelInfos(PanelInfos s){
		panelInfos = s;
	}
	public Controller getController(){
		return controller;
	}
	/**
	 * Replaces only the stored reference; every widget keeps sending events to the controller
	 * passed to the constructor.
	 */
	public void setController(Controller s){
		controller = s;
	}
	/**
	 * Same as the other setters: the drawing panel already in the layout is not swapped out.
	 */
	public void setPanel(Panel s){
		panel = s;
	}
	/**
	 * Lets other code read which mode toggle is selected or change it.
	 */
	public ButtonGroup getGroupN(){
		return groupN;
	}
	public JPopupMenu getPopup(){
		return popup;
	}
	/**
	 * The list and its model are exposed so other code can refill the displayed elements.
	 */
	public JList getListElements(){
		return listElements;
	}
	public JCheckBox getAfficherMaillage(){
		return afficherMaillage;
	}
	public JCheckBox getAfficherSolution(){
		return afficherSolution;
	}
	public JCheckBox getAfficherGeometrie(){
		return afficherGeometrie;
	}
	/**
	 * The message area is read-only for the user, so text reaches it only through this reference.
	 */
	public JTextArea getTextArea(){
		return textArea;
	}
	/**
	 * The field holds text, and callers must parse it themselves; the document filter limits what
	 * can be typed but not an empty field.
	 */
	public JTextField getReglagePas(){
		return reglagePas;
	}
	public JButton getPreparerGeom(){
		return preparerGeom;
	}
	public JButton getCreerMaillage(){
		return creerMaillage;
	}
	/**
	 * Returns the relaxation field, whose JDoubleField document limits what can be entered.
	 */
	public JTextField getRelax() {
		return relax;
	}
	/**
	 * Returns the iteration-count field built on a JNumberField document.
	 */
	public JTextField getIter() {
		return iter;
	}
	/**
	 * Returns the vector-scale field whose Enter key also sends its text as an action command.
	 */
	public JTextField getScaleVec() {
		return scaleVec;
	}
	/**
	 * Returns the orthogonality field, which starts at "0.5".
	 */
	public JTextField getOrthogonalityMaillage() {
		return orthogonalityMaillage;
	}
	/**
	 * Returns the reinitialise check box, which starts unchecked.
	 */
	public JCheckBox getReinit() {
		return reinit;
	}
	public void showUnsMeshParams() {
		// Shows the same instance each time, so repeated calls only bring it back.
		this.ump.setVisible(true);
	}
	public UnsMeshParams getUnsMeshParamsFrame() {
		return this.ump;
	}
}
