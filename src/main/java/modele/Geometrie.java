package modele;

import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

import modele.maillage.mailleurNonStructure.PolygonDouble;

import util.Interpolateur;
import util.Matrice;
import util.Vecteur;

/**
 * Holds points and segments in one list, with each point and its segments pointing at each other.
 * nbPt and nbSg feed the "Point"+n and "Segment"+n IDs built by the refinement methods.
 */
public class Geometrie implements Serializable{
	
	private ArrayList<ElementGeom> elements;	// liste des éléments (points, segments..)
	private ArrayList<String> allIDs;			// liste des IDs des segments créés dans la géométrie
	private int nbPt=0;
	private int nbSg=0;
	private String ID;
	
	
	/**
	 * constructeur d'une géométrie
	 */
	public Geometrie(){
		elements = new ArrayList<ElementGeom>();
		allIDs = new ArrayList<String>();
	}
	
	/**
	 * Créé une copie de la géométrie
	 * @return
	 */
	public Geometrie copyGeometrie(){
		Geometrie newGeom = new Geometrie();
		ArrayList<Point> Points = getPoints();
		ArrayList<Segment> Segments = getSegments();
		for (int i=0;i<Points.size();i++){
			Point p = new Point(Points.get(i));
			newGeom.addPoint(p);
		}
		ArrayList<Point> newPoints = newGeom.getPoints();
		int n = 0;
		int m = 0;
		for (int i=0;i<Segments.size();i++){
			// The original index is found through equals. It is reused in newPoints, so the two
			// lists line up only if every copied point was accepted.
			n = Points.lastIndexOf(Segments.get(i).getPoint1());
			m = Points.lastIndexOf(Segments.get(i).getPoint2());
			newGeom.createSegment(newPoints.get(n), newPoints.get(m), Segments.get(i).getID());
		}
		// Counters are restored afterwards, since addPoint and createSegment incremented them
		// during the copy.
		newGeom.setNbPt(nbPt);
		newGeom.setNbSg(nbSg);
		return newGeom;
	}
	
	/**
	 * Important : description du comportement de la méthode 
	 * Tout d'abord, il fait appel à ICanAdd(point) qui retourne un String et verifie
	 * que le point ne superpose pas un point existant et que son ID ne soit pas déjà prise.
	 * En fonction de la réponse, si elle est positive il ajoute le points à la liste des elements.
	 * Dans le cas contraire il mentionne l'erreur qui a été rencontrée. 
	 * 
	 * @param point
	 * @return String
	 */
	
	public String addPoint (Point point) {
		// An empty string means the point was accepted. nbPt only grows on success.
		String event = ICanAdd(point);
		if (event.equals("")) {
			this.elements.add(point);
			nbPt++;
		}
		return event;
	}
	
	/**
	 * permet de forcer l'ajout d'un point dans une geometrie
	 * @param point
	 */
	public void forceAddPoint(Point point){
		// Skips the overlap and ID checks and leaves nbPt unchanged.
		this.elements.add(point);
	}
	
	/**
	 * Important : description du comportement de la méthode 
	 * Tout d'abord, verifie si les deux points que l'on a sélectionné sont différents
	 * ensuite, créé une instance sur le segment et il fait appel à la méthode ICanAdd(segment) 
	 * qui retourne un String et verifie que le segment s'interpose pas sur un autre segment
	 * et que son ID ne soit pas déjà prise.
	 * En fonction de la réponse, si elle est positive il ajoute le segment à la liste des elements
	 * et le rattache à ses deux points.
	 * Dans le cas contraire il mentionne l'erreur qui a été rencontrée. 
	 * 
	 * @param p1
	 * @param p2
	 * @param ID
	 * @return String
	 */
	public String createSegment (Point p1,Point p2,String ID) {
		String event = "";
		// Reference comparison: two distinct points at the same location pass this test.
		if (p1 == p2) {
			event = "Impossible de creer le segment : Les deux points sont identiques";
			return event;
		}
		Segment newSeg = new Segment(p1,p2,ID);
		event = ICanAdd(newSeg);
		if (event.equals("")) {
			this.elements.add(newSeg);
			p1.addSegment(newSeg);
			p2.addSegment(newSeg);
			// Only accepted segment IDs are recorded. Deleting a segment does not remove its ID
			// from allIDs.
			allIDs.add(newSeg.getID());
			this.nbSg++;
		}
		return event;
	}
	
	/**
	 * verifie que le point a ajouter ne superpose pas un point existant
	 * il peut etre vu comme une fonction assit, purement, à la fonction addPoint
	 * 
	 * @param point
	 * @return String
	 */
	private String ICanAdd (Point point) {
		String event = "";
		// Every point is scanned and a later match overwrites an earlier message. Coordinates are
		// compared with exact double equality.
		for (int i=0; i<elements.size(); i++) {
			if (elements.get(i).getType() == GeomType.Point) {
				Point p = (Point) elements.get(i);
				if (p.getX() == point.getX() && p.getY() == point.getY()) {
					event = "Les coordonn\ufffdes de ce point sont d\ufffdj\ufffd prises";
				}
				if (Objects.equals(p.getID(), point.getID())) {
					event = "IDused";
				}			
			}
		}
		return event;
	}
	
