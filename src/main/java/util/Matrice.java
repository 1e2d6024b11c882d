/*
 * Square matrix of doubles with row and column operations, a determinant by elimination, and
 * Gauss-Jordan inversion. Inversion works on a copy beside an identity matrix, either on one
 * thread or with CalculateurInverse workers. Each row operation applied to the copy is applied the
 * same way to the companion matrix, so once the copy becomes the identity the companion holds the
 * inverse. The threaded variant hands each pivot column to the workers and waits on ThreadsCalcul
 * flags before moving on; it then normalizes rows and clears above the diagonal itself.
 */
package util;

import java.util.ArrayList;
import java.util.Random;

/*
 * Classe Matrice
 * 
 * Fonctionnement avec des tableaux 
 */

public class Matrice
{
	public static final int decimalArrondi = 20;
	
	private double[][] valeurs;
	private int dimension;

	public Matrice(double[][] array)
	{
		// The side comes from the row count, and only the leading dimension × dimension block is
		// copied into a new array.
		this.dimension = array.length;
		this.valeurs = new double[dimension][dimension];
		
		for(int i = 0; i<dimension; i++)
		{
			for(int j = 0; j<dimension; j++)
			{
				this.valeurs[i][j] = array[i][j];
			}
		}
	}

	public Matrice(Matrice matrice)
	{
		this.dimension = matrice.getDimension();
		this.valeurs = new double[dimension][dimension];
		
		for(int i = 0; i<dimension; i++)
		{
			for(int j = 0; j<dimension; j++)
			{
				this.valeurs[i][j] = matrice.get(i, j);
			}
		}		
	}
	
	public double get(int i, int j)
	{
		return valeurs[i][j];
	}
	
	public void set(int i, int j, double value)
	{
		valeurs[i][j] = value;
	}

	public int getDimension()
	{
		return dimension;
	}
	
	/*
	 * Gauss transformations
	 */
	//Fait l'opération : colonne_n = colonne_n - alpha*colonne_p
	public void opColonne(int n, int p, double alpha)
	{
		for(int i = 0; i < dimension; i++)
		{
			valeurs[i][n] = valeurs[i][n] - alpha*valeurs[i][p];
		}
	}
	
	//Fait l'opération : ligne_n = ligne_n - alpha*ligne_p
	public void opLigne(int n, int p, double alpha)
	{
		for(int j = 0; j < dimension; j++)
		{
			valeurs[n][j]= valeurs[n][j] - alpha*valeurs[p][j];
		}
	}
	
	public void echangerLigne(int n, int p)
	{
		double ech = 0;
		for(int j = 0; j < dimension; j++)
		{
			ech = valeurs[n][j];
			valeurs[n][j] = valeurs[p][j];
			valeurs[p][j] = ech;
		}
	}
	
	public void diviserLigne(int i, double alpha)
	{
		for(int j = 0; j < dimension; j++)
		{
			valeurs[i][j] = valeurs[i][j]/alpha;
		}
	}
	
	public double getDet()
	{
		double det = 1;
		
		Matrice copy = new Matrice(this);
		int ligneEchangee;
		
		// Forward elimination on a copy. Each swap flips the sign, and the determinant ends as the
		// signed product of the diagonal. For example, [[0,2],[3,4]] swaps rows (det = -1), has
		// nothing to clear, and the diagonal 3·2 gives -6.
		for(int n = 0; n < dimension-1; n++)//Boucle sur les colonnes
		{
			ligneEchangee = n;
			
			// An all-zero row or column makes the determinant 0. This is checked at every column
			// because elimination can create one.
			if(copy.possedeUneColonneNulle() || copy.possedeUneLigneNulle())
			{
				return 0;
			}
			
			if(copy.get(n, n)==0)
			{
				// The loop does not stop at the first hit, so the last nonzero row below the pivot
				// is the one swapped in.
				for(int i = n+1; i < dimension;i++)
				{
					if(copy.get(i, n)!=0)
					{
						ligneEchangee = i;
					}
				}
				if(ligneEchangee == n)
				{
					return 0;
				}
				copy.echangerLigne(n, ligneEchangee);
				det = det * (-1);
			}
			//On démarre le pivot
			for(int i = n+1; i < dimension; i++)
			{
				// Factor row i / pivot makes entry (i, n) zero. The pivot is nonzero here.
				copy.opLigne(i, n, copy.get(i, n)/copy.get(n, n));
			}
		}
		
		for(int i = 0; i < dimension; i++)
		{
			det *= copy.get(i, i);
		}
		return det;
	}
	
