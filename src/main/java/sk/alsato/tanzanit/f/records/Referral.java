/*
 * Plain record of a person's referral with creation and validity dates, product and brand ids, and
 * registration and server times. isValid always returns true.
 */
package sk.alsato.tanzanit.f.records;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Referral extends BaseRecord {

    public int id;

    public int personId;

    public Date createdAt;

    public Date validUntil;

    public int productId;

    public int brandId;

    public Date regTime;

    public Date serverTime;

    public boolean isValid() {
        return true;
    }
}
