/*
 * Builds a triangle mesh from a set of points in two passes. The first pass joins pairs of points
 * into segments that are short enough, cross no segment already kept and lie inside the domain,
 * and records each kept pair as mutual neighbours. The second pass finds triangles as triples of
 * points that are all neighbours of one another. The points are sorted by x then y in the
 * constructor, and that order decides which of two crossing candidates is kept.
 * generateTriangulation must run before the getters return results, and progress messages with
 * timings go to the registered observers.
 */
package modele.maillage.mailleurNonStructure;

import java.util.ArrayList;
import java.util.Collections;

import modele.Point;
import modele.Segment;

import util.Chronometre;
import util.GeoMath;
import util.Observable;
import util.Observer;

/**	Permet de calculer la triangulation.
 */
public class LexicalTriangulation implements Observable
{
	/**
	 * The same list object the caller passed in, sorted in place by SortX; both passes walk it in
	 * this order.
	 */
	private ArrayList<Point> sortedPoints ;
	/**
	 * Accepted segments in order of acceptance; each new candidate is checked against all of them.
	 */
	private ArrayList<Segment> lines ;
	private TriangleList triangles ;
	private Domain domain ;
	private Chronometre chrono ;
	private Evolution evo ;

	// Observable
	private ArrayList<Observer> listObs ;

	public LexicalTriangulation(ArrayList<Point> nonSortedPoints, Domain domain, Evolution evo)
	{
		this.domain = domain ;
		sortedPoints = nonSortedPoints ;
		// les points de la geometrie gardent les voisins d'un maillage precedent
		for(int i = 0 ; i < sortedPoints.size() ; i++)
			sortedPoints.get(i).setVoisins(new ArrayList<Point>()) ;
		// Sorting changes the order of the caller's list as well, since no copy is made.
		Collections.sort(sortedPoints, new SortX()) ;

		lines = new ArrayList<Segment>() ;
		triangles = new TriangleList() ;
		this.evo = evo ;
		
		chrono = new Chronometre() ;

		listObs = new ArrayList<Observer>() ;
	}

	public void generateTriangulation()
	{
		chrono.start() ;
		updateObservers("Finding lines between generated points...") ;
		// Starts at 1 because each point is only paired with points before it, so every pair is
		// tried exactly once.
		for(int i = 1 ; i < sortedPoints.size() ; i++)
			establishConnections(i) ;
		chrono.stop() ;
		updateObservers(lines.size() + " lines generated in " + chrono.recordedTime() + "ms") ;
		updateObservers("Finding triangles with lexical process... ") ;
		findTriangles() ;
	}

	//cherche les lignes entre les points générés
	private void establishConnections(int i)
	{
		//calcul de la distance souhaitée
		double potentialLineLength ;
		double distance = 0;
		// Candidates are tried from the nearest index backwards, and lines grows as they are
		// accepted, so an earlier accepted segment blocks a later one that crosses it.
		for (int j = i-1 ; j>= 0 ; j--)
		{
			Segment potentialLine = new Segment(sortedPoints.get(i), sortedPoints.get(j)) ;
			// The length limit uses the smaller local spacing of the two ends: with spacings 10
			// and 4, the segment is kept only if shorter than 3.5*4 = 14.
			distance = Math.min(evo.dist(sortedPoints.get(i)), evo.dist(sortedPoints.get(j))) ;
			potentialLineLength = potentialLine.getLength() ;
			if((potentialLineLength < 3.5*distance) && 
			( ! intersectWithOther(potentialLine) ) && domain.isInside(potentialLine))
			{
				lines.add(potentialLine) ;
				sortedPoints.get(i).addVoisin(sortedPoints.get(j)) ;
				sortedPoints.get(j).addVoisin(sortedPoints.get(i)) ;
			}
		}
	}

	//determine si la ligne en entree intersect avec une autre ligne de lines
	private boolean intersectWithOther(Segment l)
	{
		boolean intersects = false ;

		// Scans from the newest segment and stops at the first one that counts as crossing; an
		// empty list gives false.
		for( int i = lines.size()-1 ; i > -1 &&  ! intersects ; i--)
		{
						
			Segment tempLine = lines.get(i) ;
			
			// A hit from intersectsLine only counts when GeoMath.strictIntersection returns false
			// at precision Domain.PRES.
			if(l.intersectsLine(tempLine))
			{
				//si l'intersection n'est pas bornée par les segments
				if(!GeoMath.strictIntersection(l,tempLine,Domain.PRES))
					intersects = true ;
			}
		}
		
		return intersects ;
	}
	
	private void findTriangles()
	{
		updateObservers("Finding triangles with the generated lines...") ;
		chrono.reset() ;
		chrono.start() ;

		for( int i = 0 ; i < sortedPoints.size() ; i++ )
		{
			ArrayList<Point> iNeighbors = sortedPoints.get(i).getVoisins() ;
			
			for( int j = 0 ; j < iNeighbors.size() ; j++ )
			{
				ArrayList<Point> jNeighbors = iNeighbors.get(j).getVoisins() ;
				// Dropping i from j's list means no later step walks that edge back to i, and the
				// neighbour lists stay changed after this method returns.
				jNeighbors.remove(sortedPoints.get(i)) ;
				for( int k = 0 ; k < jNeighbors.size() ; k++ )
					if(sortedPoints.get(i).estUnVoisin(jNeighbors.get(k)))
					{
						// The same triple can be offered once per ordering, e.g. (a,b,c) while
						// visiting b and (a,c,b) while visiting c; TriangleList.add also receives
						// the point list.
						triangles.add(new Triangle(sortedPoints.get(i), iNeighbors.get(j), jNeighbors.get(k)), sortedPoints) ;
					}
			}
		}

		chrono.stop() ;
		updateObservers(triangles.size() + " triangles determined in " + chrono.recordedTime() + "ms") ;
	}

	public void sortedPointsToString()
	{
		for(int i = 0 ; i < sortedPoints.size() ; i++)
		{
			System.out.println("Point " + i + " : " + sortedPoints.get(i).x + " ; " + sortedPoints.get(i).y) ;
		}
	}

	public void linesToString()
	{
		for(int i = 0 ; i < lines.size() ; i++)
			System.out.println(lines.get(i).toString()) ;
	}

	public ArrayList<Segment> getLines()
	{
		return lines ;
	}

	public ArrayList<Triangle> getTriangles()
	{
		return  triangles.getTriangles() ;
	}
	
	public TriangleList getTriangleList()
	{
		return  triangles ;
	}
	
	public void printTriangles()
	{
		System.out.println(triangles.toString()) ;
	}
	
	public Domain getDomain()
	{
		return domain ;
	}
	
	/**
	 * Returns the text of the last triangle that has the fixed point as a vertex, or an empty
	 * string if none does.
	 */
	public String ltDebug()
	{
		String s = "" ;
		for (int i = 0 ; i < triangles.size() ; i++)
		{
			if(triangles.get(i).isAVertice(new Point(180,556.924)))
			{	s=triangles.get(i).toString() ;}
	
		}
		
		return s ;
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
		// Observers are called directly in registration order.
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