	public void arrondir()
	{
		for(int i = 0; i < dimension; i++)
		{
			for(int j = 0; j<dimension; j++)
			{
				// Rounds to decimalArrondi places: scale by a power of ten, round to the nearest
				// integer, then scale back.
				valeurs[i][j]=Math.rint((valeurs[i][j])*Math.pow(10,decimalArrondi))/Math.pow(10,decimalArrondi);
			}
		}
	}
	
	public boolean ligneNulle(int n)
	{
		boolean answer = true;
		
		for(int i = 0; i < dimension;i++)
		{
			if(valeurs[n][i]!=0)
			{
				return false;
			}
		}
		
		return answer;
	}
	
	public boolean colonneNulle(int n)
	{
		boolean answer = true;
		
		for(int i = 0; i < dimension;i++)
		{
			if(valeurs[i][n]!=0)
			{
				return false;
			}
		}
		
		return answer;
	}
	
	/**
	 * Stops at the first all-zero row. An empty matrix gives false.
	 */
	public boolean possedeUneLigneNulle()
	{
		boolean ligneNulle = false;
		
		for(int i = 0; i<dimension; i++)
		{
			ligneNulle = true;
			
			for(int j = 0; j<dimension; j++)
			{
				if(valeurs[i][j]!=0)
				{
					ligneNulle = false;
				}
			}
			if(ligneNulle)
			{
				return ligneNulle;
			}
		}
		return ligneNulle;
	}
	
	public boolean possedeUneColonneNulle()
	{
		boolean colonneNulle = false;
		
		for(int j = 0; j<dimension; j++)
		{
			colonneNulle = true;
			
			for(int i = 0; i<dimension; i++)
			{
				if(valeurs[i][j]!=0)
				{
					colonneNulle = false;
				}
			}
			if(colonneNulle)
			{
				return colonneNulle;
			}
		}
		return colonneNulle;
	}
	
	
	
	//Permet de déterminer l'inverse en utilisant plusieurs threads pour le calcul
	public Matrice getInv(int nbThread) throws Exception
	{
		// The workers share copy and inverse directly, so both must exist before the threads
		// start.
		Matrice inverse = getIdentity(dimension);
		Matrice copy = new Matrice(this);
		
		int numeroColonne = -1;
		
		ThreadsCalcul etats = new ThreadsCalcul(nbThread);
		
		ArrayList<CalculateurInverse> calculateurs = new ArrayList<CalculateurInverse>();
		
		for(int i = 0; i<nbThread;i++)
		{
			CalculateurInverse calculateur = new CalculateurInverse(copy,inverse, i, etats);
			calculateurs.add(calculateur);
		}
		
		for(int i=0; i<calculateurs.size(); i++)
		{
			calculateurs.get(i).start();
		}
		
		// Flags start true, so the first wait passes at once. Each later pass waits for the
		// previous column to finish, then clears the flags and gives the next column index to
		// every worker. The wait after the loop lets the last column finish.
		while(numeroColonne < dimension-1)
		{
			numeroColonne++;
			
			//Attendre que tous les threads aient terminé
			while(!etats.allTrue())
			{
				Thread.sleep(5);
				
			}
			etats.resetEtats();
			
			//Opérer sur toutes les valeurs en-dessous du pivot :
			for(int i = 0; i < calculateurs.size();i++)
			{
				calculateurs.get(i).setColonne(numeroColonne);
				calculateurs.get(i).setContinuer(true);
			}
			
			System.out.println(numeroColonne);
		}
		
		//Attendre la dernière colonne, puis arrêter les threads
		while(!etats.allTrue())
		{
			Thread.sleep(5);
		}
		for(int i=0; i<calculateurs.size(); i++)
		{
			// Interrupting makes each worker's current or next sleep throw, which ends its run
			// loop.
			calculateurs.get(i).interrupt();
		}
		
		copy.afficherConsole();
		
		//Normaliser chaque ligne puis éliminer au-dessus de la diagonale
		for(int n = dimension-1; n >= 0; n--)
		{
			// Copy is upper triangular here. Working from the last row up, row n is scaled so its
			// pivot becomes 1, then subtracted from each row above using that row's entry as the
			// factor. Inverse is divided before copy because copy's pivot is 1 after its own
			// division.
			inverse.diviserLigne(n, copy.get(n, n));
			copy.diviserLigne(n, copy.get(n, n));
			for(int i = 0; i < n; i++)
			{
				inverse.opLigne(i, n, copy.get(i, n));
				copy.opLigne(i, n, copy.get(i, n));
			}
		}
		return inverse;
	}
	
