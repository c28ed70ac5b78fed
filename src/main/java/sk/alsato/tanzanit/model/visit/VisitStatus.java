/*
 * An Item that holds a status code and its detail value.
 */
package sk.alsato.tanzanit.model.visit;

import sk.alsato.tanzanit.f.base.Item;

public class VisitStatus extends Item {
    public int		statusCode;
    public int      statusDetail;
}
