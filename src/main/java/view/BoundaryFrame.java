/*
 * Provides a hidden-by-default dialog for editing the boundary condition of each mesh zone,
 * identified by name in a list and resolved to a Zone through the controller's mesh. Selecting a
 * name sets the type combo box, whose handler shows the matching card of pressure/U/V fields and
 * copies the zone's stored values into them. Apply writes the fields back into the selected zone
 * only, then takes a new snapshot of every zone's type and values. Cancel, hiding and closing
 * restore zones from the last snapshot by list index, so the snapshot and the list order must stay
 * aligned between calls.
 */
package view;

import controller.Controller;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import modele.Zone;
import modele.ZoneType;

public class BoundaryFrame extends JFrame implements ActionListener, ListSelectionListener
{
    private Controller controller;

    private JList<String> listZones;
    private DefaultComboBoxModel<String> listZonesModel;

    /**
     * One set of text fields per type card; a type's values are read from and written to only its
     * own fields, so a zone switched from Inlet to Interior shows the Interior fields, not the
     * Inlet ones it was edited in.
     */
    private JTextField InteriorPressureField = new JTextField(10), InterioruField = new JTextField(10), InteriorvField = new JTextField(10);
    private JTextField InletPressureField = new JTextField(10), InletuField = new JTextField(10), InletvField = new JTextField(10);
    private JTextField FarFieldPressureField = new JTextField(10), FarFielduField = new JTextField(10), FarFieldvField = new JTextField(10);
    private JTextField OutletPressureField = new JTextField(10);

    private CardLayout champsZones = new CardLayout();
    private JPanel couches;

    private JComboBox<ZoneType> types;

    /**
     * Snapshot taken by sauvegarder, one entry per list position: oldValues.get(i) and
     * oldTypes.get(i) belong to the zone named at index i of listZonesModel.
     */
    private ArrayList<Hashtable> oldValues;
    private ArrayList<ZoneType> oldTypes;
   

