/*
 * Drives an interactive 2-D geometry and mesh editor: menu, keyboard, mouse and list events arrive
 * here and become edits of a Geometrie, launches of meshers and solvers, or changes to the visible
 * window. The current Mode decides what each mouse event does. Screen pixels map to model
 * coordinates through the four corner fields, which pan, zoom and fit-to-window rewrite. Edits go
 * through createPoint, createSegment and deleteElements, which keep the frame's element list in
 * step with the geometry, and most edits first call saveCurrentGeom so oldGeoms holds copies for
 * undo and redo. Geometry and mesh are saved and loaded together by Java serialization on a thread
 * with a large stack.
 */
package controller;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import modele.ElementGeom;
import modele.GeomType;
import modele.Geometrie;
import modele.Maillage;
import modele.Point;
import modele.Segment;
import modele.maillage.ReadIcem;
import modele.maillage.mailleurStructure.MailleurStructure;

import solvers.FDSolver;
import solvers.PotentielFV;

import util.Observer;

import view.BoundaryFrame;
import view.ContoursFrame;
import view.ElementListModel;
import view.Frame;
import view.JDoubleField;
import view.JNumberField;
import view.Panel;
import view.PanelInfos;
import view.ResidusFrame;
import view.UnsMeshParams;

/**
 * One instance listens to every widget of the frame it builds, so the fields below are state
 * shared by all callbacks. Swing listener callbacks run on the event thread; the Observer updates
 * run on whatever thread the sender uses.
 */
public class Controller extends MouseAdapter implements KeyListener,ActionListener,ComponentListener,ListSelectionListener,Observer{
	
	/**
	 * Divisor for keyboard panning: each arrow press shifts the view by width/20 or height/20,
	 * e.g. 50 units when the view spans 1000.
	 */
	public static final double pasDeplacement=20;
	
	/**
	 * Factor per wheel notch: zooming in divides the view size by 1.1, zooming out multiplies it
	 * by 1.1.
	 */
	public static final double zoom=1.1;
	
	private Frame frame;
	
	private BoundaryFrame boundaryFrame;
	
	private ContoursFrame contoursFrame;
	
	private ResidusFrame residusFrame;
	
	private Panel panel;
	
	private PanelInfos panelInfos;
	
	private FDSolver fDSolver;
	
	/**
	 * Geometry being edited; after an undo it is one of the objects held in oldGeoms itself, not a
	 * copy of it.
	 */
	private Geometrie geom;
	
	/**
	 * Current mesh; the mesh, import, load and new commands each replace it with another instance.
	 */
	private Maillage maillage;
	
	/**
	 * Undo history of geometry copies made by saveCurrentGeom; the position of geom in it, found
	 * with lastIndexOf, tells undo and redo where they are.
	 */
	private ArrayList<Geometrie> oldGeoms;
	
	/**
	 * Pointer position in panel pixels, updated by mouseMoved and mouseDragged.
	 */
	private double posXs;
	
	private double posYs;
	
	/**
	 * The same pointer position converted to model coordinates with realXPosition and
	 * realYPosition.
	 */
	private double posXr;
	
	private double posYr;
	
	/**
	 * Pixel position of the last mouse press, the anchor of drag rectangles and pans.
	 */
	private double lastClickXs;
	
	private double lastClickYs;
	
	/**
	 * Model coordinates of the last press, used for click hit tests and for drag displacements.
	 */
	private double lastClickXr;
	
	private double lastClickYr;
	
	/**
	 * Model coordinates of the top-left corner of the visible area; the panel's left and top edges
	 * map to these values.
	 */
	private double xCorner1;
	
	private double yCorner1;
	
	/**
	 * Model coordinates of the bottom-right corner; y grows downward on screen because
	 * realYPosition adds to yCorner1 without flipping.
	 */
	private double xCorner2;
	
	private double yCorner2;
	
	/**
	 * View corner at the last press, so a navigation drag moves the view relative to where it
	 * started instead of accumulating per event.
	 */
	private double xCornerOld;
	
	private double yCornerOld;
	
	/**
	 * Cached view width and height, refreshed only by setLargs; pans, edge scrolling and both
	 * zooms read these values.
	 */
	private double largX;
	
	private double largY;
	
	private Cursor defaultCursor=new Cursor(Cursor.DEFAULT_CURSOR);
	
	private Cursor crossCursor=new Cursor(Cursor.CROSSHAIR_CURSOR);
	
	
	/**
	 * Cursor built in the constructor from an image file, shown while hovering a point when
	 * building segments.
	 */
	private Cursor redCrossCursor;
	
	/**
	 * Set while a middle-button drag draws a zoom box in navigation mode; mouseReleased consumes
	 * it.
	 */
	private boolean zoomInitie=false;
	
	/**
	 * Counters used to form default IDs such as Point3 or Segment7; they only increase, except
	 * that nouveau resets both to zero.
	 */
	private int NbGeomPoints;
	
	private int NbGeomSegments;
	
	/**
	 * Current selection. Resets replace it with a new list rather than clearing it, so holders of
	 * the old list keep its content.
	 */
	private ArrayList<ElementGeom> selection;
	
	/**
	 * Copies of the selected points, taken when a middle-button move starts, in the same order as
	 * selection; they give the start positions of the move.
	 */
	private ArrayList<Point> movingPoints=new ArrayList<Point>();
	
	/**
	 * Interaction mode that decides what each mouse and key event does.
	 */
	private Mode mode=Mode.Selectionner;
	
