package modele;

import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;

import modele.maillage.mailleurNonStructure.DomainType;
import modele.maillage.mailleurNonStructure.EvolutionType;
import modele.maillage.mailleurNonStructure.UnstructuredMeshBuilder;

import util.Observer;

// TODO voir fastbuild function
// TODO evolutionType et DomainType pour construction maillage a partir de geometrie
public class Maillage implements Serializable
{
    // Listes contenant les entites geometriques specifiques au maillage
    private ArrayList<Maille> mailles = new ArrayList<Maille>();
    private ArrayList<Segment> segments = new ArrayList<Segment>();
    private ArrayList<Point> points = new ArrayList<Point>();
    private ArrayList<Zone> zones = new ArrayList<Zone>();

    // Methode de creation d'un maillage structure a partir d'une geometrie
    // Maillage avec points non fixes :

    /*
     * Cette methode permet de creer un maillage structure a partir d’une
     * geometrie au sens maillage. Elle prend en entrée une geometrie (generee
     * precedemment par les utilisateurs avec contour de l'objet et contour
     * exterieur), la vitesse d'entree du fluide, et le nombre de mailles a
     * imposer transversalement (entre la geometrie initiale et le contour
     * externe). Elle retourne la liste des points du contour externe. Elle ne
     * construit que des quadrilatères.
     */
    public ArrayList<Point> creerMaillageStructureOld(Geometrie geometrie, double Uinf, int nbMailleTransvers)
    {
        ArrayList<Point> contour = new ArrayList<Point>();

        // Any result other than "fermee" skips meshing entirely: nothing is added to mailles and
        // the returned contour is empty.
        if (geometrie.estFermee().equals("fermee")) // comparaison de chaine de caractere
        {
            // 1) création du premier niveau de maille

            // Hauteur de reference d'une couche de mailles
            double tPremMailStruct = 1;
            int nbMailleTransv = nbMailleTransvers;
            ArrayList<Point> pointsGeom = geometrie.getPoints();
            ArrayList<Point> pointsMaillage = new ArrayList<Point>();
            pointsMaillage.addAll(pointsGeom);
            ArrayList<Point> copy = new ArrayList<Point>();
            // nbPt is fixed by the geometry, and every ring built below keeps exactly nbPt points.
            int nbPt = pointsGeom.size();
            double minimumLength = geometrie.getMinimumLength();
            Point[] pointsMaille = new Point[4];

            // Indice d'identification d'une maille
            int numero = 0;

            // Each layer k moves the previous ring outward by 1.2*(k+1). With tPremMailStruct = 1,
            // the rings sit at 1.2, 3.6 and 7.2 from the geometry for k = 0, 1, 2.
            for (int k = 0; k < nbMailleTransv; k++)
            {
                // Keep only the ring built last. Indices 0..nbPt-1 then always hold the inner
                // ring, and new points land at nbPt..2*nbPt-1.
                if (k > 0)
                {
                    copy = new ArrayList<Point>();
                    for (int u = nbPt; u < pointsMaillage.size(); u++)
                    {
                        copy.add(pointsMaillage.get(u));
                    }

                    pointsMaillage = copy;
                }

                // Built from the inner ring only, so the inside test below refers to the current
                // layer's boundary.
                Path2D geomShape = geometrie.getPolygon(pointsMaillage);

                for (int i = 0; i < nbPt; i++)
                {
                    double normale[] = new double[2];
                    // CALCUL NORMALE au POINT i
                    /*
                     * étapes: les normales de chaque segment adjacent sont
                     * sommées, puis la somme est normalisée
                     */

                    Segment s1 = new Segment(pointsMaillage.get((nbPt - 1 + i) % nbPt), pointsMaillage.get(i));
                    // The modulo wraps the ring: point 0 uses the last point as its predecessor,
                    // and the last point uses point 0 as its successor.
                    Segment s2 = new Segment(pointsMaillage.get(i), pointsMaillage.get((i + 1) % nbPt));

                    // If the two segment normals cancel out, the norm below is zero and both
                    // components become NaN.
                    double normale1[] = s1.getNormale();
                    double normale2[] = s2.getNormale();

                    // Somme des deux normales
                    normale[0] = (normale1[0] + normale2[0])
                            / Math.sqrt(Math.pow(normale1[0] + normale2[0], 2) + Math.pow(normale1[1] + normale2[1], 2));
                    normale[1] = (normale1[1] + normale2[1])
                            / Math.sqrt(Math.pow(normale1[0] + normale2[0], 2) + Math.pow(normale1[1] + normale2[1], 2));

                    // test de la normale, si elle est dans la geometrie
                    Point testNormal = new Point(pointsMaillage.get(i).getX() + normale[0] * minimumLength / 100,
                            pointsMaillage.get(i).getY() + normale[1] * minimumLength / 100, "");

                    // The probe sits minimumLength/100 along the normal. Landing inside the inner
                    // ring means the normal points inward, so it is flipped to grow outward.
                    if (geomShape.contains(testNormal))
                    {
                        normale[0] = -normale[0]; // on inverse la normale si
                                                  // elle
                        normale[1] = -normale[1]; // ressort dans la geometrie
                    }

                    // Calcul de la nouvelle position du point:
                    Point nouveauPoint = new Point(
                            pointsMaillage.get(i).getX() + normale[0] * tPremMailStruct * 1.2 * (k + 1),
                            pointsMaillage.get(i).getY() + normale[1] * tPremMailStruct * 1.2 * (k + 1), "");
                    // Appended in the same order as the inner ring, so new point i sits at index i
                    // + nbPt.
                    pointsMaillage.add(nouveauPoint);
                }

                // creation des mailles de ce niveau
                for (int j = 0; j < nbPt; j++)
                {
                    pointsMaille = new Point[4];
                    pointsMaille[0] = pointsMaillage.get(j);
                    // Corners are inner j, outer j, outer j+1, inner j+1, with wrapping. With nbPt
                    // = 4 and j = 3 that is indices 3, 7, 4, 0.
                    pointsMaille[1] = pointsMaillage.get(j + nbPt);
                    pointsMaille[2] = pointsMaillage.get((j + 1) % nbPt + nbPt);
                    // attention ici à bien enchainer les points dans le sens
                    // trigonometrique
                    pointsMaille[3] = pointsMaillage.get((j + 1) % nbPt);

                    mailles.add(new MailleQuad(pointsMaille, numero));
                    // numero keeps counting across layers, so layer k holds numbers k*nbPt to
                    // k*nbPt + nbPt - 1.
                    numero++;
                }
            }

            // creer la liste des points de façon a pouvoir les afficher comme
            // c'est fait pour la geometry
            for (int i = nbPt; i < pointsMaillage.size(); i++)
            {
                // After the loop, indices from nbPt hold only the outermost ring. With
                // nbMailleTransvers <= 0 the contour stays empty.
                contour.add(pointsMaillage.get(i));
            }
        }
        return contour;
    }

