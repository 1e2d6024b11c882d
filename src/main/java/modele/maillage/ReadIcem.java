/*
 * Builds a Maillage from a NASTRAN bulk data file. Each GRID card goes into a map keyed by its id,
 * and each CQUAD4 or CTRIA3 card looks its corners up in that map, builds a cell and adds it both
 * to the global list and to the zone of its PID. Once every line is read, each zone collects its
 * points, each cell computes its geometry, and the mesh then finds the neighbours. Observers
 * receive one message per call: a summary on success or the error on failure.
 */
package modele.maillage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import modele.Maillage;
import modele.Maille;
import modele.MailleQuad;
import modele.MailleTri;
import modele.Point;
import modele.Segment;
import modele.Zone;
import modele.ZoneType;
import modele.maillage.mailleurNonStructure.Triangle;

import util.Observable;
import util.Observer;

/*
 * Lecture d'un maillage 2D ecrit par ICEM CFD au format NASTRAN (bulk data, fichier .dat).
 * Formats acceptes : champs fixes courts (8 caracteres) et champs libres (separes par des virgules).
 * Cartes lues : GRID (points), CQUAD4 (quadrangles), CTRIA3 (triangles) ; les autres sont ignorees.
 * Chaque identifiant de propriete (PID) donne une zone "PID n" de type Interior.
 */
public class ReadIcem implements Observable
{
    private String chemin;
    /**
     * Replaced on every readMesh call; getMaillage returns whichever mesh the last call left.
     */
    private Maillage maillage = new Maillage();
    private ArrayList<Observer> listObs = new ArrayList<Observer>();

    public ReadIcem(String chemin)
    {
        this.chemin = chemin;
    }

    // Lit le fichier ; en cas d'echec le maillage reste vide
    public void readMesh()
    {
        // A fresh mesh, so a second call does not add to the cells of the first one.
        maillage = new Maillage();
        HashMap<Integer, Point> grilles = new HashMap<Integer, Point>();
        try
        {
            // ISO-8859-1 maps every byte to a character, so no byte can make the decoding fail.
            List<String> lignes = Files.readAllLines(Paths.get(chemin), StandardCharsets.ISO_8859_1);
            for (int n = 0; n < lignes.size(); n++)
            {
                // A blank line gives a single empty field, which matches no card and is skipped.
                String[] champs = decouperChamps(lignes.get(n));
                String carte = champs[0];
                if (carte.equals("GRID"))
                {
                    // GRID, id, systeme de coordonnees, x, y, z
                    grilles.put(Integer.parseInt(champs[1]), new Point(lireReel(champs[3]), lireReel(champs[4]), champs[1]));
                }
                else if (carte.equals("CQUAD4") || carte.equals("CTRIA3"))
                {
                    // CQUAD4 / CTRIA3, id, pid, grilles...
                    Point[] p = new Point[carte.equals("CQUAD4") ? 4 : 3];
                    // Grid cards must come before the elements that use them; an unknown id leaves
                    // null here, and for a quadrangle the Segment constructor then throws, which
                    // the catch turns into an empty mesh.
                    for (int k = 0; k < p.length; k++)
                    {
                        p[k] = grilles.get(Integer.parseInt(champs[3 + k]));
                    }
                    Maille maille;
                    if (p.length == 4)
                    {
                        Segment[] segments = new Segment[4];
                        for (int k = 0; k < 4; k++)
                        {
                            // k = 3 wraps round to p[0] and closes the quadrangle.
                            segments[k] = new Segment(p[k], p[(k + 1) % 4]);
                        }
                        // Only quadrangles receive the element id; triangles are built from their
                        // corners alone.
                        maille = new MailleQuad(p, segments, Integer.parseInt(champs[1]));
                    }
                    else
                    {
                        maille = new MailleTri(new Triangle(p[0], p[1], p[2]));
                    }
                    // The zone name uses the PID text as trimmed, so "1" and "01" give two
                    // different zones.
                    Zone zone = maillage.getZone("PID " + champs[2]);
                    if (zone == null)
                    {
                        zone = new Zone("PID " + champs[2], ZoneType.Interior);
                        maillage.addZone(zone);
                    }
                    zone.addMaille(maille);
                    maillage.addMaille(maille);
                }
            }
        }
        catch (IOException | RuntimeException e)
        {
            // Drops any partly built mesh, so a failed read leaves nothing half filled.
            maillage = new Maillage();
            updateObservers("Impossible de lire le fichier de maillage " + chemin + " : " + e);
            return;
        }

        // Points are gathered only after all cells are read, so each zone sees every one of its
        // cells.
        for (int i = 0; i < maillage.getZones().size(); i++)
        {
            maillage.getZones().get(i).addPointsDesMailles();
        }

        // Caracteristiques des mailles, comme MailleurStructure, puis voisins (le centre doit etre connu)
        ArrayList<Maille> mailles = maillage.getMailles();
        // Centres have to exist before computeNeighbors, which compares the distances between
        // centres; orthogonality is computed for quadrangles only.
        for (int i = 0; i < mailles.size(); i++)
        {
            Maille m = mailles.get(i);
            m.computeCenter();
            m.computeArea();
            m.computeAspectRatio();
            if (m instanceof MailleQuad)
                m.computeOrthogonality();
        }
        maillage.computeNeighbors();

        // The point count is the number of distinct GRID ids, including points no cell uses; a
        // repeated id replaces the earlier point.
        updateObservers("Maillage ICEM lu (" + chemin + ") : " + grilles.size() + " points, " + mailles.size()
                + " mailles, " + maillage.getZones().size() + " zones");
    }

