/*
 * A typed RecordList of Signature records that adds no behaviour of its own.
 */
package sk.alsato.tanzanit.model6;

import sk.alsato.tanzanit.f.base.RecordList;

public class SignatureList extends RecordList<Signature> {
}
