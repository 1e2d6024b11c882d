/*
 * Holds an empty main plus two static helpers that return sample geometry chosen by a case number:
 * a PolygonDouble built from a vertex list, and a list of points for inner boundaries.
 */
package modele.maillage.mailleurNonStructure;

import java.util.ArrayList;

import modele.Point;

public class Run
{

	public static void main(String[] args)
	{
	}

	@SuppressWarnings("unused")
	private static PolygonDouble getPolygonDouble(int i)
	{
		ArrayList<Point> pts = new ArrayList<Point>() ;

		switch(i)
		{
		case 0 :
			// Case 0 builds the axis-aligned square with corners at 100 and 200.
			pts.add(new Point(100,100)) ;
			pts.add(new Point(200,100)) ;
			pts.add(new Point(200,200)) ;
			pts.add(new Point(100,200)) ;
			break ;

		case 1 :

			int[] xPoints1 = new int[4];
			int[] yPoints1 = new int[4];
			xPoints1[0] = 10 ;
			yPoints1[0] = 10 ;
			xPoints1[1] = 510 ;
			yPoints1[1] = 10 ;
			xPoints1[2] = 410 ;
			yPoints1[2] = 510 ;
			xPoints1[3] = 110 ;
			yPoints1[3] = 510 ;

			break ;

		case 2 :

			int[] xPoints2 = new int[5];
			int[] yPoints2 = new int[5];
			xPoints2[0] = 10 ;
			yPoints2[0] = 10 ;
			xPoints2[1] = 510 ;
			yPoints2[1] = 10 ;
			xPoints2[2] = 410 ;
			yPoints2[2] = 510 ;
			xPoints2[3] = 310 ;
			yPoints2[3] = 210 ;
			xPoints2[4] = 10 ;
			yPoints2[4] = 510 ;

			break ;
		case 3 :
			int[] xPoints3 = new int[4];
			int[] yPoints3 = new int[4];
			xPoints3[0] = 200 ;
			yPoints3[0] = 100 ;
			xPoints3[1] = 400 ;
			yPoints3[1] = 100 ;
			xPoints3[2] = 400 ;
			yPoints3[2] = 200 ;
			xPoints3[3] = 200 ;
			yPoints3[3] = 200 ;
			break ;
		}

		PolygonDouble p = new PolygonDouble(pts) ;

		return p ;
	}
	
	@SuppressWarnings("unused")
	private static ArrayList<Point> getInside(int i)
	{
		ArrayList<Point> inside = new ArrayList<Point>() ;
		
		// Any case other than 0, 1 or 2 returns an empty list.
		switch(i)
		{
		case 0:
			// Case 0 gives eight points around the square 110..210: corners and edge midpoints in
			// order.
			inside.add(new Point(110,110)) ;
			inside.add(new Point(160,110)) ;
			inside.add(new Point(210,110)) ;
			inside.add(new Point(210,160)) ;
			inside.add(new Point(210,210)) ;
			inside.add(new Point(160,210)) ;
			inside.add(new Point(110,210)) ;
			inside.add(new Point(110,160)) ;
			break ;
			
		case 1:
			// Case 1 gives a diamond centred on (120,160) with half-diagonals of 50.
			inside.add(new Point(120,110)) ;
			inside.add(new Point(170,160)) ;
			inside.add(new Point(120,210)) ;
			inside.add(new Point(70,160)) ;
			break;
			
			
		case 2:
			// Case 2 gives a seven-point outline with a notch rising to (20,10).
			inside.add(new Point(0,0)) ;
			inside.add(new Point(10,0)) ;
			inside.add(new Point(20,10)) ;
			inside.add(new Point(30,0)) ;
			inside.add(new Point(40,0)) ;
			inside.add(new Point(40,30)) ;
			inside.add(new Point(0,30)) ;
			break ;
		}
			
		return inside ;
	}
}