    public BoundaryFrame(Controller controller)
    {
        this.controller = controller;
        oldValues = new ArrayList<Hashtable>();
        oldTypes = new ArrayList<ZoneType>();
        

        // Closing the window goes through setVisible(false), so it cancels unapplied edits just
        // like the Annuler button.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setSize(400, 400);
        setAlwaysOnTop(true);
        setResizable(false);

        
        JPanel pane = new JPanel(new BorderLayout());
        setContentPane(pane);
        pane.setBackground(Color.black);

        
        JPanel buttons = new JPanel();
            buttons.setLayout(new GridLayout(1, 3));
            JButton ok = new JButton("OK");
                ok.setActionCommand("ok");
                ok.addActionListener(this);
            JButton annuler = new JButton("Annuler");
                annuler.setActionCommand("annuler");
                annuler.addActionListener(this);
            JButton appliquer = new JButton("Appliquer");
                appliquer.setActionCommand("appliquer");
                appliquer.addActionListener(this);
            buttons.add(ok);
            buttons.add(annuler);
            buttons.add(appliquer);

        // The model is a DefaultComboBoxModel so the same object can be kept as listZonesModel for
        // removeAllElements and addElement.
        listZones = new JList<String>(new DefaultComboBoxModel());
            listZones.addListSelectionListener(this);
            listZones.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listZonesModel = (DefaultComboBoxModel)listZones.getModel();

        // The order here fixes the combo box order; each value must match a card name added to
        // couches below for show() to find it.
        ZoneType[] typesEnum = {ZoneType.Interior, ZoneType.FarField, ZoneType.Inlet, ZoneType.Outlet, ZoneType.Solid};
        types = new JComboBox<ZoneType>(typesEnum); 
            types.addActionListener(this);
            types.setActionCommand("comboBox");
            couches = new JPanel(champsZones);
                JPanel solid = new JPanel(); // panel vide pour les zones solides
                couches.add (solid, "Solid");
                
                JPanel interior = new JPanel();
                // A 15-row grid keeps each label/field pair at one fifteenth of the card height,
                // so the three used rows stay compact at the top.
                interior.setLayout(new GridLayout(15,2));
                interior.add(new JLabel(" Pression: "));
                interior.add(InteriorPressureField);
                interior.add(new JLabel(" U: "));
                interior.add(InterioruField);
                interior.add(new JLabel(" V: "));
                interior.add(InteriorvField);
                couches.add (interior, "Interior");

                JPanel FarField = new JPanel();
                FarField.setLayout(new GridLayout(15,2));
                FarField.add(new JLabel(" Pression: "));
                FarField.add(FarFieldPressureField);
                FarField.add(new JLabel(" U: "));
                FarField.add(FarFielduField);
                FarField.add(new JLabel(" V: "));
                FarField.add(FarFieldvField);
                couches.add (FarField, "FarField");

                JPanel Inlet = new JPanel();
                Inlet.setLayout(new GridLayout(15,2));
                Inlet.add(new JLabel(" Pression: "));
                Inlet.add(InletPressureField);
                Inlet.add(new JLabel(" U: "));
                Inlet.add(InletuField);
                Inlet.add(new JLabel(" V: "));
                Inlet.add(InletvField);
                couches.add (Inlet, "Inlet");
                
                JPanel Outlet = new JPanel();
                Outlet.setLayout(new GridLayout(15,2));
                Outlet.add(new JLabel(" Pression: "));
                Outlet.add(OutletPressureField);
                couches.add (Outlet, "Outlet");
                
                // Interior is the first item of the combo box, so this card matches the initially
                // selected type.
                champsZones.show(couches, "Interior");
            

        JPanel comboBoxEtValeurs = new JPanel(new BorderLayout());
        comboBoxEtValeurs.add(types, BorderLayout.NORTH);
        comboBoxEtValeurs.add(couches, BorderLayout.SOUTH);

        JPanel listeEtConditions = new JPanel(new GridLayout(1,2));
        listeEtConditions.add(listZones);
        listeEtConditions.add(comboBoxEtValeurs);


        pane.add(buttons, BorderLayout.SOUTH);
        pane.add(listeEtConditions, BorderLayout.CENTER);

        setVisible(false);
    }

     
    public void actionPerformed(ActionEvent e) {
        // Each branch compares the action command independently; only one can match a given event.
        if(e.getActionCommand().equals("ok")) {
            appliquer();
            setVisible(false);
        }

        if(e.getActionCommand().equals("annuler")) {
            annuler();
            // setVisible(false) runs annuler again through the override, restoring the same
            // snapshot a second time.
            setVisible(false);
        }

        if(e.getActionCommand().equals("appliquer")) {
            appliquer();
        }
            
        if(e.getActionCommand().equals("comboBox")) {
            // Choosing a type changes the selected zone's type at once, before Appliquer; only
            // annuler or hiding reverts it.
            ZoneType selectedItem = (ZoneType)types.getSelectedItem();
            
            switch (selectedItem)
            {
                case Solid :
                champsZones.show(couches, "Solid");
                
                    if (listZones.getSelectedValue() != null)
                        getZone(listZones.getSelectedValue()).setType(ZoneType.Solid);
                break;

                case Inlet :
                champsZones.show(couches, "Inlet");
                    
                    if (listZones.getSelectedValue() != null)
                    {
                        Zone current = getZone(listZones.getSelectedValue());
                        
                        current.setType(ZoneType.Inlet);
                        // String concatenation turns a missing key into the text "null", which
                        // parseDouble later reads back as 0.
                        InletPressureField.setText(""+ current.getZoneValues().get("Pression"));
                        InletuField.setText(""+ current.getZoneValues().get("U"));
                        InletvField.setText(""+ current.getZoneValues().get("V"));
                        }
                break;

                case Outlet :
                champsZones.show(couches, "Outlet");
                    if (listZones.getSelectedValue() != null)
                        {
                        Zone current = getZone(listZones.getSelectedValue());
                        
                        current.setType(ZoneType.Outlet);
                        OutletPressureField.setText(""+ current.getZoneValues().get("Pression"));
                        }
                break;

                case FarField :
                champsZones.show(couches, "FarField");
                    
                    if (listZones.getSelectedValue() != null)
                        {
                        Zone current = getZone(listZones.getSelectedValue());
                        
                        current.setType(ZoneType.FarField);
                        FarFieldPressureField.setText(""+ current.getZoneValues().get("Pression"));
                        FarFielduField.setText(""+ current.getZoneValues().get("U"));
                        FarFieldvField.setText(""+ current.getZoneValues().get("V"));
                            }
                break;

                case Interior :
                champsZones.show(couches, "Interior");
                    
                    if (listZones.getSelectedValue() != null)
                    {
                        Zone current = getZone(listZones.getSelectedValue());

                        current.setType(ZoneType.Interior);
                        InteriorPressureField.setText(""+ current.getZoneValues().get("Pression"));
                        InterioruField.setText(""+ current.getZoneValues().get("U"));
                        InteriorvField.setText(""+ current.getZoneValues().get("V"));
                    }
                break;
            }
        }
    }

