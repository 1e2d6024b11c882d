package modele.maillage.mailleurNonStructure;

import java.util.ArrayList;

import modele.Maillage;
import modele.Maille;
import modele.MailleTri;
import modele.Point;
import modele.Zone;
import modele.ZoneType;

import util.Chronometre;
import util.GeoMath;
import util.Observable;
import util.Observer;

/*
 * Classe generant un maillage non structure a partir d'un domaine representant 
 * une image agrandie reduite, d'un maillage pre-existant d'un domaine particulier 
 * ou d'un maillage pre-existant.
 */

public class UnstructuredMeshBuilder implements Observable, Runnable {
	
	/**
	 * This is static, so switching the display on or off affects every builder.
	 */
	public static boolean activeDisplay = true;

	public UnstructuredMeshBuilder(DomainType domType, EvolutionType evoType, int domainFactor, int nbMaxDelaunay, int antiBloc, int tries, double maxAreaError){
		this.evoType = evoType;
		this.domType = domType;
		this.domainFactor = domainFactor;
		this.nbMaxDelaunay = nbMaxDelaunay;
		this.antiBloc = antiBloc;
		this.tries = tries;
		this.maxAreaError = maxAreaError;
		chrono = new Chronometre();
		listObs = new ArrayList<Observer>();	
	}
        
        @Override
        public void run(){
            // The end message below is sent even when no mode was selected.
            if (this.modeSelected){
                chrono.start();
                if (this.fromGeo){
                        this.updateObservers("D\ufffdbut de la g\ufffdn\ufffdration du maillage non structur\ufffd autour de la g\ufffdom\ufffdtrie...");
                }else{
                        this.updateObservers("D\ufffdbut de la g\ufffdn\ufffdration du maillage non structur\ufffd autour du maillage existant...");
                        //RECUPERETOUTLEMAILLAGEINTERIEUR
                        inside = findBoundaryMesh(maillage);
                }

                this.genMesh();
            }else System.out.println("ERROR : g\ufffdn\ufffdration de maillage non structur\ufffde demand\ufffde, mais aucun mode s\ufffdlectionn\ufffd");

            this.updateObservers("Fin de la g\ufffdn\ufffdration du maillage non structur\ufffd");
        }

        public void activeFromGeometryMode(Maillage maillage, ArrayList<Point> inside, EvolutionType evoType){
            this.inside = inside;
            this.maillage = maillage;
            this.evoType = evoType;
            this.fromGeo = true;
            this.modeSelected = true;
        }

        public void activeFromMeshMode(Maillage maillage, EvolutionType evoType){
            this.maillage = maillage;
            this.evoType = evoType;
            this.fromGeo = false;
            this.modeSelected = true;
        }
        
        private void genMesh(){
		// triesCount is incremented on every attempt and never reset here, so tries bounds all
		// attempts made by this builder.
		triesCount++;
		// The flag is cleared at the start of each attempt, so only this attempt's checks can
		// request a rebuild.
		this.needToRebuild = false;

		// 1-Iniatialisation de la repartition de points
		Evolution evo = new Evolution(this.evoType, inside);
		this.updateObservers("constant distance = "+evo.dist(null));
		Domain domain = new Domain(inside, buildOutside(inside, this.domainFactor, evo));

		// 2-Subdivision du domaine
		PointsGenerator pg = new PointsGenerator(domain, evo ,this.antiBloc);
		pg.addObservers(listObs);
		pg.genAllPoints();

		// 3-Triangulation lexicale des points
		LexicalTriangulation lt = new LexicalTriangulation(pg.getPoints(), domain, evo);
		lt.addObservers(listObs);
		lt.generateTriangulation();
		this.updateObservers("Lexical "+lt.getTriangleList().printQuality());

		// 4-Triangulation de Delaunay
		DelaunayTriangulation dt = new DelaunayTriangulation(lt.getLines(), lt.getTriangleList(), domain);
		dt.addObservers(listObs);

		// The first pass always runs. With nbMaxDelaunay = 5, at most 6 passes run in total,
		// stopping early once a pass flips nothing.
		int edgeFlipped = dt.generateDelaunayTriangulation();
		int n=0;

		while (edgeFlipped > 0 && n < nbMaxDelaunay){
		edgeFlipped = dt.generateDelaunayTriangulation();
			n++;
		}
		if (edgeFlipped > 0)
			this.updateObservers("More than "+nbMaxDelaunay+" Delaunay needed to converge");

		this.updateObservers("Delaunay "+dt.getTriangleList().printQuality());

                //update chronometre
                chrono.stop();
                this.updateObservers("UnstructuredMesh building total time (ms) : "+chrono.recordedTime());
				
		// 5-Affichage de la triangulation
		if (activeDisplay){
                Display tempDisplay = new Display("TempDisplay");
                tempDisplay.addPoints(pg.getPoints());
                tempDisplay.addLines(dt.getFinalLines());
                tempDisplay.setPolygons(dt.getTriangles());

                ArrayList<Point> centers = new ArrayList<Point>();
                for (int i = 0; i < dt.getTriangleList().size(); i++)
                    centers.add(dt.getTriangleList().get(i).computeCenter());

                tempDisplay.addRefusedPoints(centers);
                tempDisplay.repaint();
            }
		// 6-Conversion en maillage
		// On verifie que les surfaces soient bien affectes
		this.searchForFailures(domain, dt.getTriangleList());
		// Conversion is skipped when the area checks already demand a rebuild.
		if (!this.needToRebuild)
			convertToMesh(domain, dt.getTriangleList());

		// This is re-tested after conversion, because computeNeighbors can also set needToRebuild.
		if (this.needToRebuild){
			if (triesCount < this.tries){
				this.updateObservers("Failure in the mesh generation, the mesh is going to be rebuilt....");
				// The retry recurses, so the stack depth grows with the number of tries.
				this.genMesh();
			} else {
				this.updateObservers("Failure in the mesh generation, but the maximum number of tries has been reached.");
			}
		}


    }
	
