package util;

/**
 * update is overloaded, so passing a bare null needs a cast to pick one.
 */
public interface Observer 
{
	/**
	 * Permet de spécifier une action à exécuter au moment de cet observer
	 * @param s String envoyée par l'observable
	 */
	public void update(String s);
	/**
	 * Permet de spécifier une action à exécuter au moment de cet observer
	 * @param d Double envoyée par l'observable
	 */
	public void update(Double d);
}
