package modele.maillage.mailleurNonStructure;

import java.util.ArrayList;

import modele.Point;
import modele.Segment;

import util.GeoMath;

/**
 * This list of triangles rejects any triangle that isSame as one already stored. flip is the only
 * method that adds without this check.
 */
public class TriangleList{

	private ArrayList<Triangle> triangles;
        
        /**
         * Initialise la liste de triangle
         */
        public TriangleList(){
            triangles = new ArrayList<Triangle>();
        }
        
        /**
         * Ajoute le triangle s'il est unique et disjoint de tous les autres triangles
         * @param t le triangle a ajouter s'il n'existe pas
         * @param points la liste de points si on les veut disjoints
         */
		public void add(Triangle t, ArrayList<Point> points){
			// points must be sorted by increasing x, because containsNothing stops scanning past
			// the triangle's max x.
			if ( isUnique(t) && containsNothing(t,points))
				triangles.add(t);
		}
                
        /**
         * Ajoute le triangle s'il est unique 
         * @param t le triangle a ajouter s'il n'existe pas
         */
        public void add(Triangle t) {
               if (isUnique(t))
                    triangles.add(t);
        }
        
        private boolean isUnique(Triangle t){
        	boolean isUnique=true;
        	// This is a linear scan, so filling the list costs O(n^2) isSame calls.
        	for (int i=0;i<triangles.size() && isUnique;i++) {
        		if (triangles.get(i).isSame(t))
        			isUnique = false;
        	}
        	return isUnique;
        }
        
  
        private boolean containsNothing(Triangle t, ArrayList<Point> points){
        	boolean containsNothing=true;
        	double maxX = t.getMaxX();
        	Point p;
        	for (int i=0;i<points.size() && containsNothing;i++) {
        		p = points.get(i);
        		// The triangle's own vertices are allowed, so only a strictly foreign point blocks
        		// the add.
        		if (t.contains(points.get(i)) && !t.isAVertice(p))
        			containsNothing = false;
                // The point beyond maxX has already been tested; every later point is assumed
                // further right and is skipped.
                if (p.x > maxX)
                	i = points.size();
        	}
        	return containsNothing;
        }

        /**
         * Recupere les triangles qui contiennent les deux points du segment
         * @param l la ligne a comparer
         * @return n triangles qui forme cet segment, 0 sinon
         */
        public TriangleList getCommonTriangles(Segment l){
    		TriangleList commonTriangles = new TriangleList();
    		for (int i=0;i<triangles.size();i++) {
    			// The result's add drops duplicates, so an edge shared by two identical triangles
    			// yields one.
    			if (triangles.get(i).isAnEdge(l))
    				commonTriangles.add(triangles.get(i));
    		}
    		return commonTriangles;
        }
        
        /**
         * Fait pivoter les t1 et t2 autour de l s'ils existent dans la liste.
         * @param l arete a tourner
         * @param t1 premier triangle utilise pour tourner l
         * @param t2 deuxieme triangle utilise pour tourner l
         * @return la nouvelle ligne que l'on a cree
         */
        public Segment flip(Segment l, Triangle t1, Triangle t2){
    		Segment flippedLine = l;
    		// The flip happens only if both triangles are present (isUnique false). Otherwise l is
    		// returned unchanged.
    		if (!isUnique(t1) && !isUnique(t2)) {
                        
    			Point cmp1 = l.getP1(), cmp2 = l.getP2();
                        // Each opposite vertex is taken relative to the old diagonal l.
                        Point p1 = t1.getLastPoint(flippedLine);
	    		Point p2 = t2.getLastPoint(flippedLine);
	    		triangles.remove(t1);
	    		triangles.remove(t2);
	    		// The new diagonal p1-p2 is shared by both new triangles, and the old endpoints
	    		// cmp1 and cmp2 each keep one triangle.
	    		triangles.add(new Triangle(p1, p2, cmp1));  
	    		triangles.add(new Triangle(p1, p2, cmp2));
	   			flippedLine = new Segment(p1, p2);

     		}
        	return flippedLine;
    	}

       public int size(){
            return triangles.size();
        }

        public Triangle get(int i){
        Triangle t = null;
            // An out-of-range index returns null instead of throwing.
            if (i >= 0 && i < triangles.size())
                t = triangles.get(i);
            return t;
        }

        @Override
        public String toString(){
            String s = "";
            for (int i=0;i<triangles.size();i++)
                s = s +triangles.get(i).toString()+"\n";
            return s;
        }

        /**
         * Moyenne des angles maximum
         * @return La moyenne des angles maximum des triangles
         */
        public double getAverageMaxAngle(){
            double maxAngle = 0;
            // An empty list averages to 0 instead of dividing by zero.
            if (this.triangles.size() > 0){
                for (int i = 0; i < this.triangles.size(); i++)
                    maxAngle += this.triangles.get(i).getMaxAngle();
                maxAngle /= this.triangles.size();
            }

            return maxAngle;
        }
        /**
         * Moyenne des angles minimum
         * @return La moyenne des angles minimum des triangles
         */
        public double getAverageMinAngle(){
            double minAngle = 0;

            if (this.triangles.size() > 0){
                for (int i = 0; i < this.triangles.size(); i++)
                    minAngle += this.triangles.get(i).getMinAngle();
                minAngle /= this.triangles.size();
            }

            return minAngle;
        }

        public String printQuality(){
            return "average angle quality (min ; max) : ("+GeoMath.round(getAverageMinAngle(), 1)
                      +" ; "+GeoMath.round(getAverageMaxAngle(),1)+")";
        }

        public ArrayList<Triangle> getTriangles(){
            // This returns the internal list, so changes to it alter this TriangleList.
            return this.triangles;
        }

        public double getTotalArea(){
            double area = 0;
            for (int i=0;i<triangles.size();i++)
                area += triangles.get(i).getArea();
            return area;
        }

}
