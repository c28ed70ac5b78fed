/*
 * Document list with positional access that tolerates indexes past the end.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.RecordList;

public class DocumentList extends RecordList <Document>
{
    /**
     * An index at or past size gives null; a negative index still reaches get, which throws.
     */
    public Document getDocumentAt(final int n) {
        if (this.size() > n) {
            return this.get(n);
        }
        return null;
    }
}
