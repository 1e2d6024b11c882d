package util;

import java.util.ArrayList;

/**
 * updateObservers is overloaded for String and Double, so a bare null argument needs a cast to
 * compile.
 */
public interface Observable 
{
	/**
	 * Ajoute un Observateur à la liste des observers
	 * @param o l'observer en question
	 */
	public void addObserver(Observer o);
	/**
	 * Ajoute plusieurs Observateurs à la liste des observers
	 * @param o les observers en question
	 */
	public void addObservers(ArrayList<Observer> o);
	/**
	 * Supprime un Observateur de la liste des observers
	 * @param o l'observer en question
	 */
	public void delObserver(Observer o);
	/**
	 * Permet à l'observateur d'effectuer une action
	 */
	public void updateObservers(String s);
	/*
	 * Permet à l'observateur d'effectuer une action
	 */
	public void updateObservers(Double d);
}