	private ArrayList<Point> findBoundaryMesh(Maillage maillage){
		// TODO
		return null;
	}
	
	/*
	 * Retourne un maillage qui est superieur d'une certaine facteur au domaine
	 * decrit par inside
	 */
	private static PolygonDouble buildOutside(ArrayList<Point> inside, int factor, Evolution evo){
		
		PolygonDouble pd = new PolygonDouble(inside);
		ArrayList<Point> outside = new ArrayList<Point>();
		double xmin = pd.getMinX();
		double xmax = pd.getMaxX();
		double ymin = pd.getMinY();
		double ymax = pd.getMaxY();

		double xLeft,xRight,yUp, yDown;
		if (factor > 0){
			// Each side is pushed out by factor/2 of the span. For x from 0 to 10 with factor 2,
			// the box runs from -10 to 20, i.e. (1+factor) times the width.
			xLeft = xmin - ((xmax-xmin) * factor)/2;
			xRight = xmax + ((xmax-xmin) * factor)/2;
			yUp = ymin - ((ymax-ymin) * factor)/2;
			yDown = ymax + ((ymax-ymin) * factor)/2;

			outside.add(new Point(xLeft,yUp));
			outside.add(new Point(xRight,yUp));
			outside.add(new Point(xRight,yDown));
			outside.add(new Point(xLeft,yDown));

			// The target spacing is sampled at one corner of the enlarged box.
			double distance = evo.dist(xLeft, yUp);
			if (outside.size() > 0){
				pd = new PolygonDouble(outside);
				// The boundary is halved until its mean segment length is at most 2.2 times the
				// target spacing.
				while (pd.meanDistance() > distance * 2.2)
					pd = pd.divideBy2();
			}

			pd.setPrecision(3);
		}
		
		return pd;
	}
	
	/**
	 * Verifie que la somme des surfaces des triangles crees est bien egal a la surface du domaine a mailler
	 * @param d le domaine regroupant la distribution des points a mailler
	 * @param tl la liste de triangles formes par la triangulation
	 */
	private void searchForFailures(Domain d, TriangleList tl){
		double[] areas = computeAreas(d, tl, 3);
		// areas[0] : vrai si deux surfaces differents a l'epsilon pres (pour les fuites par un trou)
		// areas[1] : la surface totale du domaine
		// areas[2] : la somme des surfaces des triangles
		boolean problem;
		Triangle t;
		Point centre;
		
		if (areas[0] != 0){
			this.updateObservers("Warning : differents areas");
			// For example, a domain of 200 with triangles totalling 190 gives 5% missing. Only a
			// shortfall above maxAreaError triggers a rebuild, never an excess.
			double pourcent = 100*(areas[1] - areas[2]) / areas[1];
			// positif si areas[1] > areas[2] -> manque
			if (pourcent > 0){
				this.updateObservers(pourcent+"% missing");
				if (pourcent > this.maxAreaError){
					this.updateObservers("The area error is too high, the MeshBuilder will try to mesh again...");
					this.needToRebuild = true;
				}
			} else {
				pourcent = -pourcent;
				this.updateObservers(pourcent+"% excess");
			}
			
			// The overlap check only runs when the areas differ. It tests every centre against
			// every other triangle, which is O(n^2).
			problem = false;
			for (int i=0;i<tl.size();i++) {
				t = tl.get(i);
				centre = t.computeCenter();
				for (int j=0;j<tl.size();j++) {
					if (j!=i && tl.get(j).contains(centre))
						problem = true;
				}
			}

			if (problem){
				this.updateObservers("Fatal error : Two triangles cover the same surface");
				this.needToRebuild = true;
			}
			else
				this.updateObservers("All the triangles centers are only in their triangle");
			
		}
		else
			this.updateObservers("Areas equality : checked !");
	}
	