    /*
     * Cree un maillage non structure a partir d'un contour
     */
    public void creerMaillageNonStructureDepuisGeo(ArrayList<Point> contourStructure, DomainType domType,
            EvolutionType evoType, int domainFactor, int nbMaxDelaunay, int antiBloc, int tries, double maxAreaError)
    {
        // Meshing runs on a new thread, so this returns before mailles is filled.
        // activeFromGeometryMode is always given EvolutionType.uniform, whatever evoType is.
        UnstructuredMeshBuilder umb = new UnstructuredMeshBuilder(domType, evoType,
                domainFactor, nbMaxDelaunay, antiBloc, tries, maxAreaError);
        umb.activeFromGeometryMode(this, contourStructure, EvolutionType.uniform);
        new Thread(umb).start();
    }

    /*
     * Cree un maillage non structure a partir d'un contour
     */
    public void creerMaillageNonStructureDepuisGeo(ArrayList<Point> contourStructure,ArrayList<Observer> listObs ,DomainType domType,
            EvolutionType evoType, int domainFactor, int nbMaxDelaunay, int antiBloc, int tries, double maxAreaError)
    {
        UnstructuredMeshBuilder umb = new UnstructuredMeshBuilder(domType, evoType,
                domainFactor, nbMaxDelaunay, antiBloc, tries, maxAreaError);
        // Observers are attached before start(), so they are in place for the whole run.
        umb.addObservers(listObs);
        umb.activeFromGeometryMode(this, contourStructure, EvolutionType.uniform);
        new Thread(umb).start();
    }

