/*
 * Orders CallMedia entries by the name of their Order, ignoring case, and breaks ties with
 * mediaId. The descending flag decides which argument goes first.
 */
package sk.alsato.tanzanit.model2;

import java.util.Comparator;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.util.StringUtils;

public class OrderComparator implements Comparator<CallMedia> {

    private boolean descending;

    public OrderComparator(boolean descending) {
        this.descending = descending;
    }

    /**
     * Names are compared only when both are non-empty; otherwise, or when the names are
     * equal, mediaId decides. media must be non-null on both entries.
     */
    @Override
    public int compare(CallMedia e0, CallMedia e1) {
        // When descending is true, names and ids compare e0 to e1, and otherwise the same steps
        // run with the arguments swapped. Example: with equal names and mediaIds 4 and 9,
        // descending true gives a negative result.
        if (descending) {
            int retval = 0;
            if (!TextUtil.isEmpty(e0.media.name) && !TextUtil.isEmpty(e1.media.name)) {
                retval = StringUtils.compareIgnoreCase(e0.media.name, e1.media.name);
            }
            if (retval == 0) {
                retval = Integer.compare(e0.mediaId, e1.mediaId);
            }
            return retval;
        } else {
            int retval = 0;
            if (!TextUtil.isEmpty(e0.media.name) && !TextUtil.isEmpty(e1.media.name)) {
                retval = StringUtils.compareIgnoreCase(e1.media.name, e0.media.name);
            }
            if (retval == 0) {
                retval = Integer.compare(e1.mediaId, e0.mediaId);
            }
            return retval;
        }
    }
}
