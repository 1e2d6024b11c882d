package modele.maillage.mailleurNonStructure;

import java.util.ArrayList;

import modele.Point;

/**	Donne l'espacement souhaité entre les points du maillage,
 * selon le type d'évolution choisi.
 */
public class Evolution
{
	private EvolutionType type ;

	// Distance constante du cas uniforme
	private double distance ;

	public Evolution(EvolutionType type, ArrayList<Point> inside)
	{
		this.type = type ;

		switch(type)
		{
		case uniform :
		default :
			// longueur moyenne des arêtes du contour intérieur
			distance = new PolygonDouble(inside).meanDistance() ;
			break ;
		}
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
