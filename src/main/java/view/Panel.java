/*
 * Paints the drawing area as stacked layers in a fixed order: the background image stretched to
 * the panel, then cell values as colours or arrows, then mesh outlines, then the geometry, and
 * last the drag rectangle. Each later layer covers the ones before it. Every world coordinate goes
 * through the controller's screen conversion. The controller also takes every mouse and resize
 * event on the panel. The key field picks which quantity the solution layer shows.
 */
package view;

import controller.Controller;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JPanel;

import modele.ElementGeom;
import modele.Geometrie;
import modele.Maillage;
import modele.Maille;
import modele.Point;
import modele.Segment;

/**
 * Canvas de dessin : image de fond, solution, maillage, geometrie et carre de selection.
 * Les positions a l'ecran sont donnees par le controller (fenetre de vue).
 */
public class Panel extends JPanel{

	private Frame frame;
	private Controller controller;
	private Geometrie geom;
	private Image image;
	private Rectangle dragSquare;
	private boolean solverDone=false;
	private String key="Phi"; // grandeur affichee, choisie dans la fenetre Contours

	public Panel(Frame frame, Controller controller){
		super();
		this.frame=frame;
		this.controller=controller;
		setBackground(Color.white);
		// Half the screen in each direction; a 1920 by 1080 screen gives a preferred size of 960
		// by 540.
		setPreferredSize(new Dimension(ScreenHelper.getWidth()/2, ScreenHelper.getHeight()/2)); // sinon le JSplitPane lui laisse peu de place
		addMouseListener(controller);
		addMouseMotionListener(controller);
		addMouseWheelListener(controller);
		addComponentListener(controller);
	}

	@Override
	protected void paintComponent(Graphics g){
		super.paintComponent(g);
		if (image!=null) g.drawImage(image, 0, 0, getWidth(), getHeight(), this);

		// les cases a cocher n'existent pas encore quand le Panel est cree
		Maillage maillage=controller.getMaillage();
		// When solverDone is set, the solution is drawn even with its box unticked.
		if (maillage!=null && frame.getAfficherSolution()!=null && (frame.getAfficherSolution().isSelected() || solverDone)){
			// The key "VecteurV" draws one arrow per cell instead of filling cells with colours.
			if (key.equals("VecteurV")) dessinerVecteurs(g, maillage.getMailles());
			else dessinerSolution(g, maillage.getMailles());
		}
		// Outlines are drawn after the fill so that cell edges stay visible over the colours.
		if (maillage!=null && frame.getAfficherMaillage()!=null && frame.getAfficherMaillage().isSelected()){
			dessinerMaillage(g, maillage.getMailles());
		}
		if (geom!=null && frame.getAfficherGeometrie()!=null && frame.getAfficherGeometrie().isSelected()){
			dessinerGeometrie(g);
		}
		if (dragSquare!=null){
			g.setColor(Color.gray);
			g.drawRect(dragSquare.x, dragSquare.y, dragSquare.width, dragSquare.height);
		}
	}

	private void dessinerGeometrie(Graphics g){
		ArrayList<ElementGeom> selection=controller.getSelection();
		ArrayList<Segment> segments=geom.getSegments();
		for (int i=0;i<segments.size();i++){
			Segment s=segments.get(i);
			// contains relies on equals, and Point inherits Point2D equality, so a point sharing
			// coordinates with a selected one is also drawn red.
			if (selection.contains(s)) g.setColor(Color.red);
			else g.setColor(Color.black);
			g.drawLine(controller.screenXPosition(s.getX1()), controller.screenYPosition(s.getY1()),
					controller.screenXPosition(s.getX2()), controller.screenYPosition(s.getY2()));
		}
		ArrayList<Point> points=geom.getPoints();
		for (int i=0;i<points.size();i++){
			Point p=points.get(i);
			if (selection.contains(p)) g.setColor(Color.red);
			else g.setColor(Color.black);
			// A 5 by 5 square centred on the point, running from -2 to +2 pixels around it.
			g.fillRect(controller.screenXPosition(p.getX())-2, controller.screenYPosition(p.getY())-2, 5, 5);
		}
	}

