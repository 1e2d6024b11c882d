package modele;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;

public class Point extends Point2D.Double implements ElementGeom, Serializable
{
    public double phi; // Potentiel des vitesses
    public double U; // Vitesse selon x
    public double V; // Vitesse selon y

    private String ID;
    private ArrayList<Segment> segments = new ArrayList<Segment>(); // segments de la geometrie rattaches au point
    private ArrayList<Point> voisins = new ArrayList<Point>(); // voisins dans le maillage (l'ordre compte pour FDSolver)

    public Point()
    {
        super();
    }

    public Point(double x, double y)
    {
        super(x, y);
    }

    public Point(double x, double y, String ID)
    {
        super(x, y);
        this.ID = ID;
    }

    // Copie : memes coordonnees et meme ID
    public Point(Point p)
    {
        super(p.x, p.y);
        this.ID = p.ID;
    }

    public String getID()
    {
        return ID;
    }

    public void setID(String ID)
    {
        this.ID = ID;
    }

    public GeomType getType()
    {
        return GeomType.Point;
    }

    // Renvoie la grandeur au point : 0 par defaut, comme Maille.grandeur
    public double grandeur(String key)
    {
        if (key.equals("Phi"))
            return this.phi;
        if (key.equals("U"))
            return this.U;
        if (key.equals("V"))
            return this.V;
        return 0;
    }

    public ArrayList<Segment> getSegments()
    {
        return segments;
    }

    public void addSegment(Segment s)
    {
        segments.add(s);
    }

    public void removeSegment(Segment s)
    {
        segments.remove(s);
    }

    // Renvoie le segment du point qui n'est pas s
    public Segment getOtherSegment(Segment s)
    {
        for (int i = 0; i < segments.size(); i++)
        {
            if (segments.get(i) != s)
                return segments.get(i);
        }
        return null;
    }

    public ArrayList<Point> getVoisins()
    {
        return voisins;
    }

    public void setVoisins(ArrayList<Point> voisins)
    {
        this.voisins = voisins;
    }

    public void addVoisin(Point p)
    {
        voisins.add(p);
    }

    public boolean estUnVoisin(Point p)
    {
        return voisins.contains(p);
    }

    // Vrai si (xr, yr) est a moins de 6 unites du point en x et en y
    public boolean onPoint(double xr, double yr)
    {
        return Math.abs(xr - x) <= 6 && Math.abs(yr - y) <= 6;
    }

    // Normale unitaire au point, perpendiculaire a la droite joignant les extremites de ses deux segments
    public double[] getNormale()
    {
        Point a = segments.get(0).getOtherPoint(this);
        Point b = segments.get(1).getOtherPoint(this);
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double norme = Math.sqrt(dx * dx + dy * dy);
        double[] normale = {-dy / norme, dx / norme};
        return normale;
    }

    public double getDistance(Point p)
    {
        return distance(p);
    }

    public boolean isSame(Point p)
    {
        return x == p.x && y == p.y;
    }

    // Deplacer le point deplace aussi les extremites de ses segments
    @Override
    public void setLocation(double x, double y)
    {
        super.setLocation(x, y);
        for (int i = 0; i < segments.size(); i++)
        {
            Segment s = segments.get(i);
            if (s.getPoint1() == this)
            {
                s.x1 = x;
                s.y1 = y;
            }
            else
            {
                s.x2 = x;
                s.y2 = y;
            }
        }
    }

    @Override
    public String toString()
    {
        return ID + " (" + x + " ; " + y + ")";
    }
}
