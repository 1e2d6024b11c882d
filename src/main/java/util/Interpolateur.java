package util;

import java.util.ArrayList;

public class Interpolateur 
{
	/**
	 * Piecewise cubic: one cubic is fitted per window of 4 consecutive points, and each query
	 * averages the cubics covering it. dataX is expected in ascending order. Returns null when
	 * lengths differ, with fewer than 4 points, or when a window cannot be inverted.
	 */
	public static double[] interpolationCubic(double[] dataX, double[] dataY, double[] valX)
	{
		double[] answer = new double[valX.length];
		
		//Tailles cohérentes
		if (dataX.length != dataY.length)
		{
			return null;
		}
		if (dataX.length < 4)
		{
			return null;
		}
		
		//Déterminer les différentes matrices
		ArrayList<Matrice> matrices = new ArrayList<Matrice>();
		ArrayList<Vecteur> vecteurs = new ArrayList<Vecteur>();
		
		// n points give n-3 windows, and coeffs.get(i) fits dataX[i..i+3].
		for(int i = 0; i<dataX.length-3; i++)
		{
			double[][] tableau = new double[4][4];
			for(int j = 0; j<4; j++)
			{
				for(int k=0; k<4; k++)
				{
					// Row j is [1, x, x², x³] for x = dataX[i+j], so A·a = b yields the
					// coefficients in ascending powers.
					tableau[j][k] = Math.pow(dataX[i+j],k);
				}
			}
			Matrice A = new Matrice(tableau);
			matrices.add(A);
			
			//Vecteurs b
			double[] bvalues = new double[4];
			for(int j=0; j<4; j++)
			{
				bvalues[j] = dataY[i+j];
			}
			Vecteur b = new Vecteur(bvalues);
			vecteurs.add(b);
			
		}
		
		//Récupérer les inverses (P**-1)
		ArrayList<Matrice> inverses = new ArrayList<Matrice>();
		
		for(int i=0; i<matrices.size(); i++)
		{
			try {
				// Two equal x values in one window give equal rows, so getInv throws and the
				// method returns null.
				Matrice invA = matrices.get(i).getInv();
				inverses.add(invA);
			} catch (Exception e) 
			{
				e.printStackTrace();
				return null;
			}
		}
		
		//Récupérer les coefficients d'interpolation (vecteur a = P**-1 * b)
		ArrayList<Vecteur> coeffs = new ArrayList<Vecteur>();
		
		for(int i=0; i<vecteurs.size(); i++)
		{
			Vecteur coeff = Matrice.getMultiplication(inverses.get(i),vecteurs.get(i));
			coeffs.add(coeff);
		}
		
		//Déterminer par quelle sous-matrice il faut multiplier notre vecteur pour estimer les valeurs
		//Creer les vecteurs puissance x
		for(int i=0; i<valX.length; i++)
		{
			double[] puissancesX = new double[4];
			for(int j=0; j<4; j++)
			{
				puissancesX[j] = Math.pow(valX[i],j);
			}
			Vecteur Xpow = new Vecteur(puissancesX);
			boolean inside = false;
			for(int j=0; j<dataX.length; j++)
			{
				// An exact match returns the data value without evaluating any cubic.
				if(valX[i]==dataX[j])
				{
					answer[i]= dataY[j];
					inside= true;
				}
			}
			if (!inside)
			{
				if(valX[i] < dataX[1])
				{
					//on multiplie par le premier vecteur
					answer[i] = Vecteur.pScal(coeffs.get(0), Xpow);
				}
				else if(valX[i] > dataX[dataX.length-2])
				{
					//On multiplie par le dernier vecteur
					answer[i] = Vecteur.pScal(coeffs.get(coeffs.size()-1), Xpow);
				}
				else if (valX[i] > dataX[1] && valX[i] < dataX[2])
				{
					//approx polynome 0 et 1
					answer[i] = Vecteur.pScal(coeffs.get(0), Xpow);
					// With only 4 points there is one cubic, and 1 % 1 = 0 makes both terms the
					// same, so the average equals it.
					answer[i] += Vecteur.pScal(coeffs.get(1%(coeffs.size())), Xpow);
					answer[i] /= 2;
				}
				else if (valX[i] > dataX[dataX.length-3] && valX[i] < dataX[dataX.length-2])
				{
					//approx polynome dernier et avant dernier
					answer[i] = Vecteur.pScal(coeffs.get(coeffs.size()-1), Xpow);
					// The index is size-2, or 0 when only one cubic exists.
					answer[i] += Vecteur.pScal(coeffs.get(coeffs.size()-1-1%(coeffs.size())), Xpow);
					answer[i] /= 2;
				}
				else 
				{
					//Moyenne du milieu
					int indiceInf = 0;
					// indiceInf is the j with dataX[j] < x < dataX[j+1]. Windows indiceInf-2 to
					// indiceInf are the ones that contain that interval.
					for(int j = 2; j < dataX.length; j++)
					{
						if(valX[i] > dataX[j] && valX[i] < dataX[j+1])
						{
							indiceInf = j;
						}
					}
					answer[i] = Vecteur.pScal(coeffs.get(indiceInf-2), Xpow);
					answer[i] += Vecteur.pScal(coeffs.get(indiceInf-1), Xpow);
					answer[i] += Vecteur.pScal(coeffs.get(indiceInf), Xpow);
					
					answer[i] /= 3;
					
					
				}
			}
		}
		return answer;
	}
	
}
