package view;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

import modele.ElementGeom;

/**
 * Modele de la liste des elements de la geometrie affichee a droite de l'ecran.
 * Chaque modification previent la JList pour qu'elle se mette a jour.
 */
public class ElementListModel extends AbstractListModel<ElementGeom>{

	private ArrayList<ElementGeom> elements;

	public ElementListModel(ArrayList<ElementGeom> elements){
		this.elements=elements;
	}

	public int getSize(){
		return elements.size();
	}

	public ElementGeom getElementAt(int index){
		return elements.get(index);
	}

	public void add(ElementGeom element){
		elements.add(element);
		fireIntervalAdded(this, elements.size()-1, elements.size()-1);
	}

	public void addAll(ArrayList<ElementGeom> liste){
		if (liste.size()==0) return;
		int debut=elements.size();
		elements.addAll(liste);
		fireIntervalAdded(this, debut, elements.size()-1);
	}

	public void remove(ElementGeom element){
		// recherche par identite : deux Points aux memes coordonnees sont "equals"
		for (int i=0;i<elements.size();i++){
			if (elements.get(i)==element){
				elements.remove(i);
				fireIntervalRemoved(this, i, i);
				return;
			}
		}
	}

	public void removeAll(ArrayList<ElementGeom> liste){
		for (int i=0;i<liste.size();i++){
			remove(liste.get(i));
		}
	}

	public void removeAll(){
		int fin=elements.size()-1;
		elements.clear();
		if (fin>=0) fireIntervalRemoved(this, 0, fin);
	}
}