	/**
	 * One file chooser shared by image, save and load commands, opening in the save directory
	 * relative to the working directory.
	 */
	final JFileChooser fc;
	
	
	/**
	 * Builds the model first, then the frame with this controller as listener, then the secondary
	 * frames, and finally the initial view. With an empty mesh and geometry, fitToWindows falls
	 * through to a one-unit-per-pixel view of the panel, and setLargs then caches that size.
	 */
	public Controller(){
		
		
		selection=new ArrayList<ElementGeom>();
		geom=new Geometrie();
		maillage=new Maillage();
		
		
		
		frame=new Frame(this);
		panel=frame.getPanel();
		panel.setGeom(geom);
		boundaryFrame=new BoundaryFrame(this);
		contoursFrame=new ContoursFrame(panel);
		residusFrame=new ResidusFrame(this);
		
		oldGeoms=new ArrayList<Geometrie>(10);
		
		panelInfos=frame.getPanelInfos();
		
		
		fc = new JFileChooser("save/");
		
		
		
		Toolkit tk=Toolkit.getDefaultToolkit();
		Image imgRedCursor=tk.getImage("img/redCross.gif");
		// The hotspot (16,16) is the point of the cursor image that marks the pointer position.
		redCrossCursor=tk.createCustomCursor(imgRedCursor,new java.awt.Point(16,16),"redCross");
		
		
		fitToWindows();
		setLargs();
		frame.getTextArea().append("Done\n");

		
	}
	
	
	/**
	 * Each command is tested against a chain of independent if blocks. Focus goes back to the
	 * frame first so key presses reach this listener after a button or menu was used.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		frame.requestFocus();
		
		// The JVM ends only on an explicit Yes.
		if (actionEvent.getActionCommand().equals("quitter")){
			int userChoice=JOptionPane.showConfirmDialog(frame, "Voulez vous vraiment quitter ?",
						"Attention...",JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (userChoice==JOptionPane.YES_OPTION){System.exit(0);}
		}
		
		if (actionEvent.getActionCommand().equals("nouveau")){nouveau();}
		
		
		if (actionEvent.getActionCommand().equals("importer")){
			importer();
		}

		
		if (actionEvent.getActionCommand().equals("enregistrer")){
			save();
		}
		
		if (actionEvent.getActionCommand().equals("charger")){
			load();
		}
		
		if (actionEvent.getActionCommand().equals("addImage")){
			    // The image is loaded synchronously: the MediaTracker wait blocks until loading
			    // finishes, so the panel receives a fully loaded image. An interrupt simply ends
			    // the wait.
			    int returnVal = fc.showOpenDialog(frame);
			    Image image=null;
			    if (returnVal == JFileChooser.APPROVE_OPTION) {
			        File file = fc.getSelectedFile();
			        try {
			        	image = panel.getToolkit().getImage(file.getPath());
			        	MediaTracker trak=new MediaTracker(panel);
			        	trak.addImage(image,0);
			        	try{trak.waitForID(0);}
			        	catch(java.lang.InterruptedException e){}
			        	
			        	panel.setImage(image);
			        }
			         catch (Exception e) {e.printStackTrace();}
			        
			        
			        
			    } 
		}
		
		if (actionEvent.getActionCommand().equals("removeImage")){	 
			try{
				panel.setImage(null);
				}
			catch(Exception e){e.printStackTrace();}
		}
		
		
		// Undo. If geom is already a history entry at index k>0, step to k-1; at k=0 there is
		// nothing older. If geom is a working object outside the history, its state is first
		// pushed, so entry size-2 is the state before the latest edit. Example: history [A,B] and
		// working G: undo pushes G' to give [A,B,G'] and shows B, a second undo shows A, and redo
		// then returns to B and then to G'.
		if (actionEvent.getActionCommand().equals("annuler")){
			if (oldGeoms.lastIndexOf(geom)>0){
				geom=oldGeoms.get(oldGeoms.lastIndexOf(geom)-1);
				panel.setGeom(geom);
				resetListModel();
				resetSelection();
			}
			else if (oldGeoms.lastIndexOf(geom)==-1 && !oldGeoms.isEmpty()){
				saveCurrentGeom();
				geom=oldGeoms.get(oldGeoms.size()-2);
				panel.setGeom(geom);
				resetSelection();
				resetListModel();
			}
			
		}
		
		// Redo moves forward only while geom is a history entry short of the last one. After an
		// edit, geom is a working object outside the history, so redo does nothing.
		if (actionEvent.getActionCommand().equals("refaire")){
			if (oldGeoms.lastIndexOf(geom)!=-1){
				if (oldGeoms.lastIndexOf(geom)<oldGeoms.size()-1){
				geom=oldGeoms.get(oldGeoms.lastIndexOf(geom)+1);
				panel.setGeom(geom);
				resetListModel();
				resetSelection();
				}
			}
		}
			
		// Switching modes only changes how later mouse and key events are read.
		if (actionEvent.getActionCommand().equals("naviguer")){
			mode=Mode.Naviguer;
			panelInfos.setInfo("D\ufffdplacez vous et zoomer avec le clavier ou la souris");
		}
		
		
		if (actionEvent.getActionCommand().equals("selectionner")){
			mode=Mode.Selectionner;
			panelInfos.setInfo("Selectionnez un \ufffdl\ufffdment par drag ou clic");
		}
		
		if (actionEvent.getActionCommand().equals("fitToWindow")){fitToWindows();}
		
		// Drawing modes save the geometry once on entry, so one undo removes everything drawn in
		// that session of the mode. The guard avoids saving again when the mode is already active.
		// Mode buttons stay disabled until a right click ends the mode.
		if (actionEvent.getActionCommand().equals("clicPoint")){
			if (mode!=Mode.ClicPoint){
				mode=Mode.ClicPoint;
				saveCurrentGeom();
				resetSelection();
				panelInfos.setInfo("Cliquez sur le canvas pour ajouter un point, clic droit pour quitter");
				blockButtons();
			}
		}
		
		if (actionEvent.getActionCommand().equals("clicSegment")){
			if (mode!=Mode.ClicSegment){
				mode=Mode.ClicSegment;
				saveCurrentGeom();
				resetSelection();
				panelInfos.setInfo("Cliquez deux fois sur le Canvas pour cr\ufffder un segment, clic droit pour quitter");
				blockButtons();
			}
		}
		
		
		if (actionEvent.getActionCommand().equals("pointSegment")){
			if (mode!=Mode.PointSegment){
				mode=Mode.PointSegment;
				saveCurrentGeom();
				resetSelection();
				panelInfos.setInfo("Cliquez sur deux points du canvas pour former un segment, clic droit pour quitter");
				blockButtons();
		}}
		
		
		// Empty strings give blank fields; the dialog methods reopen themselves with the last
		// entries after each OK.
		if (actionEvent.getActionCommand().equals("coordPoint")){coordPoint("","","");}
		if (actionEvent.getActionCommand().equals("coordSegment")){
				coordSegment("","","","","");
		}
		
		// Freehand mode saves history at each press in mousePressed rather than here.
		if (actionEvent.getActionCommand().equals("mainLeve")){
			mode=Mode.MainLeve;
			resetSelection();
			blockButtons();
			panelInfos.setInfo("Effectuez un drag de la souris pour dessiner votre courbe");
		}
		
		// Dialog built from a label/field array: the fields sit at odd indices 1, 3, 5, 7 and are
		// read back by those indices after the modal dialog closes. getValue returns the chosen
		// option object, or null if the dialog was closed, so only the OK option proceeds.
		if (actionEvent.getActionCommand().equals("cercle")){
				Object[] choisir={"XCentre(mm):",new JTextField(new JNumberField(),"0",15),
						"YCentre(mm):",new JTextField(new JNumberField(),"0",15),
						"Rayon(mm):",new JTextField(new JNumberField(),"100",15),
						"Nb de segments:",new JTextField(new JNumberField(),"33",15)};
			    Object[] options = {"OK", "Cancel"};
				JOptionPane pane = new JOptionPane();
				pane.setMessage(choisir);
				pane.setOptions(options);
				JDialog dialog = pane.createDialog(frame,"Cr\ufffdation de Cercle");
				dialog.setResizable(false);
				dialog.setVisible(true);
				
			    
			   JTextField x0Field=(JTextField)choisir[1];
			   JTextField y0Field=(JTextField)choisir[3];
			   JTextField rField=(JTextField)choisir[5];
			   JTextField nbField=(JTextField)choisir[7];
			   Object selectedValue = pane.getValue();
			   if (selectedValue==null){;}
			   else if (selectedValue.equals(options[0])) { 
				   saveCurrentGeom();
				   try{	
		    			double x0=Double.parseDouble(x0Field.getText());
		    			double y0=Double.parseDouble(y0Field.getText());
		    			double r=Double.parseDouble(rField.getText());
		    			int nb=Integer.parseInt(nbField.getText());
		    			creerCercle(x0,y0,r,nb);
		    			fitToWindows();
		    			frame.repaint();
		    				   }	
				   catch (NumberFormatException e) {JOptionPane.showMessageDialog(pane,"V\ufffdrifiez vos valeurs !","Avertissement",JOptionPane.WARNING_MESSAGE);} 
			   }
		}
		
		// Both delete commands act on the current selection, and only in selection mode.
		if (actionEvent.getActionCommand().equals("supprimerTout") || actionEvent.getActionCommand().equals("supprimerElements")){
			if(mode==Mode.Selectionner){
					deleteElements(selection);
			}
		}
		// Keeps only the segments of the selection, so selected points survive.
		if (actionEvent.getActionCommand().equals("supprimerSegments")){
			ArrayList<ElementGeom> elements=new ArrayList<ElementGeom>();
			for (int i=0;i<selection.size();i++){if (selection.get(i).getType()==GeomType.Segment){elements.add(selection.get(i));};};
			deleteElements(elements);
		}
		
		// estFermee returns the word fermee when the outline is closed and continuous, otherwise a
		// message describing the problem, which is shown with a hint.
		if (actionEvent.getActionCommand().equals("verifierGeom")){
			String s=geom.estFermee();
			if (s.equals("fermee")) {
				afficherTexte("La g\ufffdometrie est ferm\ufffde et continue...\n Pr\ufffdt pour maillage !");
				frame.getPreparerGeom().setEnabled(true);
				frame.getCreerMaillage().setEnabled(true);
				}
			else afficherTexte( s + "\n" +"Modifiez la g\ufffdometrie et recommencez");
		}
		
		// A fresh Maillage is created before the dialog, so even Cancel drops the previous mesh.
		// Orthogonality is read from a field of the main frame, not from the dialog.
		if (actionEvent.getActionCommand().equals("creerMaillage")){
			maillage=new Maillage();
			Object[] choisir={"Y0(mm):",new JTextField("1",15),
								"Nombre de mailles :",new JTextField(new JNumberField(),"2000",15)};
						    Object[] options = {"OK", "Cancel"};
							JOptionPane pane = new JOptionPane();
							pane.setMessage(choisir);
							pane.setOptions(options);
							JDialog dialog = pane.createDialog(frame,"Options maillage structur\ufffd");
							dialog.setResizable(false);
							dialog.setVisible(true);

						    JTextField y0Field=(JTextField)choisir[1];
						    JTextField NbTField=(JTextField)choisir[3];
						      
						    Object selectedValue = pane.getValue();
						    
						    if (selectedValue!=null && selectedValue.equals(options[0])) 
						    	{
						    		try{
						    			
						    			double y0=Double.parseDouble(y0Field.getText());
						    			int nbT=Integer.parseInt(NbTField.getText());
						    			double orthogonality=Double.parseDouble(frame.getOrthogonalityMaillage().getText());
						    			// The mesher receives the geometry, the new mesh to fill,
						    			// this controller and the frame; start() is called and the
						    			// repaint follows at once.
						    			MailleurStructure mailleur=new MailleurStructure(y0,nbT,orthogonality,geom,maillage,this,frame);
						    			mailleur.start();
						    				
						    			frame.repaint();
						    				   }
						    			
						          		catch (NumberFormatException e) 
						          			{ JOptionPane.showMessageDialog(pane,
						          			    "V\ufffdrifiez vos valeurs !",
						          			    "Avertissement",
						          			    JOptionPane.WARNING_MESSAGE);
						          		 } 
						    
					}}
		// Unstructured mesh built from the geometry's points with the values of the parameter
		// frame; this controller is the only entry in the observer list passed in.
		if (actionEvent.getActionCommand().equals("unsMesh")){
			ArrayList<Observer> listObs=new ArrayList<Observer>();
			listObs.add(this);
			UnsMeshParams ump=frame.getUnsMeshParamsFrame();
			maillage=new Maillage();
			maillage.creerMaillageNonStructureDepuisGeo(geom.getPoints(),listObs, ump.getDomType(),ump.getEvoType(),ump.getDomainFactor(), ump.getNbMaxDelaunay(), ump.getAntiBloc(), ump.getTries(), ump.getMaxAreaError());
			frame.repaint();
		}
		
		// Geometry and mesh are both cleared before the dialog, so Cancel leaves an empty model.
		// The mesher gets a fixed orthogonality of 0.5, and autoCylinderMesh receives the count,
		// Y0 and radius.
		if (actionEvent.getActionCommand().equals("cylinderAuto")){
			maillage=new Maillage();
			geom=new Geometrie();
			panel.setGeom(geom);
			resetListModel();
			
			Object[] choisir={"Rayon(mm):", new JTextField(new JDoubleField(),"100",15),
							"Y0(mm):", new JTextField(new JDoubleField(),"1",15),
							"Nombre de mailles :", new JTextField(new JNumberField(),"2000",15)};
					Object[] options={"OK","Cancel"};
					JOptionPane pane=new JOptionPane();
					pane.setMessage(choisir);
					pane.setOptions(options);
					JDialog dialog=pane.createDialog(frame, "Options maillage structur\ufffd");
					dialog.setResizable(false);				
					dialog.setVisible(true);
					
					JTextField rField=(JTextField)choisir[1];
					JTextField y0Field=(JTextField)choisir[3];
					JTextField NbField=(JTextField)choisir[5];
					
					Object selectedValue=pane.getValue();
					
					if (selectedValue!=null && selectedValue.equals(options[0])){
						try{
							double r=Double.parseDouble(rField.getText());
							double y0=Double.parseDouble(y0Field.getText());
							int nb=Integer.parseInt(NbField.getText());
							
							
							
							MailleurStructure mailleur=new MailleurStructure(y0,nb,0.5,geom,maillage,this,frame);
							mailleur.autoCylinderMesh(nb, y0, r);
							frame.repaint();
						}
						catch(NumberFormatException e) {JOptionPane.showMessageDialog(pane,"V\ufffdrifiez vos valeurs !","Avertissement",JOptionPane.WARNING_MESSAGE);}
					}
		}
		
		// preparerPourMaillage returns an empty string on success, which re-enables the mesh
		// buttons that saveCurrentGeom has just disabled. Any other string is a message that stays
		// in the text area.
		if (actionEvent.getActionCommand().equals("preparerGeom")){
			saveCurrentGeom();
			String event=geom.preparerPourMaillage();
			afficherTexte(event);
			if (event.equals("")){
				frame.getCreerMaillage().setEnabled(true);
				frame.getPreparerGeom().setEnabled(true);
				resetListModel();
			}
			
		}
		
		// Reports the cell count only when the mesh has cells.
		if (actionEvent.getActionCommand().equals("infoMaillage")){
			if (maillage.getMailles().size()>0){
			afficherTexte("Le maillage comporte "+maillage.getMailles().size()+" cellules");}
		}
		
		if (actionEvent.getActionCommand().equals("unsMeshParams")){
			frame.showUnsMeshParams();
		}
		
		
		if (actionEvent.getActionCommand().equals("raffinerAutomatiquement")){
			mode=Mode.RaffinerCourbe;
			panelInfos.setInfo("Clic gauche ou drag pour selectionner, entr\ufffde pour valider");
			resetSelection();
			blockButtons();
		}
		
		if (actionEvent.getActionCommand().equals("raffinerPoint")){
			mode=Mode.RaffinerPoint;
			panelInfos.setInfo("Clic gauche pour selectionner, clic central pour d\ufffdplacer");
			resetSelection();
		}
		
		// Repaint for every command, including those handled above; the commands below repaint
		// through their own work, if at all.
		frame.repaint();
		
		// Deletes the elements selected in the side list; the cast holds only when the list
		// returns an ArrayList.
		if(actionEvent.getActionCommand().equals("deleteListElement")){
			deleteElements((ArrayList<ElementGeom>)frame.getListElements().getSelectedValuesList());
		}
		
		// The Reinit checkbox is passed to the finite-difference solver as its reinit flag; the
		// continuation flag set here is the one the kill command later clears.
		if(actionEvent.getActionCommand().equals("potentiel")){
			boolean reinit=true;
			if (frame.getReinit().isSelected()==false)reinit=false;
			fDSolver=new FDSolver(frame,this,reinit);
			fDSolver.setContinuerSolver(true);
			fDSolver.start();
		}
		
		// Iteration limit and relaxation are parsed from frame fields. The solver runs on its own
		// thread with this controller as observer, whose update methods send text to the text area
		// and numbers to the residual frame.
		if (actionEvent.getActionCommand().equals("finiteVolumes")){
			int nbMaxIter=Integer.parseInt(frame.getIter().getText());
			double relax=Double.parseDouble(frame.getRelax().getText());
			PotentielFV potFV=new PotentielFV(maillage.getZones(), nbMaxIter, relax,"Aucun second membre",frame.getReinit().isSelected());
			potFV.addObserver(this);
			new Thread(potFV).start();
		}
		
		// The zone list is refreshed from the current mesh before the frame is shown, so zones of
		// a newly built mesh appear.
		if (actionEvent.getActionCommand().equals("conditionsLimites")){
			refreshZoneList();
			boundaryFrame.setVisible(true);
		}
		
		if (actionEvent.getActionCommand().equals("kill")){
			fDSolver.setContinuerSolver(false);
		}
		
		if (actionEvent.getActionCommand().equals("contours")){
			contoursFrame.setVisible(true);
		}
		
		if (actionEvent.getActionCommand().equals("residus")){
			residusFrame.setVisible(true);
		}
			
	}
	
	/**
	 * Mirrors the side list's selection into selection, so the canvas and the list share one
	 * selection; with nothing selected in the list, selection stays empty after the reset.
	 */
	public void valueChanged(ListSelectionEvent selectionEvent) {
		resetSelection();
		if (frame.getListElements().getSelectedValuesList().size()>0){
			selection=(ArrayList<ElementGeom>)frame.getListElements().getSelectedValuesList();
		}
		frame.repaint();
	}

