/*
 * Reads mesh files with ReadIcem and checks the cells, zones and neighbours of the bundled mesh,
 * the parsing of a small free-format file, and the case of a missing file. Each read goes through
 * lire, which registers an observer that records every string message. Tests can then check the
 * final summary or how many messages were sent.
 */
package modele.maillage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import modele.Maillage;
import modele.Maille;

import util.Observer;

public class ReadIcemTest
{
    @Rule
    public TemporaryFolder dossier = new TemporaryFolder();

    /**
     * JUnit creates a new instance for each test, so each test starts with an empty list.
     */
    private final ArrayList<String> messages = new ArrayList<String>();

    private Maillage lire(String chemin)
    {
        ReadIcem ri = new ReadIcem(chemin);
        ri.addObserver(new Observer()
        {
            public void update(String s)
            {
                messages.add(s);
            }

            public void update(Double d)
            {
            }
        });
        ri.readMesh();
        return ri.getMaillage();
    }

    @Test
    public void leMaillageLivreEstLuAvecSesZonesEtSesVoisins()
    {
        Maillage maillage = lire("mesh/maillage.dat");
        assertEquals(144, maillage.getMailles().size());
        assertEquals(3, maillage.getZones().size());
        assertEquals(24, maillage.getZone("PID 1").mailleNb());
        assertEquals(96, maillage.getZone("PID 2").mailleNb());
        // The three zones add up to 24 + 96 + 24 = 144 cells.
        assertEquals(24, maillage.getZone("PID 3").mailleNb());
        Maille paroi = maillage.getZone("PID 1").getMaille(0);
        Maille interieure = maillage.getZone("PID 2").getMaille(30);
        assertEquals(3, paroi.getVoisins().length);
        assertEquals(4, interieure.getVoisins().length);
        // No cell lists itself among its own neighbours.
        assertFalse(Arrays.asList(interieure.getVoisins()).contains(interieure));
        assertTrue(messages.get(messages.size() - 1).contains("168 points, 144 mailles, 3 zones"));
    }

    @Test
    public void formatLibreAvecExposantCourt() throws Exception
    {
        File fichier = dossier.newFile("libre.dat");
        // Comma-separated entries with short exponents: 1.5-3 stands for 1.5e-3 and 2.+1 for 20.
        // The third field of each element, 7 or 8, sets its zone.
        Files.write(fichier.toPath(), Arrays.asList(
                "$ deux quadrangles et un triangle",
                "BEGIN BULK",
                "GRID,1,,0.,0.,0.",
                "GRID,2,,1.5-3,0.,0.",
                "GRID,3,,1.5-3,2.+1,0.",
                "GRID,4,,0.,2.+1,0.",
                "GRID,5,,3.-3,0.,0.",
                "GRID,6,,3.-3,2.+1,0.",
                "CQUAD4,1,7,1,2,3,4",
                "CQUAD4,2,7,2,5,6,3",
                "CTRIA3,3,8,5,6,3",
                "ENDDATA"));
        Maillage maillage = lire(fichier.getPath());
        assertEquals(3, maillage.getMailles().size());
        assertEquals(2, maillage.getZones().size());
        Maille premiere = maillage.getMailles().get(0);
        // The first quadrangle is 0.0015 wide and 20 high, so its area is 0.03.
        assertEquals(0.0015 * 20, premiere.getArea(), 1e-12);
        // It shares only the edge 2–3, with the second quadrangle.
        assertEquals(1, premiere.getVoisins().length);
    }

    @Test
    public void unFichierAbsentLaisseUnMaillageVide()
    {
        Maillage maillage = lire(dossier.getRoot() + "/absent.dat");
        assertEquals(0, maillage.getMailles().size());
        assertEquals(1, messages.size());
    }
}
