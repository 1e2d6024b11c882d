package modele.maillage.mailleurStructure;

import controller.Controller;

import java.util.ArrayList;

import modele.Geometrie;
import modele.Maillage;
import modele.Maille;
import modele.MailleQuad;
import modele.Point;
import modele.Segment;
import modele.Zone;
import modele.ZoneType;

import util.Chronometre;
import util.Vecteur;

import view.Frame;

public class MailleurStructure extends Thread {
	/**
	 * Une classe memant le calcul d'un maillage structure   
	 * Elle déconnecte l'IHM du calcul, empechant l'éfreillement au lancement du calcul
	 */
	private double y0;//Hauteur de la premiere cellule
	private int nbMailles;//Nombre de mailles souhaité
	private double orthogonality;//Voeu formulé par l'utilisateur quant à l'orthogonalité des mailles
	private Geometrie geom;
	private Maillage maillage;
	private Controller controller;
	private Frame frame;
	
	public MailleurStructure(double y0, int nbMailles, double orthogonality, Geometrie geom, 
			Maillage maillage, Controller controller, Frame frame) {
		this.y0=y0;
		this.nbMailles=nbMailles;
		this.orthogonality=orthogonality;
		this.geom=geom;
		this.maillage=maillage;
		this.controller=controller;
		this.frame=frame;
	}
	
	/**
	 * When launched through start(), the mesh is built off the caller's thread; calling run()
	 * directly would block the caller until the mesh is done.
	 */
	@Override
	public void run() {
		creerMaillageStructureCylindrique(geom, controller, y0, nbMailles);
	}
	
