/*
 * Spacing laws given to Evolution, which ignores the type and uses a uniform distance.
 */
package modele.maillage.mailleurNonStructure;

public enum EvolutionType
{
	uniform;
}
