/*
 * Checks computeAspectRatio on a trapezoid whose shortest side comes first: sides 1, √8 ≈ 2.83, 3
 * and 2 give 3, the longest over the shortest.
 */
package modele;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MailleTest
{
    @Test
    public void rapportDAspectQuandLePremierCoteEstLePlusCourt()
    {
        // trapeze de cotes 1, racine de 8, 3 et 2
        Point a = new Point(0, 0), b = new Point(1, 0), c = new Point(3, 2), d = new Point(0, 2);
        MailleQuad m = new MailleQuad(new Segment[] {new Segment(a, b), new Segment(b, c), new Segment(c, d), new Segment(d, a)}, 0);
        m.computeAspectRatio();
        assertEquals(3, m.aspectRatio, 1e-12);
    }
}
