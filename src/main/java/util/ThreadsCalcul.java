/*
 * Shared done flags, one per worker thread. Workers set theirs through setEtat, and the
 * coordinator polls allTrue and clears them with resetEtats before each column.
 */
package util;

public class ThreadsCalcul 
{
	private boolean[] etats;
	
	public ThreadsCalcul(int nbThread)
	{
		etats = new boolean[nbThread];
		
		// All flags start true, so the coordinator's first wait returns at once.
		for(int i=0; i < etats.length;i++)
		{
			etats[i]=true;
		}
	}
	
	public synchronized void setEtat(boolean etat, int position)
	{
		this.etats[position]=etat;
	}
	
	public synchronized boolean allTrue()
	{
		boolean answer = true;
		
		for(int i = 0; i<etats.length; i++)
		{
			if(etats[i]==false)
			{
				return false;
			}
		}
		return answer;
	}
	
	public void resetEtats()
	{
		for(int i=0; i<etats.length; i++)
		{
			etats[i]=false;
		}
	}
	
	public int nbThread()
	{
		return etats.length;
	}
}
