/*
 * Scatters random points inside a domain until placement stalls, starting from the domain's outer
 * then inner boundary points. Each candidate is drawn uniformly in the bounding box of the outer
 * polygon. It is kept only if the domain contains it, it is at least evo.dist from every point so
 * far, and no outer or inner edge is nearer than evo.distInside. A counter of consecutive
 * too-close candidates ends the loop when it reaches antiBloc, and each accepted point resets it.
 */
package modele.maillage.mailleurNonStructure;

import java.util.ArrayList;
import java.util.Random;

import modele.Point;
import modele.Segment;

import util.Chronometre;
import util.Observable;
import util.Observer;

/**	Permet de générer les points de maillages
 * Selon la densité désiré pour ce maillage.
 */
public class PointsGenerator implements Observable
{
	private double minX ;
	private double maxX ;
	private double minY ; 
	private double maxY ;

	private Domain domain ;

	private ArrayList <Point> points ;

	private Random random ;

	/**
	 * Number of consecutive too-close candidates after which generation stops.
	 */
	private int antiBloc ;
	/**
	 * Consecutive too-close candidates; only genOnePoint changes it.
	 */
	private int count ;

	private Chronometre chrono ;
	
	private Evolution evo ;

	// Observable
	private ArrayList<Observer> listObs ;

	public PointsGenerator(Domain domain, Evolution evo, int antiBloc)
	{
		this.antiBloc = antiBloc ;
		this.domain = domain ;

		minX = domain.getOutside().getMinX() ;
		maxX = domain.getOutside().getMaxX() ;
		minY = domain.getOutside().getMinY() ;
		maxY = domain.getOutside().getMaxY() ;

		random = new Random() ;
		
		points = new ArrayList<>() ;
		
		ArrayList<Point> outsidePoints = domain.getOutsidePoints() ;
		ArrayList<Point> insidePoints = domain.getInsidePoints() ;
		
		for(int i = 0 ; i < outsidePoints.size() ; i++ )
			points.add(outsidePoints.get(i)) ;
		
		for(int j = 0 ; j < insidePoints.size() ; j++ )
			points.add(insidePoints.get(j)) ;
		
		this.evo = evo ;
		
		chrono = new Chronometre() ;

		listObs = new ArrayList<>() ;
	}



	public void genAllPoints()
	{
		updateObservers("Mesh domain points generation...") ;
		chrono.start() ;
		// Candidates outside the domain or too near a boundary leave count unchanged, so only
		// crowding ends the loop; with antiBloc 0 or less no candidate is tried.
		while(count < antiBloc)
		{
			genOnePoint() ;
		}
		chrono.stop() ;
		updateObservers(points.size() + " points generated in " + chrono.recordedTime() + "ms") ;

	}

	private void genOnePoint()
	{
		double x = minX + random.nextDouble() * (maxX - minX) ;
		double y = minY + random.nextDouble() * (maxY - minY) ;
		double distance = 0;

		// Si le point est dans le domaine
		Point potentialPoint = new Point(x,y) ;
		
		if(domain.contains(potentialPoint))
		{	
			distance = evo.dist(potentialPoint);
			// A distance of 0 or less makes farFromOthers accept any point.
			if(farFromOthers(potentialPoint, distance))
			{
				// Si le point est à une distance suffisante des bords
				int[] bounds = farFromBoundary(potentialPoint) ;
				// bounds[0] becomes 1 as soon as one edge is too near; bounds[1] and bounds[2]
				// name that edge but are not read here.
				if(bounds[0] == 0)
				{
					points.add(potentialPoint) ;
					count = 0 ;
				}
			}
			else
				count++ ;
		}
	}

	// Si ce point a une distance suffisante des autres points
	private boolean farFromOthers(Point p, double distance)
	{
		boolean answer = true ;
		if(distance > 0)
		{
			// Stops at the first point closer than distance; a point at exactly that distance is
			// still far enough.
			for( int i=0 ; i < points.size() && answer; i++)
				if(p.distance(points.get(i).x,points.get(i).y) < distance)
					answer = false ;
		}
		return answer ;
	}

	// Si le point est à une distance suffisante des bords
	private int[] farFromBoundary(Point p)
	{
            int pres = 6;
		double d1, d2 ;
		// Clearance required at p from every boundary edge.
		double newD = evo.distInside(p) ;

		int[] answer = new int[3] ;
		answer[0] = 0 ;

		//par rapport au polygone extérieur
		for(int i = 0 ; i < domain.getOutsideLines().size() && answer[0] == 0 ; i ++)
		{
			d1 = domain.getOutsideLines().get(i).getDistance(p,pres) ;
	
			// A getDistance result of -1.0 is skipped, so that edge never rejects the point.
			if(d1 < newD && !(d1 == -1.0))
			{
				answer[0] = 1 ;
				answer[1] = i ;
				answer[2] = -1 ;
			}
		}
		
		// Inner edges are only checked when no outer edge has already failed.
		for(int i = 0 ; i < domain.getInsideLines().size() && answer[0] == 0 ; i ++)
		{
			
			d2 = domain.getInsideLines().get(i).getDistance(p,pres) ;
			
			if(d2 < newD && !(d2 == -1.0))
			{
				answer[0] = 1 ;
				answer[1] = -1 ;
				answer[2] = i ;
			}
		}

		return answer ;
	}


	public ArrayList<Point> getPoints()
	{
		return points ;
	}



	public void pointsToString()
	{
		for(int i=0 ; i<points.size() ; i++)
			System.out.println("PGpoint n\ufffd" + i + " : " + points.get(i).toString()) ;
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
