/*
 * A named group of cells with its ZoneType, the points of those cells, and a table of numeric
 * values keyed by name. The reader adds cells first and then calls addPointsDesMailles to fill the
 * point list from them. getZoneValue turns a missing key into 0.
 */
package modele;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

// Partie nommee d'un maillage, avec son type de condition aux limites et ses valeurs
public class Zone implements Serializable
{
    private String nom;
    private ZoneType type;
    private ArrayList<Maille> mailles = new ArrayList<Maille>();
    private ArrayList<Point> points = new ArrayList<Point>();
    /**
     * This is a Hashtable, so putting a null key or value throws NullPointerException.
     */
    private Hashtable<String, Double> zoneValues = new Hashtable<String, Double>(); // "Pression", "U", "V"

    public Zone(String nom, ZoneType type)
    {
        this.nom = nom;
        this.type = type;
    }

    public String getNom()
    {
        return nom;
    }

    public ZoneType getType()
    {
        return type;
    }

    public void setType(ZoneType type)
    {
        this.type = type;
    }

    public void addMaille(Maille m)
    {
        mailles.add(m);
    }

    public ArrayList<Maille> getMailles()
    {
        return mailles;
    }

    public Maille getMaille(int i)
    {
        return mailles.get(i);
    }

    public int mailleNb()
    {
        return mailles.size();
    }

    public void addPoints(Point p)
    {
        // No duplicate check is made here, unlike addPointsDesMailles.
        points.add(p);
    }

    public ArrayList<Point> getPoints()
    {
        return points;
    }

    // Ajoute les points de ses mailles qu'elle ne tient pas encore
    public void addPointsDesMailles()
    {
        for (int i = 0; i < mailles.size(); i++)
        {
            for (int j = 0; j < mailles.get(i).getPoints().length; j++)
            {
                // contains uses equals, which Point2D.Double defines on coordinates, so two
                // distinct Point objects at the same place are kept only once; the cost grows with
                // cells times points.
                if (!points.contains(mailles.get(i).getPoints()[j]))
                    points.add(mailles.get(i).getPoints()[j]);
            }
        }
    }

    public Hashtable<String, Double> getZoneValues()
    {
        return zoneValues;
    }

    public void setZoneValues(Hashtable<String, Double> zoneValues)
    {
        this.zoneValues = zoneValues;
    }

    // 0 pour une cle absente
    public double getZoneValue(String key)
    {
        Double value = zoneValues.get(key);
        if (value == null)
            return 0;
        return value;
    }
}
