/*
 * Orders points by y alone, returning 0 when the y values match, whatever their x.
 */
package modele.maillage.mailleurNonStructure;

import java.awt.geom.Point2D;
import java.util.Comparator;

public class SortY implements Comparator <Point2D.Double>
{

	public int compare(Point2D.Double p1, Point2D.Double p2)
	{
		int n = 0 ;
		if (p1.y < p2.y)
			n = -1 ;
		else if (p1.y > p2.y)
			n = 1 ;
		return n ;
	}
}
