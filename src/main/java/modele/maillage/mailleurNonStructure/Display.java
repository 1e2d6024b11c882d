/*
 * A Swing window that draws the stages of the unstructured mesher: triangle outlines, lines,
 * points and, in red, an extra set of points. The add methods append to the window's own lists and
 * setPolygons replaces the triangle list, each under a lock that paintComponent also holds while
 * it reads. When painting, the panel takes the bounding box of everything shown and applies one
 * scale to both axes. The lists hold the caller's objects themselves, so moving a point changes
 * the next paint.
 */
package modele.maillage.mailleurNonStructure;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import modele.Point;
import modele.Segment;

/**	Fenêtre affichant les étapes du mailleur non structuré
 * (points, lignes, triangles, centres), mises à l'échelle de la fenêtre.
 */
public class Display extends JFrame
{
	/**
	 * Pixels kept free on each side; the scale uses the width or height minus twice this value.
	 */
	private static final int MARGIN = 20 ;
	private static final int POINT_SIZE = 4 ;

	// Ce qui est affiché (copié, le mailleur travaille dans un autre thread)
	private ArrayList<Point> points ;
	private ArrayList<Segment> lines ;
	private ArrayList<Triangle> polygons ;
	private ArrayList<Point> refusedPoints ;

	/**
	 * The single monitor shared by the add methods and paintComponent, which runs on the Swing
	 * event thread.
	 */
	private final Object lock = new Object() ;

	public Display(String title)
	{
		super(title) ;

		points = new ArrayList<Point>() ;
		lines = new ArrayList<Segment>() ;
		polygons = new ArrayList<Triangle>() ;
		refusedPoints = new ArrayList<Point>() ;

		setContentPane(new DrawingPanel()) ;
		setSize(600, 600) ;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE) ;
		// Showing the window is queued on the event thread, whichever thread builds the Display.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				setVisible(true) ;
			}
		});
	}

	public void addPoints(ArrayList<Point> newPoints)
	{
		synchronized(lock)
		{
			for(int i = 0 ; i < newPoints.size() ; i++)
				points.add(newPoints.get(i)) ;
		}
	}

	public void addLines(ArrayList<Segment> newLines)
	{
		synchronized(lock)
		{
			for(int i = 0 ; i < newLines.size() ; i++)
				lines.add(newLines.get(i)) ;
		}
	}

	// Remplace les triangles affichés (contours seulement)
	public void setPolygons(ArrayList<Triangle> triangles)
	{
		synchronized(lock)
		{
			// A new list, so the earlier triangles are dropped and the caller's list is not kept.
			polygons = new ArrayList<Triangle>() ;
			for(int i = 0 ; i < triangles.size() ; i++)
				polygons.add(triangles.get(i)) ;
		}
	}

	// Points affichés dans une autre couleur (par exemple les centres des triangles)
	public void addRefusedPoints(ArrayList<Point> newPoints)
	{
		synchronized(lock)
		{
			for(int i = 0 ; i < newPoints.size() ; i++)
				refusedPoints.add(newPoints.get(i)) ;
		}
	}

	/**	Panneau de dessin : calcule la boîte englobante de tout ce qui est affiché
	 * et la met à l'échelle de la fenêtre.
	 */
	private class DrawingPanel extends JPanel
	{
		private double minX, maxX, minY, maxY ;
		private double scale ;

		public DrawingPanel()
		{
			setBackground(Color.WHITE) ;
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g) ;

			synchronized(lock)
			{
				// When nothing has been added, only the background is painted.
				if(! computeBounds())
					return ;

				// The 1e-12 floor avoids dividing by zero when every x is equal; for a 600-pixel
				// width and x from 0 to 10, the result is (600 - 40) / 10 = 56.
				double scaleX = (getWidth() - 2*MARGIN) / Math.max(maxX - minX, 1e-12) ;
				double scaleY = (getHeight() - 2*MARGIN) / Math.max(maxY - minY, 1e-12) ;
				// Taking the smaller scale keeps the aspect ratio (56 and 36 give 36); the 0 floor
				// stops a window narrower than the margins from producing a negative scale.
				scale = Math.max(Math.min(scaleX, scaleY), 0) ;

				// triangles
				g.setColor(Color.LIGHT_GRAY) ;
				for(int i = 0 ; i < polygons.size() ; i++)
				{
					ArrayList<Point> v = polygons.get(i).getVertices() ;
					int[] xs = new int[v.size()] ;
					int[] ys = new int[v.size()] ;
					for(int j = 0 ; j < v.size() ; j++)
					{
						xs[j] = toX(v.get(j).x) ;
						ys[j] = toY(v.get(j).y) ;
					}
					g.drawPolygon(xs, ys, v.size()) ;
				}

				// lignes
				g.setColor(Color.BLUE) ;
				for(int i = 0 ; i < lines.size() ; i++)
				{
					Segment s = lines.get(i) ;
					g.drawLine(toX(s.x1), toY(s.y1), toX(s.x2), toY(s.y2)) ;
				}

				// points
				g.setColor(Color.BLACK) ;
				for(int i = 0 ; i < points.size() ; i++)
					drawPoint(g, points.get(i)) ;

				// points refusés / centres
				g.setColor(Color.RED) ;
				for(int i = 0 ; i < refusedPoints.size() ; i++)
					drawPoint(g, refusedPoints.get(i)) ;
			}
		}

		private void drawPoint(Graphics g, Point p)
		{
			// A filled square of POINT_SIZE pixels centred on the point.
			g.fillRect(toX(p.x) - POINT_SIZE/2, toY(p.y) - POINT_SIZE/2, POINT_SIZE, POINT_SIZE) ;
		}

		private int toX(double x)
		{
			return (int) Math.round(MARGIN + (x - minX) * scale) ;
		}

		private int toY(double y)
		{
			// y is not flipped, so larger y is drawn lower on screen, since Swing's y axis grows
			// downwards.
			return (int) Math.round(MARGIN + (y - minY) * scale) ;
		}

		// Boîte englobante de tout ce qui est affiché, false s'il n'y a rien
		private boolean computeBounds()
		{
			// Starting from the infinities, the first include sets all four bounds.
			minX = Double.POSITIVE_INFINITY ;
			maxX = Double.NEGATIVE_INFINITY ;
			minY = Double.POSITIVE_INFINITY ;
			maxY = Double.NEGATIVE_INFINITY ;

			for(int i = 0 ; i < points.size() ; i++)
				include(points.get(i).x, points.get(i).y) ;
			for(int i = 0 ; i < refusedPoints.size() ; i++)
				include(refusedPoints.get(i).x, refusedPoints.get(i).y) ;
			for(int i = 0 ; i < lines.size() ; i++)
			{
				include(lines.get(i).x1, lines.get(i).y1) ;
				include(lines.get(i).x2, lines.get(i).y2) ;
			}
			for(int i = 0 ; i < polygons.size() ; i++)
			{
				ArrayList<Point> v = polygons.get(i).getVertices() ;
				for(int j = 0 ; j < v.size() ; j++)
					include(v.get(j).x, v.get(j).y) ;
			}

			// Only false when no coordinate at all was included.
			return minX <= maxX && minY <= maxY ;
		}

		private void include(double x, double y)
		{
			minX = Math.min(minX, x) ;
			maxX = Math.max(maxX, x) ;
			minY = Math.min(minY, y) ;
			maxY = Math.max(maxY, y) ;
		}
	}
}