	/**
	 * Delete removes the selection in selection mode. Arrow keys pan in navigation mode by one
	 * twentieth of the view, and Down increases y because y grows downward on screen. Enter in
	 * curve mode refines the selected segments.
	 */
	public void keyPressed(KeyEvent keyEvent) {
		if (keyEvent.getKeyCode()==KeyEvent.VK_DELETE && mode==Mode.Selectionner){
			deleteElements(selection);
		}
		
		if(keyEvent.getKeyCode()==KeyEvent.VK_LEFT && mode==Mode.Naviguer){
			double width=xCorner2-xCorner1;
			xCorner1-=width/pasDeplacement;
			xCorner2-=width/pasDeplacement;
			frame.repaint();
			return;
		}
		
		if(keyEvent.getKeyCode()==KeyEvent.VK_RIGHT && mode==Mode.Naviguer){
			double width=xCorner2-xCorner1;
			xCorner1+=width/pasDeplacement;
			xCorner2+=width/pasDeplacement;
			frame.repaint();
			return;
		}
		
		if(keyEvent.getKeyCode()==KeyEvent.VK_DOWN && mode==Mode.Naviguer){
			double height=yCorner2-yCorner1;
			yCorner1+=height/pasDeplacement;
			yCorner2+=height/pasDeplacement;
			frame.repaint();
			return;
		}
		
		if(keyEvent.getKeyCode()==KeyEvent.VK_UP && mode==Mode.Naviguer){
			double height=yCorner2-yCorner1;
			yCorner1-=height/pasDeplacement;
			yCorner2-=height/pasDeplacement;
			frame.repaint();
			return;
		}
		
		// In this mode the selection is filled only by sgInsideRect, which is why the cast to
		// Segment holds; the segments must also form one continuous chain.
		if ((keyEvent.getKeyCode()==KeyEvent.VK_ENTER) && mode==Mode.RaffinerCourbe){
			if (selection.size()!=0){
				ArrayList<Segment> segments=new ArrayList<Segment>();
				for (int i=0;i<selection.size();i++){
					segments.add((Segment)selection.get(i));
				}
				if (Geometrie.estContinu(segments)){raffinerCourbe(segments);}
				else JOptionPane.showMessageDialog(frame,
	        			    "Veuillez selectionner un ensemble continu de segments",
	        			    "Attention",
	        			    JOptionPane.INFORMATION_MESSAGE);
			}
			return;
		}
	}

