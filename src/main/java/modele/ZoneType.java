/*
 * Kinds of zone; ReadIcem gives Interior to every zone it creates.
 */
package modele;

public enum ZoneType
{
    Interior, FarField, Inlet, Outlet, Solid;
}
