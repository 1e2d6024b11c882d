package controller;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import view.Frame;

/** Agit comme l'utilisateur : actions sur le thread de Swing, reponses aux fenetres modales depuis un autre thread */
class Utilisateur
{
	/** L'action d'un bouton ou d'un menu, sur le thread de Swing comme un clic */
	static void action(Controller c, String commande)
	{
		swing(() -> c.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, commande)));
	}

	static void touche(Controller c, int code)
	{
		swing(() -> c.keyPressed(new KeyEvent(frame(c), KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED)));
	}

	static void swing(Runnable r)
	{
		try
		{
			// invokeAndWait returns only once the action ends, so answers to a modal dialog it
			// opens must be queued beforehand with repondre.
			SwingUtilities.invokeAndWait(r);
		}
		catch (InvocationTargetException e)
		{
			// The cause is rethrown so the failure shows the exception raised on the Swing thread.
			throw new AssertionError(e.getCause());
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Au prochain dialogue affiche : remplit ses champs (null laisse le champ) et clique sur le bouton */
	static void repondre(String bouton, String... valeurs)
	{
		demarrer(() -> {
			JDialog d = attendreDialogue();
			// The dialog is found on the responder thread, which the modal dialog does not block;
			// fields are filled on the Swing thread.
			SwingUtilities.invokeLater(() -> {
				ArrayList<JTextField> champs = composants(d, JTextField.class);
				// Values map to text fields in component order; more values than fields throws.
				for (int i = 0; i < valeurs.length; i++)
					if (valeurs[i] != null) champs.get(i).setText(valeurs[i]);
				cliquer(d, bouton);
			});
		});
	}

	/** Au prochain JFileChooser affiche : choisit le fichier */
	static void choisirFichier(File fichier)
	{
		demarrer(() -> {
			JFileChooser fc = composants(attendreDialogue(), JFileChooser.class).get(0);
			SwingUtilities.invokeLater(() -> {
				fc.setSelectedFile(fichier);
				fc.approveSelection();
			});
		});
	}

	static void cliquer(Container c, String bouton)
	{
		ArrayList<AbstractButton> boutons = composants(c, AbstractButton.class);
		for (int i = 0; i < boutons.size(); i++)
			if (bouton.equals(boutons.get(i).getText())) boutons.get(i).doClick();
	}

	static <T> ArrayList<T> composants(Container c, Class<T> type)
	{
		ArrayList<T> liste = new ArrayList<T>();
		for (Component enfant : c.getComponents())
		{
			if (type.isInstance(enfant)) liste.add(type.cast(enfant));
			if (enfant instanceof Container) liste.addAll(composants((Container) enfant, type));
		}
		return liste;
	}

	/** La fenetre affichee de ce type (Frame du Controller, BoundaryFrame, ContoursFrame...) */
	static <T> T fenetre(Class<T> type, Controller c)
	{
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing() && (!(w instanceof Frame) || ((Frame) w).getController() == c))
				return type.cast(w);
		return null;
	}

	static Frame frame(Controller c)
	{
		return fenetre(Frame.class, c);
	}

	/** Attend que la condition soit vraie (au plus 2 minutes) */
	static void attendre(java.util.function.BooleanSupplier condition) throws InterruptedException
	{
		// This polls every 50 ms for up to 120000 ms.
		long fin = System.currentTimeMillis() + 120000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > fin) throw new AssertionError("delai depasse");
			Thread.sleep(50);
		}
	}

	/**
	 * This list is kept across tests so a dialog still closing is never answered twice.
	 */
	private static final ArrayList<Window> traites = new ArrayList<Window>();

	/** Le prochain dialogue affiche auquel personne n'a encore repondu */
	private static JDialog attendreDialogue()
	{
		// After 20 s with no new dialog, this throws; an interrupt returns null.
		long fin = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < fin)
		{
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !traites.contains(w))
				{
					traites.add(w);
					return (JDialog) w;
				}
			try { Thread.sleep(50); } catch (InterruptedException e) { return null; }
		}
		throw new IllegalStateException("aucun dialogue");
	}

	// un seul thread : les reponses sont donnees dans l'ordre des appels
	private static final ExecutorService repondeur = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r);
		// A daemon thread, so a responder still waiting does not keep the JVM alive.
		t.setDaemon(true);
		return t;
	});

	private static void demarrer(Runnable r)
	{
		repondeur.execute(r);
	}
}