	/**
	 * verifie que le segment a ajouter ne superpose pas un segment existant
	 * il peut etre vu comme une fonction assit, purement, à la fonction createSegment
	 * 
	 * @param newSeg
	 * @return String
	 */
	private String ICanAdd (Segment newSeg) {
		String event = "";
		for (int i=0; i<elements.size(); i++) {
			if (elements.get(i).getType() == GeomType.Segment) {
				Segment s = (Segment) elements.get(i);
				// Endpoints are matched in the same order with exact equality, and the ID is only
				// checked when the coordinates differ.
				if (s.getX1()==newSeg.getX1() && s.getX2()==newSeg.getX2() && s.getY1()==newSeg.getY1() && s.getY2()==newSeg.getY2()) {
					event = "Ce segment existe d\ufffdj\ufffd";
				}
				else if (s.getID().equals(newSeg.getID())) {
					event = "IDused";
				}
			}
		}
		return event;
	}
	
	/**
	 * Permet de raffiner une géométrie composée de deux segments seulement
	 * @param p1
	 * @param nBSegments
	 * @return
	 */
	public String raffinerDeuxSegments(Point p1, int nBSegments){
		String event = "";
		ArrayList<Point> ptsCrees = new ArrayList<>();
		// p1 must have at least two segments; only the first two are used.
		Point p0 = p1.getSegments().get(0).getOtherPoint(p1);
		Point p2 = p1.getSegments().get(1).getOtherPoint(p1);
		double[] xValues = new double[3];
		double[] yValues = new double[3];
		xValues[0] = p0.getX();
		yValues[0] = p0.getY();
		xValues[1] = p1.getX();
		yValues[1] = p1.getY();
		xValues[2] = p2.getX();
		yValues[2] = p2.getY();
		double longueurTot = p1.getSegments().get(0).getLength() + p1.getSegments().get(1).getLength();
		// Fraction of the total length that lies before p1, measured from p0. With segment lengths
		// 3 and 1, t = 0.75.
		double t = p1.getSegments().get(0).getLength()/longueurTot;

		// Fits P(τ) = aτ² + bτ + p0 through P(t) = p1 and P(1) = p2. The rows are [t², t] and [1,
		// 1]; the right-hand sides are p1−p0 and p2−p0. The determinant is t²−t, which is zero
		// when t is 0 or 1.
		Matrice A = Matrice.getNull(2, 2);
		A.set(0, 0, t*t);
		A.set(0, 1, t);
		A.set(1, 1, 1);
		A.set(1, 0, 1);
		
		Vecteur xVecteur = new Vecteur(2);
		Vecteur yVecteur = new Vecteur(2);
		for (int i=0; i<2;i++){
			xVecteur.set(i, xValues[i+1]-xValues[0]);
			yVecteur.set(i, yValues[i+1]-yValues[0]);
		}
		
		try{
			Matrice invA = Matrice.getInv2x2(A);
			Vecteur xSolution = Matrice.getMultiplication(invA, xVecteur);
			Vecteur ySolution = Matrice.getMultiplication(invA, yVecteur);
			
			double xp = 0;
			double yp = 0;
			boolean passage = false;
			// Samples τ = i/n for i = 1..n−1. p1 is inserted once, at the first sample at or past
			// t. An exact hit replaces the computed point: with n = 4 and t = 0.75, the third
			// sample becomes p1.
			for (int i=1; i< nBSegments; i++){
				xp=0;
				yp=0;
				double time = (double) i/nBSegments;
				if (time == t && !passage){
					passage = true;
					ptsCrees.add(p1);
					continue;
				}else if (time > t && !passage){
					passage = true;
					ptsCrees.add(p1);
				}
				for (int k = 0; k  < 2; k++) {
					xp += xSolution.get(k) * Math.pow(time, 2 - k);
					yp += ySolution.get(k) * Math.pow(time, 2 - k);
				}
				xp += xValues[0];
				yp += yValues[0];
				Point p = new Point(xp, yp,"Point"+nbPt);
				// The result of addPoint is ignored. The point joins the chain even if it was
				// rejected.
				addPoint(p);
				ptsCrees.add(p);
			}
			if (!passage){
				ptsCrees.add(p1);
			}
			// Both segments are taken from p1 before deletion, because deleting them empties p1's
			// segment list.
			ArrayList<ElementGeom> delete = new ArrayList<ElementGeom>();
			delete.add(p1.getSegments().get(0));
			delete.add(p1.getSegments().get(1));
			deleteElements(delete);
			createSegment(p0, ptsCrees.get(0), "Segment"+nbSg);
			for (int j=0; j<ptsCrees.size()-1;j++){
				createSegment(ptsCrees.get(j), ptsCrees.get(j+1), "Segment"+nbSg);
			}
			createSegment(ptsCrees.get(ptsCrees.size()-1), p2, "Segment"+nbSg);
		}catch (Exception e){
			e.printStackTrace();
			event = e.getMessage();
		}
		return event;
	}
	
	/**
	 * Découpe un segment en nBSegments segments de même longueur
	 * @param s
	 * @param nBSegments
	 */
	public String raffinerUnSegment(Segment s, int nBSegments){
		String event = "";
		Point p1 = s.getPoint1();
		Point p2 = s.getPoint2();
		
		double[] direction = new double[2];
		direction[0] = p2.getX()-p1.getX();
		direction[1] = p2.getY()-p1.getY();
		// A zero length, when the endpoints coincide, makes the direction NaN.
		double norme = Vecteur.norme(direction);
		direction[0] = direction[0]/norme;
		direction[1] = direction[1]/norme;
		
		double pas = s.getLength()/nBSegments;
		
		ArrayList<ElementGeom> segmentASupprimer = new ArrayList<>();
		segmentASupprimer.add(s);
		// The original segment is removed before the pieces are created.
		deleteElements(segmentASupprimer);
		ArrayList<Point> ptsCrees = new ArrayList<Point>();
		ptsCrees.add(p1);
		for (int i=1;i<nBSegments;i++){
			Point p = new Point(p1.getX()+i*direction[0]*pas, p1.getY()+i*direction[1]*pas, "Point"+nbPt);
			// Only the message of the last call survives, here and in the segment loop.
			event = addPoint(p);
			ptsCrees.add(p);
			nbPt++;
		}
		ptsCrees.add(p2);
		for (int i=0;i<ptsCrees.size()-1;i++){
			event = createSegment(ptsCrees.get(i), ptsCrees.get(i+1), "Segment"+nbSg);
			nbSg++;
		}
		return event;
	}
	
