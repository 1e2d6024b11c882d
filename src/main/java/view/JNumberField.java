package view;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** 
 * Classe qui sert pour les entrees de nombres entiers (reglages) dans les cases de texte.
 * Seul ce qu'accepte Integer.parseInt est insere, le reste est ignore.
 */
public class JNumberField extends PlainDocument{

	@Override
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException{
		try{
			Integer.parseInt(str);
			super.insertString(offset, str, attr);
		} catch(Exception e){
		}
	}
}
