package at.bdc.mbsV6.pki.card;

/** 
 * <p>Kartentyp e-card G4.</p>
 */
public class ECardG4 extends SCard
{
    /**
     * Protected, so only this package or subclasses create instances.
     */
    protected ECardG4()
    {
        super();
    }
}
