/*
 * Keeps a polygon as an ordered vertex list plus the closed ring of edges between successive
 * vertices, with the last vertex joined back to the first. Every method that changes the vertices
 * rebuilds the edges through createLines, so the two lists stay in step. It also offers a strict
 * point-in-polygon test, bounding values, perimeter, area, the mean of the vertices, midpoint
 * refinement and conversion to java.awt.Polygon.
 */
package modele.maillage.mailleurNonStructure;

import java.awt.Polygon;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import modele.Point;
import modele.Segment;

import util.GeoMath;

public class PolygonDouble
{
	protected ArrayList<Point> vertices ;

	//Segment d'un point au précédent et au suivant
	protected ArrayList<Segment> edges ;


	//Constructeurs.


	public PolygonDouble()
	{
		vertices = new ArrayList<Point>() ;
		edges = new ArrayList<Segment>() ;
	}


	public PolygonDouble(ArrayList<Point> vertices)
	{
		// The given list is kept, not copied, so later add, insert and remove calls change the
		// caller's list too.
		this.vertices = vertices ;
		createLines() ;
	}


	//Réalise le lien entre les deux Arraylist, créant les lignes à partir des points.

	private void createLines()
	{
		// For n vertices this yields n edges; it needs at least one vertex, since it reads
		// vertices.get(size-1).
		edges = new ArrayList<Segment>() ;
		for(int i = 0 ; i < vertices.size()-1 ; i++)
			edges.add(new Segment(vertices.get(i),vertices.get(i+1))) ;
		edges.add(new Segment(vertices.get(vertices.size()-1),vertices.get(0))) ;
	}


	//Retourne true si le point en paramètre est dans le polygone.

	public boolean contains(Point p)
	{
		boolean contains = false ;

		double y = p.y ;
		// Points on or outside the bounding box are rejected at once.
		if (y > getMinY() && y < getMaxY() && p.x > getMinX() && p.x < getMaxX())
		{
			ArrayList <Double> inter = new ArrayList<Double>() ;

			// dans l'équation d'une droite, ax + by = c ; x est une coordonnée (liste des x des points d'intersection).
			double x = 0 ;
			double a = 0 ;
			double b = 0 ;
			double c = 0 ;

			Segment s = null ;

			// Pour chaque ligne, si l'ordonnée du point est à l'intérieur on ajoute l'abscisse de l'intersection
			for(int j=0 ; j < edges.size() ; j++)
			{
				s = edges.get(j) ;
				// Only edges that strictly span y count, so horizontal edges and edges ending
				// exactly at this height add nothing.
				if(y < s.getMaxY() && y > s.getMinY())
				{
					a = s.y2 - s.y1 ;
					b = -(s.x2 - s.x1) ;
					c = s.x1*s.y2 - s.x2*s.y1 ;
					// The edge line is a*x + b*y = c, and solving for x at this y gives the
					// crossing: edge (200,100)-(200,200) at y=150 gives a=100, b=0, c=20000,
					// x=200.
					if(a != 0)
						x = (c - b*y)/a ;
					else
						x = s.x1 											;
					inter.add(x) ;
				}
			}

			// ordonnée les valeurs des points d'intersections
			Collections.sort(inter, new Comparator<Double>()
			{
				public int compare(Double o1, Double o2)
				{
					int n = 0;
					if (o1 < o2) {n = -1;}
					else if (o1 > o2) {n = 1;}
					return n;
				}
			});


			// Parcours les coordonnées des pts d'intersections, si notre x est entre deux alors il est contenu.

			for(int k = 0 ; k < inter.size()-1 && ! contains ; k = k+2)
			{
				if(p.x > inter.get(k) && p.x < inter.get(k+1))
				{
					contains = true ;
				}
			}
		}

		return contains;
	}


	public void add (Point p)
	{
		vertices.add(p) ;
		createLines() ;
	}


	public void insert(Point p, int i)
	{
		// An index past the end appends and a negative index adds nothing; the edges are rebuilt
		// either way.
		if(i < vertices.size() && i >= 0)
			vertices.add(i, p) ;
		else if(i >= vertices.size())
			vertices.add(p) ;
		createLines() ;
	}

	public void remove(Point p)
	{
		boolean keep = true ;
		// Only the first vertex equal to p is removed.
		for(int i = 0 ; i < vertices.size() && keep ; i++)
		{
			if(p.equals(vertices.get(i)))
			{
				vertices.remove(i) ;
				createLines() ;
				keep = false ;
			}
		}
	}


	// Création d'un java.awt.Polygon.

	public Polygon getPolygon()
	{
		int[] xpoints = new int[vertices.size()];
		int[] ypoints = new int[vertices.size()];
		for( int i = 0 ; i < xpoints.length ; i++ )
		{
			// Coordinates go through GeoMath.toInt because java.awt.Polygon holds ints.
			xpoints[i] = GeoMath.toInt(vertices.get(i).x) ;
			ypoints[i] = GeoMath.toInt(vertices.get(i).y) ;
		}
		return new Polygon(xpoints, ypoints, xpoints.length) ;
	}


	//Divise les segments en 2.

