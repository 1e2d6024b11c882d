package modele.maillage.mailleurNonStructure;

import java.awt.geom.Point2D;
import java.util.Comparator;

public class SortX implements Comparator <Point2D.Double>
{

	/**
	 * Orders by x, then by y when x is equal; returns 0 only when both coordinates match.
	 */
	public int compare(Point2D.Double p1, Point2D.Double p2)
	{
		int n = 0 ;
		if (p1.x < p2.x)
			n = -1 ;
		else if (p1.x == p2.x)
		{
			if(p1.y < p2.y)
				n = -1 ;
			else if(p1.y > p2.y)
				n = 1 ;
		}
		else
			n = 1 ;
		return n ;
	}
	
   /**
    * Sorts the int array in place between start and end, both inclusive; does nothing when start
    * >= end.
    */
   public static void quicksort(int[] tableau, int start, int end)
   {
     if (start < end)
     {
       int indicePivot = partition(tableau, start, end);
       quicksort(tableau, start, indicePivot - 1);
       quicksort(tableau, indicePivot + 1, end);
     }
   }
 
   public static int partition(int[] t, int start, int end)
   {
     int valeurPivot = t[start]; // Toujours le premier élément
     int d = start + 1; // indice de départ à partir de la gauche
     int f = end; // indice de départ à partir de la droite
 
     // Trie du sous tableau autour du pivot
     while (d < f)
     {
       while (d < f && t[f] >= valeurPivot)
       {
         f--;
       }
       while (d < f && t[d] <= valeurPivot)
       {
         d++;
       }
       int temp = t[d];
       t[d] = t[f];
       t[f] = temp;
     }
     
     // Dernière inversion entre le pivot et l'élément le plus à gauche de la
     // moitié droite du sous tableau en cours de vérification.
     if (t[d] > valeurPivot)
     {
       d--;
     }
     // Stepping d back when t[d] exceeds the pivot keeps larger values to its right. With {5,3,8},
     // pivot 5 ends at index 1, giving {3,5,8}.
     t[start] = t[d];
     t[d] = valeurPivot;
 
     return d;
   }
 
}
