/*
 * Number parsing and rounding helpers. The parsers use a DecimalFormat for the default locale, so
 * grouping and decimal separators follow the device, and they fall back to a given default or 0 on
 * empty or unparsable text. A null string throws before any parsing. Rounding scales by a power of
 * ten, adjusts by the fractional part, truncates, and scales back, so halves round toward positive
 * infinity.
 */
package sk.alsato.tanzanit.util;

import android.text.Editable;

import java.text.DecimalFormat;
import java.text.ParseException;

public class NumberUtils {


    /**
     * defaultVal is returned for an empty string or for text with no leading number;
     * DecimalFormat.parse reads only a prefix, so "12abc" gives 12.
     */
    public static double parseNumber(String str, int defaultVal){

        if (str.length() > 0){
            // format separataro
            DecimalFormat dformatter = new DecimalFormat();
            try {
                return dformatter.parse(str).doubleValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return defaultVal;

    }


    public static float parseFloat(String str, int defaultVal){

        if (str.length() > 0){
            // format separataro
            DecimalFormat dformatter = new DecimalFormat();
            try {
                return dformatter.parse(str).floatValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return defaultVal;
    }

    /**
     * The two factors of 100 cancel, so the result is a / b: percent(1, 4) gives 0.25, and b = 0
     * gives Infinity or NaN under double division.
     */
    public static float percent(double a, double b){
        return (float) ( a * 100 / (b * 100));
    }

    public static float toFloat(Editable editable){
        return parseFloatOrZero(editable.toString());
    }

    public static float parseFloatOrZero(String str){
        float fval=0;

        if (str.length() > 0){
        // format separataro
        DecimalFormat dformatter = new DecimalFormat();
        try {
            fval = dformatter.parse(str).floatValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        }
        return fval;
    }


    public static int toInt(Editable editable){
        return parseInt(editable.toString());
    }

    /**
     * The value is parsed as a long and clamped to the int range, so "3000000000" becomes
     * Integer.MAX_VALUE. longValue truncates fractions toward zero, so "2.7" gives 2 in a locale
     * that uses '.' as its decimal separator.
     */
    public static int parseInt(String str){
        int intval=0;

        if (str.length() > 0){
            // format separataro
            DecimalFormat dformatter = new DecimalFormat();
            try {
                long d = dformatter.parse(str).longValue();
                if (d > Integer.MAX_VALUE)
                    intval = Integer.MAX_VALUE;
                else if (d < Integer.MIN_VALUE)
                    intval = Integer.MIN_VALUE;
                else
                    intval = (int)d;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return intval;
    }


    /**
     * Any result below least, including the 0 from empty or bad input, is raised to least.
     */
    public static int parseIntAtLeast(String str, int least){

        int val =  parseInt(str);
        if (val < least)
            return least;

        return val;
    }


    public static double roundDecimals(double value, int decimalCount){

        // setup multiplier
        int mult = 1;
        if (decimalCount == 0)
            mult = 1;
        else {
            // A negative decimalCount also lands here and gets mult 10, so it rounds like 1.
            mult = 10;
            for (int i=1; i < decimalCount; i++)
                mult *= 10;
        }

        // round
        boolean nonNegative = value >= 0;
        // Worked with decimalCount 1: 1.25 scales to 12.5, the fraction 0.5 bumps it to 13.5,
        // truncation gives 13, and the result is 1.3. For -1.25 the fraction -0.5 causes no step
        // down, so the result is -1.2; -1.26 steps to -13.6 and ends at -1.3.
        value *= mult;
        double fraction = value - (long) value;
        if (nonNegative){
            if (fraction >= 0.5)
                value++;
        } else {
            if (!(fraction >= -0.5))
                value--;
        }
        value = ((long)value)/(double)mult;

        return value;
    }

    public static double round(double value, int decimalCount){
        return roundDecimals(value, decimalCount);
    }

    public static float roundFloat(float value){
        return roundFloatDecimals(value, 0);
    }

    public static float round(float value){
        return roundFloat(value);
    }

    public static float roundFloat(float value, int decimalCount){
        return roundFloatDecimals(value, decimalCount);
    }

    public static float roundTo(float value, int decimalCount){
        return roundFloatDecimals(value, decimalCount);
    }


    /**
     * Float twin of roundDecimals, with the same multiplier and half-toward-positive-infinity
     * rule; the other float round methods and setChartValue's sizing come here.
     */
    public static float roundFloatDecimals(float value, int decimalCount){

        // setup multiplier
        int mult = 1;
        if (decimalCount == 0) {
            mult = 1;
        }else {
            mult = 10;
            for (int i = 1; i < decimalCount; i++)
                mult *= 10;
        }
        // roung
        boolean nonNegative = value >= 0;
        value *= mult;
        float fraction = value - (long) value;
        if (nonNegative) {
            if (fraction >= 0.5f)
                value++;
        } else {
            if (!(fraction >= -0.5f))
                value--;
        }
        value = ((long)value)/(float)mult;

        return value;
    }

}
