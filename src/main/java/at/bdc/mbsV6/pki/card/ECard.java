/*
 * Marks the e-card type as an SCard subtype with no behaviour of its own.
 */
package at.bdc.mbsV6.pki.card;

/** 
 * <p>Kartentyp e-card.</p>
 */
public class ECard extends SCard
{
    protected ECard()
    {
        super();
    }
}
