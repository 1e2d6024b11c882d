/*
 * Quadrilateral mesh cell that can be built from four points, from its edge segments, or from
 * both, and that finds its own neighbours. computeNeighbors picks the expected neighbour count
 * from the zone type, then findNNeighbors scans the given cell list and keeps cells whose centres
 * are close and that share an edge according to isInContact. Before the search, this cell and
 * every candidate must have a computed centre, and this cell must have its segments set.
 * Shortfalls in the neighbour count are reported on standard output.
 */
package modele;

import java.util.ArrayList;

import util.Vecteur;

public class MailleQuad extends Maille 
{
    /**
     * Leaves segments null, so setSegments must be called before neighbour search, because
     * plusGrandeLongueur and isInContact read the segments.
     */
    public MailleQuad (Point[] points, int number)
    {
        this.points = points;
        this.mailleNumber = number;
        etats=new Vecteur(4);
    }
    
    public MailleQuad (Segment[] segments, int number)
    {
        this.segments = segments;
        this.mailleNumber = number;
        
        this.points = new Point[4];
        ArrayList<Point> tmpPoints = new ArrayList<Point>();
        // Collects distinct endpoints in the order they are first met. ArrayList.contains compares
        // with Point.equals, so a point shared by two segments is kept once.
        for (int i = 0; i < segments.length; i++)
        {
            if(!tmpPoints.contains(segments[i].getPoint1()))
                tmpPoints.add(segments[i].getPoint1());
            if(!tmpPoints.contains(segments[i].getPoint2()))
                tmpPoints.add(segments[i].getPoint2());
        }
    
        // Needs at least four distinct endpoints or get throws. Any points beyond the fourth are
        // dropped, and the corner order follows the order of the segments.
        this.points[0] = tmpPoints.get(0);
        this.points[1] = tmpPoints.get(1);
        this.points[2] = tmpPoints.get(2);
        this.points[3] = tmpPoints.get(3);
        etats=new Vecteur(4);
    }
    
    /**
     * The only constructor that sets both points and segments.
     */
    public MailleQuad (Point[] points, Segment[] segments, int number)
    {
        this.phi = 0.0;
        this.U = 0.0;
        this.V = 0.0;
        this.pression = 0.0;
        this.points = points;
        this.segments = segments;
        this.mailleNumber = number;
        etats=new Vecteur(4);
    }
    
    @Override
    public boolean computeNeighbors (ArrayList<Maille> mailles, ZoneType zt)
    {
        boolean isOk = true;
        switch (zt)
        {
            // Interior cells expect four neighbours, one per edge. Every other zone type expects
            // three.
            case Interior :
                this.findNNeighbors(mailles, zt, 4);
                break;
                
            default :
                this.findNNeighbors(mailles, zt, 3);
                break;
        }
        return isOk;
    }
    
    // TODO generaliser deux mailles voisines avec un niveau de maillage distinct
    private boolean findNNeighbors (ArrayList<Maille> mailles, ZoneType zt, int n)
    {   
        boolean isOk = true;
        ArrayList<Maille> tmp_neighbors = new ArrayList<Maille>();
        
        double bigLength = this.plusGrandeLongueur();
        // Stops as soon as n contacts are found.
        for (int i = 0; i < mailles.size()  && tmp_neighbors.size() < n; i++)
        {
            Maille m = mailles.get(i);
            // The centre distance filter prunes candidates before the costlier edge comparison.
            // For example, with a longest edge of 2, only cells whose centres lie within 6 are
            // tested.
            if (m != this && this.center.distance(m.getCentre()) < 3 * bigLength )
            {
                if (isInContact(m))                
                    tmp_neighbors.add(m);
            }
        }
        
        // The array is sized to the number of neighbours actually found, so it can hold fewer than
        // n entries.
        this.voisins = new Maille[tmp_neighbors.size()];
        
        for (int j = 0; j < tmp_neighbors.size(); j++)
        {
            this.voisins[j] = tmp_neighbors.get(j);
        }
        
        // A partial set is tolerated only in FarField, where corner cells have fewer neighbours.
        // In any other zone it counts as a failure.
        if (tmp_neighbors.size() < n && tmp_neighbors.size() > 0)
        {
            if (zt == ZoneType.FarField)
            {
                System.out.println("Attention : Une maille " + zt + " a moins de " + n + " voisins dans MailleQuad.computeNeighbors() (fonction findNNeighbors() )");
                System.out.println("Possible uniquement si cette maille est dans un des coins du domaine");
            }
            
            else
            {
                isOk = false;
                System.out.println("ERREUR : Une maille " + zt + " a moins de " + n + " voisins dans MailleQuad.computeNeighbors() (fonction findNNeighbors() )");
            }
            
            System.out.println("Centre de cette maille : " + this.getCentre());
        }
        else if (tmp_neighbors.size() == 0)
        {
            isOk = false;
            System.out.println("ERREUR : Une maille " + zt + " n'a pas de voisins dans MailleQuad.computeNeighbors() (fonction findNNeighbors() )");
            System.out.println("Centre de cette maille : " + this.getCentre());
        }
        
        return isOk;
    }
}
