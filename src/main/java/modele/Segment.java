/*
 * A straight edge between two mesh Points that keeps both the Point objects and the Line2D
 * coordinates copied from them. It is the carrier of boundary data for a cell face: the imposed
 * normal velocity with its BoundaryCondition type, two flux vectors f1 and f2, and an array of
 * adjacent cells. Normals and lengths are computed from the x1..y2 fields, which Point.setLocation
 * keeps in step when an end point moves.
 */
package modele;

import java.awt.geom.Line2D;
import java.io.Serializable;

import util.GeoMath;
import util.Vecteur;

public class Segment extends Line2D.Double implements ElementGeom, Serializable
{
    private Point point1;
    private Point point2;
    private String ID;

    /**
     * Stays 0 with type Interior until setSolidCond or setInletOutletCond is called.
     */
    private double boundaryCond; // vitesse normale imposee a travers le segment (PotentielFV)
    private BoundaryCondition bcType = BoundaryCondition.Interior;
    private Vecteur f1;
    private Vecteur f2;
    /**
     * An empty array rather than null, so a loop over getMAdjacente() simply runs zero times.
     */
    private Maille[] mAdjacente = new Maille[0];

    public Segment(Point p1, Point p2)
    {
        // The coordinates are copied here; later moves reach x1..y2 only through
        // Point.setLocation.
        super(p1.x, p1.y, p2.x, p2.y);
        this.point1 = p1;
        this.point2 = p2;
    }

    public Segment(Point p1, Point p2, String ID)
    {
        this(p1, p2);
        this.ID = ID;
    }

    public String getID()
    {
        return ID;
    }

    public GeomType getType()
    {
        return GeomType.Segment;
    }

    public Point getPoint1()
    {
        return point1;
    }

    public Point getPoint2()
    {
        return point2;
    }

    @Override
    public Point getP1()
    {
        return point1;
    }

    @Override
    public Point getP2()
    {
        return point2;
    }

    public Point getOtherPoint(Point p)
    {
        // Compared by identity: any point other than point1, even one not on the segment, yields
        // point1.
        if (p == point1)
            return point2;
        return point1;
    }

    public double getLength()
    {
        return Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    public double getMinY()
    {
        return Math.min(y1, y2);
    }

    public double getMaxY()
    {
        return Math.max(y1, y2);
    }

    // Normale unitaire du segment point1 -> point2
    public double[] getNormale()
    {
        double longueur = getLength();
        // Direction turned by +90 degrees and divided by the length: (0,0)->(2,0) gives (0,1); a
        // zero-length segment gives NaN components.
        double[] normale = {-(y2 - y1) / longueur, (x2 - x1) / longueur};
        return normale;
    }

    // Normale unitaire dirigee depuis le centre de la maille m vers l'exterieur
    public double[] getOutwardNormal(Maille m)
    {
        double[] normale = getNormale();
        double dx = (x1 + x2) / 2 - m.getCentre().x;
        double dy = (y1 + y2) / 2 - m.getCentre().y;
        // The normal is flipped when it points back towards the centre: for (0,0)-(2,0) and centre
        // (1,1), the midpoint offset is (0,-1) and (0,1) gives -1, so (0,-1) is returned.
        if (dx * normale[0] + dy * normale[1] < 0)
        {
            normale[0] = -normale[0];
            normale[1] = -normale[1];
        }
        return normale;
    }

    // Memes extremites (par coordonnees), dans un sens ou dans l'autre
    public boolean memeSegment(Segment s)
    {
        return (point1.isSame(s.getPoint1()) && point2.isSame(s.getPoint2()))
                || (point1.isSame(s.getPoint2()) && point2.isSame(s.getPoint1()));
    }

    // Distance de p au segment arrondie a pres decimales, -1 si la projection de p sort du segment
    public double getDistance(Point p, int pres)
    {
        double dx = x2 - x1;
        double dy = y2 - y1;
        // t is the projection parameter along the segment: for (0,0)-(4,0) and p (1,3), t = 0.25
        // and the distance is 3; for p (5,1), t = 1.25, so -1 is returned.
        double t = ((p.x - x1) * dx + (p.y - y1) * dy) / (dx * dx + dy * dy);
        if (t < 0 || t > 1)
            return -1.0;
        return GeoMath.round(p.distance(x1 + t * dx, y1 + t * dy), pres);
    }

    public double getBoundaryCond()
    {
        return boundaryCond;
    }

    public void setSolidCond()
    {
        // A solid wall lets nothing through, so the imposed normal velocity is zero.
        this.boundaryCond = 0;
        this.bcType = BoundaryCondition.Solid;
    }

    // Vitesse normale (ux, uy).n imposee, n sortant de la maille m
    public void setInletOutletCond(double ux, double uy, Maille m)
    {
        double[] n = getOutwardNormal(m);
        // Positive means outflow from m: with ux=1, uy=0 and an outward normal of (-1,0), the
        // value is -1, an inflow.
        this.boundaryCond = ux * n[0] + uy * n[1];
        this.bcType = BoundaryCondition.FarField;
    }

    public BoundaryCondition getBCType()
    {
        return bcType;
    }

    public Vecteur getF1()
    {
        return f1;
    }

    public void setF1(Vecteur f1)
    {
        this.f1 = f1;
    }

    public Vecteur getF2()
    {
        return f2;
    }

    public void setF2(Vecteur f2)
    {
        this.f2 = f2;
    }

    public Maille[] getMAdjacente()
    {
        return mAdjacente;
    }
}
