package modele;

import java.io.Serializable;
import java.util.ArrayList;

import modele.maillage.mailleurNonStructure.PolygonDouble;

import util.Vecteur;

/**
 * Base cell holding flow values and geometry. Centre, area, aspect ratio and orthogonality are
 * only filled by their compute methods.
 */
public abstract class Maille implements Serializable
{
    // TODO voir si les donnees peuvent etre encapsule dans une classe intérieure (Data) 
    public double phi; // Potentiel des vitesses
    public double U; // Vitesse selon x
    public double V; // Vitesse selon y
    public double pression; // Pression
    public Vecteur etats; // Vecteur des grandeurs
   
    private ZoneType zone;

    protected int mailleNumber ;

    protected Segment[] segments ;
    protected Point[] points ;
    public double area; 
    public double aspectRatio;
    public double orthogonality;
    protected Maille[] voisins ;
    protected Point center;
    
    // Renvoie directement la grandeur etudiee : 0 par defaut, a vous de traiter ça dans le programme d'appel
    public double grandeur (String key)
    {
        // Keys are case-sensitive. An unknown key returns 0, which cannot be told apart from a
        // real zero.
        if (key.equals("Phi"))
            return this.phi;
        if (key.equals("U"))
            return this.U;
        if (key.equals("V"))
            return this.V;
        if (key.equals("Pression"))
            return this.pression;
        if (key.equals("AspectRatio"))
            return this.aspectRatio;
        if (key.equals("Area"))
            return this.area;
        if (key.equals("Orthogonality"))
            return this.orthogonality;
        
        return 0;
    }
    
    // Renvoie true si m est un voisin de la maille, false sinon
    public boolean isANeighbor (Maille m)
    {
        boolean neighbor = false;
        // Requires voisins to be set, for example by computeNeighbors; a null array throws
        // NullPointerException.
        for (int i = 0; i < this.getVoisins().length && !neighbor; i++)
        {
            if (this.getVoisins()[i].isSame(m))
                neighbor = true;
        }
        return neighbor;
    }
    
    // Renvoie le segment commun à this et m (null si ce n'est pas le cas)
    public Segment getCommonEdge (Maille m)
    {
        Segment s = null;
    
        if (this.isANeighbor(m))
        {
            boolean keep = true;
            // Returns this cell's own segment instance, from the first pair for which memeSegment
            // holds.
            for (int i = 0; i < this.getSegments().length && keep; i++)
            {
                for (int j = 0; j < m.getSegments().length && keep; j++)
                {
                    if (this.getSegments()[i].memeSegment(m.getSegments()[j]))
                    {
                        s = this.getSegments()[i];
                        keep = false;
                    }
                }
            }
        }
        return s;
    }
       
    // Recherche les voisins de la maille parmi mailles selon le type de zone,
    // renvoie false en cas d'erreur
    public abstract boolean computeNeighbors (ArrayList<Maille> mailles, ZoneType zt);
    
    //TODO generaliser deux mailles voisines avec un niveau de maillage distinct pour le flux (on peut le fere plus tard)
    
    protected boolean isInContact (Maille m)
    {
        boolean inContact = false;
        // on recupere les segments de la maille passse en parametre 
        Segment[] other_seg = m.getSegments();
        
        // recherche de deux segments identiques (comparaison entre deux segments des deux mailles comparees)
        boolean keep = true;
        // Stops at the first shared segment.
        for (int i = 0; i < segments.length && keep; i++)
        {
            for (int j = 0; j < other_seg.length && keep; j++)
            {
                if (segments[i].memeSegment(other_seg[j]))
                {
                    inContact = true;
                    keep = false; // je sais, ce n'est pas la bonne façon de briser la boucle ...
                }
            }
        }
        return inContact;
    }
    
    // Getter remplace les handlers
    public Point getCentre() 
    {
      return this.center;
    }
    
    // Method (de jeu) suivant la composition en points
    public void computeCenter() 
    {
      double x = 0, y = 0;
      // Mean of the vertices: the square (0,0),(2,0),(2,2),(0,2) gives (1,1). With no points the
      // centre is (0,0).
      int n = getPoints().length;

      for (int i = 0; i < n; i++) 
      {
        x += getPoints()[i].x;
        y += getPoints()[i].y;
       }
      if (n > 0) { x = x / n; y = y/n; }
      // The centre is a new Point named after the cell number, and findNNeighbors relies on it.
      this.center = new Point(x,y ,"CentreMaille" + this.getNumber());
    }
    
