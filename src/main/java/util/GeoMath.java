package util;

import java.awt.geom.Point2D;

import modele.Segment;

public class GeoMath
{
	// Arrondi a n decimales
	public static double round(double value, int n)
	{
		double puissance = Math.pow(10, n);
		return Math.round(value * puissance) / puissance;
	}
	
	public static int toInt(double value)
	{
		return (int) Math.round(value);
	}
	
	/**
	 * Vrai si le seul point commun des deux segments est une extremite de chacun (comparee a pres decimales)
	 */
	public static boolean strictIntersection(Segment l1, Segment l2, int pres)
	{
		double[][] ends1 = {{l1.x1, l1.y1}, {l1.x2, l1.y2}};
		double[][] ends2 = {{l2.x1, l2.y1}, {l2.x2, l2.y2}};
		int communes = 0;
		int i1 = 0;
		int i2 = 0;
		for (int i = 0; i < 2; i++)
		{
			for (int j = 0; j < 2; j++)
			{
				if (round(ends1[i][0], pres) == round(ends2[j][0], pres) && round(ends1[i][1], pres) == round(ends2[j][1], pres))
				{
					communes++;
					i1 = i;
					i2 = j;
				}
			}
		}
		if (communes != 1)
			return false;
		// vecteurs partant de l'extremite commune
		double ax = ends1[1 - i1][0] - ends1[i1][0];
		double ay = ends1[1 - i1][1] - ends1[i1][1];
		double bx = ends2[1 - i2][0] - ends2[i2][0];
		double by = ends2[1 - i2][1] - ends2[i2][1];
		double sinus = (ax * by - ay * bx) / (Math.sqrt(ax * ax + ay * ay) * Math.sqrt(bx * bx + by * by));
		// colineaires et dans le meme sens : les segments se recouvrent
		return round(sinus, pres) != 0 || dot(ax, ay, bx, by) < 0;
	}
	
	// Cercle circonscrit : {x du centre, y du centre, rayon}
	public static double[] getCircumCircle(double ax, double ay, double bx, double by, double cx, double cy)
	{
		double d = 2 * (ax * (by - cy) + bx * (cy - ay) + cx * (ay - by));
		double a2 = ax * ax + ay * ay;
		double b2 = bx * bx + by * by;
		double c2 = cx * cx + cy * cy;
		double x = (a2 * (by - cy) + b2 * (cy - ay) + c2 * (ay - by)) / d;
		double y = (a2 * (cx - bx) + b2 * (ax - cx) + c2 * (bx - ax)) / d;
		double[] cercle = {x, y, Math.sqrt((ax - x) * (ax - x) + (ay - y) * (ay - y))};
		return cercle;
	}
	
	// Angle en a entre a->b et a->c, en degres
	public static double getAbsAngle(Point2D.Double a, Point2D.Double b, Point2D.Double c)
	{
		double ux = b.x - a.x;
		double uy = b.y - a.y;
		double vx = c.x - a.x;
		double vy = c.y - a.y;
		return Math.abs(Math.atan2(ux * vy - uy * vx, dot(ux, uy, vx, vy))) * 180 / Math.PI;
	}
	
	public static double norme(Point2D.Double a, Point2D.Double b)
	{
		return a.distance(b);
	}
	
	public static double dot(double x1, double y1, double x2, double y2)
	{
		return x1 * x2 + y1 * y2;
	}
}
