/*
 * Worker thread for the threaded inverse. Each time it is released, it clears its share of the
 * entries below pivot column colonne in both shared matrices. It then sets its own done flag and
 * goes back to polling every 10 ms.
 */
package util;

public class CalculateurInverse extends Thread
{
	private int colonne = 0;
	private Matrice copy;
	private Matrice inverse;
	private int numero;
	private ThreadsCalcul etats;
	
	private volatile boolean continuer;
	
	public CalculateurInverse(Matrice copy, Matrice inverse, int numero, ThreadsCalcul e)
	{
		this.copy = copy;
		this.inverse = inverse;
		this.numero = numero;
		this.etats = e;
	}
	
	@Override
	public void run()
	{
		while(true)
		{
			if(continuer == true)
			{
				// a is the slice size. For example, with dimension 10, colonne 2 and three
				// threads, a = 2: thread 0 takes row 3, thread 1 rows 4–5, and the last thread
				// rows 6–9.
				int a = (copy.getDimension() - colonne)/etats.nbThread();
				
				int fin;
				if(numero == etats.nbThread()-1)
				{
					fin = copy.getDimension();					
				}
				else
				{
					fin = colonne+ (numero + 1)*a;
				}
				
				for(int i = Math.max(colonne + 1, colonne + numero*a); i < fin; i++)
				{
					// Inverse is updated first because the copy update zeroes copy(i, colonne),
					// which the factor is read from.
					inverse.opLigne(i, colonne, (copy.get(i, colonne)/copy.get(colonne, colonne)));
					copy.opLigne(i, colonne, (copy.get(i, colonne)/copy.get(colonne, colonne)));
				}
				continuer = false;
				etats.setEtat(true, numero);
			}
			else
			{
				try 
				{
					sleep(10);
				} catch (InterruptedException e) 
				{
					return;
				}
			}
		}
	}
	
	public void setColonne(int colonne)
	{
		this.colonne = colonne;
	}
	
	public void setContinuer(boolean continuer)
	{
		this.continuer = continuer;
	}
}