	public void keyReleased(KeyEvent arg0) {}

	public void keyTyped(KeyEvent arg0) {}

		
	/**
	 * mousePressed has already stored the pressed position, which the selection hit test uses;
	 * drawing modes use the pointer position instead.
	 */
	public void mouseClicked(MouseEvent e) {
		frame.requestFocus();
		
			
		// A right click ends any drawing or refining mode and returns to the mode chosen in the
		// navigation button group.
		if (mode!=Mode.Selectionner && mode!=Mode.Naviguer && e.getButton()==MouseEvent.BUTTON3){
			resetMode();			
			resetSelection();
			activateButtons();
			return;}
			
		if ((mode==Mode.Selectionner || mode==Mode.Naviguer) && e.getButton()==MouseEvent.BUTTON3) {
			// The popup appears at the last pointer position in pixels.
			frame.getPopup().show(panel,(int)posXs,(int)posYs);
		}
			
		// A left click toggles the element under the pressed position in the selection. When a
		// mesh exists, it also shows the nearest mesh point and the value of the quantity chosen
		// in the panel, each cut to three decimals with floor: 1.23456 gives 1.234 and -1.2345
		// gives -1.235.
		if (mode==Mode.Selectionner && e.getButton()==MouseEvent.BUTTON1){
			ElementGeom element = geom.survolElement(lastClickXr,lastClickYr);
			if (element!=null){
				if (selection.contains(element)) {selection.remove(element);}
				else selection.add(element);
			}
			if (maillage.getMailles().size()!=0){
				Point p=maillage.clicNearPoint(lastClickXr, lastClickYr);
				panelInfos.setInfo("Point : ("+Math.floor(p.getX()*1000)/1000+" ; "+Math.floor(p.getY()*1000)/1000+")"
						+"  "+panel.getKey()+"= "+Math.floor(p.grandeur(panel.getKey())*1000)/1000);
			}
		}
						
		// New point at the pointer; its default ID uses the current point counter.
		if (mode==Mode.ClicPoint && e.getButton()==MouseEvent.BUTTON1){
			Point p=new Point(posXr,posYr, "Point"+NbGeomPoints);
			createPoint(p);
		}
			
		// Point-to-point segment: only existing points are accepted. The first hit goes into the
		// selection; the second hit adds the other end, creates the segment between the two and
		// leaves the mode.
		if (mode==Mode.PointSegment && e.getButton()==MouseEvent.BUTTON1){
			if (selection.size()==0){
				Point p=geom.onPoint(posXr,posYr);
				if (p!=null){
					
					addToSelection(p);
					panelInfos.setInfo("Cliquez sur un deuxi\ufffdme point");
					frame.repaint();
				}
			}
			else{
				Point p=geom.onPoint(posXr,posYr);
				if (p!=null){
					
					addToSelection(p);
					createSegment((Point)selection.get(0),(Point)selection.get(1),"Segment"+NbGeomSegments);
					resetMode();
					resetSelection();
					activateButtons();
					frame.repaint();
				}}}
			
		// Chain drawing: each click reuses an existing point under the pointer or creates one,
		// then links it to the last point of the selection, so the polyline grows until a right
		// click.
		if (mode==Mode.ClicSegment && e.getButton()==MouseEvent.BUTTON1){
			if (selection.size()==0){
				Point p=geom.onPoint(posXr,posYr);
				if (p==null) {p=new Point(posXr,posYr,"Point"+NbGeomPoints);
				createPoint(p);}
				addToSelection(p);
				panelInfos.setInfo("Clic gauche pour ajouter, clic droit pour quitter");
			}
				
			else{
				Point p=geom.onPoint(posXr,posYr);
				if (p==null) {p=new Point(posXr,posYr,"Point"+NbGeomPoints);
				createPoint(p);}
				createSegment((Point)selection.get(selection.size()-1),p, "Segment"+NbGeomSegments);
				addToSelection(p);
				frame.repaint();
				}}
			
	}


	
	/**
	 * Updates the pointer positions, then lets the mode act on the drag; several independent
	 * blocks are tested per event, and the info panel is refreshed at the end.
	 */
	public void mouseDragged(MouseEvent e) {
		posXs=e.getX();
		posYs=e.getY();
		posXr=realXPosition(posXs);
		posYr=realYPosition(posYs);
		// Scroll the view when dragging near the panel edges
		if (mode!=Mode.Naviguer){
			// Within 5 pixels of an edge, the view moves by 1% of its cached size per drag event,
			// e.g. 10 units for a view 1000 wide.
			if (Math.abs(posXs-panel.getWidth())<=5) {xCorner1+=largX/100;xCorner2+=largX/100;}
			else if (Math.abs(posXs)<=5) {xCorner1-=largX/100;xCorner2-=largX/100;}
			if (Math.abs(posYs-panel.getHeight())<=5) {yCorner1+=largY/100;yCorner2+=largY/100;}
			else if (Math.abs(posYs)<=5) {yCorner1-=largY/100;yCorner2-=largY/100;}}
			
		// A left drag in point-refine mode selects points of the geometry and of the mesh inside
		// the box, without duplicates; Shift adds to the selection instead of replacing it. The
		// box is built in pixels for drawing and in model units for the search.
		if ((mode==Mode.RaffinerPoint) && (e.getModifiersEx()& InputEvent.BUTTON1_DOWN_MASK)== InputEvent.BUTTON1_DOWN_MASK ){
			Rectangle dragSquare =new Rectangle((int)Math.min(lastClickXs,posXs),(int)Math.min(lastClickYs,posYs),
				(int)Math.abs(posXs-lastClickXs),(int)Math.abs(posYs-lastClickYs));
			Rectangle2D.Double geomSquare=new Rectangle2D.Double(Math.min(lastClickXr,posXr),Math.min(lastClickYr,posYr),
					Math.abs(posXr-lastClickXr),Math.abs(posYr-lastClickYr));
			ArrayList<ElementGeom> insideRectGeom=geom.ptInsideRect(geomSquare);
			ArrayList<ElementGeom> insideRectMaill=maillage.ptInsideRect(geomSquare);
			if (!e.isShiftDown())selection=new ArrayList<ElementGeom>();
			for (int i=0;i<insideRectGeom.size();i++){
				if (!selection.contains(insideRectGeom.get(i)))selection.add(insideRectGeom.get(i));}
			for (int i=0;i<insideRectMaill.size();i++){
				if (!selection.contains(insideRectMaill.get(i)))selection.add(insideRectMaill.get(i));}
			panel.setDragSquare(dragSquare);
			
			frame.repaint();}
			
		// A middle drag moves each selected point to its start position plus the pointer
		// displacement since the press. Example: start (10,5), press at (0,0), pointer at (3,-2)
		// gives (13,3). selection and movingPoints are read with the same index, so both must hold
		// the same points in the same order.
		if ((mode==Mode.RaffinerPoint) && (e.getModifiersEx()& InputEvent.BUTTON2_DOWN_MASK)== InputEvent.BUTTON2_DOWN_MASK ){
			for (int i=0;i<movingPoints.size();i++){
				((Point)selection.get(i)).setLocation(
					movingPoints.get(i).getX()-lastClickXr+posXr,
					movingPoints.get(i).getY()-lastClickYr+posYr);}
			panel.repaint();}
			
		// A left drag in selection mode selects every element inside the box; Shift merges, and
		// otherwise the box result replaces the selection.
		if ((mode==Mode.Selectionner) && (e.getModifiersEx()& InputEvent.BUTTON1_DOWN_MASK)== InputEvent.BUTTON1_DOWN_MASK ) {
			Rectangle dragSquare=new Rectangle((int)Math.min(lastClickXs,posXs),(int)Math.min(lastClickYs,posYs),
					(int)Math.abs(posXs-lastClickXs),(int)Math.abs(posYs-lastClickYs));
			Rectangle2D.Double geomSquare=new Rectangle2D.Double(Math.min(lastClickXr,posXr),Math.min(lastClickYr,posYr),
					Math.abs(posXr-lastClickXr),Math.abs(posYr-lastClickYr));
			ArrayList<ElementGeom> insideRect=geom.elementsInsideRect(geomSquare);
			if (e.isShiftDown()){
				for (int i=0;i<insideRect.size();i++){
					if (!selection.contains(insideRect.get(i)))selection.add(insideRect.get(i));}}
				else selection=geom.elementsInsideRect(geomSquare);
				panel.setDragSquare(dragSquare);
				frame.repaint();
			}
			
			// The same box selection, restricted to segments, for curve refinement.
			if ((mode==Mode.RaffinerCourbe) && (e.getModifiersEx()& InputEvent.BUTTON1_DOWN_MASK)== InputEvent.BUTTON1_DOWN_MASK ){
				Rectangle dragSquare =new Rectangle((int)Math.min(lastClickXs,posXs),(int)Math.min(lastClickYs,posYs),
						(int)Math.abs(posXs-lastClickXs),(int)Math.abs(posYs-lastClickYs));
				Rectangle2D.Double geomSquare=new Rectangle2D.Double(Math.min(lastClickXr,posXr),Math.min(lastClickYr,posYr),
						Math.abs(posXr-lastClickXr),Math.abs(posYr-lastClickYr));
				ArrayList<ElementGeom> insideRect=geom.sgInsideRect(geomSquare);
				if (e.isShiftDown()){
					for (int i=0;i<insideRect.size();i++){
						if (!selection.contains(insideRect.get(i)))selection.add(insideRect.get(i));}}
				else selection=insideRect;
				panel.setDragSquare(dragSquare);
				frame.repaint();
				}
			
			// Exact modifier comparison: only a plain middle drag draws the zoom box, which
			// mouseReleased then applies.
			if (mode==Mode.Naviguer && e.getModifiers()==InputEvent.BUTTON2_MASK){
				zoomInitie=true;
				panel.setDragSquare(new Rectangle((int)Math.min(lastClickXs,e.getX()),(int)Math.min(lastClickYs,e.getY()),
						(int)Math.abs(e.getX()-lastClickXs),(int)Math.abs(e.getY()-lastClickYs)));
				frame.repaint();}
				
			
			// Pan: the pixel displacement since the press, times model units per pixel, is
			// subtracted from the corner saved at the press, so the content follows the pointer
			// while the view size stays the same. Both axes use the horizontal scale largX/width.
			// Example: a view 1000 wide on 500 pixels, dragged 50 pixels right, moves the corner
			// 100 units left.
			if (mode==Mode.Naviguer && e.getModifiers()==InputEvent.BUTTON1_MASK){
				xCorner1=xCornerOld-(posXs-lastClickXs)*largX/panel.getWidth();
				yCorner1=yCornerOld-(posYs-lastClickYs)*largX/panel.getWidth();
				xCorner2=xCorner1+largX;
				yCorner2=yCorner1+largY;
				frame.repaint();
			}
			
			// Freehand drawing adds a point only at least the step distance from the last added
			// point, read from the step field; with step 5, a pointer 3 units away adds nothing.
			if (mode==Mode.MainLeve && e.getModifiers()==InputEvent.BUTTON1_MASK){
				Point p=new Point(posXr, posYr, "Point"+NbGeomPoints);
				double distMin=Double.parseDouble(frame.getReglagePas().getText());
				if (p.distance((Point)selection.get(selection.size()-1))>=distMin){
					createPoint(p);
					addToSelection(p);
					frame.repaint();
				}}
			
			
			
			if ((mode==Mode.RaffinerPoint) && ((e.getModifiersEx()& InputEvent.BUTTON2_DOWN_MASK)== InputEvent.BUTTON2_DOWN_MASK) ){
				ArrayList<Point> ptsDeplacement=new ArrayList<Point>();
				ArrayList<Point> ptsDeplacementCopy=new ArrayList<Point>();
				
				for (int i=0;i<selection.size();i++){
					if (selection.get(i).getType()==GeomType.Point){
						ptsDeplacement.add(new Point((Point)selection.get(i)));
						ptsDeplacementCopy.add(new Point((Point)selection.get(i)));}
				
				}
				
			}
			
		
		panelInfos.setCoord(posXr, posYr, xCorner1, yCorner1, xCorner2, yCorner2);
			sendSelectionToInf();
		panelInfos.repaint();
		
	}

	
	