	/**
	 * Retourne la difference de surfaces entre le domaine d et la liste de triangles tl.
	 * @param d
	 * @param tl
	 * @param pres la precision a donner
	 * @return un tableau de 3 valeurs : 1 vrai si les surfaces sont differents, et les deux surfaces
	 */
	private static double[] computeAreas(Domain d, TriangleList tl, int pres){
		double[] tab = new double[3];
		
		tab[1] = d.getArea();
		tab[2] = tl.getTotalArea();
                // A difference that rounds to zero at pres digits counts as equal.
                if (GeoMath.round(tab[1] - tab[2], pres) == 0)
                    tab[0] = 0;
                else tab[0] = 1;
		return tab;
	}
	
	/**
	 * Convertit les triangles et les etendues en maillage
	 * @param domain le domaine qui a permis de creer les triangles
	 * @param tl la liste de triangles
	 */
	private void convertToMesh(Domain domain, TriangleList tl){
		this.updateObservers("Conversion de la g\ufffdom\ufffdtrie non structur\ufffde en maillage...");
		ArrayList<Maille> unsMailles = new ArrayList<Maille>();

		for (int i = 0; i < tl.size(); i++)
			unsMailles.add(new MailleTri(tl.get(i)));

		boolean noZone = true;
		Zone interior = new Zone("uns interior",ZoneType.Interior);
		Zone solid = new Zone("uns solid",ZoneType.Solid);
		Zone farField = new Zone("uns farField",ZoneType.FarField);
		for(int j=0;j<unsMailles.size();j++){
			noZone = true;
			Maille m = unsMailles.get(j);
			// Two vertices on the same boundary decide the zone. Outer boundary hits win if
			// reached first in vertex order.
			int onOut = 0;
			int onIn = 0;

			for(int k=0;k < m.getPoints().length && noZone;k++){
				if (domain.isOutsidePoint(m.getPoints()[k])){
					onOut++;
					if (onOut == 2){
						noZone = false;
						farField.addMaille(m);
					}
				} else if (domain.isInsidePoint(m.getPoints()[k])){
					onIn++;
					if (onIn == 2){
						noZone = false;
						if (this.fromGeo)
							solid.addMaille(m);
						else
							interior.addMaille(m);
					}
				}
			}
			// Triangles with fewer than two vertices on either boundary default to interior.
			if (noZone)
				interior.addMaille(m);
		}

        ArrayList<Zone> zones = new ArrayList<Zone>();
		zones.add(interior);
        zones.add(farField);

		if (this.fromGeo){
			zones.add(solid);
			// les points des mailles de chaque zone (Maillage.getPoints, clic sur le maillage)
			for (int i=0;i<zones.size();i++)
				zones.get(i).addPointsDesMailles();
                        // In geometry mode the cells and zones are replaced, and a neighbour
                        // failure forces a rebuild.
                        this.maillage.setMailles(unsMailles);
                        this.maillage.setZones(zones);
                        needToRebuild = !this.maillage.computeNeighbors();
                        if (this.needToRebuild)
                            this.updateObservers("Error during the neighbors determination, the MeshBuilder will try to mesh again...");
		}else{
                    // In mesh mode the cells are appended, and each zone's cells go to the
                    // existing zone of the same type.
                    this.maillage.addMailles(unsMailles);
                    // LIEN ENTRE LA ZONE DE MAILLAGE INTERNE ET NON INTERNE A FAIRE
                    for (int i=0;i<zones.size();i++)
                        for (int j=0;j<zones.get(i).mailleNb();j++)
                            maillage.getZone(zones.get(i).getType()).addMaille(zones.get(i).getMaille(j));
		}

		
	}

    private void reinit(){
        if (this.fromGeo) {
            this.maillage = new Maillage();
            this.needToRebuild = false;
        }
    }
	
	private Chronometre chrono;
        private int triesCount;
        private boolean needToRebuild = false;
        private boolean fromGeo;
        private Maillage maillage;
        private ArrayList<Point> inside;
        private ArrayList<Observer> listObs;
        private EvolutionType evoType;
        private DomainType domType;
        private int domainFactor;
        private int nbMaxDelaunay;
        private int antiBloc;

        private boolean modeSelected = false;

        private int tries;
        private double maxAreaError;


	
	@Override
    public void addObserver(Observer obs) {
			listObs.add(obs);
    }
    
    @Override
    public void addObservers(ArrayList<Observer> observers) {
		for(int i=0;i< observers.size(); i++)
			listObs.add(observers.get(i));
    }
    
	@Override
	public void delObserver(Observer obs) {
		listObs.remove(obs);
	}
    
    @Override
    public void updateObservers(String msg) {
		for(int i=0;i< listObs.size(); i++)
			listObs.get(i).update(msg);
    }
    
	@Override
	public void updateObservers(Double val) {
		for(int i=0;i< listObs.size(); i++)
			listObs.get(i).update(val);
	}
}
