package modele.maillage.mailleurNonStructure;

import java.util.ArrayList;

import modele.Point;
import modele.Segment;

import util.GeoMath;

/**	Domaine à mailler : la région comprise entre le contour intérieur
 * (les points de la géométrie, dans l'ordre) et le polygone extérieur.
 */
public class Domain
{
	// Précision des comparaisons d'extrémités (comme LexicalTriangulation)
	static final int PRES = 4 ;

	private PolygonDouble inside ;
	private PolygonDouble outside ;

	public Domain(ArrayList<Point> inside, PolygonDouble outside)
	{
		// The outer polygon is stored as given, while the inner point list is wrapped in a new
		// PolygonDouble.
		this.inside = new PolygonDouble(inside) ;
		this.outside = outside ;
	}

	//Retourne true si le point est dans le polygone extérieur et hors du polygone intérieur.

	public boolean contains(Point p)
	{
		return outside.contains(p) && ! inside.contains(p) ;
	}

	//Retourne true si le segment est une arête d'un des deux polygones, ou s'il est dans
	//le domaine sans couper aucune arête (hors extrémités communes).

	public boolean isInside(Segment s)
	{
		// Polygon edges are accepted before the midpoint test, so boundary edges pass whatever
		// contains returns for points on the boundary.
		if(isAnEdge(s, outside.getEdges()) || isAnEdge(s, inside.getEdges()))
			return true ;

		// The midpoint test rejects a chord between two boundary vertices that meets no edge
		// except at its ends but runs outside the domain, for example across the inner polygon.
		Point middle = new Point((s.x1 + s.x2)/2, (s.y1 + s.y2)/2) ;
		if(! contains(middle))
			return false ;

		return ! crossesAnEdge(s, outside.getEdges()) && ! crossesAnEdge(s, inside.getEdges()) ;
	}

	// Vrai si s a les mêmes extrémités qu'une des arêtes (dans un sens ou dans l'autre)
	private boolean isAnEdge(Segment s, ArrayList<Segment> edges)
	{
		boolean isAnEdge = false ;
		// The search stops at the first matching edge.
		for(int i = 0 ; i < edges.size() && ! isAnEdge ; i++)
		{
			if(s.memeSegment(edges.get(i)))
				isAnEdge = true ;
		}
		return isAnEdge ;
	}

	// Vrai si s rencontre une des arêtes ailleurs qu'en une extrémité commune
	private boolean crossesAnEdge(Segment s, ArrayList<Segment> edges)
	{
		boolean crosses = false ;
		for(int i = 0 ; i < edges.size() && ! crosses ; i++)
		{
			Segment edge = edges.get(i) ;
			if(s.intersectsLine(edge) && ! GeoMath.strictIntersection(s, edge, PRES))
				crosses = true ;
		}
		return crosses ;
	}

	// Surface du domaine : surface extérieure moins surface intérieure
	public double getArea()
	{
		// This assumes the inner polygon lies wholly inside the outer one; for example, an outer
		// area of 100 and an inner area of 25 give 75.
		return outside.getArea() - inside.getArea() ;
	}

	// Vrai si p est un sommet du polygone extérieur
	public boolean isOutsidePoint(Point p)
	{
		return isAVertex(p, outside.getVertices()) ;
	}

	// Vrai si p est un sommet du polygone intérieur
	public boolean isInsidePoint(Point p)
	{
		return isAVertex(p, inside.getVertices()) ;
	}

	private boolean isAVertex(Point p, ArrayList<Point> vertices)
	{
		boolean isAVertex = false ;
		// Matching uses isSame, not ==, and stops at the first hit.
		for(int i = 0 ; i < vertices.size() && ! isAVertex ; i++)
		{
			if(vertices.get(i).isSame(p))
				isAVertex = true ;
		}
		return isAVertex ;
	}

	//Méthodes d'accès.

	public PolygonDouble getOutside()
	{
		return outside ;
	}

	public ArrayList<Point> getOutsidePoints()
	{
		return outside.getVertices() ;
	}

	public ArrayList<Point> getInsidePoints()
	{
		return inside.getVertices() ;
	}

	public ArrayList<Segment> getOutsideLines()
	{
		return outside.getEdges() ;
	}

	public ArrayList<Segment> getInsideLines()
	{
		return inside.getEdges() ;
	}
}