	/**
	 * Permet de raffiner à un nombre donné les éléments sélectionnés, notamment à l'aide de splines cubiques
	 * @param segmentsBruts
	 * @param nBSegments
	 */
	public String raffiner(ArrayList<Segment> segmentsBruts, int nBSegments){
		String event = "";
		// One segment is split evenly, and two segments are bent through their shared point. Three
		// or more are passed through a cubic spline.
		if (segmentsBruts.size()==1){
			return raffinerUnSegment(segmentsBruts.get(0), nBSegments);
		}
		if (segmentsBruts.size()==2){
			// pMil ends up as the point the two segments share.
			Point pMil = segmentsBruts.get(0).getPoint1();
			if (pMil != segmentsBruts.get(1).getPoint1() && pMil != segmentsBruts.get(1).getPoint2()){
				pMil = segmentsBruts.get(0).getPoint2();
			}
			return raffinerDeuxSegments(pMil, nBSegments);
		}else{

			ArrayList<Point> ptsSpline = new ArrayList<Point>();					//Contiendra les points à interpoler
			ArrayList<Segment> segments = new ArrayList<>();						//Contiendra tous les segments dans l'ordre
			Point extremite = null;
			ArrayList<Point> points = new ArrayList<>();
			for (int i=0;i<segmentsBruts.size();i++){
				if (!points.contains(segmentsBruts.get(i).getPoint1())){
					points.add(segmentsBruts.get(i).getPoint1());
				}
				if (!points.contains(segmentsBruts.get(i).getPoint2())){
					points.add(segmentsBruts.get(i).getPoint2());
				}
			}
			// The start of the chain is a point with a single segment, or one with a segment
			// outside the selection. The last one found wins. A fully selected closed loop falls
			// back to the first point.
			for (int i=0;i<points.size();i++){
				if (points.get(i).getSegments().size()!=1){
					for (int j=0;j<points.get(i).getSegments().size();j++){
						if (!segmentsBruts.contains(points.get(i).getSegments().get(j))){
							extremite = points.get(i);
						}
					}
				}else{
					extremite = points.get(i);
				}
			}
			if (extremite == null){
				extremite = points.get(0);
			}
			
			ptsSpline.add(extremite);
			
			double[] xValues = new double[segmentsBruts.size()+1];			//Valeurs de x des points sur lesquels s'appuiera la spline cubique
			double[] yValues = new double[segmentsBruts.size()+1];			//Valeurs de y des points sur lesquels s'appuiera la spline cubique
			xValues[0] = extremite.getX();
			yValues[0] = extremite.getY();
			
			ArrayList<ElementGeom> toBeRemoved = new ArrayList<>();			//Contiendra tous les éléments géométriques à retirer après création des segments lissés
			toBeRemoved.addAll(segmentsBruts);
			Point pointMobile = extremite;
			
			// The first segment must belong to the selection, so the extremity's second segment is
			// used otherwise.
			if (segmentsBruts.contains(extremite.getSegments().get(0))){
				segments.add(extremite.getSegments().get(0));
			}else{
				segments.add(extremite.getSegments().get(1));
			}
			while (segments.size()<segmentsBruts.size()){
				pointMobile = segments.get(segments.size()-1).getOtherPoint(pointMobile);
				toBeRemoved.add(pointMobile);
				// segments.size() is the index of the point just reached, so xValues follows chain
				// order.
				xValues[segments.size()] = pointMobile.getX();
				yValues[segments.size()] = pointMobile.getY();
				for (int i=0;i<segmentsBruts.size();i++){
					if ((segmentsBruts.get(i).getPoint1()==pointMobile || segmentsBruts.get(i).getPoint2() == pointMobile) && !segments.contains(segmentsBruts.get(i))){
						segments.add(segmentsBruts.get(i));
					}
				}
			}
			pointMobile = segments.get(segments.size()-1).getOtherPoint(pointMobile);
			xValues[segments.size()] = pointMobile.getX();
			yValues[segments.size()] = pointMobile.getY();
			double longueurTotale = 0;
			for (int i=0;i<segments.size();i++){
				longueurTotale += segments.get(i).getLength();
			}
			// Cumulative arc-length fractions along the chain. Segment lengths 1, 2, 1 give 0,
			// 0.25, 0.75, 1.
			double tValues[] = new double[segments.size()+1];				//Valeurs de t correspondants à chaque point sur l'axe x (par rapport au pourcentage de longuer total)
			tValues[0] = 0;
			tValues[segments.size()] = 1;
			for (int i=1;i<tValues.length-1;i++){
				for (int k=0;k<i;k++){
					tValues[i] += segments.get(k).getLength();
				}
				tValues[i] /= longueurTotale;
			}
			/*Valeur de t correspondant aux points de chaque nouveau segment*/
			double allT[] = new double[nBSegments-1];
			for (int i=0;i<allT.length;i++){
				allT[i] = ((double) (i+1)) / nBSegments;
			}
			double xPoints[] = Interpolateur.interpolationCubic(tValues, xValues, allT);
			double yPoints[] = Interpolateur.interpolationCubic(tValues, yValues, allT);
			// Coordinates are read before deletion. Deleting the interior points also removes
			// their remaining segments, while both chain ends survive.
			deleteElements(toBeRemoved);
			for (int i=0; i<allT.length;i++){
				Point p = new Point(xPoints[i], yPoints[i], "Point"+nbPt);
				ptsSpline.add(p);
				nbPt++;
				addPoint(p);
			}
	
			ptsSpline.add(pointMobile);
			for (int i=0;i<ptsSpline.size()-1;i++){
				createSegment(ptsSpline.get(i), ptsSpline.get(i+1), "Segment"+nbSg);
				nbSg++;
			}
		}
		return event;
	}
	