	private void dessinerMaillage(Graphics g, ArrayList<Maille> mailles){
		g.setColor(Color.gray);
		for (int i=0;i<mailles.size();i++){
			Polygon poly=polygone(mailles.get(i));
			if (poly!=null) g.drawPolygon(poly);
		}
	}

	private void dessinerSolution(Graphics g, ArrayList<Maille> mailles){
		// With no non-null cell, min and max both stay 0, and couleur then returns blue for every
		// cell.
		double min=0, max=0;
		boolean premier=true;
		for (int i=0;i<mailles.size();i++){
			Maille m=mailles.get(i);
			if (m==null) continue;
			double valeur=m.grandeur(key);
			// The first value seeds both bounds, so the range does not wrongly include 0.
			if (premier){min=valeur; max=valeur; premier=false;}
			if (valeur<min) min=valeur;
			if (valeur>max) max=valeur;
		}
		for (int i=0;i<mailles.size();i++){
			Maille m=mailles.get(i);
			Polygon poly=polygone(m);
			if (poly==null) continue;
			g.setColor(couleur(m.grandeur(key), min, max));
			g.fillPolygon(poly);
		}
	}

	// teinte allant du bleu (min) au rouge (max)
	private Color couleur(double valeur, double min, double max){
		// Equal bounds would divide by zero below.
		if (max==min) return Color.blue;
		float t=(float)((valeur-min)/(max-min));
		// Written as !(t>0) so that NaN is also clamped to 0.
		if (!(t>0)) t=0;
		if (t>1) t=1;
		// The hue goes from 2/3 (blue) at t=0 to 0 (red) at t=1; for example, t=0.5 gives hue 1/3,
		// which is green.
		return Color.getHSBColor((1-t)*2f/3f, 1f, 1f);
	}

	private void dessinerVecteurs(Graphics g, ArrayList<Maille> mailles){
		double echelle=1;
		try{
			// If the scale field cannot be parsed, the scale stays at 1.
			echelle=Double.parseDouble(frame.getScaleVec().getText());
		} catch(NumberFormatException e){
		}
		g.setColor(Color.blue);
		for (int i=0;i<mailles.size();i++){
			Maille m=mailles.get(i);
			if (m==null || m.getCentre()==null) continue;
			int x1=controller.screenXPosition(m.getCentre().getX());
			int y1=controller.screenYPosition(m.getCentre().getY());
			// U and V are scaled into screen pixels and added to the centre as they are; with U=3
			// and a scale of 10, the tip lies 30 pixels to the right.
			int x2=(int)(x1+m.U*echelle);
			int y2=(int)(y1+m.V*echelle);
			g.drawLine(x1, y1, x2, y2);
			g.fillOval(x2-2, y2-2, 4, 4);
		}
	}

	// polygone a l'ecran d'une maille, null si elle n'est pas encore complete
	private Polygon polygone(Maille m){
		// A cell with no point array, or with any null point, gives null, and callers skip it.
		if (m==null || m.getPoints()==null) return null;
		Point[] points=m.getPoints();
		Polygon poly=new Polygon();
		for (int j=0;j<points.length;j++){
			if (points[j]==null) return null;
			poly.addPoint(controller.screenXPosition(points[j].getX()), controller.screenYPosition(points[j].getY()));
		}
		return poly;
	}

	public void setGeom(Geometrie geom){
		this.geom=geom;
		repaint();
	}

	public void setImage(Image image){
		this.image=image;
		repaint();
	}

	public void setDragSquare(Rectangle dragSquare){
		// Unlike setGeom and setImage, this does not repaint; the square appears on the next
		// paint.
		this.dragSquare=dragSquare;
	}

	public void setSolverDone(boolean solverDone){
		this.solverDone=solverDone;
		repaint();
	}

	public void setKey(String key){
		// No repaint here either; the new quantity shows on the next paint.
		this.key=key;
	}

	public String getKey(){
		return key;
	}
}