	public Matrice getInv() throws Exception
	{
		//On met une matrice identité de la bonne taille sous la matrice
		Matrice inverse = getIdentity(dimension);
		
		//On effectue une première série d'opérations : élimination en dessous de la diagonale
		//Copie pour ne pas modifier la matrice
		Matrice copy = new Matrice(this);
		
		//Le changement de ligne s'adapte à chaque colonne
		int ligneEchangee;
		
		// Forward pass: for each column, ensure a nonzero pivot by swapping with a lower row, then
		// clear every entry below it.
		for(int n = 0; n < dimension; n++)
		{
			ligneEchangee = n;
			
			// The whole column is checked, rows above included. If it is zero throughout, no pivot
			// can exist.
			if(copy.colonneNulle(n))
			{
				throw new Exception("Matrice non inversible");
			}
			
			if(copy.get(n, n)==0)
			{
				for(int i = n+1; i<dimension; i++)
				{
					if(copy.get(i, n)!=0)
					{
						ligneEchangee = i;
					}
				}
				if(ligneEchangee == n)
				{
					throw new Exception("Matrice non inversible");
				}
				copy.echangerLigne(n, ligneEchangee);
				// The same swap on inverse keeps both matrices under one sequence of row
				// operations.
				inverse.echangerLigne(n, ligneEchangee);
			}
			
			//Opérer sur toutes les valeurs en-dessous du pivot :
			for(int i = n+1; i < dimension;i++)
			{
				//Vu qu'il n'y a que les éléments en-dessous de la diagonale qui sont considérés, la ligne à opérer est le numéro de la colonne plus 1
				if((copy.get(i, n))!=0)
				{
					// Inverse first, because updating copy zeroes copy(i, n), which the factor is
					// read from.
					inverse.opLigne(i, n, copy.get(i, n)/copy.get(n, n));
					copy.opLigne(i, n, copy.get(i, n)/copy.get(n, n));
				}
			}
		}
		
		// 2e boucle : élimination au-dessus de la diagonale
		for(int n=dimension-1; n > 0; n--)
		{
			// Backward pass: each column is cleared above its pivot, from the last column
			// leftward. For example, [[2,1],[4,3]] leaves the forward pass as copy [[2,1],[0,1]]
			// and inverse [[1,0],[-2,1]]. Row 0 then loses row 1, giving [[2,0],[0,1]] and
			// [[3,-1],[-2,1]].
			for(int i = 0; i<n; i++)
			{
				if((copy.get(i, n))!=0)
				{
					inverse.opLigne(i, n, copy.get(i, n)/copy.get(n, n));
					copy.opLigne(i, n, copy.get(i, n)/copy.get(n, n));
				}
			}
		}

		for(int i = 0; i<dimension; i++)
		{
			// Dividing by the diagonal turns copy into the identity. In the example, row 0 divided
			// by 2 gives the inverse [[1.5,-0.5],[-2,1]]. Inverse goes first for the same reason
			// as above.
			inverse.diviserLigne(i, copy.get(i, i));
			copy.diviserLigne(i, copy.get(i, i));
		}
		return inverse;
	}
	
	public Matrice getTransposee()
	{
		Matrice transposee = Matrice.getNull(dimension, dimension);
		
		for(int i = 0; i<dimension; i++)
		{
			for(int j = 0; j<dimension; j++)
			{
				transposee.set(i, j, this.get(j, i));
			}
		}
		
		return transposee;
	}
	