	public void mouseEntered(MouseEvent arg0) {
					
	}

	
	public void mouseExited(MouseEvent arg0) {
	
	}

	
	/**
	 * Updates the pointer coordinates and the hover cursor: a crosshair over any element in
	 * selection mode, and a red cross over a point while building segments. Over a segment in
	 * those segment modes the cursor is left as it was.
	 */
	public void mouseMoved(MouseEvent e) {
		posXs=e.getX();
		posYs=e.getY();
		posXr=realXPosition(posXs);
		posYr=realYPosition(posYs);
		
		if (mode==Mode.Selectionner){
			ElementGeom element=geom.survolElement(posXr, posYr);
			if (element!=null) panel.setCursor(crossCursor);
			else panel.setCursor(defaultCursor);}
		else if (mode==Mode.PointSegment || mode==Mode.ClicSegment){
			ElementGeom element=geom.survolElement(posXr,posYr);
			if (element!=null){
				if (element.getType()==GeomType.Point) panel.setCursor(redCrossCursor);}
			else panel.setCursor(defaultCursor);
		}
			
		frame.getPanelInfos().setCoord(posXr,posYr,xCorner1,yCorner1,xCorner2,yCorner2);
		frame.getPanelInfos().repaint();
		
	}

	
	/**
	 * Stores the press anchor in pixels and model units, plus the view corner and size, which
	 * drags and releases rely on.
	 */
	public void mousePressed(MouseEvent e) {
		lastClickXs=e.getX();
		lastClickYs=e.getY();
		lastClickXr=realXPosition(lastClickXs);
		lastClickYr=realYPosition(lastClickYs);
		xCornerOld=xCorner1;
		yCornerOld=yCorner1;
		setLargs();
		
		// The first freehand point is placed at the last moved pointer position, and history is
		// saved once per stroke.
		if (mode==Mode.MainLeve && e.getButton()==MouseEvent.BUTTON1){
			saveCurrentGeom();
			Point p=new Point(posXr, posYr, "Point"+NbGeomPoints);
			createPoint(p);
			addToSelection(p);
			frame.repaint();
		}
		
		
		// A middle press in point-refine mode saves history and snapshots the selected points,
		// only if no move is already in progress.
		if (mode==Mode.RaffinerPoint && e.getButton()==MouseEvent.BUTTON2){
			saveCurrentGeom();
			if (movingPoints.size()==0){
				for (int i=0;i<selection.size();i++){
					movingPoints.add(new Point((Point)selection.get(i)));
				}
				
				}
			
		}
		
	}

	
	/**
	 * Applies a pending zoom box, closes a freehand curve or ends a point move, then clears the
	 * drag box.
	 */
	public void mouseReleased(MouseEvent e) {
		panel.setCursor(defaultCursor);
		if (zoomInitie){
			// The box zoom applies only when dragged downward; an upward drag fits the model
			// instead. x bounds are ordered with min and max, while y needs no ordering because
			// only its midpoint is used.
			if (lastClickYs<posYs){
				double x1=Math.min(lastClickXr,posXr);
				double x2=Math.max(lastClickXr, posXr);
				double y1=lastClickYr;
				double y2=posYr;
				zoom(x1,y1,x2,y2);
			}
			else fitToWindows();
			zoomInitie=false;
		}
		
		
		// Links consecutive freehand points with segments and closes the curve when the last point
		// lies within twice the step of the first, e.g. step 5 closes gaps up to 10.
		if (mode==Mode.MainLeve && e.getButton()==MouseEvent.BUTTON1){
			for (int i=0;i<selection.size()-1;i++) createSegment((Point)selection.get(i),(Point)selection.get(i+1), "Segment"+NbGeomSegments);
			double distMin=Double.parseDouble(frame.getReglagePas().getText());
			if (((Point)selection.get(selection.size()-1)).distance((Point)selection.get(0))<=distMin*2)
				createSegment((Point)selection.get(selection.size()-1), (Point)selection.get(0), "Segment"+NbGeomSegments);
			resetMode();
			activateButtons();
			resetSelection();
		}
		
		if (mode==Mode.RaffinerPoint && e.getButton()==MouseEvent.BUTTON2){
			resetSelection();
			movingPoints=new ArrayList<Point>();}
			
			
		panel.setDragSquare(null);
		frame.repaint();
	}

	
	