	/**
	 * verifie si un point a été séléctionné lors d'un cliquage de souris ou non
	 *  et retourne le point correspondant auquel il va se rattachier
	 * @param xr
	 * @param yr
	 * @return
	 */
	public Point onPoint(double xr, double yr){
		Point p = null;
		// The last matching point in list order wins.
		for (int i=0; i<elements.size(); i++){
			if (elements.get(i).getType() == GeomType.Point){
				if (((Point)elements.get(i)).onPoint(xr, yr)){
					p = ((Point)elements.get(i));
				}
			}
		}
		return p;
	}

	/**
	 * permet de sâvoir si un element géométrique est survolé et renvoie cet élément
	 * @param xr
	 * @param yr
	 * @return
	 */
	public ElementGeom survolElement(double xr, double yr){
		ElementGeom element = null;
		// A 12-unit diagonal through the cursor serves as the hit probe for segments.
		Line2D.Double l2D = new Line2D.Double(xr-6, yr-6, xr+6, yr+6);
		// The first hit in list order is returned. Points come before segments only if they come
		// first in elements.
		for (int i=0;i<elements.size();i++){
			if (elements.get(i).getType()==GeomType.Point){
				Point p = (Point) elements.get(i);
				if (p.onPoint(xr, yr)){
					return p;
				}
			}else{
				Segment s = (Segment) elements.get(i);
				if (s.intersectsLine(l2D)){
					return s;
				}
			}
		}
		return element;
	}

	/***
	 * Permet de rechercher un élément de la géométrie ayant un certain ID unique dans le tableau elements.
	 * Retourne l'élément s'il le trouve, sinon retourne null
	 * @param ID
	 * @return
	 */
	public ElementGeom getElementFromID(String ID){
		ElementGeom eg= null;
		for (int i=0; i<elements.size();i++){
			// The last match wins; an element with a null ID would throw here.
			if (elements.get(i).getID().equals(ID)){
				eg = elements.get(i);
			}
		}
		return eg;
	}
	
	
	/***
	 * Permet d'obtenir la boite de taille minimale contenant la géométrie
	 * @return
	 */
	public Rectangle2D.Double getBounds(){
		ArrayList<Point> points = getPoints();
		// Throws on a geometry with no points.
		double minX = points.get(0).getX();
		double minY = points.get(0).getY();
		double maxX = points.get(0).getX();
		double maxY = points.get(0).getY();
		for (int i=1; i<points.size();i++){
			if (points.get(i).getX() < minX){
				minX = points.get(i).getX();
			}
			if (points.get(i).getX() > maxX){
				maxX = points.get(i).getX();
			}
			if (points.get(i).getY() < minY){
				minY = points.get(i).getY();
			}
			if (points.get(i).getY() > maxY){
				maxY = points.get(i).getY();
			}
		}
		return new Rectangle2D.Double(minX, minY, maxX-minX, maxY-minY);
	}

	/**
	 * vérifie si un élément géométrique (point ou segment) est contenu dans un rectangle
	 * et charger ces éléments dans une liste pour les sélectionner
	 * @param rect
	 * @return
	 */
	public ArrayList<ElementGeom> elementsInsideRect(Rectangle2D rect){
		ArrayList<ElementGeom> insideRect = new ArrayList<ElementGeom>();
		for (int i=0;i<elements.size();i++){
			if (elements.get(i).getType() == GeomType.Point){
				if (rect.contains(((Point) elements.get(i)))){
					insideRect.add(elements.get(i));
				}
			}else if (elements.get(i).getType()==GeomType.Segment){
				// A segment counts as soon as any part of it crosses the rectangle.
				if (rect.intersectsLine(((Segment) elements.get(i)))){
					insideRect.add(elements.get(i));
				}
			}
		}
		return insideRect;
	}
	
	/**
	 * verifie si un segment est contenu dans un rectangle
	 * et charge ces segment dans une liste pour les sélectionner
	 * @param rect
	 * @return
	 */
	public ArrayList<ElementGeom> sgInsideRect(Rectangle2D rect){
		ArrayList<ElementGeom> insideRect = new ArrayList<ElementGeom>();
		for (int i=0;i<elements.size();i++){
			if (elements.get(i).getType()==GeomType.Segment){
				if (rect.intersectsLine(((Segment) elements.get(i)))){
					insideRect.add(elements.get(i));
				}
			}
		}
		return insideRect;
	}
	
