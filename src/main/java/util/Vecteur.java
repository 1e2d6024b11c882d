/*
 * Real vector of any size backed by a double array. It offers componentwise sum and product,
 * in-place scaling, norms, a dot product and a signed 2D angle. getVecteur turns a segment or two
 * points into the displacement between them.
 */
package util;

import java.io.Serializable;

import modele.Point;
import modele.Segment;

public class Vecteur implements Serializable
{
	private double[] valeurs;
	/**
	 * Every constructor keeps this equal to valeurs.length. size() reads the array and
	 * getDimension() reads this field.
	 */
	private int dimension;
	
	public Vecteur(double x, double y)
	{
		dimension = 2;
		valeurs = new double[2];		
		valeurs[0] = x;
		valeurs[1] = y;		
	}
	
	public Vecteur(double[] array)
	{
		this.dimension = array.length;
		this.valeurs = new double[dimension];
		
		for(int i = 0; i<dimension; i++)
		{
			this.valeurs[i] = array[i];
		}
	}
	
	public Vecteur(int n)
	{
		dimension = n;
		valeurs = new double[n];
	}
	
	public void set(int i, double value)
	{
		valeurs[i] = value;
	}
	
	public static Vecteur somme(Vecteur v1, Vecteur v2)
	{
		// The length comes from v1, so v2 needs at least as many components.
		Vecteur somme = new Vecteur(v1.size());
		
		for(int i = 0; i < somme.size(); i++)
		{
			somme.set(i,v1.get(i) + v2.get(i));
		}
		
		return somme;
	}
	
	public static Vecteur prod(Vecteur v1, Vecteur v2)
	{
		Vecteur prod = new Vecteur(v1.size());
		
		for(int i = 0; i < prod.size(); i++)
		{
			prod.set(i,v1.get(i) * v2.get(i));
		}
		
		return prod;
	}
	
	/**
	 * Scales this vector in place and returns it, so no new vector is made.
	 */
	public Vecteur multiply(double scale)
	{
		for(int i = 0; i < size(); i++)
		{
			set(i,scale * valeurs[i]);
		}
		return this;
	}
	
	public double get(int i)
	{
		return valeurs[i];
	}
	
	public int size()
	{
		return valeurs.length;
	}
	
	public int getDimension()
	{
		return dimension;
	}
	
	public void afficherConsoleColonne()
	{
		for(int i = 0; i<dimension;i++)
		{
		System.out.println(valeurs[i]);
		}
	}
	
	public void afficherConsoleLigne(double arrondi)
	{
		String s = "";
		for(int i = 0; i<dimension;i++)
		{
		// arrondi is a scale, not a digit count. For example, 100 turns 3.14159 into
		// round(314.159)/100 = 3.14.
		s += Math.round(arrondi*valeurs[i])/arrondi + "   ";
		}
		System.out.println(s);
	}
	
	public double getNorme()
	{	
		double norme2=0;
		for(int i=0; i<dimension;i++)
		{
			norme2 += (this.get(i)*this.get(i));
		}

		return Math.sqrt(norme2);
	}
	
	public static Vecteur getVecteurNorme(Vecteur v)
	{
		Vecteur answer = new Vecteur(v.getDimension());
		
		double norme = v.getNorme();
		
		for(int i = 0; i<v.getDimension(); i++)
		{
			answer.set(i, v.get(i)/norme);
		}
		
		return answer;
	}
	
	public static double norme(double[] array)
	{
		double norme=0;
		
		for(int i=0; i<array.length; i++)
		{
			norme+=Math.pow(array[i], 2);
		}
		norme = Math.sqrt(norme);
		
		return norme;
	}
	
	public static Double pScal(Vecteur v1, Vecteur v2)
	{
		// Returns a boxed Double so that mismatched dimensions can give null.
		if(!(v1.getDimension()==v2.getDimension())) return null;
		
		double ps = 0;
		
		for(int i = 0; i<v1.getDimension(); i++)
		{
			ps +=v1.get(i)*v2.get(i);
		}
		
		return ps;
	}
	
	public static Double angle(Vecteur v1, Vecteur v2)
	{
		double angle = 0;
		
		double n1 = v1.getNorme();
		double n2 = v2.getNorme();
		
		double pscal = Vecteur.pScal(v1, v2);
		
		// This is the z part of the 2D cross product; its sign gives the direction, since acos
		// alone only yields 0 to π. For example, (1,0) and (0,-1) give s = -1 and cos = 0, so the
		// angle is -π/2.
		double s = (v1.get(0)*v2.get(1))-(v1.get(1)*v2.get(0));
		
		double cosAngle = pscal/(n1*n2); 
		
		if(s<0)
		{
			angle = - Math.acos(cosAngle);
		}
		else
		{
			angle = Math.acos(cosAngle);
		}
		//Si les deux vecteurs sont colinéaires
		if(!((angle>=-2*Math.PI)&&(angle<=2*Math.PI)))
		{
			
			angle = 0;
		}
		return angle;
	}
	
	public static Vecteur getVecteur(Segment s)
	{
		double[] coeffs = new double[2];
		
		coeffs[0] = s.getX2()-s.getX1();
		coeffs[1] = s.getY2()-s.getY1();
		
		return new Vecteur(coeffs);
	}
	
	public static Vecteur getVecteur(Point p1, Point p2)
	{
		Segment s = new Segment(p1, p2);
		return getVecteur(s);
	}

	public double[] getTab() 
	{
		// Returns the backing array itself, so writes through it change this vector.
		return valeurs;
	}
}
