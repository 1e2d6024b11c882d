/*
 * Provides a small hidden-by-default dialog for choosing which quantity the drawing Panel colours,
 * from a fixed list of names such as Phi, Pression or AspectRatio. OK and Appliquer pass the
 * chosen name to the panel as its key and repaint it; OK also hides the dialog, while Annuler only
 * hides it without touching the panel.
 */
package view;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ContoursFrame extends JFrame implements ActionListener
{
    private Panel panel;
    private JComboBox<String> listGrandeurs;
    private DefaultComboBoxModel<String> listGrandeursModel;

    public ContoursFrame(Panel panel)
    {
        this.panel = panel;

        setBounds(200, 200, 300, 80);
        setResizable(false);
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setAlwaysOnTop(true);

        JPanel principal = new JPanel(new BorderLayout());
        setContentPane(principal);

        // Each string is passed unchanged to panel.setKey, so it must match a key the panel
        // recognises.
        String[] grandeurs = {"Phi", "U", "V", "VecteurV", "Pression", "Area", "Orthogonality", "AspectRatio"};
        listGrandeursModel = new DefaultComboBoxModel<String>(grandeurs);
        listGrandeurs = new JComboBox<String>(listGrandeursModel);
        // actionPerformed has no branch for this command, so picking a quantity alone changes
        // nothing until OK or Appliquer.
        listGrandeurs.setActionCommand("listGrandeurs");
        listGrandeurs.addActionListener(this);

        JPanel buttons = new JPanel(new GridLayout(1, 3));
            JButton ok = new JButton("OK");
            ok.setActionCommand("ok");
            ok.addActionListener(this);
            JButton appliquer = new JButton("Appliquer");
            appliquer.setActionCommand("appliquer");
            appliquer.addActionListener(this);
            JButton annuler = new JButton("Annuler");
            annuler.setActionCommand("annuler");
            annuler.addActionListener(this);
        buttons.add(ok);
        buttons.add(annuler);
        buttons.add(appliquer);

        principal.add(new JLabel("Choisissez la grandeur a afficher :"), BorderLayout.CENTER);
        principal.add(listGrandeurs, BorderLayout.EAST);
        principal.add(buttons, BorderLayout.SOUTH);
    
        setVisible(false);
    }

    
    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("ok"))
        {
            appliquer();        
            setVisible(false);
        }

        if (e.getActionCommand().equals("appliquer")) {
            appliquer();
        }

        // Cancelling does not restore any earlier key; a quantity already applied with Appliquer
        // stays shown.
        if (e.getActionCommand().equals("annuler")) {

            setVisible(false);
        }
    }

    private void appliquer()
    {
        // The key is set before repaint so the next paint uses the newly chosen quantity.
        panel.setKey((String)listGrandeurs.getSelectedItem());
        panel.repaint();
    }

    public void setVisible(boolean b)
    {
        super.setVisible(b);
    }
    
  

}