	/**
	 * verifie si un point est contenu dans un rectangle 
	 * et charge ces points dans une liste pour les sélectionner
	 * @param rect
	 * @return
	 */
	public ArrayList<ElementGeom> ptInsideRect(Rectangle2D rect){
		ArrayList<ElementGeom> insideRect = new ArrayList<ElementGeom>();
		for (int i=0;i<elements.size();i++){
			if (elements.get(i).getType() == GeomType.Point){
				if (rect.contains(((Point) elements.get(i)))){
					insideRect.add(elements.get(i));
				}
			}
		}
		return insideRect;
	}
	
	/**
	 * supprime les éléments géométriques contenu dans une liste passée en paramètre
	 * @param listElements
	 */
	public void deleteElements(ArrayList<ElementGeom> listElements){
		// Removing a point also removes all its segments from elements and detaches them from
		// their other end. The point's own segment list is left as it was.
		for (int i=0;i<listElements.size();i++){
			if (listElements.get(i).getType()==GeomType.Point){
				Point p = (Point) listElements.get(i);
				for (int j=0;j<p.getSegments().size();j++){
					elements.remove(p.getSegments().get(j));
					p.getSegments().get(j).getOtherPoint(p).removeSegment(p.getSegments().get(j));
				}
				elements.remove(p);
			}else if (listElements.get(i).getType() == GeomType.Segment){
				Segment s = (Segment) listElements.get(i);
				s.getPoint1().removeSegment(s);
				s.getPoint2().removeSegment(s);
				elements.remove(s);
			}
		}
	}
	
	public void refreshAllIDs(){
	}
	
	/**
	 * Renvoie l'ID de la géométrie
	 * @return le String de l'ID
	 */
	public String getID(){
		return this.ID;
	}

	/**
	 * attribue un ID à la géométrie
	 * @param iD
	 */
	public void setID(String iD) {
		ID = iD;
	}
	
	/***
	 * Retourne la liste des IDs des segments créés dans cette géométrie.
	 * @return
	 */
	public ArrayList<String> getAllIDs(){
		return this.allIDs;
	}
	
	/**
	 * renvoi la liste des elements géométriques 
	 * @return
	 */
	public ArrayList<ElementGeom> getElements(){
		return elements;
	}
	
	/**
	 * attribut un nombre aux points afin de leur servir 
	 * comme identifiant unique
	 * @param nbPt
	 */
	public void setNbPt(int nbPt) {
		this.nbPt = nbPt;
	}

	/**
	 * attribut un nombre aux segments afin de leur servir 
	 * comme identifiant unique
	 * @param nbSg
	 */
	public void setNbSg(int nbSg) {
		this.nbSg = nbSg;
	}

	/**
	 * Renvoie l'angle du point par rapport au centre du polygone, ou 100 si le point n'appartient pas à la géométrie
	 * @param p1
	 * @return
	 */
	public double getAngle(Point p1){
		// atan2 gives angles in (−π, π]. 100 lies outside that range and signals a point not in
		// the geometry.
		PolygonDouble poly = getPolygon();
		Point center = poly.computeCenter();
		if (elements.contains(p1)){
			return Math.atan2(p1.getY()-center.getY(), p1.getX()-center.getX());
		}
		System.out.println("Probleme d'angle dans getAngle de geometrie");
		return 100;
	}
	
	/**
	 * Renvoie la normale au point orientée vers l'extérieur de la géométrie
	 * @param p
	 * @return
	 */
	public Vecteur getNormaleSortante(Point p){
		double[] normale = new double[2];
		java.awt.geom.Path2D.Double poly = new java.awt.geom.Path2D.Double();
		double[] normale1 = p.getNormale();
		double length = p.getSegments().get(0).getLength();
		ArrayList<Point> pts = getPoints();
		// The polygon follows the order of elements, so it is only meaningful once points are in
		// contour order.
		poly.moveTo(pts.get(0).getX(), pts.get(0).getY());
		for (int i=1;i<pts.size();i++){
			poly.lineTo(pts.get(i).getX(), pts.get(i).getY());
		}
		poly.closePath();
		// Probes a tiny square one tenth of the first segment's length along the normal. With
		// length 10 the probe is 1 unit away and 0.01 wide. A probe inside the shape means the
		// normal points inward, so it is flipped.
		if (poly.contains(p.getX()+(length/10)*normale1[0], p.getY()+(length/10)*normale1[1], length/1000, length/1000)){
			normale[0] = -normale1[0];
			normale[1] = -normale1[1];
		}else{
			normale = normale1;
		}
		return new Vecteur(normale);
	}
	
	/**
	 * Verifie si le contour du maillage est fermé 
	 */
	public String estFermee(){
		String event = "fermee";
		// Every point must carry exactly two segments; the last offender found is reported.
		if(getPoints().size()<3){
			return "Geometrie non terminee";
		}
		ArrayList<Point> points = getPoints();
		for (int i=0;i<points.size();i++){
			if (points.get(i).getSegments().size()!=2){					//On verifie que chaque point appartienne 2 segments et pas plus
				event = "Le point "+points.get(i).getID() + " est rattach"+"\ufffd"+" a "+points.get(i).getSegments().size()+" segments";
			}
		}
		if (event.equals("fermee")){
			//On vérifie si le contour est continu
			Point p1 = points.get(0);
			Segment s1 = p1.getSegments().get(0);
			Point pointMobile = s1.getOtherPoint(p1);
			int number = 1;
			while (p1!=pointMobile){
				s1=pointMobile.getOtherSegment(s1);
				pointMobile = s1.getOtherPoint(pointMobile);
				number++;
			}
			if (number != points.size()){
				event = "Geometrie non continue";
			}
		}
		return event;
	}
	
	
	/*****
	 * Recherche dans les différents éléments de la géométrie ceux
	 * qui sont des segments et les ajoute dans une nouvelle liste que la fonction renvoi
	 * @return
	 */
	public ArrayList<Segment> getSegments(){
		ArrayList<Segment> segments = new ArrayList<Segment>();
		for (int i=0;i<elements.size();i++){
			if (elements.get(i).getType()==GeomType.Segment){
				segments.add((Segment) elements.get(i));
			}
		}
		return segments;
	}
	