	/**
	 * Points are stored row by row. Row n holds indices n*nbContour to n*nbContour+nbContour-1.
	 * Row 0 is the geometry, row 1 the first offset, rows 2 to nbRangees-1 the grown layers, and
	 * row nbRangees the far-field circle, giving (nbRangees+1)*nbContour points in all. Every
	 * get() below relies on this layout.
	 */
	private void creerMaillageStructureCylindrique(Geometrie geometrie, Controller controller, double y0, int nbMailles) {
		afficherTexte("D\ufffdbut de la cr\ufffdation du maillage...");
		Chronometre chrono = new Chronometre();
		chrono.start();
		afficherTexte("Creation des limites du domaine...");
		double xc=0;//abscisse du centre de la géométrie
		double yc=0;//ordonnée du centre de la géométrie
		ArrayList<Point> ptsGeom=geometrie.getPoints();
		// Integer division drops the remainder, so 1000 cells on 30 points gives 33 rows and 990
		// cells. A geometry with no points throws ArithmeticException here.
		int nbRangees=nbMailles/ptsGeom.size();
		int nbContour=ptsGeom.size();
			//On identifie le centre de la géométrie
		for(int i=0;i<ptsGeom.size();i++) {
			xc+=ptsGeom.get(i).getX();
			yc+=ptsGeom.get(i).getY();			
		}
		// This is the plain mean of the contour points, not an area centroid, so denser point
		// spacing pulls the centre toward that region.
		xc=xc/ptsGeom.size();
		yc=yc/ptsGeom.size();
		
			//On définit les extremums du domaine (prendre min et max des abscisses et ordonnées afin de faire une box)
		ArrayList<Point> extremPoints=geometrie.getExtremePoints();
		Point BA=extremPoints.get(0);
		Point BF=extremPoints.get(2);
		// The far-field radius scales with the x distance between extreme points 0 and 2; a chord
		// of 1.5 gives a radius of 30.
		double corde=BF.getX()-BA.getX();
			//Calcul du rayon de champ lointain (20c)
		double rayonDomaineExt=20*corde;
			//calcul de la position des champs lointains
		ArrayList<Point> sphereExt=new ArrayList<Point>();
		for(int i=0;i<nbContour;i++) {
			// Angles are evenly spaced starting on the +x axis; with 40 contour points they are 9
			// degrees apart. Far-field point i is paired by index with geometry point i.
			Point pext=new Point(xc+rayonDomaineExt*Math.cos(2*Math.PI/nbContour*i),yc+rayonDomaineExt*Math.sin(2*Math.PI/nbContour*i));
			sphereExt.add(pext);
		}
		 
		ArrayList<Point> pointsMaillage= new ArrayList<Point>();
		pointsMaillage.addAll(ptsGeom);//Préparation de la liste des points du maillage qui contient déjà les points de la géométrie
		
			//Calcul des points des mailles sur la direction normale à l'objet
		for(int i=0;i<ptsGeom.size();i++) {
			Vecteur normale=geometrie.getNormaleSortante(ptsGeom.get(i));
			Point p=new Point(ptsGeom.get(i).getX()+normale.get(0)*y0, ptsGeom.get(i).getY()+normale.get(1)*y0);//Point de la première rangée
			pointsMaillage.add(p);

		}
		afficherTexte("G\ufffdn\ufffdration des points du domaine...");
		
			//calcul du taux d'expansion
		double[] tauxExp=new double[nbContour];
		for(int i=0;i<nbContour;i++) {
			// There is one rate per column, computed from the distance between geometry point i
			// and its own far-field point.
			tauxExp[i]=Maillage.tauxExpansionConstant(ptsGeom.get(i).getDistance(sphereExt.get(i)), y0, nbRangees);
		}
		
		for(int n=1;n<nbRangees-1;n++) {//Dans la boucle intermédiaire le maillage n'est ni collé au profil, ni à la sphère
			for(int i=0;i<nbContour;i++) {//Itération sur les points du contour
				// p0 and p1 are the same column in the two rows just built.
				Point p0=pointsMaillage.get(i+(n-1)*nbContour);
				Point p1=pointsMaillage.get(i+(n)*nbContour);
				Vecteur normale= new Vecteur(p1.getX()-p0.getX(),p1.getY()-p0.getY());//Nous allons créer une combinaison du vecteur normal et de celui allant vers le champ lointain
				normale=Vecteur.getVecteurNorme(normale);
				Vecteur objectif=new Vecteur(sphereExt.get(i).getX()-p1.getX(),sphereExt.get(i).getY()-p1.getY());
				objectif=Vecteur.getVecteurNorme(objectif);
				// Blends the previous step direction with the direction to the paired far-field
				// point. With orthogonality 1 the line keeps its previous direction; with 0 it
				// heads straight for the far field.
				Vecteur direction=new Vecteur(orthogonality*normale.get(0)+(1-orthogonality)*objectif.get(0),orthogonality*normale.get(1)+(1-orthogonality)*objectif.get(1));
				direction=Vecteur.getVecteurNorme(direction);
				// The step length grows geometrically from y0; with tauxExp 1.2, n=2 gives a step
				// of 1.44*y0.
				Point p2=new Point(p1.getX()+y0*Math.pow(tauxExp[i],n)*direction.get(0),p1.getY()+y0*Math.pow(tauxExp[i],n)*direction.get(1));
				pointsMaillage.add(p2);
			}
		}
		// The far-field points must be appended last so they form row nbRangees; appending them
		// earlier would shift every intermediate row index.
		pointsMaillage.addAll(sphereExt);//Ajout de la sphère sphere (apres la boucle sinon il prend la place des points intermédiaires...)
		afficherTexte("Done ! G\ufffdn\ufffdration du maillage...");
		//Ici nous avons les points, il faut donc les assembler en mailles
		Zone sphere=new Zone("SphereExt",ZoneType.FarField);//Création des trois zones constituant le maillage
		Zone solid=new Zone("Solid",ZoneType.Solid);
		Zone interior=new Zone("Interior", ZoneType.Interior);
		
		//cette première etape revient à ajouter les mailles à leurs zones respectives
		for(int i=0;i<nbContour;i++) {
			solid.addPoints(pointsMaillage.get(i));
			Point[] points=new Point[4];
			points[0]=pointsMaillage.get(i);
			points[1]=pointsMaillage.get((i+1)%nbContour);
			// The modulo closes the ring, so the last cell links back to point 0.
			points[2]=pointsMaillage.get((i+1)%nbContour+nbContour);
			points[3]=pointsMaillage.get(i+nbContour);
			Segment[] segments=new Segment[4];
			//Nous allons seulement créer la première rangée de mailles dans l'objectif de les ajouter à la zone du sol
			segments[0]=new Segment(points[0], points[1]);
			segments[1]=new Segment(points[1], points[2]);
			segments[2]=new Segment(points[2], points[3]);
			segments[3]=new Segment(points[3], points[0]);
			// The cell id is the column index only, so ids repeat across rows; autoCylinderMesh
			// numbers its cells globally instead.
			MailleQuad maille=new MailleQuad(points, segments, i);
			maillage.addMaille(maille);
			solid.addMaille(maille);

		}
		for(int n=1;n<nbRangees;n++) {
			for(int i=0;i<nbContour;i++) {
				interior.addPoints(pointsMaillage.get(i+n*nbContour));
				Point[] points=new Point[4];
				points[0]=pointsMaillage.get(i+n*nbContour);
				points[1]=pointsMaillage.get((i+1)%nbContour+n*nbContour);
				points[2]=pointsMaillage.get((i+1)%nbContour+(n+1)*nbContour);
				points[3]=pointsMaillage.get(i+(n+1)*nbContour);
				Segment[] segments=new Segment[4];
				segments[0]=new Segment(points[0], points[1]);
				segments[1]=new Segment(points[1], points[2]);
				segments[2]=new Segment(points[2], points[3]);
				segments[3]=new Segment(points[3], points[0]);
				MailleQuad maille=new MailleQuad(points, segments, i);
				maillage.addMaille(maille);
				// Only the outermost cell row, whose outer edge lies on the far-field points, goes
				// to the far-field zone.
				if(n<nbRangees-1)
					interior.addMaille(maille);
				else
					sphere.addMaille(maille);
			}
			// Repaints after each row so the mesh appears progressively while it is built.
			frame.getPanel().repaint();
		}
		// This loop runs once, for n equal to nbRangees, the far-field point row.
		for(int n=nbRangees;n<nbRangees+1;n++) {
			for(int i=0;i<nbContour;i++) {
				sphere.addPoints(pointsMaillage.get(i+n*nbContour));
			}
		}

		afficherTexte("Mailles cr\ufffdes, d\ufffdtermination des voisins...");
		for(int n=0;n<nbRangees+1;n++) {
			for(int i=0;i<nbContour;i++) {
				ArrayList<Point> voisinsPoints=new ArrayList<Point>();//Préparation de la liste des voisients de la maille (points)
				// Boundary rows get three neighbours and middle rows get four.
				if (n==0) {//Première rangée
					// Adding nbContour before subtracting 1 keeps the operand non-negative, since
					// Java's % can return a negative value; for i=0 this wraps to nbContour-1.
					voisinsPoints.add(pointsMaillage.get((i+nbContour-1)%nbContour));//Voisin latéral tournant négativement
					voisinsPoints.add(pointsMaillage.get(i+nbContour));//Voisin extérieur
					voisinsPoints.add(pointsMaillage.get((i+1)%nbContour));//Voisin latéral tournant positivement
				}else if(n==nbRangees) {//Dernière rangée
					voisinsPoints.add(pointsMaillage.get((i+nbContour-1)%nbContour+n*nbContour));//Voisin latéral tournant négativement
					voisinsPoints.add(pointsMaillage.get(i-nbContour+n*nbContour));//Voisin intérieur
					voisinsPoints.add(pointsMaillage.get((i+1)%nbContour+n*nbContour));//Voisin latéral tournant positivement

				}else {//Rangées intermédiaires
					voisinsPoints.add(pointsMaillage.get((i+nbContour-1)%nbContour+n*nbContour));//Voisin latéral tournant négativement
					voisinsPoints.add(pointsMaillage.get(i+(n+1)*nbContour));//Voisin extérieur
					voisinsPoints.add(pointsMaillage.get((i+1)%nbContour+n*nbContour));//Voisin latéral tournant positivement
					voisinsPoints.add(pointsMaillage.get(i+(n-1)*nbContour));//Voisin intérieur
				}
				pointsMaillage.get(i+n*nbContour).setVoisins(voisinsPoints);//Affection de la liste de voisins associés à la maille
			}
		}
		/**
		 * Détermination des voisins de chaque maille.
		 * La boucle intermédiaire comporte quatre voisins 
		 * La rangée de surface n'en comporte que trois (pas de voisin du dessous)
		 * La rangée extérieure n'en comporte que trois (pas de voisin du dessus).
		 */
		for(int n=0;n<nbRangees;n++) {
			// These lookups assume cell i of row n sits at index i+n*nbContour in
			// maillage.getMailles(), which is the order in which the cells were added above.
			for(int i=0;i<nbContour;i++) {
				Maille[] voisinsMaille;
				if (n==0) {
					voisinsMaille=new Maille[3];//Création de la liste de voisins propre aux mailles
					voisinsMaille[0]=maillage.getMailles().get((i+nbContour-1)%nbContour);//Maille latérale tournant négativement
					voisinsMaille[1]=maillage.getMailles().get(i+nbContour);//Maille imédiatement au dessus
					voisinsMaille[2]=maillage.getMailles().get((i+1)%nbContour);//Maille latérale tournant positivement
				}else if(n==nbRangees-1) {
					voisinsMaille=new Maille[3];//Création de la liste de voisins propre aux mailles
					voisinsMaille[0]=maillage.getMailles().get((i+nbContour-1)%nbContour+n*nbContour);//Maille latérale tournant négativement
					voisinsMaille[1]=maillage.getMailles().get(i-nbContour+n*nbContour);//Voisin intérieur
					voisinsMaille[2]=maillage.getMailles().get((i+1)%nbContour+n*nbContour);//Maille latérale tournant positivement
				}else {
					voisinsMaille=new Maille[4];//Création de la liste de voisins propre aux mailles
					voisinsMaille[0]=maillage.getMailles().get((i+nbContour-1)%nbContour+n*nbContour);//Maille latérale tournant négativement
					voisinsMaille[1]=maillage.getMailles().get(i+(n+1)*nbContour);//Maille immédiatement au dessus
					voisinsMaille[2]=maillage.getMailles().get((i+1)%nbContour+n*nbContour);//Maille latérale tournant positivement
					voisinsMaille[3]=maillage.getMailles().get(i+(n-1)*nbContour);//Maille imédiatement dessous
				}
				maillage.getMailles().get(i+n*nbContour).setVoisins(voisinsMaille);
			}
		}
		afficherTexte("Done !");
		maillage.addZone(solid);//Les zones possede etant des structure malléables, nous pouvons encore y ajouter des mailles
		maillage.addZone(interior);//mais nous n'en aurons pas à ajouter de points.
		maillage.addZone(sphere);
		afficherTexte("Collecte des caract\ufffdristiques des mailles...");
		//Calcul des caractéristiques des mailles
		for(int i=0;i<maillage.getMailles().size();i++) {
			maillage.getMailles().get(i).computeArea();
			maillage.getMailles().get(i).computeOrthogonality();
			maillage.getMailles().get(i).computeAspectRatio();
			maillage.getMailles().get(i).computeCenter();
		}
		afficherTexte("Termin\ufffd !");
		chrono.stop();
		double time = chrono.recordedTime();
		afficherTexte("Maillage cr\ufffd\ufffd en "+time/1000.+" secondes");
    	controller.fitToWindows();//Permet de recadrer le maillage sur les bords de la fenêtre
		controller.refreshZoneList();
		frame.repaint();
	}
	
