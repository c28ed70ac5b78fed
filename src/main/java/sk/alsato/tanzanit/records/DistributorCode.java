/*
 * Holds one reg_DistributorCode row together with display fields (names, number, label, address)
 * and a selected flag. isValid accepts every instance.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;
import sk.alsato.tanzanit.f.base.BaseRecord;

/**
 * Code of a register at a distributor (reg_DistributorCode).
 */
public class DistributorCode extends BaseRecord {
    public int id;
    public int distributorId;
    public int registerId;
    public int stockId;
    public String codeSend;
    public String codeShow;
    public String codeSee;
    public int state;
    public int quantity;
    public Date regTime;
    public Date serverTime;
    public Date dateCreated;
    public Date dateDeleted;
    public String distributorName;
    public String registerName;
    public String name;
    public String number;
    public String label;
    public Document address;
    public boolean selected;

    /**
     * No field is checked, so even a record with id 0 and no codes counts as valid.
     */
    public boolean isValid() {
        return true;
    }
}