    public Maillage getMaillage()
    {
        return maillage;
    }

    // Decoupe une ligne en champs : format libre si elle contient une virgule, sinon champs fixes de 8 caracteres
    private static String[] decouperChamps(String ligne)
    {
        String[] champs;
        if (ligne.indexOf(',') >= 0)
        {
            // The -1 limit keeps trailing empty fields: "GRID,1,,0.5,1.5," splits into six fields,
            // the last one empty.
            champs = ligne.split(",", -1);
        }
        else
        {
            // One field per 8 characters, rounded up: a 20-character line gives fields 0-8, 8-16
            // and 16-20, and an empty line gives one empty field.
            champs = new String[Math.max(1, (ligne.length() + 7) / 8)];
            for (int i = 0; i < champs.length; i++)
            {
                champs[i] = ligne.substring(8 * i, Math.min(8 * i + 8, ligne.length()));
            }
        }
        for (int i = 0; i < champs.length; i++)
        {
            // Fixed-width fields carry padding spaces, so each one is trimmed before it is
            // compared or parsed.
            champs[i] = champs[i].trim();
        }
        return champs;
    }

    // Lit un reel NASTRAN, exposant court compris (1.5-3 = 1.5E-3, 1.5+3 = 1.5E+3)
    private static double lireReel(String champ)
    {
        String s = champ.toUpperCase();
        // The scan starts at 1 so a leading sign is left alone: "-1.5-3" becomes "-1.5E-3", and
        // "1.5E-3" is unchanged because its sign follows E.
        for (int i = 1; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if ((c == '+' || c == '-') && s.charAt(i - 1) != 'E')
            {
                s = s.substring(0, i) + "E" + s.substring(i);
                break;
            }
        }
        // An empty or malformed field throws NumberFormatException, which readMesh catches.
        return Double.parseDouble(s);
    }

    //Implementing Observable
    @Override
    public void addObserver(Observer obs)
    {
        this.listObs.add(obs);
    }

    @Override
    public void addObservers(ArrayList<Observer> observers)
    {
        for (int i = 0; i < observers.size(); i++)
        {
            this.listObs.add(observers.get(i));
        }
    }

    @Override
    public void delObserver(Observer obs)
    {
        this.listObs.remove(obs);
    }

    @Override
    public void updateObservers(String msg)
    {
        // Observers are called in the order they were added; an observer added twice is called
        // twice.
        for (int i = 0; i < this.listObs.size(); i++)
        {
            this.listObs.get(i).update(msg);
        }
    }

    @Override
    public void updateObservers(Double val)
    {
        for (int i = 0; i < this.listObs.size(); i++)
        {
            this.listObs.get(i).update(val);
        }
    }
}
