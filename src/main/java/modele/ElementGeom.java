/*
 * Common contract for geometric elements: each exposes a string ID and its GeomType.
 */
package modele;

public interface ElementGeom
{
    public String getID ();
    public GeomType getType ();
}
