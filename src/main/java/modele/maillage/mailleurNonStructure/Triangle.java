package modele.maillage.mailleurNonStructure;

import java.util.ArrayList;

import modele.Point;
import modele.Segment;

import util.GeoMath;

/**
 * Classe modelisant un triangle a l'aide de 3 points.
 */
public class Triangle extends PolygonDouble {
    
    /**
     * The insertion order fixes vertices 0, 1 and 2, which getP1/getP2/getP3, getAngles and
     * getArea index directly.
     */
    public Triangle(Point p1, Point p2, Point p3) {
    	this.add(p1);
    	this.add(p2);
    	this.add(p3);
    }
    
    /**
     * Verifie qu'un segment soit un des segments du triangle (ne compare pas la direction)
     * @param l Segment a comparer
     * @return retourne true si l'une des aretes du triangle correspond au segment
     */
    public boolean isAnEdge(Segment l) {
    	boolean contains = false;
    	
    	// Direction is ignored because each endpoint is only tested for membership among the three
    	// vertices.
    	if (isAVertice(l.getPoint1()) && isAVertice(l.getPoint2()))
    		contains = true;
    	
    	return contains;
    }
    
    /**
     * Retourne le troisieme point different de ceux de la ligne specifiee
     * @param l le segment a ignorer
     * @return le point du triangle different de ceux du segment
     */
    public Point getLastPoint(Segment l) {
    	// If l is not an edge of this triangle, a fresh default Point is returned rather than
    	// null.
    	Point lastPoint = new Point();
    	if (isAnEdge(l)) {
    		// The answer is the first vertex, in order 0, 1, 2, that equals neither endpoint of l.
    		if (!l.getPoint1().equals(this.vertices.get(0)) && !l.getPoint2().equals(this.vertices.get(0)))
    			lastPoint = this.vertices.get(0);
    		else if (!l.getPoint1().equals(this.vertices.get(1)) && !l.getPoint2().equals(this.vertices.get(1)))
    			lastPoint = this.vertices.get(1);
    		else
    			lastPoint = this.vertices.get(2);
    	}
    	return lastPoint;
    }

    /**
     * Verifie si deux triangle ont les memes 3 points
     * @param tri le triangle a comparer
     * @return vrai si les 3 points sont egaux
     */
    public boolean isSame(Triangle tri) {
    	boolean answer = false;
    	// n counts how many of this triangle's vertices match some vertex of tri, so vertex order
    	// and rotation do not matter.
    	int n=0;
    	ArrayList<Point> tab = tri.getVertices();
    	
    	// on verifie que les points de ce triangle sont dans le triangle tri
    	for (int i=0;i<3;i++) {
    		if (this.vertices.get(i).isSame(tab.get(0)) || this.vertices.get(i).isSame(tab.get(1)) || this.vertices.get(i).isSame(tab.get(2)) )
    			n++;
    	}
    	
    	if (n==3)
    		answer = true;
    	return answer;
    }
    
    /**
     * Verifie le centre du triangle specfie appartient au triangle courant
     * @param tri le triangle a comparer
     * @return vrai si son centre est interieur au triangle courant
     */
    public boolean centerInside(Triangle tri) {
    	boolean same = false;
    	
    	if (this.contains(tri.computeCenter()))
    		same = true;
    	
    	return same;
    }

    /**
     * Verifie qu'un point soit un des sommets du triangle
     * @param p Point a comparer
     * @return vrai si le point est un sommet du triangle
     */
    public boolean isAVertice(Point p) {
    	boolean isAVertice = false;
    	// This uses equals, whereas isSame compares vertices through Point.isSame.
    	if (this.vertices.get(0).equals(p) || this.vertices.get(1).equals(p) || this.vertices.get(2).equals(p))
    		isAVertice = true;
    	return isAVertice;
    }

    /*
     * Calcule le cercle circonscrit du triangle a l'aide des sommets s1, s2 et s3 du triangle
     */
    public double[] getCircle() {
    	Point a = vertices.get(0);
    	Point b = vertices.get(1);
    	Point c = vertices.get(2);
    	// The result is whatever GeoMath.getCircumCircle returns for vertices 0, 1 and 2.
    	return GeoMath.getCircumCircle(a.x, a.y, b.x, b.y, c.x, c.y);
    }
    
    public double getMaxAngle(){
    	double[] angles = this.getAngles();
    	// The angles are recomputed on every call, with nothing cached.
    	return Math.max(Math.max(angles[0], angles[1]), angles[2]);
    }
    
    public double getMinAngle(){
    	double[] angles = this.getAngles();
    	return Math.min(Math.min(angles[0], angles[1]), angles[2]);
    }
    
    private double[] getAngles(){
    	double[] angles = new double[3];
    	// The vertex order is rotated so that each vertex takes the first argument position
    	// exactly once.
    	angles[0] = GeoMath.getAbsAngle(this.vertices.get(0), this.vertices.get(1), this.vertices.get(2));
    	angles[1] = GeoMath.getAbsAngle(this.vertices.get(1), this.vertices.get(2), this.vertices.get(0));
    	angles[2] = GeoMath.getAbsAngle(this.vertices.get(2), this.vertices.get(0), this.vertices.get(1));
    	return angles;
    }
    
    /**
     * Recupere le premier point du triangle
     */
    public Point getP1() {
        return vertices.get(0);
    }

    /**
     * Recupere le deuxieme point du triangle
     */
    public Point getP2() {
        return vertices.get(1);
    }

    /**
     * Recupere le troisieme point du triangle
     */
    public Point getP3() {
        return vertices.get(2);
    }
    
    @Override
    public double getArea(){
    	// The angle is converted from degrees to radians for Math.sin. For example, edges 3 and 4
    	// at 90 degrees give 3*4*1/2 = 6.
    	return (edges.get(0).getLength() * edges.get(1).getLength()
    			*Math.sin(GeoMath.getAbsAngle(vertices.get(1), vertices.get(0), vertices.get(2)) * Math.PI / 180))/2;
    }

    @Override
    public String toString(){
		return "Triangle : "+vertices.get(0).toString()+" | "+ vertices.get(1).toString() +" | "+ vertices.get(2).toString();
    }

}