    public void creerMaillageNonStructureDepuisMaillage(DomainType domType, EvolutionType evoType, int domainFactor,
            int nbMaxDelaunay, int antiBloc, int tries, double maxAreaError)
    {
        UnstructuredMeshBuilder umb = new UnstructuredMeshBuilder(domType, evoType,
                domainFactor, nbMaxDelaunay, antiBloc, tries, maxAreaError);
        // Works from the current mesh on a separate thread and returns at once.
        umb.activeFromMeshMode(this, EvolutionType.uniform);
        new Thread(umb).start();
    }

    public void creerMaillageNonStructureDepuisMaillage(ArrayList<Observer> listObs,DomainType domType, EvolutionType evoType, int domainFactor,
            int nbMaxDelaunay, int antiBloc, int tries, double maxAreaError)
    {
        UnstructuredMeshBuilder umb = new UnstructuredMeshBuilder(domType, evoType,
                domainFactor, nbMaxDelaunay, antiBloc, tries, maxAreaError);
        umb.addObservers(listObs);
        umb.activeFromMeshMode(this, EvolutionType.uniform);
        new Thread(umb).start();
    }

    public Rectangle2D.Double getBounds()
    {
        // With no mailles the loops never run, and the result has an infinite origin and negative
        // infinite size.
        double minX = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;

        for (int i = 0; i < mailles.size(); i++)
        {
            for (int j = 0; j < mailles.get(i).getPoints().length; j++)
            {
                if (mailles.get(i).getPoints()[j].getX() < minX)
                {
                    minX = mailles.get(i).getPoints()[j].getX();
                }
                if (mailles.get(i).getPoints()[j].getX() > maxX)
                {
                    maxX = mailles.get(i).getPoints()[j].getX();
                }
                if (mailles.get(i).getPoints()[j].getY() < minY)
                {
                    minY = mailles.get(i).getPoints()[j].getY();
                }
                if (mailles.get(i).getPoints()[j].getY() > maxY)
                {
                    maxY = mailles.get(i).getPoints()[j].getY();
                }
            }
        }

        return new Rectangle2D.Double(minX, minY, (maxX - minX), (maxY - minY));
    }

    public Maille getMailleAtNumero(int number)
    {
        // Linear search that returns the first maille with that number, or null.
        for (int i = 0; i < mailles.size(); i++)
        {
            if (mailles.get(i).getNumber() == number)
            {
                return mailles.get(i);
            }
        }
        return null;
    }

    /**
     * add a Maille in mailles
     * @param maille
     */
    public void addMaille(Maille maille)
    {
        mailles.add(maille);
    }

    public void addMailles(ArrayList<Maille> new_mailles)
    {
        for (int i = 0; i < new_mailles.size(); i++)
        {
            mailles.add(new_mailles.get(i));
        }
    }

    public void addPoint(Point point)
    {
        points.add(point);
    }

    public ArrayList<Maille> getMailles()
    {
        return mailles;
    }

    // Calcul du taux d'expansion de la premiere zone de maillage structure par
    // la methode de Newton-Raphson
    // 1000 itérations
    // ATTENTION, pour une valeur de différence de distance entre deux points
    // QUI ne laisse pas la place pour le premier
    // point, on ne peut survoler linfluence du taux d'expansion qui ne va pas
    // pouvoir etre bon
    public static double tauxExpansionConstant(double distance, double y0, int nbPt)
    {
        double x0;
        // Lorsqu'on a des premieres couches de grande taille (par rapport à la
        // longueur totale), on trouve la racine de facon sympa pour 10 (sinon
        // on tombe sur -1)
        if (distance / nbPt > y0)
        {
            // x = 1 is always a root. Starting above 1 when the average layer distance/nbPt
            // exceeds y0, and below 1 otherwise, steers Newton toward the other root.
            x0 = 10;
        }
        else
        {
            x0 = 0.1; // x0 doit etre positif sinon ça plante et renvoie des NaN
        }

        double x1 = 1; // point d'annulation de la fonction
        // Boucle d'approximation par Newton Raphson
        for (int i = 0; i < 1000; i++)
        {
            // Root of x^n - (d/y0)x + d/y0 - 1, which is y0*(1 + x + ... + x^(n-1)) = d: layer
            // heights grow by x and sum to distance. Example: d = 7, y0 = 1, n = 3 gives x = 2,
            // since 1 + 2 + 4 = 7.
            double fx0 = Math.pow(x0, nbPt) - distance / y0 * x0 + distance / y0 - 1;
            double f1x0 = nbPt * Math.pow(x0, nbPt - 1) - distance / y0;

            // Runs a fixed 1000 steps with no convergence test. A zero derivative makes x1
            // infinite or NaN.
            x1 = x0 - fx0 / f1x0;

            x0 = x1; // on reinsere x1 dans la boucle
        }
        return x1;
    }
    
    
    /* ----------------------Gestion des zones------------------------*/ 

