/*
 * An Item that holds a signature's code, signer id and type.
 */
package sk.alsato.tanzanit.model.visit;

import sk.alsato.tanzanit.f.base.Item;

public class VisitSignature extends Item {
    public int signatureCode;
    public int signerId;
    public int signatureType;
}
