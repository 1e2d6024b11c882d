package modele.maillage.mailleurNonStructure;

import java.util.ArrayList;

import modele.Point;
import modele.Segment;

import util.Chronometre;
import util.Observable;
import util.Observer;

/**	Rend la triangulation de Delaunay en retournant les arêtes
 * dont le cercle circonscrit d'un triangle contient le sommet opposé de l'autre.
 */
public class DelaunayTriangulation implements Observable
{
	// Tolérance relative sur le rayon, pour ne pas retourner sans fin des points cocycliques
	private static final double EPS = 1e-10 ;

	private ArrayList<Segment> lines ;
	private TriangleList triangleList ;
	private Chronometre chrono ;
	private int passes ;

	// Observable
	private ArrayList<Observer> listObs ;

	public DelaunayTriangulation(ArrayList<Segment> lines, TriangleList triangleList, Domain domain)
	{
		this.lines = lines ;
		this.triangleList = triangleList ;

		chrono = new Chronometre() ;

		listObs = new ArrayList<Observer>() ;
	}

	/**
	 * Parcourt une fois toutes les lignes et retourne celles qui ne respectent pas
	 * le critère de Delaunay.
	 * @return le nombre d'arêtes retournées pendant ce passage
	 */
	public int generateDelaunayTriangulation()
	{
		chrono.start() ;
		passes++ ;
		int flips = 0 ;

		for(int i = 0 ; i < lines.size() ; i++)
		{
			Segment line = lines.get(i) ;
			TriangleList common = triangleList.getCommonTriangles(line) ;

			// seule une arête partagée par deux triangles peut être retournée
			if(common.size() == 2)
			{
				Triangle t1 = common.get(0) ;
				Triangle t2 = common.get(1) ;
				Point p1 = t1.getLastPoint(line) ;
				Point p2 = t2.getLastPoint(line) ;

				if(inCircle(p1, t2) && crossesStrictly(p1, p2, line))
				{
					Segment newLine = triangleList.flip(line, t1, t2) ;
					if(newLine != line)
					{
						lines.set(i, newLine) ;
						flips++ ;
					}
				}
			}
		}

		chrono.stop() ;
		updateObservers("Delaunay pass " + passes + " : " + flips + " edges flipped in " + chrono.recordedTime() + "ms") ;

		return flips ;
	}

	// Vrai si p est strictement dans le cercle circonscrit du triangle t
	private boolean inCircle(Point p, Triangle t)
	{
		double[] circle = t.getCircle() ;
		return p.distance(circle[0], circle[1]) < circle[2] * (1 - EPS) ;
	}

	// Vrai si la nouvelle diagonale p1-p2 coupe l'ancienne ligne hors de leurs extrémités
	// (le quadrilatère formé par les deux triangles est alors convexe)
	private boolean crossesStrictly(Point p1, Point p2, Segment line)
	{
		Point a = line.getPoint1() ;
		Point b = line.getPoint2() ;

		if(! new Segment(p1, p2).intersectsLine(line))
			return false ;

		return cross(a, b, p1) * cross(a, b, p2) < 0 && cross(p1, p2, a) * cross(p1, p2, b) < 0 ;
	}

	// Produit vectoriel (b - a) ^ (c - a)
	private static double cross(Point a, Point b, Point c)
	{
		return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x) ;
	}

	//Méthodes d'accès.

	public TriangleList getTriangleList()
	{
		return triangleList ;
	}

	public ArrayList<Triangle> getTriangles()
	{
		return triangleList.getTriangles() ;
	}

	public ArrayList<Segment> getFinalLines()
	{
		return lines ;
	}

	@Override
	public void addObserver(Observer obs)
	{
		listObs.add(obs) ;
	}

	@Override
	public void addObservers(ArrayList<Observer> observers)
	{
		for(int i = 0 ; i < observers.size() ; i++)
			listObs.add(observers.get(i)) ;
	}

	@Override
	public void delObserver(Observer obs)
	{
		listObs.remove(obs) ;
	}

	@Override
	public void updateObservers(String msg)
	{
		for (int i = 0; i < listObs.size(); i++)
			listObs.get(i).update(msg) ;
	}
	@Override
	public void updateObservers(Double val)
	{
		for (int i = 0; i < listObs.size(); i++)
			listObs.get(i).update(val) ;
	}
}
