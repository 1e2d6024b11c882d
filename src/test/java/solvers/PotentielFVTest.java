/*
 * Runs PotentielFV on the bundled mesh with zone PID 3 as the far field at U = 1. It checks that a
 * limit of 20 set with setNbMaxIter after construction gives exactly 20 residuals, the last one
 * still positive.
 */
package solvers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

import modele.Zone;
import modele.ZoneType;
import modele.maillage.ReadIcem;

public class PotentielFVTest
{
    @Test
    public void plusDIterationsQueALaConstruction()
    {
        ReadIcem ri = new ReadIcem("mesh/maillage.dat");
        // readMesh runs before the zones are read from the mesh.
        ri.readMesh();
        Zone farField = ri.getMaillage().getZone("PID 3");
        farField.setType(ZoneType.FarField);
        Hashtable<String, Double> valeurs = new Hashtable<String, Double>();
        valeurs.put("U", 1.0);
        farField.setZoneValues(valeurs);
        PotentielFV solveur = new PotentielFV(ri.getMaillage().getZones(), 1, 1, "Aucun second membre", true);
        solveur.setNbMaxIter(20);
        solveur.solve();
        assertEquals(20, solveur.getResidus().length);
        assertTrue(solveur.getResidus()[19] > 0);
    }
}
