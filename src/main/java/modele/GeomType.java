/*
 * Tags which kind of geometric element an ElementGeom is: a point or a segment.
 */
package modele;

public enum GeomType
{
    Point, Segment;
}
