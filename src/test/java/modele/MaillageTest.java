/*
 * Tests Maillage on its own: the layered structured mesher on a 10 by 10 square, and the bounding
 * box of a single cell away from the origin.
 */
package modele;

import static org.junit.Assert.assertEquals;

import java.awt.geom.Rectangle2D;

import org.junit.Test;

/** Maillage : ancien maillage structure par couches, boite englobante */
public class MaillageTest
{
    @Test
    public void premiereCoucheDuMaillageStructureDecolleeDeLaGeometrie()
    {
        Geometrie carre = new Geometrie();
        Point[] p = {new Point(0, 0, "A"), new Point(10, 0, "B"), new Point(10, 10, "C"), new Point(0, 10, "D")};
        for (int i = 0; i < 4; i++)
            carre.addPoint(p[i]);
        for (int i = 0; i < 4; i++)
            carre.createSegment(p[i], p[(i + 1) % 4], "S" + i);
        Maillage maillage = new Maillage();
        maillage.creerMaillageStructureOld(carre, 1, 2);
        // Eight cells for the four sides of the square.
        assertEquals(8, maillage.getMailles().size());
        for (int i = 0; i < 4; i++)
        {
            Point[] sommets = maillage.getMailles().get(i).getPoints();
            assertEquals(1.2, sommets[0].distance(sommets[1]), 1e-9);
        }
    }

    @Test
    public void boiteEnglobanteLoinDeLOrigine()
    {
        Maillage maillage = new Maillage();
        maillage.addMaille(new MailleQuad(new Point[] {new Point(10, 20), new Point(12, 20), new Point(12, 25), new Point(10, 25)}, 0));
        // The box starts at the lowest corner (10, 20), with width 12 − 10 = 2 and height 25 − 20
        // = 5, not at the origin.
        assertEquals(new Rectangle2D.Double(10, 20, 2, 5), maillage.getBounds());
    }
}