    public ArrayList<Zone> getZones ()
    {
        return zones;
    }
    
    public Zone getZone (String name)
    {
        Zone zone = null;
        for (int i = 0; i < this.zones.size(); i++)
        {
            // First zone whose name matches, or null when none does.
            if (this.zones.get(i).getNom().equals(name))
                return this.zones.get(i);
        }
        return zone;
    }
    
    public ArrayList<Point> getPoints()
    {
        // Built from the zones, not from the points field, so a point in several zones appears
        // several times.
        ArrayList<Point> points = new ArrayList<Point>();
        for (int i = 0; i < this.zones.size(); i++)
        {
            for (int j = 0; j < this.zones.get(i).getPoints().size(); j++)
            {
                points.add(this.zones.get(i).getPoints().get(j));
            }
        }
        return points;
    }

    public Point clicNearPoint(double x, double y)
    {
        ArrayList<Point> points = this.getPoints();
        // With no zone points there is nothing to pick.
        if (points.size() == 0)
        return null;
        
        Point pxy = new Point(x,y);
        Point answer = points.get(0);
        double distance = pxy.getDistance(points.get(0));
        for (int i = 1; i < points.size(); i++)
        {
            // The strict comparison keeps the earliest point on ties.
            if (pxy.getDistance(points.get(i)) < distance)
            {
                distance = pxy.getDistance(points.get(i));
                answer = points.get(i);
            }
        }
        return answer;        
    }
    
    public void addZone (Zone zone)
    {
        this.zones.add(zone);
    }
    
    public void removeZone (Zone zone)
    {
        this.zones.remove(zone);
    }

    public void removeAllZones ()
    {
        // Replaces the list rather than clearing it, so lists already returned by getZones keep
        // the old zones.
        this.zones = new ArrayList<Zone>();
    }

    public Zone getZone (ZoneType zt)
    {
        Zone z = null;
        boolean keep = true;
        // Returns the first zone of that type, or null.
        for (int i =0; i < this.zones.size() && keep; i++) 
        {
            if (this.zones.get(i).getType() == zt)
            {
                z = this.zones.get(i);
                keep = false;
            }
        }
        return z;
    }

    public ArrayList<ElementGeom> ptInsideRect (Rectangle2D rect)
    {
        ArrayList<ElementGeom> insideRect = new ArrayList<ElementGeom>();

        // Points come from getPoints(), so a point shared by zones can be returned twice.
        ArrayList<Point> pts = this.getPoints();
        for (int i =0; i < pts.size(); i++)
        {
            if (rect.contains(pts.get(i)))
                insideRect.add(pts.get(i));
        }
        
        return insideRect;
    }
    
    public ArrayList<Point> getAllCenter ()
    {
        ArrayList<Point> pts = new ArrayList<Point>();
        
        for (int i = 0; i < this.mailles.size(); i++)
        {
            pts.add(this.mailles.get(i).getCentre());
        }
        
        return pts;
    }
    
    public boolean computeNeighbors ()
    {
        boolean isOk = true;
        // Stops at the first maille that fails, and later mailles keep their previous voisins.
        // Neighbours are searched in the whole mailles list, not only the zone's own.
        for (int i = 0; i < this.zones.size() && isOk; i++)
        {
            for (int j = 0; j < this.zones.get(i).mailleNb() && isOk; j++)
            {
                isOk = this.zones.get(i).getMaille(j).computeNeighbors(this.mailles, this.zones.get(i).getType());
            }
        }
        return isOk;
    }

    public void setMailles(ArrayList<Maille> mailles)
    {
        // Stores the caller's list itself, so later changes on either side are shared; the other
        // setters do the same.
        this.mailles = mailles;
    }

    public void setPoints(ArrayList<Point> points)
    {
        this.points = points;
    }

    public void setZones(ArrayList<Zone> zones)
    {
        this.zones = zones;
    }

    public void setSegments(ArrayList<Segment> seg)
    {
        this.segments = seg;
    }

    public ArrayList<Segment> getSegments()
    {
        return this.segments;
    }

    

}
