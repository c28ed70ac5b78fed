/*
 * Stock record with price history and sort fields, plus two static maps from a value and a
 * threshold to a color or drawable resource.
 */
package sk.alsato.tanzanit.records;

import java.util.ArrayList;
import java.util.Date;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class Stock extends BaseRecord
{
    public String symbol;
    public int type;
    public int code;
    public String name;
    public String ticker;
    public Date dateOpen;
    public Date dateClose;
    public double change;
    public Date dateSync;
    public ArrayList<Double> history;
    public ArrayList<Double> volumes;
    public int sortOrder;
    public int rank;
    public double price;
    public int volume;

    /**
     * Branches are checked in order: negative, then zero, then n >= n2. So n = 0 with n2 = 0 gives
     * red, n = 5 with n2 = 3 gives green, n = 2 with n2 = 3 gives blue, and NaN fails every test
     * and gives blue.
     */
    public static int getChangeColor(final double n, final double n2) {
        if (n < 0.0) {
            return R.color.COLOR_GRAY1;
        }
        if (n == 0.0) {
            return R.color.COLOR_RED1;
        }
        if (n >= n2) {
            return R.color.COLOR_GREEN1;
        }
        return R.color.COLOR_BLUE1;
    }
    /**
     * Same branches as getChangeColor, returning the matching drawable.
     */
    public static int getChangeDrawable(final double n, final double n2) {
        if (n < 0.0) {
            return R.drawable.stock_color_gray;
        }
        if (n == 0.0) {
            return R.drawable.stock_color_red;
        }
        if (n >= n2) {
            return R.drawable.stock_color_green;
        }
        return R.drawable.stock_color_blue;
    }
    public boolean isValid() {
        return true;
    }
}