	public boolean zeroSurDiagonale()
	{
		boolean answer=false;
		
		for(int i = 0; i<dimension; i++)
		{
			if(valeurs[i][i]==0)
			{
				answer=true;
			}
		}
		
		return answer;
	}
	
	public void afficherConsole()
	{
		String s = "";
		
		
		for(int i = 0; i<dimension; i++)
		{
			s="";
			for(int j = 0; j<dimension; j++)
			{ 
				s+=get(i, j)+" ";
			}
			System.out.println(s);
		}
		System.out.println("----------------------------------");
	}
	
	/*
	 * Static
	 */
	public static Matrice getNull(int m, int n)
	{
		double[][] values = new double[m][n];
		
		for(int i = 0; i < m; i++)
		{
			for(int j = 0; j < n; j++)
			{
				values[i][j] = 0;
			}
		}
		
		return new Matrice(values);
	}
	
	public static Vecteur getMultiplication(Matrice matrice, Vecteur vecteur)
	{
		// Both loops run to the vector's size, so answer[i] is the dot product of row i's leading
		// entries with the vector.
		double[] answer = new double[vecteur.getDimension()];
		
		//Initialiser à zéro
		for(int i = 0; i<answer.length; i++)
		{
			answer[i]=0;
		}
		
		for(int i = 0; i<vecteur.getDimension(); i++)
		{
			for (int j = 0; j < vecteur.getDimension(); j++)
			{
				answer[i] += matrice.get(i, j)*vecteur.get(j);
			}
		}
		return new Vecteur(answer);
	}

	public static Matrice getMultiplication(Matrice m1, Matrice m2)
	{
		double[][] answer = new double[m1.getDimension()][m2.getDimension()];
		
		//Question peu être se poser sur les dimensions à entrer si les matrices ne sont pas carrées
		for(int i = 0; i < m1.getDimension(); i++)
		{
			for(int j = 0; j < m2.getDimension(); j++)
			{
				for(int k = 0; k < m1.getDimension(); k++)
				{
					answer[i][j] = answer[i][j]+ (m1.get(i, k)*m2.get(k, j));
				}
			}
		}
		
		return new Matrice(answer);
	}
	
	public static Matrice getIdentity(int n)
	{
		double[][] values = new double[n][n];
		
		for(int i = 0; i<n; i++)
		{
			for(int j = 0; j<n;j++)
			{
				if(i==j)
				{
					values[i][j]=1;
				}
				else
				{
					values[i][j]=0;
				}
			}
		}
		
		return new Matrice(values);
	}
	
	public static Matrice getRandomMatrice(int n)
	{
		double[][] values = new double[n][n];
		Random random = new Random();
		
		for(int i = 0; i < n; i++)
		{
			for(int j = 0; j < n; j++)
			{				
				// Each entry is a fraction in [0, 1) times an integer from 0 to 999, with a random
				// sign, so it lies strictly between -999 and 999.
				double a = random.nextDouble();
				a *= random.nextInt(1000);
				boolean b = random.nextBoolean();
				if(b)
				{
					a=-a;
				}
				
				values[i][j] = a;
			}
		}
		
		return new Matrice(values);
	}
	
	public static Matrice getInv2x2(Matrice matrice)
	{
		double[][] inverse = new double[2][2];
		Matrice MInverse = new Matrice(inverse);
		
		double det = getDet2x2(matrice);
		
		// Adjugate divided by the determinant. For example, [[1,2],[3,4]] has det -2 and gives
		// [[-2,1],[1.5,-0.5]].
		MInverse.set(0, 0, matrice.get(1, 1)/det);
		MInverse.set(0, 1, -matrice.get(0, 1)/det);
		MInverse.set(1, 0, -matrice.get(1, 0)/det);
		MInverse.set(1, 1, matrice.get(0, 0)/det);
		
		return MInverse;
	}
	
	public static double getDet2x2(Matrice matrice)
	{
		return (matrice.get(0, 0)*matrice.get(1, 1))-(matrice.get(0, 1)*matrice.get(1, 0));
	}
}
