/*
 * Writes tab-separated tables of x, y and one or several values per point to a text file in the
 * save folder under the working directory. It prints the path when done, or the stack trace if the
 * file cannot be opened.
 */
package util;

import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class Export {

	public static void exportData(String name, double[] x, double[] y, double[] values)
	{
		// Rows past the shortest of the three arrays are dropped.
		int nbLines = Math.min(Math.min(x.length,y.length),values.length);
		
		try {
			// The file is created or truncated. If the save folder does not exist, PrintWriter
			// throws FileNotFoundException and nothing is written.
			String path = System.getProperty("user.dir")+"/save/"+name+".txt";
			PrintWriter writer = new PrintWriter(path);
			
			writer.println("x \t y \t value");
			
			for(int i = 0; i < nbLines;i++)
			{
				writer.println(getCleanString(x[i], y[i], values[i]));
			}
			
			writer.flush();
			writer.close();
			
			System.out.println("Fin d'\ufffdcriture des r\ufffdsultats. Adresse du fichier : "+path);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("Probl\ufffdme avec le PrintWriter de Exporter");
		}
	}
	
	private static String getCleanString(double x, double y, double value)
	{
		return x + "\t" + y + "\t" + value;
	}

	public static void exportData(String name, double[] x, double[] y, double[][] many_values) 
	{
		int nbLines = Math.min(Math.min(x.length,y.length),many_values.length);
		
		try {
			String path = System.getProperty("user.dir")+"/save/"+name+".txt";
			PrintWriter writer = new PrintWriter(path);
			
			writer.println("x \t y \t value");
			
			for(int i = 0; i < nbLines;i++)
			{
				writer.println(getCleanString(x[i], y[i], many_values[i]));
			}
			
			writer.flush();
			writer.close();
			
			System.out.println("Fin d'\ufffdcriture des r\ufffdsultats. Adresse du fichier : "+path);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("Probl\ufffdme avec le PrintWriter de Exporter");
		}
	}
	/**
	 * Every value, the last included, is followed by a tab, so each line ends with one. The header
	 * still names a single value column.
	 */
	private static String getCleanString(double x, double y, double[] values)
	{
		String s = x + "\t" + y + "\t";
		for(int j = 0; j < values.length;j++)
		{
			s += values[j] + "\t";
		}
		return s;
	}

}
