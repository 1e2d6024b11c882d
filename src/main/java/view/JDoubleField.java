package view;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** 
 * Classe qui sert pour les entrees de valeurs (reglages) dans les cases de texte.
 * JDoubleField autorise le point decimal en plus.
 */
public class JDoubleField extends PlainDocument{

	@Override
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException{
		// Only one "." is accepted, and only when typed alone. Any other insertion must parse as a
		// double by itself, or it is silently dropped.
		if(str.equals(".") && getText(0, getLength()).indexOf('.') < 0){
			super.insertString(offset, str, attr);
		} else{
			try{
				Double.parseDouble(str);
				super.insertString(offset, str, attr);
			} catch(Exception e){
			}
		}
	}
}
