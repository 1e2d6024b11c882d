/*
 * Tests Segment distances, equality regardless of direction, the outward normal speed on a
 * boundary edge, and GeoMath.strictIntersection.
 */
package modele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import util.GeoMath;

public class SegmentTest
{
    private static Segment seg(double x1, double y1, double x2, double y2)
    {
        return new Segment(new Point(x1, y1), new Point(x2, y2));
    }

    @Test
    public void distanceArrondieOuMoinsUnHorsDuSegment()
    {
        Segment s = seg(0, 0, 10, 0);
        // The point is 10/3 above the middle of the segment; rounded to 3 decimals, that is 3.333.
        assertEquals(3.333, s.getDistance(new Point(5, 10.0 / 3), 3), 0);
        // Points whose foot falls past either end, at x = 11 or x = -0.5, give -1.
        assertEquals(-1.0, s.getDistance(new Point(11, 1), 6), 0);
        assertEquals(-1.0, s.getDistance(new Point(-0.5, 1), 6), 0);
    }

    @Test
    public void memeSegmentDansLesDeuxSens()
    {
        Segment s = seg(0, 0, 1, 2);
        assertTrue(s.memeSegment(seg(0, 0, 1, 2)));
        assertTrue(s.memeSegment(seg(1, 2, 0, 0)));
        assertFalse(s.memeSegment(seg(0, 0, 1, 3)));
    }

    @Test
    public void vitesseNormaleSortanteDeLaMaille()
    {
        Point[] p = {new Point(0, 0), new Point(1, 0), new Point(1, 1), new Point(0, 1)};
        Segment[] s = {new Segment(p[0], p[1]), new Segment(p[1], p[2]), new Segment(p[2], p[3]), new Segment(p[3], p[0])};
        MailleQuad m = new MailleQuad(p, s, 0);
        m.computeCenter();
        // For the unit square centred at (0.5, 0.5), the right side's outward normal is +x, so U =
        // 2 gives 2; the left side's normal is −x, which gives −2.
        s[1].setInletOutletCond(2, 0, m);
        s[3].setInletOutletCond(2, 0, m);
        assertEquals(2, s[1].getBoundaryCond(), 1e-12);
        assertEquals(-2, s[3].getBoundaryCond(), 1e-12);
        // Reversing the end points does not flip the sign: the cell sets the outward side, not the
        // order of the points.
        Segment inverse = new Segment(p[2], p[1]);
        inverse.setInletOutletCond(2, 0, m);
        assertEquals(2, inverse.getBoundaryCond(), 1e-12);
        s[1].setSolidCond();
        assertEquals(0, s[1].getBoundaryCond(), 0);
    }

    @Test
    public void intersectionStricteSeulementParUneExtremiteCommune()
    {
        // Sharing only an end point counts, even for collinear segments; crossing at (1, 1),
        // overlapping, or the same segment reversed does not count.
        assertTrue(GeoMath.strictIntersection(seg(0, 0, 1, 0), seg(1, 0, 1, 1), 4));
        assertTrue(GeoMath.strictIntersection(seg(0, 0, 1, 0), seg(1, 0, 2, 0), 4));
        assertFalse(GeoMath.strictIntersection(seg(0, 0, 2, 2), seg(0, 2, 2, 0), 4));
        assertFalse(GeoMath.strictIntersection(seg(0, 0, 2, 0), seg(0, 0, 1, 0), 4));
        assertFalse(GeoMath.strictIntersection(seg(0, 0, 2, 0), seg(2, 0, 0, 0), 4));
    }
}
