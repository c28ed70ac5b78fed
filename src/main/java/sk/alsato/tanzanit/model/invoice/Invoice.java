/*
 * Holds one invoice as public fields on top of BaseRecord: header numbers, dates, rates, currency,
 * target details and a list of text lines. isValid accepts every instance.
 */
package sk.alsato.tanzanit.model.invoice;

import java.util.ArrayList;
import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Invoice extends BaseRecord {
    public int		sequence;

    public int		kind;
    public int		state;
    public int		lineCount;
    public int		pageCount;
    public int		copyCount;
    public Date     issueDate;
    public int      priority;
    public String	number;
    public String   customerName;
    public String   note;
    public Date     dueDate;
    public Date     paidDate;
    public int		vatRate;
    public int		discount;
    public String   currency;
    public String typeName;
    public String targetCode;
    public String targetName;
    public int frequency;
    public int defaultFrequency;
    /**
     * This is null until something assigns it, because no constructor here creates the list.
     */
    public ArrayList<String> lines;

    public boolean isValid() {
        return true;
    }
}