	/*****
	 * Recherche dans les différents éléments de la géométrie ceux
	 * qui sont des points et les ajoute dans une nouvelle liste que la fonction renvoi
	 * @return
	 */
	public ArrayList<Point> getPoints(){
		ArrayList<Point> points = new ArrayList<Point>();
		for (int i=0;i<elements.size();i++){
			if (elements.get(i).getType() == GeomType.Point){
				points.add((Point) elements.get(i));
			}
		}
		return points;
	}
	
	/**
	 * Verifie si un tableau de segments forme une forme continue ou non.
	 * @param segments
	 * @return
	 */
	public static boolean estContinu(ArrayList<Segment> segments){
		boolean answer = true;
		// Empty and single-segment lists count as continuous.
		if (segments.size()==1 || segments.size()==0){
			return true;
		}else{
			ArrayList<Point> points = new ArrayList<>();
			for (int i=0;i<segments.size();i++){
				if (!points.contains(segments.get(i).getPoint1())){
					points.add(segments.get(i).getPoint1());
				}
				if (!points.contains(segments.get(i).getPoint2())){
					points.add(segments.get(i).getPoint2());
				}
			}
			Point extrem = null;
			Segment s1 = null;
			// The start is an open end or a point with a segment outside the list. If none exists,
			// the first point is used.
			for (int i=0;i<points.size();i++){
				if (points.get(i).getSegments().size()!=1){
					for (int j=0;j<points.get(i).getSegments().size();j++){
						if (!segments.contains(points.get(i).getSegments().get(j))){
							extrem = points.get(i);
							s1 = extrem.getOtherSegment(points.get(i).getSegments().get(j));
						}
					}
				}else{
					extrem = points.get(i);
					s1 = extrem.getSegments().get(0);
				}
			}
			if (extrem == null && s1 == null){
				extrem = points.get(0);
				s1 = extrem.getSegments().get(0);
			}
			
			Point pointMobile = s1.getOtherPoint(extrem);
			// The start and its first neighbor are already counted.
			int numero = 2;
			
			boolean continuer = true;
			if (pointMobile.getSegments().size()==1){
				continuer = false;
			}
			while (continuer){
				s1 = pointMobile.getOtherSegment(s1);
				pointMobile = s1.getOtherPoint(pointMobile);
				numero ++;
				if (pointMobile.getSegments().size()==1){
					continuer = false;
				}else if (pointMobile == extrem){
					continuer = false;
					numero--;
				}else{
					for (int j=0;j<pointMobile.getSegments().size();j++){
						if (!segments.contains(pointMobile.getSegments().get(j))){
							continuer = false;
						}
					}
				}
			}
			// Continuous when the walk reached every distinct endpoint.
			if (numero != points.size()){
				answer = false;
			}
			return answer;
		}
		
	}
	
