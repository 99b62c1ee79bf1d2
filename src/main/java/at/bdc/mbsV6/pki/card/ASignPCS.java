/*
 * A card subtype of SCard that adds no members of its own.
 */
package at.bdc.mbsV6.pki.card;

public class ASignPCS extends SCard {

	protected ASignPCS() {
	}
}
