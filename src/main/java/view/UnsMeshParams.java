/*
 * Builds a hidden, fixed-size settings window with seven labelled inputs in a two-column grid. Two
 * combo boxes are filled from the DomainType and EvolutionType constants, and five text fields
 * start with default text. The OK button only hides the window and applies nothing. Each getter
 * parses the field's current contents on every call, so callers get whatever is shown at that
 * moment.
 */
package view;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import modele.maillage.mailleurNonStructure.DomainType;
import modele.maillage.mailleurNonStructure.EvolutionType;

/**
 * Fenetre des reglages du mailleur non structure (menu Maillage).
 * Les valeurs sont lues par le bouton "Maillage non-structure".
 */
public class UnsMeshParams extends JFrame implements ActionListener{

	private JComboBox<DomainType> domType;
	private JComboBox<EvolutionType> evoType;
	private JTextField domainFactor, nbMaxDelaunay, antiBloc, tries, maxAreaError;

	public UnsMeshParams(){
		setTitle("Reglages mailleur non structure");
		setBounds(200, 200, 400, 260);
		setResizable(false);
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		JPanel principal=new JPanel(new BorderLayout());
		setContentPane(principal);

		// Each combo lists every constant of its enum in declaration order, and the first one
		// starts out selected.
		domType=new JComboBox<DomainType>(DomainType.values());
		evoType=new JComboBox<EvolutionType>(EvolutionType.values());
		// A JNumberField keeps an insert only if Integer.parseInt accepts that inserted string on
		// its own, so pasting "12a" is dropped whole.
		domainFactor=new JTextField(new JNumberField(), "2", 5);
		nbMaxDelaunay=new JTextField(new JNumberField(), "20", 5);
		antiBloc=new JTextField(new JNumberField(), "500", 5);
		tries=new JTextField(new JNumberField(), "3", 5);
		// The area error uses a JDoubleField document instead and is read back with
		// Double.parseDouble rather than as an integer.
		maxAreaError=new JTextField(new JDoubleField(), "1", 5);

		JPanel champs=new JPanel(new GridLayout(7, 2));
		champs.add(new JLabel(" Type de domaine : "));
		champs.add(domType);
		champs.add(new JLabel(" Evolution de la taille : "));
		champs.add(evoType);
		champs.add(new JLabel(" Facteur de domaine : "));
		champs.add(domainFactor);
		champs.add(new JLabel(" Passes de Delaunay max : "));
		champs.add(nbMaxDelaunay);
		champs.add(new JLabel(" Anti-blocage : "));
		champs.add(antiBloc);
		champs.add(new JLabel(" Nombre d'essais : "));
		champs.add(tries);
		champs.add(new JLabel(" Erreur d'aire max (%) : "));
		champs.add(maxAreaError);

		JButton ok=new JButton("OK");
		ok.setActionCommand("ok");
		ok.addActionListener(this);

		principal.add(champs, BorderLayout.CENTER);
		principal.add(ok, BorderLayout.SOUTH);

		setVisible(false);
	}

	/**
	 * Only the "ok" command is handled, and hiding the window keeps the field values for later
	 * getter calls and the next showing.
	 */
	public void actionPerformed(ActionEvent e){
		if (e.getActionCommand().equals("ok")){
			setVisible(false);
		}
	}

	public DomainType getDomType(){
		return (DomainType)domType.getSelectedItem();
	}

	public EvolutionType getEvoType(){
		return (EvolutionType)evoType.getSelectedItem();
	}

	/**
	 * If the field has been emptied, Integer.parseInt gets an empty string and throws
	 * NumberFormatException to the caller.
	 */
	public int getDomainFactor(){
		return Integer.parseInt(domainFactor.getText());
	}

	public int getNbMaxDelaunay(){
		return Integer.parseInt(nbMaxDelaunay.getText());
	}

	public int getAntiBloc(){
		return Integer.parseInt(antiBloc.getText());
	}

	public int getTries(){
		return Integer.parseInt(tries.getText());
	}

	/**
	 * As with the integer getters, an empty field makes Double.parseDouble throw
	 * NumberFormatException.
	 */
	public double getMaxAreaError(){
		return Double.parseDouble(maxAreaError.getText());
	}
}