	public PolygonDouble divideBy2()
	{
		// Each vertex is followed by the midpoint of its edge to the next, and the last edge wraps
		// to vertex 0, so n vertices become 2n.
		ArrayList<Point> tempPoint = new ArrayList<Point>() ;
		for(int i = 0 ; i < vertices.size()-1 ; i++)
		{
			tempPoint.add(vertices.get(i)) ;
			double x = (vertices.get(i).x + vertices.get(i+1).x)/2 ;
			double y = (vertices.get(i).y + vertices.get(i+1).y)/2 ;
			tempPoint.add(new Point(x,y)) ;
		}
		tempPoint.add(vertices.get(vertices.size()-1)) ;
		double x = (vertices.get(vertices.size()-1).x + vertices.get(0).x)/2 ;
		double y = (vertices.get(vertices.size()-1).y + vertices.get(0).y)/2 ;
		tempPoint.add(new Point(x,y)) ;

		return new PolygonDouble(tempPoint) ;
	}



	public void setPrecision(int n)
	{
		ArrayList<Point> newPoints = new ArrayList<Point>() ;

		for(int i = 0 ; i < vertices.size() ; i++)
		{
			newPoints.add(new Point(GeoMath.round(vertices.get(i).x, n) , GeoMath.round(vertices.get(i).y, n))) ;
		}

		// Replaces the list with new rounded points, so the list given to the constructor is no
		// longer shared.
		vertices = newPoints ;

		createLines() ;
	}


	// moyenne des sommets
	public Point computeCenter()
	{
		double x = 0 ;
		double y = 0 ;
		int n = vertices.size() ;

		for (int i=0; i<n ; i++)
		{
			x += vertices.get(i).x ;
			y += vertices.get(i).y ;
		}
		// An empty polygon gives (0,0) instead of dividing by zero.
		if (n>0)
		{
			x /= n ;
			y /= n;
		}

		return  (new Point(x, y)) ;
	}


	public double meanToCenter()
	{
		Point p = computeCenter();
		double dist = 0 ;

		for(int i = 0 ; i < vertices.size() ; i++)
		{
			dist += p.distance(vertices.get(i)) ;
		}

		if( vertices.size() > 0)
			dist /= vertices.size() ;

		return dist ;
	}


	public double getMinX()
	{
		// Needs at least one vertex, since the search starts from vertex 0; the other three bounds
		// share this rule.
		double minX = vertices.get(0).x ;
		for (int i = 0; i < vertices.size() ; i++)
		{
			minX = Math.min(vertices.get(i).x, minX) ;
		}
		return minX ;
	}


	public double getMaxX()
	{
		double maxX = vertices.get(0).x ;
		for (int i = 0; i < vertices.size() ; i++)
		{
			maxX = Math.max(vertices.get(i).x, maxX) ;
		}
		return maxX ;
	}


	public double getMinY()
	{
		double minY = vertices.get(0).y ;
		for (int i = 0; i < vertices.size() ; i++)
		{
			minY = Math.min(vertices.get(i).y, minY) ;
		}
		return minY ;
	}


	public double getMaxY()
	{
		double maxY = vertices.get(0).y ;
		for (int i = 0; i < vertices.size() ; i++)
		{
			maxY = Math.max(vertices.get(i).y, maxY) ;
		}
		return maxY ;
	}


	public double meanDistance()
	{
		// There are as many edges as vertices, so this is the mean edge length.
		return getPerimeter()/nbPoints() ;
	}


	public double getPerimeter()
	{
		double perimeter = edges.get(0).getLength() ;
		Segment l ;
		for(int i = 1 ; i < edges.size() ; i++)
		{
			l = edges.get(i) ;
			perimeter += l.getLength() ;
		}
		return perimeter ;
	}


	public double getArea()
	{
		double area = 0 ;
		if(vertices.size() > 1)
		{
			double rect = 0 ;
			double tri = 0 ;
			for(int i = 0 ; i < vertices.size()-1 ; i++)
			{
				// rect plus tri is the trapezoid under edge i, (x2-x1)*(y1+y2)/2, and the signed
				// terms cancel outside the shape: for the square 100..200 in order they are 10000,
				// 0, -20000, 0, which gives 10000 after abs.
				rect = vertices.get(i).y*(vertices.get(i+1).x - vertices.get(i).x) ;
				tri = (vertices.get(i+1).y - vertices.get(i).y)*(vertices.get(i+1).x - vertices.get(i).x)/2 ;
				area = area + rect + tri ;
			}
			rect = vertices.get(vertices.size()-1).y*(vertices.get(0).x - vertices.get(vertices.size()-1).x) ;
			tri = (vertices.get(0).y - vertices.get(vertices.size()-1).y)*(vertices.get(0).x - vertices.get(vertices.size()-1).x)/2 ;
			area = area + rect + tri ;
		}
		return Math.abs(area);
	}


	//Méthodes d'accès.

	public ArrayList<Point> getVertices()
	{
		return vertices ;
	}

	public ArrayList<Segment> getEdges()
	{
		return edges ;
	}

	public int nbPoints()
	{
		return vertices.size() ;
	}
}