	public void autoCylinderMesh(int nbMaille,double y0,double rayon) {//Mailler un cylindre
		
		// The square root is truncated, so 1000 requested cells gives 31 contour points and 31
		// rows, for 961 cells.
		int nbContour= (int) Math.sqrt(nbMaille);//Connatre le nombre de points de contour en fonction du nombre de maille demandé par l'utilisateur
		int nbRangees=nbContour;	
		ArrayList<Point> pointsCylindre=controller.creerCercle(0, 0, rayon, nbContour);//contient les points du cylindre
		double rDomaine=24*rayon;
		double tauxExp=Maillage.tauxExpansionConstant(rDomaine, y0, nbRangees);
		ArrayList<Point> pointsMaillage=new ArrayList<Point>();//Liste de point du futur maillage qui contiendra les points déjà placés sur le cylindre
		pointsMaillage.addAll(pointsCylindre);
		//Calcul des points par vecteur normal + calcul de la distance qui convient
		 
		ArrayList<Vecteur> normales=new ArrayList<Vecteur>();

		// The normal of point 0 is fixed to (1,0); the others are read from the geom field, not
		// from the generated circle.
		Vecteur normale=new Vecteur(2);
		normale.set(0, 1);
		normale.set(1, 0);
		normales.add(normale);
		for(int n=1;n<nbContour;n++) {
			normale=geom.getNormaleSortante(pointsCylindre.get(n));
			normales.add(normale);

		}

		for(int n=0;n<nbRangees;n++) {
			for(int i=0;i<nbContour;i++) {
				Point p=pointsCylindre.get(i);
				// The offset of row n+1 is the geometric sum y0*(1+r+...+r^n). The first row sits
				// at y0 and, with r=1.1, the second at 2.1*y0.
				Point p1=new Point(p.getX()+normales.get(i).get(0)*y0*(1-Math.pow(tauxExp,n+1))/(1-tauxExp),p.getY()+normales.get(i).get(1)*y0*(1-Math.pow(tauxExp,n+1))/(1-tauxExp));
				pointsMaillage.add(p1);
				
			}
		}
		for(int n=0;n<nbRangees;n++) {
			for(int i=0;i<nbContour;i++) {
				Segment[] segments=new Segment[4];
				Point[] points=new Point[4];
				// Corners run outward first, the reverse winding of the cells in
				// creerMaillageStructureCylindrique. The id is the global index i+n*nbContour.
				points[0]=pointsMaillage.get(i+n*nbContour);
				points[1]=pointsMaillage.get(i+(n+1)*nbContour);
				points[2]=pointsMaillage.get((i+1)%nbContour+(n+1)*nbContour);
				points[3]=pointsMaillage.get((i+1)%nbContour+n*nbContour);
				segments[0]=new Segment(points[0],points[1]);
				segments[1]=new Segment(points[1],points[2]);
				segments[2]=new Segment(points[2],points[3]);
				segments[3]=new Segment(points[3],points[0]);
				MailleQuad maille=new MailleQuad(points, segments,i+n*nbContour);
				maillage.addMaille(maille);				
			}
		}
		//Création des zones
		
		Zone cylindre=new Zone("Cylindre",ZoneType.Solid);
		Zone interior=new Zone("Interior",ZoneType.Interior);
		Zone farfield=new Zone("Far field", ZoneType.FarField);

		//Détermination et ajout des voisins de chaque maille
		Maille[] voisins=null;
		for(int n=0;n<nbRangees;n++) {
			for(int i=0;i<nbContour;i++) {
				Maille m=maillage.getMailles().get(i+n*nbContour);
				if(n>0 && n<nbRangees-1) {
					voisins=new Maille[4];
					voisins[0]=maillage.getMailles().get((i+nbContour-1)%nbContour+n*nbContour);
					voisins[1]=maillage.getMailles().get(i+(n+1)*nbContour);
					voisins[2]=maillage.getMailles().get((i+1)%nbContour+n*nbContour);
					voisins[3]=maillage.getMailles().get(i+(n-1)*nbContour);
					interior.addMaille(m);
				}
					
				else if (n==0) {
					voisins=new Maille[3];
					voisins[0]=maillage.getMailles().get((i+nbContour-1)%nbContour+n*nbContour);
					voisins[1]=maillage.getMailles().get(i+(n+1)*nbContour);
					voisins[2]=maillage.getMailles().get((i+1)%nbContour+n*nbContour);
					cylindre.addMaille(m);

					
					
				}else if(n==nbRangees-1) {
					voisins=new Maille[3];
					voisins[0]=maillage.getMailles().get((i+nbContour-1)%nbContour+n*nbContour);
					voisins[1]=maillage.getMailles().get(i+(n-1)*nbContour);//Voisin du dessous
					voisins[2]=maillage.getMailles().get((i+1)%nbContour+n*nbContour);
					farfield.addMaille(m);
					
				}
				
				m.setVoisins(voisins);
			}
			
		
		}
		for(int n=0;n<nbRangees+1;n++) {
			for(int i=0;i<nbContour;i++) {
				if(n>0 && n<nbRangees) {
					pointsMaillage.get(i+n*nbContour).addVoisin(pointsMaillage.get((i+nbContour-1)%nbContour+n*nbContour));
					pointsMaillage.get(i+n*nbContour).addVoisin(pointsMaillage.get(i+(n+1)*nbContour));
					pointsMaillage.get(i+n*nbContour).addVoisin(pointsMaillage.get((i+1)%nbContour+n*nbContour));
					pointsMaillage.get(i+n*nbContour).addVoisin(pointsMaillage.get(i+(n-1)*nbContour));
					interior.addPoints(pointsMaillage.get(i+n*nbContour));
				}
					
				else if (n==0) {
					pointsMaillage.get(i+n*nbContour).addVoisin(pointsMaillage.get((i+nbContour-1)%nbContour+n*nbContour));
					pointsMaillage.get(i+n*nbContour).addVoisin(pointsMaillage.get(i+(n+1)*nbContour));
					pointsMaillage.get(i+n*nbContour).addVoisin(pointsMaillage.get((i+1)%nbContour+n*nbContour));
					cylindre.addPoints(pointsMaillage.get(i+n*nbContour));

					
					
				}else if(n==nbRangees) {
					pointsMaillage.get(i+n*nbContour).addVoisin(pointsMaillage.get((i+nbContour-1)%nbContour+n*nbContour));
					pointsMaillage.get(i+n*nbContour).addVoisin(pointsMaillage.get(i+(n-1)*nbContour));
					pointsMaillage.get(i+n*nbContour).addVoisin(pointsMaillage.get((i+1)%nbContour+n*nbContour));
					farfield.addPoints(pointsMaillage.get(i+n*nbContour));

				}
			}
				
		}
		//Ajout des zones au maillage
		maillage.addZone(cylindre);
		maillage.addZone(interior);
		maillage.addZone(farfield);
		
		//Calcul des caractéristiques des mailles
		for(int i=0;i<maillage.getMailles().size();i++) {
			maillage.getMailles().get(i).computeArea();
			maillage.getMailles().get(i).computeOrthogonality();
			maillage.getMailles().get(i).computeAspectRatio();
			maillage.getMailles().get(i).computeCenter();
		}
		
    	controller.fitToWindows();//Permet de recadrer le maillage sur les bords de la fenêtre
		controller.refreshZoneList();
		frame.repaint();
		
	}
	

	public double getY0() {
		return y0;
	}

	public void setY0(double y0) {
		this.y0=y0;
	}

	public int getNbMailles() {
		return nbMailles;
	}

	public void setNbMailles(int nbMailles) {
		this.nbMailles = nbMailles;
	}

	public Geometrie getGeom() {
		return geom;
	}

	public void setGeom(Geometrie geom) {
		this.geom=geom;
	}

	public Maillage getMaillage() {
		return maillage;
	}

	public void setMaillage(Maillage maillage) {
		this.maillage=maillage;
	}
	
	public Controller getController() {
		return controller;
	}

	public void setController(Controller controller) {
		this.controller = controller;
	}

	public Frame getFrame() {
		return frame;
	}

	public void setFrame(Frame frame) {
		this.frame = frame;
	}
	
	/**
	 * Ajoute un message au text de suivi de génération du maillage. Gère l'affichage automatiquement.
	 * @param text le message à afficher
	 */
	private void afficherTexte(String text){
		frame.getTextArea().append(text + "\n");
	    // Moving the caret to the end keeps the newest message in view.
	    frame.getTextArea().setCaretPosition(frame.getTextArea().getDocument().getLength());
	    frame.getTextArea().repaint();
	}


}