    public ZoneType getZoneType ()
    {
        return this.zone;
    }
    
    public Segment[] getSegments() 
    {
        return this.segments;
    }
    
    public void setSegments (Segment[] segments)
    {
        this.segments = segments;
    }

    public Point[] getPoints() 
    {
        return this.points;
    }
    
    public void setPoints (Point[] points)
    {
        this.points = points;
    }
    
    // Remplis la valeur d'une variable en fonction de la cle en milieu de maille
    public void setVal (String key, double val)
    {
        // Only the four flow keys are writable. Other keys, including those grandeur reads, are
        // ignored.
        if (key.equals("Phi"))
            this.phi = val;
        else if (key.equals("U"))
            this.U = val;
        else if (key.equals("V"))
            this.V = val;
        else if (key.equals("Pression"))
            this.pression = val;
    }
    
    public void computeAspectRatio()
    {
    	// Needs at least one segment, and a zero-length segment makes the ratio infinite. Lengths
    	// 4 and 1 give 4.
    	double miniLength=segments[0].getLength();
    	double maxiLength=segments[0].getLength();
    	for (int i=1;i<segments.length;i++)
    	{
    		if (segments[i].getLength()>maxiLength)
    		{
    			maxiLength=segments[i].getLength();
    		}
    		if (segments[i].getLength()<miniLength)
    		{
    			miniLength=segments[i].getLength();
    		}
    	}
        this.aspectRatio = maxiLength/miniLength;
        
    }
    
    // Plus petit angle entre deux segments consecutifs, en degres (maille a 4 segments)
    public void computeOrthogonality()
    {
    	double mini=90;
    	double angle;
    	Vecteur[] vects=new Vecteur[4];
    	// Assumes exactly four segments. Consecutive pairs wrap, so segment 3 is compared with
    	// segment 0.
    	for(int i=0;i<4;i++)
    	{
    		vects[i]=Vecteur.getVecteur(this.segments[i]);
    	}
    	for(int i=0;i<4;i++)
    	{
    		angle = Math.abs(Vecteur.angle(vects[i],vects[(i+1)%4]).doubleValue());
    		if (angle < mini) mini = angle;
    		
    	}
    	// Converts from radians, so pi/2 gives 90.
    	mini = mini * 180 / Math.PI;
    	this.orthogonality = mini;
    }
    
    public void computeArea()
    {
    	ArrayList<Point> pts = new ArrayList<Point>();
        // PolygonDouble takes a list, so the vertex array is copied in order.
        for (int i = 0; i < points.length; i++)
        {
            pts.add(points[i]);
        }
        
        PolygonDouble poly = new PolygonDouble(pts);
        this.area = poly.getArea();
    }
    
    public double plusPetiteLongueur()
    {
    	// Needs at least one segment.
    	double pluspetite=segments[0].getLength();
    	for(int i=1;i<this.getSegments().length;i++)
    	{
    		if(segments[i].getLength()<pluspetite)
    		{
    			pluspetite=segments[i].getLength();
    		}
    	}
    	return pluspetite;
    }
    public double plusGrandeLongueur()
    {
    	double plusgrande=segments[0].getLength();
    	for(int i=1;i<this.getSegments().length;i++)
    	{
    		if(segments[i].getLength()>plusgrande)
    		{
    			plusgrande=segments[i].getLength();
    		}
    	}
    	return plusgrande;
    }

    public double getArea()
    {
        return area;
    }

    public Maille[] getVoisins() 
    {
        return this.voisins;
    }

    public void setVoisins(Maille[] voisins)
    {
        this.voisins = voisins;
    }

    public int getNumber() 
    {
        return this.mailleNumber;
    }
    
    // Retourne true si la maille est identique à la maille passe en parametre, false sinon
    private boolean isSame (Maille m)
    {
        boolean same = false;
        int n = 0;
        
        // Counts matching vertex pairs regardless of order. The cells are equal when the count
        // reaches this cell's vertex count.
        for (int i = 0; i< this.points.length; i++)
        {
            for (int j = 0; j< m.getPoints().length; j++)
            {
                if (this.points[i].isSame(m.getPoints()[j]))
                    n++;
            }
        }
        
        if (n == this.points.length)
            same = true;
        
        return same;
    }

}
