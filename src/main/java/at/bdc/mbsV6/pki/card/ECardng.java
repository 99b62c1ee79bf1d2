package at.bdc.mbsV6.pki.card;

/** 
 * <p>Kartentyp e-card ng.</p>
 */
public class ECardng extends SCard
{
    /**
     * Protected, so only this package or subclasses create instances.
     */
    protected ECardng()
    {
        super();
    }
}