	/**
	 * Wheel rotation away from the user (negative) zooms in around the pointer; rotation toward
	 * the user zooms out around the view centre.
	 */
	public void mouseWheelMoved(MouseWheelEvent e) {
		if (e.getWheelRotation()<0) {zoom(1);frame.repaint();}
		if (e.getWheelRotation()>0) {zoom(-1);frame.repaint();}
	}


	public void componentHidden(ComponentEvent arg0) {}

	public void componentMoved(ComponentEvent arg0) {}

	/**
	 * Any resize resets the view to one model unit per pixel, discarding zoom and pan.
	 */
	public void componentResized(ComponentEvent arg0) {refreshCorner();}

	public void componentShown(ComponentEvent arg0) {}
	
	
	
	
	/**
	 * Linear map from pixels to model units: corners 0..1000 on a 500-pixel panel map pixel 250 to
	 * 500.
	 */
	public double realXPosition(double xs){
		return xCorner1+(xCorner2-xCorner1)/panel.getWidth()*xs;
	}
	
	public double realYPosition(double ys){
		return yCorner1+(yCorner2-yCorner1)/panel.getHeight()*ys;
	}
	
	/**
	 * Inverse map, truncated to int; with the same view, model x 500 gives pixel 250.
	 */
	public int screenXPosition(double xreal){
		return (int)(panel.getWidth()/(xCorner2-xCorner1)*(xreal-xCorner1));
	}
	
	public int screenYPosition(double yreal){
		return (int)(panel.getHeight()/(yCorner2-yCorner1)*(yreal-yCorner1));
	}

	/**
	 * n=1 centres the new view on the pointer's model position with its size divided by zoom, e.g.
	 * width 1100 becomes 1000. n=-1 zooms out by the same factor around the current centre. Any
	 * other n only refreshes the cached size.
	 */
	private void zoom(long n){
		setLargs();
		if (n==1) {
			xCorner1=posXr-largX/2/zoom;
			xCorner2=posXr+largX/2/zoom;
			yCorner1=posYr-largY/2/zoom;
			yCorner2=posYr+largY/2/zoom;
		}
		else if (n==-1) {
			double x1=xCorner1;
			double x2=xCorner2;
			double y1=yCorner1;
			double y2=yCorner2;
			xCorner1=(x2+x1)/2-largX/2*zoom;
			xCorner2=(x2+x1)/2+largX/2*zoom;
			yCorner1=(y2+y1)/2-largY/2*zoom;
			yCorner2=(y2+y1)/2+largY/2*zoom;
		}
	}
	
	/**
	 * valZoom is the view width over the box width, so the new width equals the box width and the
	 * height shrinks by the same ratio, keeping the aspect. Example: a view 1000 by 500 and a box
	 * from x 200 to 400 give valZoom 5 and a view 200 by 100 centred on the box.
	 */
	private void zoom(double x1,double y1,double x2,double y2){
		setLargs();
		double valZoom=largX/(x2-x1);
		this.xCorner1=(x1+x2)/2-largX/2/valZoom;
		xCorner2=(x1+x2)/2+largX/2/valZoom;
		yCorner1=(y1+y2)/2-largY/2/valZoom;
		yCorner2=(y1+y2)/2+largY/2/valZoom;
	}
	
	
	/**
	 * Resets the view to the panel's pixel size. panel is null until the constructor fetches it
	 * from the frame, so the reset is skipped before that.
	 */
	public void refreshCorner(){
		if (panel!=null){
			xCorner1=0;
			yCorner1=0;
			xCorner2=panel.getWidth();
			yCorner2=panel.getHeight();
			frame.getPanelInfos().setCoord(posXr,posYr,xCorner1,yCorner1,xCorner2,yCorner2);
			setLargs();
			frame.repaint();
		}
	}
	
	public void refreshZoneList(){
		boundaryFrame.refreshZones(maillage.getZones());
	}
	
	/**
	 * Must follow any corner change whose size later code reads; mousePressed calls it so drags
	 * work with the size at the press.
	 */
	private void setLargs(){
		largX=(xCorner2-xCorner1);
		largY=(yCorner2-yCorner1);
	}
	
	/**
	 * Width over height as a double; the casts avoid integer division, e.g. 800 by 600 gives
	 * 1.333.
	 */
	public double propScreen(){
		return (double)panel.getWidth()/(double)(panel.getHeight());
	 }
	/**
	 * The return mode follows the selected button of the navigation group: selection, navigation,
	 * or otherwise point refinement.
	 */
	private void resetMode(){
		if (frame.getGroupN().getSelection().getActionCommand().equals("selectionner")){
			mode=Mode.Selectionner; 
			panelInfos.setInfo("Selectionnez un \ufffdl\ufffdment par drag ou clic");}
		else if (frame.getGroupN().getSelection().getActionCommand().equals("naviguer")){
			mode=Mode.Naviguer;
			panelInfos.setInfo("D\ufffdplacez vous ou zoomer avec le clavier ou la souris");
		}
		else{mode=Mode.RaffinerPoint;
			panelInfos.setInfo("Selectionnez avec un clic gauche, d\ufffdplacez avec un clic central");}
			
	}
	
	
	
	
	/**
	 * Point dialog that loops: after each OK, valid or not, it reopens prefilled with the last
	 * entries, so several points can be typed in a row. Cancel or closing ends it.
	 */
	private void coordPoint(String x1p,String y1p,String IDp){
		
		
		  Object[] choisir={"X(mm):",new JTextField(new JNumberField(),x1p,15),
		    "Y(mm):",new JTextField(new JNumberField(),y1p,15),
		    "ID:",new JTextField(IDp,15)};
		    Object[] options = {"OK", "Cancel"};
			JOptionPane pane = new JOptionPane();
			pane.setMessage(choisir);
			pane.setOptions(options);
			JDialog dialog = pane.createDialog(frame,"Choisissez les coordonn\ufffdes pour votre point...");
			dialog.setResizable(false);
			dialog.setVisible(true);
			
		    
		   JTextField xField=(JTextField)choisir[1];
		   JTextField yField=(JTextField)choisir[3];
		   JTextField IDField=(JTextField)choisir[5];
		      
			Object selectedValue = pane.getValue();
		   	if (selectedValue!=null && selectedValue.equals(options[0])) { 
		   		// History is saved before parsing, so each OK gives one undo step.
		   		saveCurrentGeom();
		   		try{
			   		double x=Double.parseDouble(xField.getText());
	    			double y=Double.parseDouble(yField.getText());
	    			String ID=IDField.getText();
	    			createPoint(new Point(x,y,ID));
	    			
	    			frame.repaint();
				   }
		   		catch (NumberFormatException e) { 
		   			JOptionPane.showMessageDialog(pane,
		   			    "V\ufffdrifiez vos valeurs !",
		   			    "Avertissement",
		   			    JOptionPane.WARNING_MESSAGE);
		   		} 
	    			
	    			coordPoint(xField.getText(),yField.getText(),IDField.getText());
	    				   
		   	}
		}
	
	
	/**
	 * Segment dialog with the same reopen loop; it creates both end points with default IDs and
	 * the segment with the typed ID.
	 */
	private void coordSegment(String x1s, String y1s, String x2s, String y2s, String IDs){
		
		  Object[] choisir={"X1(mm):",new JTextField(new JNumberField(),x1s,15),
		    "Y1(mm):",new JTextField(new JNumberField(),y1s,15),
		    "X2(mm):",new JTextField(new JNumberField(),x2s,15),
		    "Y2(mm):",new JTextField(new JNumberField(),y2s,15),
		    "ID:",new JTextField(IDs,15)};
			Object[] options = {"OK", "Cancel"};
			JOptionPane pane = new JOptionPane();
			pane.setMessage(choisir);
			pane.setOptions(options);
			JDialog dialog = pane.createDialog(frame, "Cr\ufffdation de Segment");
			dialog.setResizable(false);
			dialog.setVisible(true);
			
		    
		   JTextField x1Field=(JTextField)choisir[1];
		   JTextField y1Field=(JTextField)choisir[3];
		   JTextField x2Field=(JTextField)choisir[5];
		   JTextField y2Field=(JTextField)choisir[7];
		   JTextField IDField=(JTextField)choisir[9];
		      
			Object selectedValue = pane.getValue();
		   	if (selectedValue!=null && selectedValue.equals(options[0])) { 
		   		saveCurrentGeom();
		   		try{
			   		double x1=Double.parseDouble(x1Field.getText());
	    			double y1=Double.parseDouble(y1Field.getText());
	    			double x2=Double.parseDouble(x2Field.getText());
	    			double y2=Double.parseDouble(y2Field.getText());
	    			String ID=IDField.getText();
	    			Point p1=new Point(x1,y1,"Point"+NbGeomPoints);
	    			createPoint(p1);
	    			Point p2=new Point(x2,y2,"Point"+NbGeomPoints);
	    			createPoint(p2);
	    			createSegment(p1,p2,ID);
	    			
	    			frame.repaint();
				   }
		   		catch (NumberFormatException e) { 
		   			JOptionPane.showMessageDialog(pane,
		   			    "N'entrez que des nombres pour x et y !",
		   			    "Avertissement",
		   			    JOptionPane.WARNING_MESSAGE);
		   		} 
	    			
	    			coordSegment(x1Field.getText(),y1Field.getText(),x2Field.getText(),y2Field.getText(),IDField.getText());
	    				   
		   	}
		}
	
