/*
 * Stopwatch built on Date. getTime reads elapsed time live. pause folds the elapsed span into mem
 * and clears debut, so later reads stay frozen. A new start resumes counting on top of mem.
 */
package util;

import java.util.Date;

public class Chronometre 
{

	private Date debut;
	private Date fin;
	
	private long mem;
	
	public Chronometre() 
	{
		
	}
	
	public void start()
	{
		debut = new Date();
	}
	
	public void stop()
	{
		fin = new Date();
	}
	
	public void pause()
	{
		stop();
		mem = (recordedTime());
		debut = null;
	}
	
	public long getTime()
	{
		Date intermediaire = new Date();
		long time = mem;
		if(debut != null)
		{
			time = intermediaire.getTime() - debut.getTime() + mem;
		}
		return time;
	}
	
	public void reset()
	{
		debut = new Date();
		fin = null;
		mem = 0;
	}
	
	public long recordedTime()
	{
		long recorded = mem;
		if(debut != null && fin != null)
		{
			recorded = fin.getTime() - debut.getTime() + mem;
		}
		return recorded;
	}
}
