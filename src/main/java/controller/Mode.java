/*
 * Enumerates the interaction modes the controller can switch between.
 */
package controller;

public enum Mode
{
   Naviguer, Selectionner, ClicPoint, ClicSegment, CoordPoint, PointSegment, MainLeve, RaffinerCourbe, RaffinerPoint;
}
