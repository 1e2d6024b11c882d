package modele.maillage.mailleurNonStructure;

import java.util.ArrayList;

import modele.Point;

/**	Donne l'espacement souhaité entre les points du maillage,
 * selon le type d'évolution choisi.
 */
public class Evolution
{
	// Distance constante du cas uniforme (le seul type d'évolution)
	private double distance ;

	public Evolution(EvolutionType type, ArrayList<Point> inside)
	{
		// longueur moyenne des arêtes du contour intérieur
		distance = new PolygonDouble(inside).meanDistance() ;
	}

	// Distance souhaitée autour du point p (p peut être null dans le cas uniforme)
	public double dist(Point p)
	{
		return distance ;
	}

	// Distance souhaitée autour du point (x, y)
	public double dist(double x, double y)
	{
		return distance ;
	}

	// Distance qu'un nouveau point doit garder avec les bords du domaine
	public double distInside(Point p)
	{
		return distance ;
	}
}