	/**
	 * Adds Nbseg points evenly around the circle, starting at angle 0 in steps of 2π/Nbseg, then
	 * joins neighbours and closes the loop. Example: centre (0,0), r 100 and 4 segments give
	 * points near (100,0), (0,100), (-100,0), (0,-100). Nbseg must be at least 1, since the
	 * closing step reads the last point.
	 */
	public ArrayList<Point> creerCercle(double x0, double y0,double r,int Nbseg){
		saveCurrentGeom();
		ArrayList<Point> points=new ArrayList<Point>();
		for (int i=0;i<Nbseg;i++){
			Point p=new Point(x0+r*Math.cos(2*i*Math.PI/Nbseg),y0+r*Math.sin(2*i*Math.PI/Nbseg),"Point"+NbGeomPoints);
			points.add(p);
			createPoint(p);
			}
		for (int i=0;i<points.size()-1;i++){createSegment(points.get(i),points.get(i+1),"Segment"+NbGeomSegments);}
		createSegment(points.get(points.size()-1),points.get(0),"Segment"+NbGeomSegments);
		return points;	
		}
	
	/**
	 * Builds a closed circle whose angular steps grow geometrically from angle 0 to π on the upper
	 * side, mirrored on the lower side. Each step is π/Nbseg times pasAngle to the power i. With
	 * integer halving, Nbseg 8 gives 3 points per side plus the two ends, 8 in all, while 33 gives
	 * 15 per side, 32 in all.
	 */
	public ArrayList<Point> creerCylindre(double x0, double y0,double r,int Nbseg){
		saveCurrentGeom();
		ArrayList<Point> pointsCercle=new ArrayList<Point>();
		Point c10=new Point(x0+r,y0,"Point"+NbGeomPoints);NbGeomPoints++;
		createPoint(c10);
		Point c102=new Point(x0-r,y0,"Point"+NbGeomPoints);NbGeomPoints++;
		
		pointsCercle.add(c10);
		double pasAngle=Maillage.tauxExpansionConstant(Math.PI,Math.PI/Nbseg, Nbseg/2);
		double angle=0;
		for (int i=0;i<Nbseg/2-1;i++){
			angle+=Math.PI/Nbseg*Math.pow(pasAngle,i);
			
			Point c=new Point(x0+r*Math.cos(angle), y0+r*Math.sin(angle),"Point"+NbGeomPoints);
			pointsCercle.add(c);
			createPoint(c);
		}
		
		
		pointsCercle.add(c102); 
		createPoint(c102);
		// The lower points are all built before any is added, so they share one default ID;
		// createPoint renames any that addPoint reports as IDused.
		ArrayList<Point> cercle2=new ArrayList<Point>();
		angle=0;
		for (int i=0;i<Nbseg/2-1;i++){
			
			angle-=Math.PI/Nbseg*Math.pow(pasAngle,i);
			Point c=new Point(x0+r*Math.cos(angle), y0+r*Math.sin(angle),"Point"+NbGeomPoints);
			cercle2.add(c);
		}
		
		// Added in reverse so the list continues from angle π back toward 0 on the lower side. The
		// final segment then wraps to the first point through the modulo.
		for (int i=cercle2.size()-1;i>-1;i--){
			pointsCercle.add(cercle2.get(i)); 
			createPoint(cercle2.get(i));
			}
		
		for (int i=0;i<pointsCercle.size();i++){
			createSegment(pointsCercle.get(i), pointsCercle.get((i+1)%pointsCercle.size()), "Segment"+NbGeomSegments);
		}
		
		
		
		return pointsCercle;
		
	}
	
	
	
	/**
	 * Adds a point and, only on success (an empty result), counts it and shows it in the side
	 * list. On IDused it bumps the counter, renames the point PointN and retries, repeating until
	 * a free ID is found; any other result is shown to the user.
	 */
	public void createPoint(Point p1){
		String event=geom.addPoint(p1);
		if (event.equals("")){
			NbGeomPoints++;
			ElementListModel model=(ElementListModel)frame.getListElements().getModel();
			model.add(p1);
		}
		else if (event.equals("IDused")){
			NbGeomPoints++;
			p1.setID("Point"+NbGeomPoints);
			createPoint(p1);
		}
		else JOptionPane.showMessageDialog(frame,
			    event,
			    "Attention",
			    JOptionPane.INFORMATION_MESSAGE);
		frame.repaint();
	}


	/**
	 * Same protocol for segments, except that on IDused the requested ID is dropped for a default
	 * SegmentN. The list receives the segment that geom stores under the ID, found with
	 * getElementFromID.
	 */
	private void createSegment(Point p1, Point p2, String ID){
		
		String event=geom.createSegment(p1, p2, ID);
		if (event.equals("")){
			NbGeomSegments++;
			ElementListModel model=(ElementListModel)frame.getListElements().getModel();
			model.add(geom.getElementFromID(ID));
		}
		else if (event.equals("IDused")){
			NbGeomSegments++;
			createSegment(p1 ,p2, "Segment"+NbGeomSegments);
			}
		
		else JOptionPane.showMessageDialog(frame,
			    event,
			    "Attention",
			    JOptionPane.INFORMATION_MESSAGE);
		
		frame.repaint();
	}

	/**
	 * Asks for the number of pieces and refines the chain with geom.raffiner. Whatever the answer,
	 * it then ends the mode and rebuilds the side list from the geometry.
	 */
	private void raffinerCourbe(ArrayList<Segment> segments){
				
		Object[] choisir={"Choisissez en combien de segments vous d\ufffdsirez diviser votre courbe ...","NbSegment:",new JTextField(new JNumberField(),"",15)};
		Object[] options={"OK","Cancel"};
		JOptionPane pane=new JOptionPane();
		pane.setMessage(choisir);
		pane.setOptions(options);
		JDialog dialog=pane.createDialog(frame, "Raffinage polynomial");
		dialog.setResizable(false);				
		dialog.setVisible(true);
		
		JTextField NbField=(JTextField)choisir[2];
		Object selectedValue=pane.getValue();
		if (selectedValue==null){}
		else if (selectedValue.equals(options[0])){
			saveCurrentGeom();
			try{
				
				int nb=Integer.parseInt(NbField.getText());
				geom.raffiner(segments, nb);
				frame.repaint();
			}
			catch(NumberFormatException e) {JOptionPane.showMessageDialog(pane, "V\ufffdrifiez vos valeurs !", "Avertissement", JOptionPane.WARNING_MESSAGE);}
		}
		
		resetMode();
		resetSelection();
		activateButtons();
		ElementListModel model=(ElementListModel)frame.getListElements().getModel();
		model.removeAll();
		model.addAll(geom.getElements());
		panel.repaint();
		}
	
	
	/**
	 * Saves history, then removes the elements from the geometry and the side list. For each
	 * deleted point, the segments listed by its getSegments also leave the list.
	 */
	private void deleteElements(ArrayList<ElementGeom> elements){
		saveCurrentGeom();
		geom.deleteElements(elements);
		ElementListModel model=(ElementListModel)frame.getListElements().getModel();
		for (int i=0;i<elements.size();i++){
			if (elements.get(i).getType()==GeomType.Point){
				Point p=(Point)elements.get(i);
				for (int j=0;j<p.getSegments().size();j++){model.remove(p.getSegments().get(j));}
			}}
		model.removeAll(elements);
		resetSelection();
		frame.repaint();
	}