	/**
	 * Verifie si un tableau de segments forme une forme fermé ou non.
	 * WARNING : Si les segments ne forment pas une forme fermé MAIS contiennent une forme fermé, la fonction renvoi quand même "fermé"
	 * @param segments
	 * @return
	 */
	public static String estFermee(ArrayList<Segment> segments){
		String event = "fermee";
		ArrayList<Point> points = new ArrayList<Point>();
		for (int i=0;i<segments.size();i++){
			if (!points.contains(segments.get(i).getPoint1())){
				points.add(segments.get(i).getPoint1());
			}
			if (!points.contains(segments.get(i).getPoint2())){
				points.add(segments.get(i).getPoint2());
			}
		}
		
		// Degree is each point's total segment count, including segments outside the list. An
		// empty list throws at points.get(0).
		for (int i=0;i<points.size();i++){
			if (points.get(i).getSegments().size()!=2){					//On verifie que chaque point appartienne 2 segments et pas plus
				event = "Le point "+ points.get(i).getID()+" est rattach"+"\ufffd"+" a "+points.get(i).getSegments().size()+" segments";
			}
		}
		if (event.equals("fermee")){
			//On vérifie si le contour est continu
			Point p1 = points.get(0);
			Segment s1 = p1.getSegments().get(0);
			Point pointMobile = s1.getOtherPoint(p1);
			int number = 1;
			while (p1!=pointMobile){
				s1=pointMobile.getOtherSegment(s1);
				pointMobile = s1.getOtherPoint(pointMobile);
				number++;
			}
			if (number != points.size()){
				event = "Geometrie non continue";
			}
		}
		return event;
	}

	
	/**
	 * Permet de rendre la géométrie plus maillable
	 * WARNING : Modification possible des segments / points utilisés en entrée.
	 * @return
	 */
	public String preparerPourMaillage(){
		String event = "";
		ArrayList<Segment> segmentsBruts = getSegments();						//Contiendra tous les segments proprement dits de la géométrie
		ArrayList<Point> ptsBruts = getPoints();								//Contiendra tous les points de la géométrie
		ArrayList<ElementGeom> elementsRanges = new ArrayList<>();				//Contient les éléments géométriques (point ou segment) dans l'ordre de rencontre lorsque rencontré de manière consécutive la géométrie
		ArrayList<Segment> segments = new ArrayList<>();						//Contiendra tous les segments dans l'ordre
		Point extremite = null;
		/*On trouve le point dont l'angle par rapport au centre est le plus faible en valeur absolue, ou une extrémité libre si la géométrie n'est pas fermée*/
		if (estFermee() == "fermee"){
			// Starting at π means a point at exactly ±π is never chosen. Otherwise the point
			// closest to the positive x direction from the center wins.
			double angle0 = Math.PI;
			for (int i=0;i<ptsBruts.size();i++){
				double angle = getAngle(ptsBruts.get(i));
				if (Math.abs(angle) < Math.abs(angle0)){
					angle0 = angle;
					extremite = ptsBruts.get(i);
				}
			}
		}else{
			// For an open shape, the last free end found wins.
			for (int i=0;i<segmentsBruts.size();i++){
				if (segmentsBruts.get(i).getPoint1().getSegments().size()==1){
					extremite = segmentsBruts.get(i).getPoint1();
				}else if (segmentsBruts.get(i).getPoint2().getSegments().size()==1){
					extremite = segmentsBruts.get(i).getPoint2();
				}
			}
		}
		// With no start point found, the closure message is returned and elements is left
		// untouched.
		if (extremite == null){
			return estFermee();
		}
		elementsRanges.add(extremite);
		
		Point pointMobile = extremite;
		
		/*On choisit le premier segment pour y commencer l'ordonnement*/
		Point pa = extremite.getSegments().get(0).getOtherPoint(extremite);
		Point pb = extremite.getSegments().get(extremite.getSegments().size()-1).getOtherPoint(extremite);
		
		getAngle(pa);
		getAngle(pb);
		getAngle(extremite);
		
		// The walk begins along the segment whose other end has the greater y.
		if (pa.getY()>pb.getY()){
			segments.add(extremite.getSegments().get(0));
			elementsRanges.add(extremite.getSegments().get(0));
		}else{
			segments.add(extremite.getSegments().get(extremite.getSegments().size()-1));
			elementsRanges.add(extremite.getSegments().get(extremite.getSegments().size()-1));
		}
		
		/*On range tous les segments dans l'ordre*/
		while (segments.size()<segmentsBruts.size()){
			pointMobile = segments.get(segments.size()-1).getOtherPoint(pointMobile);
			elementsRanges.add(pointMobile);
			for (int i=0;i<segmentsBruts.size();i++){
				if ((segmentsBruts.get(i).getPoint1()==pointMobile || segmentsBruts.get(i).getPoint2() == pointMobile) && !segments.contains(segmentsBruts.get(i))){
					segments.add(segmentsBruts.get(i));
					elementsRanges.add(segmentsBruts.get(i));
				}
			}
		}
		pointMobile = segments.get(segments.size()-1).getOtherPoint(pointMobile);
		
		// On a closed contour the last point reached is the start point, which is already listed.
		if (!elementsRanges.contains(pointMobile)){
			elementsRanges.add(pointMobile);
		}
		
		// Elements not reached by the walk are dropped from the geometry.
		this.elements = elementsRanges;
		
		return event;
	}
	
	/**
	 * Vérifie si la zone entourant le point correspond à une zone concave de la forme ou non
	 * @param p
	 * @return
	 */
	public boolean zoneConcave(Point p){
		boolean answer = false;
		
		/*Création des vecteurs*/
		double[] vecteur1 = new double[2];
		double[] vecteur2 = new double[2];
		double[] vecteurGlob = new double[2];
		
		PolygonDouble poly = getPolygon();
		
		// Adding the vectors from both neighbors to p gives a direction away from the corner. A
		// probe one tenth of the shortest side along it falls inside the shape only at a reflex
		// corner. p needs at least two segments.
		vecteur1[0] = p.getX() - p.getSegments().get(0).getOtherPoint(p).getX();
		vecteur1[1] = p.getY() - p.getSegments().get(0).getOtherPoint(p).getY();
		vecteur2[0] = p.getX() - p.getSegments().get(1).getOtherPoint(p).getX();
		vecteur2[1] = p.getY() - p.getSegments().get(1).getOtherPoint(p).getY();
		
		vecteurGlob[0] = vecteur1[0]+vecteur2[0];
		vecteurGlob[1] = vecteur1[1]+vecteur2[1];
		
		Vecteur v = new Vecteur(vecteurGlob);
		v = Vecteur.getVecteurNorme(v);
		
		double minimumLength = getMinimumLength();
		
		Point autrePoint = new Point(p.getX()+v.get(0)*minimumLength/10, p.getY()+v.get(1)*minimumLength/10);
		if (poly.contains(autrePoint)){
			answer = true;
		}
		
		return answer;
	}
	
	/**
	 * Vérifie si la géométrie est concave ou non
	 * @return
	 */
	public boolean estConcave(){
		boolean answer = false;
		PolygonDouble poly = getPolygon();
		
		ArrayList<Point> points = getPoints();
		
		/*Création des vecteurs*/
		double[] vecteur1 = new double[2];
		double[] vecteur2 = new double[2];
		double[] vecteurGlob = new double[2];
		double minimumLength = getMinimumLength();
		
		// Returns at the first reflex corner. Every point needs at least two segments.
		for (int i=0;i<points.size();i++){
			vecteur1[0] = points.get(i).getX() - points.get(i).getSegments().get(0).getOtherPoint(points.get(i)).getX();
			vecteur1[1] = points.get(i).getY() - points.get(i).getSegments().get(0).getOtherPoint(points.get(i)).getY();
			vecteur2[0] = points.get(i).getX() - points.get(i).getSegments().get(1).getOtherPoint(points.get(i)).getX();
			vecteur2[1] = points.get(i).getY() - points.get(i).getSegments().get(1).getOtherPoint(points.get(i)).getY();
			
			vecteurGlob[0] = vecteur1[0]+vecteur2[0];
			vecteurGlob[1] = vecteur1[1]+vecteur2[1];
			
			Vecteur v = new Vecteur(vecteurGlob);
			v = Vecteur.getVecteurNorme(v);

			Point autrePoint = new Point(points.get(i).getX()+v.get(0)*minimumLength/10, points.get(i).getY()+v.get(1)*minimumLength/10);
			if (poly.contains(autrePoint)){
				return true;
			}
		}
		return answer;
	}
	
