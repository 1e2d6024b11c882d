package view;

import java.awt.Toolkit;

/**
 * Donne la taille de l'ecran (la Frame en prend les 9/10).
 */
public class ScreenHelper{

	public static int getWidth(){
		return Toolkit.getDefaultToolkit().getScreenSize().width;
	}

	public static int getHeight(){
		return Toolkit.getDefaultToolkit().getScreenSize().height;
	}
}