	/**
	 * Fits the view to the mesh if it has cells, otherwise to the geometry, otherwise to the panel
	 * at one unit per pixel. A margin of panel pixels/15 (integer division) is added in model
	 * units, and the other axis follows from the panel ratio. Example: panel 800 by 400 and bounds
	 * 1000 by 200 give ratio 5 > 2, so x gets 53 on each side for a width of 1106, and the height
	 * is 553.
	 */
	public void fitToWindows(){
		if (maillage.getMailles().size()>0){
			Rectangle2D.Double bounds=maillage.getBounds();
			// A zero-height bound divides to an infinite ratio and takes this width branch.
			if (bounds.getWidth()/bounds.getHeight()>propScreen()) {
				xCorner1=bounds.getMinX()-panel.getWidth()/15;
				xCorner2=bounds.getMaxX()+panel.getWidth()/15;
				yCorner1=bounds.getMinY()-panel.getHeight()/15;
				yCorner2=yCorner1+(xCorner2-xCorner1)/propScreen();}
			else{
				yCorner1=bounds.getMinY()-panel.getHeight()/15;
				yCorner2=bounds.getMaxY()+panel.getHeight()/15;
				xCorner1=bounds.getMinX()-panel.getWidth()/15;
				xCorner2=xCorner1+(yCorner2-yCorner1)*propScreen();}
		}
		else if (geom.getElements().size()>0){
			Rectangle2D.Double bounds=geom.getBounds();
			if (bounds.getWidth()/bounds.getHeight()>propScreen()) {
				xCorner1=bounds.getMinX()-panel.getWidth()/15;
				xCorner2=bounds.getMaxX()+panel.getWidth()/15;
				yCorner1=bounds.getMinY()-panel.getHeight()/15;
				yCorner2=yCorner1+(xCorner2-xCorner1)/propScreen();}
			else{
				yCorner1=bounds.getMinY()-panel.getHeight()/15;
				yCorner2=bounds.getMaxY()+panel.getHeight()/15;
				xCorner1=bounds.getMinX()-panel.getWidth()/15;
				xCorner2=xCorner1+(yCorner2-yCorner1)*propScreen();}
		}
		else{xCorner1=0;
		xCorner2=panel.getWidth();
		yCorner1=0;
		yCorner2=panel.getHeight();}
		}
	
	

	/**
	 * Rebuilds the side list from the geometry; needed whenever geom is replaced.
	 */
	private void resetListModel(){
		ElementListModel model=(ElementListModel)frame.getListElements().getModel();
		model.removeAll();
		model.addAll(geom.getElements());
	}
	
	private void resetSelection(){
		selection=new ArrayList<ElementGeom>();
		sendSelectionToInf();
	}
	
	private void addToSelection(ElementGeom element){
		selection.add(element);
		
	}
	
	/**
	 * Disables every button of the navigation group; the first nextElement call needs the group to
	 * hold at least one button.
	 */
	private void blockButtons(){
		Enumeration<AbstractButton> e=frame.getGroupN().getElements();
		e.nextElement().setEnabled(false);
		while (e.hasMoreElements()){
			e.nextElement().setEnabled(false);}
		
	}
	
	/**
	 * Re-enables the same buttons, under the same one-button requirement.
	 */
	private void activateButtons(){
		Enumeration<AbstractButton> e=frame.getGroupN().getElements();
		e.nextElement().setEnabled(true);
		while (e.hasMoreElements()){
			e.nextElement().setEnabled(true);}
		
	}
	
	
	private void sendSelectionToInf(){
		panelInfos.setSelection(selection.size());
	}
		
	/**
	 * Writes geometry and mesh as one two-element array, in the order load expects. The write runs
	 * on the large-stack thread and this call waits for it.
	 */
	private void save(){
		int returnVal = fc.showOpenDialog(frame);

	    if (returnVal == JFileChooser.APPROVE_OPTION) {
	        File file = fc.getSelectedFile();
	        try {
	        	FileOutputStream fichier = new FileOutputStream(file.getPath());
		        ObjectOutputStream oos = new ObjectOutputStream(fichier);
		        grandePile(() -> {oos.writeObject(new Object[]{geom,maillage});return null;});
		        oos.flush();
		        oos.close();
	        } catch (java.io.IOException e1) {e1.printStackTrace();}
	        
	    }
	    frame.repaint();
	}	
		
	/**
	 * Reads a mesh from a fixed file in the mesh folder of the working directory, with this
	 * controller as the reader's observer; the geometry is left as it was.
	 */
	private void importer(){
		ReadIcem ri=new ReadIcem(System.getProperty("user.dir")+"/mesh/maillage.dat");
		ri.addObserver(this);
		ri.readMesh();
		maillage=ri.getMaillage();
		
		afficherTexte("Maillage icem import\ufffd");
		fitToWindows();
	}
	
	// Les voisins des points et des mailles s'enchainent sur tout le maillage : (de)serialiser demande une grande pile
	private Object grandePile(Callable<Object> tache) throws IOException{
		FutureTask<Object> resultat=new FutureTask<Object>(tache);
		new Thread(null,resultat,"serialisation",1<<28).start();
		try{return resultat.get();}
		catch(Exception e){throw new IOException(e);}
	}
	
	/**
	 * Loads the array written by save: index 0 is the geometry and index 1 the mesh. The view
	 * resets to pixel scale, zones are refreshed and the side list is refilled. If reading fails,
	 * the list is rebuilt from the unchanged geometry.
	 */
	private void load(){
		int returnVal = fc.showOpenDialog(frame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
	        File file = fc.getSelectedFile();
	        try {
	        	ElementListModel model=(ElementListModel)frame.getListElements().getModel();
				model.removeAll(geom.getElements());
	        	FileInputStream fichier = new FileInputStream(file.getPath());
			    ObjectInputStream oos = new ObjectInputStream(fichier);
			    Object[] sauvegarde=(Object[])grandePile(() -> oos.readObject());
			    oos.close();
			    geom=((Geometrie)sauvegarde[0]);
			    maillage=((Maillage)sauvegarde[1]);
			    panel.setGeom(geom);
			    refreshCorner();
			    refreshZoneList();
			    resetSelection();
			    resetMode();
			    
			    model.addAll(geom.getElements());
				} catch (IOException e1) {e1.printStackTrace();resetListModel();}
	    }
	    frame.repaint();
	}
	
	/**
	 * Offers to save, then replaces geometry and mesh with empty ones and resets the view,
	 * selection, mode, lists and ID counters.
	 */
	private void nouveau(){
		int userChoice=JOptionPane.showConfirmDialog(frame, "Desirez vous sauvegarder ?",
				"Attention...",JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (userChoice==JOptionPane.YES_OPTION){save();}
		ElementListModel model=(ElementListModel)frame.getListElements().getModel();
		model.removeAll(geom.getElements());
		geom=new Geometrie();
		panel.setGeom(geom);
		maillage=new Maillage();
		refreshCorner();
		resetSelection();
		resetMode();
		resetListModel();
		refreshZoneList();
		NbGeomPoints=0;
		NbGeomSegments=0;
		frame.repaint();
	}
	
	
	/**
	 * Disables the mesh buttons until verifierGeom or preparerGeom enables them again, then pushes
	 * a copy of the current state. If geom is itself a history entry after an undo, that entry and
	 * every later one are dropped first. Example: history [A,B,G'] with geom B loses B and G',
	 * then gains a copy of B, giving [A,B'] with B still the working object.
	 */
	public void saveCurrentGeom(){
		frame.getCreerMaillage().setEnabled(false);
		frame.getPreparerGeom().setEnabled(false);
		if (oldGeoms.lastIndexOf(geom)!=-1){
			while(oldGeoms.lastIndexOf(geom)!=-1){	
				oldGeoms.remove(oldGeoms.size()-1);}
		}
			
		Geometrie copy=geom.copyGeometrie();
		oldGeoms.add(copy);
	}
	
	/**
	 * Appends a line and moves the caret to the end so the text area shows the newest line.
	 */
	public void afficherTexte(String text){
		frame.getTextArea().append(text+"\n");
		frame.getTextArea().setCaretPosition(frame.getTextArea().getDocument().getLength());
	}
	
	
	public Geometrie getGeom() {
		return geom;
	}
	
	public Maillage getMaillage() {
		return maillage;
	}

	/**
	 * Returns the live list, not a copy; resets replace it rather than clear it.
	 */
	public ArrayList<ElementGeom> getSelection() {
		return selection;
	}
	
	public ArrayList<Point> getMovingPoints() {
		return movingPoints;
	}
	
	public double getxCorner1() {
		return xCorner1;
	}

	public double getyCorner1() {
		return yCorner1;
	}

	public double getxCorner2() {
		return xCorner2;
	}

	public double getyCorner2() {
		return yCorner2;
	}
	
	public int getNbGeomPoints() {
		return NbGeomPoints;
	}

	public int getNbGeomSegments() {
		return NbGeomSegments;
	}
	
	public Mode getMode() {
		return mode;
	}
	
	public ResidusFrame getResidusFrame() {
		return residusFrame;
	}
	
	
	/**
	 * Observer callback: messages go to the text area.
	 */
	public void update(String msg) {
		afficherTexte(msg);
	}
	
	/**
	 * Observer callback: numeric values are added to the residual frame.
	 */
	public void update(Double value) {
		getResidusFrame().addResidu(value);
	}
		
}