    private void annuler()
    {
        for (int i = 0; i < listZonesModel.getSize(); i++)
        {
            getZone(listZonesModel.getElementAt(i)).setType(oldTypes.get(i));
            // The stored snapshot table itself is handed to the zone, so the next sauvegarder must
            // build fresh copies rather than reuse these objects.
            getZone(listZonesModel.getElementAt(i)).setZoneValues(oldValues.get(i));
        }
    }

    private void appliquer()
    {
        for (int i = 0; i < listZonesModel.getSize(); i++)
        {
            if (!listZonesModel.getElementAt(i).equals(listZones.getSelectedValue()))
                continue; // les champs affiches sont ceux de la zone selectionnee
            Zone zone = getZone(listZonesModel.getElementAt(i));
            Hashtable<String, Double> table = new Hashtable<String, Double>();

            // The zone type was already set by the combo box handler, so it picks which card's
            // fields to read.
            switch (zone.getType())
            {
                case Solid :
                    // A solid zone gets an empty table, dropping any pressure or velocity it held.
                    zone.setZoneValues(table); // table vide
                break;

                case Inlet :
                    table.put("Pression", parseDouble(InletPressureField.getText()));
                    table.put("U", parseDouble(InletuField.getText()));
                    table.put("V",parseDouble(InletvField.getText()));
                    zone.setZoneValues(table);
                break;

                case Outlet :
                    table.put("Pression", parseDouble(OutletPressureField.getText()));
                    zone.setZoneValues(table);
                break;

                case FarField :
                    table.put("Pression", parseDouble(FarFieldPressureField.getText()));
                    table.put("U", parseDouble(FarFielduField.getText()));
                    table.put("V", parseDouble(FarFieldvField.getText()));
                    zone.setZoneValues(table);
               
                break;

                case Interior :
                    table.put("Pression", parseDouble(InteriorPressureField.getText()));
                    table.put("U", parseDouble(InterioruField.getText()));
                    table.put("V", parseDouble(InteriorvField.getText()));
                    zone.setZoneValues(table);
                break;
            }
        }
        // Re-snapshotting makes the applied state the new baseline, so the later setVisible(false)
        // after OK restores exactly what was applied.
        sauvegarder();
    }

    private void sauvegarder()
    {
        oldTypes = new ArrayList<ZoneType>();
        oldValues = new ArrayList<Hashtable>();

        for (int i = 0; i < listZonesModel.getSize(); i++)
        {
            oldTypes.add(getZone(listZonesModel.getElementAt(i)).getType());

            Hashtable<String, Double> oldTable = getZone(listZonesModel.getElementAt(i)).getZoneValues();
            Hashtable<String, Double> newTable = new Hashtable<String, Double>();
            // Copies entries into a new table so later changes to the zone's own table do not
            // alter the snapshot; the Double values are immutable, so a shallow copy is enough.
            newTable.putAll(oldTable);

            oldValues.add(newTable);
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        // Setting the combo box drives its comboBox action branch, which shows the zone's card and
        // fills its fields; a null selection, as during removeAllElements, is ignored.
        if (e.getSource() == listZones && listZones.getSelectedValue() != null) {
            types.setSelectedItem(getZone(listZones.getSelectedValue()).getType());
        }
    }

    public Zone getZone(String name)
    {
        // Resolves the name against the controller's current mesh on every call, so zones are
        // never cached here.
        return controller.getMaillage().getZone(name);
    }


    /**
     * Names are added in the order of the given list, which defines the indices used by the
     * snapshot.
     */
    public void refreshZones(ArrayList<Zone> zones) {
        listZonesModel.removeAllElements();
        for (int i = 0; i < zones.size(); i++) {
            listZonesModel.addElement(zones.get(i).getNom());
        }
    }

    public void setVisible(boolean b)
    {
        super.setVisible(b);
        // Showing takes a fresh snapshot before any edit, then selects the first zone so the
        // fields start filled; with no zones nothing is selected.
        if (b)
        {
            sauvegarder();
            if (!(listZonesModel.getSize() == 0)) {
                listZones.setSelectedIndex(0);
            }
        }
        else
        {
            // Hiding discards unapplied edits by restoring the last snapshot.
            annuler();
        }
    }

    /**
     * Empty, null or the text "null" (an absent value shown by the combo handler) map to 0, e.g.
     * "" gives 0.0 and "1.5" gives 1.5; any other non-numeric text such as "abc" makes
     * Double.parseDouble throw NumberFormatException.
     */
    private double parseDouble(String s)
    {
        if (s == null || s.equals("") || s.equals("null"))
            return 0;
        
        return Double.parseDouble(s);
    }

}
