/*
 * Boundary condition kinds, each tied to a fixed integer code from 1 to 5 that getValue returns.
 */
package modele;

public enum BoundaryCondition
{
    Solid (1), Inlet (2), Outlet (3), FarField (4), Interior (5);
    public int value;
    
    BoundaryCondition (int value)
    {
        this.value = value;
    }
    
    public int getValue ()
    {
        return value;
    }
}
