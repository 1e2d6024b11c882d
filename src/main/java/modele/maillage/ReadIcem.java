package modele.maillage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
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
    private Maillage maillage = new Maillage();
    private ArrayList<Observer> listObs = new ArrayList<Observer>();

    public ReadIcem(String chemin)
    {
        this.chemin = chemin;
    }

    // Lit le fichier ; en cas d'echec le maillage reste vide
    public void readMesh()
    {
        maillage = new Maillage();
        Path fichier = Paths.get(chemin);
        if (!Files.isRegularFile(fichier))
        {
            updateObservers("Fichier de maillage introuvable : " + chemin);
            return;
        }

        List<String> lignes;
        try
        {
            lignes = Files.readAllLines(fichier, StandardCharsets.ISO_8859_1);
        }
        catch (IOException e)
        {
            updateObservers("Impossible de lire le fichier de maillage : " + chemin + " (" + e.getMessage() + ")");
            return;
        }

        HashMap<Integer, Point> grilles = new HashMap<Integer, Point>();
        LinkedHashMap<Integer, Zone> zones = new LinkedHashMap<Integer, Zone>();
        HashMap<Integer, HashSet<Integer>> grillesParZone = new HashMap<Integer, HashSet<Integer>>();
        int nbIgnorees = 0;

        for (int n = 0; n < lignes.size(); n++)
        {
            String ligne = lignes.get(n);
            int dollar = ligne.indexOf('$'); // commentaire jusqu'a la fin de la ligne
            if (dollar >= 0)
                ligne = ligne.substring(0, dollar);
            if (ligne.trim().isEmpty())
                continue;

            String[] champs = decouperChamps(ligne);
            String carte = champs[0].toUpperCase();
            if (!carte.equals("GRID") && !carte.equals("CQUAD4") && !carte.equals("CTRIA3"))
                continue;

            try
            {
                int id = Integer.parseInt(champ(champs, 1));
                if (carte.equals("GRID"))
                {
                    // GRID, id, systeme de coordonnees, x, y, z
                    grilles.put(id, new Point(lireReel(champ(champs, 3)), lireReel(champ(champs, 4)), String.valueOf(id)));
                    continue;
                }

                // CQUAD4 / CTRIA3, id, pid, grilles... (pid vide : pid = id, comme NASTRAN)
                int pid = champ(champs, 2).isEmpty() ? id : Integer.parseInt(champ(champs, 2));
                int nbSommets = carte.equals("CQUAD4") ? 4 : 3;
                int[] ids = new int[nbSommets];
                Point[] p = new Point[nbSommets];
                for (int k = 0; k < nbSommets; k++)
                {
                    ids[k] = Integer.parseInt(champ(champs, 3 + k));
                    p[k] = grilles.get(ids[k]);
                    if (p[k] == null)
                        throw new IllegalArgumentException("grille " + ids[k] + " inconnue");
                }

                Maille maille;
                if (nbSommets == 4)
                {
                    Segment[] segments = new Segment[4];
                    for (int k = 0; k < 4; k++)
                    {
                        segments[k] = new Segment(p[k], p[(k + 1) % 4]);
                    }
                    maille = new MailleQuad(p, segments, id);
                }
                else
                {
                    maille = new MailleTri(new Triangle(p[0], p[1], p[2]));
                }

                Zone zone = zones.get(pid);
                if (zone == null)
                {
                    zone = new Zone("PID " + pid, ZoneType.Interior);
                    zones.put(pid, zone);
                    grillesParZone.put(pid, new HashSet<Integer>());
                }
                zone.addMaille(maille);
                for (int k = 0; k < nbSommets; k++)
                {
                    if (grillesParZone.get(pid).add(ids[k]))
                        zone.addPoints(p[k]);
                }
                maillage.addMaille(maille);
            }
            catch (IllegalArgumentException e) // NumberFormatException comprise
            {
                nbIgnorees++;
                updateObservers("Carte " + carte + " ignor\u00e9e ligne " + (n + 1) + " : " + e.getMessage());
            }
        }

        ArrayList<Zone> listeZones = new ArrayList<Zone>(zones.values());
        for (int i = 0; i < listeZones.size(); i++)
        {
            maillage.addZone(listeZones.get(i));
        }

        // Caracteristiques des mailles, comme MailleurStructure, puis voisins (le centre doit etre connu)
        ArrayList<Maille> mailles = maillage.getMailles();
        for (int i = 0; i < mailles.size(); i++)
        {
            Maille m = mailles.get(i);
            m.computeCenter();
            m.computeArea();
            m.computeAspectRatio();
            if (m instanceof MailleQuad)
                m.computeOrthogonality();
        }
        if (!maillage.computeNeighbors())
            updateObservers("Attention : recherche des voisins incompl\u00e8te pour le maillage import\u00e9");

        updateObservers("Maillage ICEM lu (" + chemin + ") : " + grilles.size() + " points, " + mailles.size()
                + " mailles, " + listeZones.size() + " zones" + (nbIgnorees > 0 ? ", " + nbIgnorees + " cartes ignor\u00e9es" : ""));
    }

    public Maillage getMaillage()
    {
        return maillage;
    }

    // Decoupe une ligne en champs : format libre si elle contient une virgule, sinon champs fixes de 8 caracteres
    static String[] decouperChamps(String ligne)
    {
        String[] champs;
        if (ligne.indexOf(',') >= 0)
        {
            champs = ligne.split(",", -1);
        }
        else
        {
            champs = new String[(ligne.length() + 7) / 8];
            for (int i = 0; i < champs.length; i++)
            {
                champs[i] = ligne.substring(8 * i, Math.min(8 * i + 8, ligne.length()));
            }
        }
        for (int i = 0; i < champs.length; i++)
        {
            champs[i] = champs[i].trim();
        }
        return champs;
    }

    // Champ i de la carte, vide s'il n'existe pas
    private static String champ(String[] champs, int i)
    {
        return i < champs.length ? champs[i] : "";
    }

    // Lit un reel NASTRAN : champ vide = 0, exposant court (1.5-3 = 1.5E-3, 1.5+3 = 1.5E+3), exposant D
    static double lireReel(String champ)
    {
        String s = champ.trim().toUpperCase().replace('D', 'E');
        if (s.isEmpty())
            return 0;
        for (int i = 1; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if ((c == '+' || c == '-') && s.charAt(i - 1) != 'E')
            {
                s = s.substring(0, i) + "E" + s.substring(i);
                break;
            }
        }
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
