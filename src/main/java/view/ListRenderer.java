/*
 * Renders list cells through the default Swing renderer, but hands it an ElementGeom's ID instead
 * of the element so the cell shows the ID.
 */
package view;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import modele.ElementGeom;

/**
 * Affiche chaque element de la liste par son ID.
 */
public class ListRenderer extends DefaultListCellRenderer{

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus){
		Object texte=value;
		// Any value that is not an ElementGeom passes through unchanged, so other items render
		// exactly as the default renderer would.
		if (value instanceof ElementGeom) texte=((ElementGeom)value).getID();
		return super.getListCellRendererComponent(list, texte, index, isSelected, cellHasFocus);
	}
}
