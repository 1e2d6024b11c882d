package view;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import util.GeoMath;

/**
 * Bandeau sous le dessin : indication du mode, coordonnees du curseur et de la fenetre, taille de la selection.
 */
public class PanelInfos extends JPanel{

	private JLabel info, coord, selection;

	public PanelInfos(){
		super(new BorderLayout());
		info=new JLabel(" Selectionnez un element par drag ou clic");
		coord=new JLabel(" ");
		selection=new JLabel(" 0 element(s) selectionne(s) ");

		// indication du mode sur la premiere ligne, coordonnees et selection sur la seconde
		JPanel bas=new JPanel(new BorderLayout());
		bas.add(coord, BorderLayout.CENTER);
		bas.add(selection, BorderLayout.EAST);

		add(info, BorderLayout.NORTH);
		add(bas, BorderLayout.SOUTH);
	}

	public void setInfo(String texte){
		info.setText(" "+texte);
	}

	public void setCoord(double x, double y, double xCorner1, double yCorner1, double xCorner2, double yCorner2){
		coord.setText(" X= "+GeoMath.round(x, 2)+"  Y= "+GeoMath.round(y, 2)+"   Fenetre: ("+GeoMath.round(xCorner1, 2)+" ; "
				+GeoMath.round(yCorner1, 2)+") - ("+GeoMath.round(xCorner2, 2)+" ; "+GeoMath.round(yCorner2, 2)+")");
	}

	public void setSelection(int n){
		selection.setText(" "+n+" element(s) selectionne(s) ");
	}
}
