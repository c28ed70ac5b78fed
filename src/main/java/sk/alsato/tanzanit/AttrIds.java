package sk.alsato.tanzanit;

/**
 * Attributes the view.common boxes read from their XML tag: 0 enabled, 1 separator shown,
 * 2 text or hint, 3 title. The ids are in ascending order, as obtainStyledAttributes needs.
 */
public class AttrIds {
    public static final int[] attrIds = {
            R.attr.fieldEnabled,
            R.attr.fieldSeparator,
            R.attr.fieldText,
            R.attr.fieldTitle
    };
}
