/*
 * Defines the kinds of domain to mesh; rectangle is the only constant.
 */
package modele.maillage.mailleurNonStructure;

public enum DomainType
{
	rectangle;
}