	/**
	 * Indique si la ligne intersecte ou non des segments de la géométrie
	 * @param line
	 * @return
	 */
	public boolean intersects(Line2D line){
		boolean intersect = false;
		
		ArrayList<Segment> segments = getSegments();
		for (int i=0;i<segments.size();i++){
			// Line2D.intersectsLine also counts touching endpoints.
			if (line.intersectsLine(segments.get(i))){
				intersect = true;
			}
		}
		return intersect;
	}
	
	/**
	 * Repositionne les points successifs pour que tous les segments aient la longueur moyenne des segments
	 */
	public void egaliserDistances(){
		double distTotale = 0;
		for (int i=0;i<elements.size();i++){
			if (elements.get(i).getType() == GeomType.Segment){
				distTotale += ((Segment)elements.get(i)).getLength();
			}
		}
		ArrayList<Point> allPoints = getPoints();
		// Directions are taken from unmoved copies, so shifting a point does not bend the
		// following directions.
		ArrayList<Point> allPointsCopy = new ArrayList<Point>();
		for (int i=0;i<allPoints.size();i++){
			allPointsCopy.add(new Point(allPoints.get(i)));
		}
		double nBSegments = getSegments().size();
		// Total 12 over 3 segments places each point 4 units from the previous one. The first
		// point never moves, and order follows elements.
		double longueurSegment = distTotale/nBSegments;
		
		for (int i=0;i<allPoints.size()-1;i++){
			double directionX = (allPointsCopy.get(i+1).getX()-allPointsCopy.get(i).getX())/allPointsCopy.get(i+1).distance(allPointsCopy.get(i));
			double directionY = (allPointsCopy.get(i+1).getY()-allPointsCopy.get(i).getY())/allPointsCopy.get(i+1).distance(allPointsCopy.get(i));
			allPoints.get(i+1).setLocation(allPoints.get(i).getX()+directionX*longueurSegment,allPoints.get(i).getY()+directionY*longueurSegment);
		}
	}
	
	/**
	 * renvoi la longueur du côté le plus petit de la forme composé par les segments
	 * @return
	 */
	public double getMinimumLength(){
		double answer;
		ArrayList<Segment> segments = getSegments();
		// Throws when there are no segments.
		answer = segments.get(0).getLength();
		for (int i=1;i<segments.size();i++){
			if (segments.get(i).getLength()<answer){
				answer = segments.get(i).getLength();
			}
		}
		return answer;
	}
	
	/**
	 * renvoi une forme à partir des points
	 * L'ecart entre les points est sous forme de segments
	 * @return
	 */
	public PolygonDouble getPolygon(){
		PolygonDouble answer = new PolygonDouble();
		// Returns an empty polygon unless the contour is closed. Points are taken in elements
		// order.
		if (estFermee().equals("fermee")){
			answer = new PolygonDouble(getPoints());
		}
		return answer;
	}
	
	/**
	 * renvoi une forme à partir des points
	 * L'ecart entre les points est sous forme de segments
	 * @param points
	 * @return
	 */
	public java.awt.geom.Path2D.Double getPolygon(ArrayList<Point> points){
		java.awt.geom.Path2D.Double answer = new java.awt.geom.Path2D.Double();
		if (estFermee() == "fermee"){
			answer.moveTo(points.get(0).getX(), points.get(0).getY());
			for (int i=1;i<points.size();i++){
				answer.lineTo(points.get(i).getX(), points.get(i).getY());
			}
			// The path is closed back to its first point explicitly.
			answer.lineTo(points.get(0).getX(), points.get(0).getY());
			return answer;
		}else{
			return answer;
		}
	}
	
	/***
	 * Renvoi les points les plus excentrés dans les 4 directions
	 * ORDRE : x minimal, y minimal, x maximal, y maximal
	 * @return
	 */
	public ArrayList<Point> getExtremePoints(){
		ArrayList<Point> points = getPoints();
		ArrayList<Point> extremePoints = new ArrayList<Point>();
		Point minXPoint = points.get(0);
		Point minYPoint = points.get(0);
		Point maxXPoint = points.get(0);
		Point maxYPoint = points.get(0);
		// Strict comparisons keep the earliest point on ties.
		for (int i=0;i<points.size();i++){
			if (points.get(i).getX()<minXPoint.getX()){
				minXPoint = points.get(i);
			}
			if (points.get(i).getX()>maxXPoint.getX()){
				maxXPoint = points.get(i);
			}
			if (points.get(i).getY()<minYPoint.getY()){
				minYPoint = points.get(i);
			}
			if (points.get(i).getY()>maxYPoint.getY()){
				maxYPoint = points.get(i);
			}
		}
		extremePoints.add(minXPoint);
		extremePoints.add(minYPoint);
		extremePoints.add(maxXPoint);
		extremePoints.add(maxYPoint);
		return extremePoints;
	}
}
