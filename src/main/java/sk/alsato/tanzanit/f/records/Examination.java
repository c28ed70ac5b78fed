/*
 * Flat record that carries examination, measured value with unit and range, product, batch, stock,
 * pricing, image and state fields in one object. ExaminationList finds and removes entries by id
 * and sets selected, and ExaminationComparator orders entries by productName. isValid always
 * returns true.
 */
package sk.alsato.tanzanit.f.records;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Examination extends BaseRecord {

    /**
     * Key for ExaminationList.indexOfId, removeAllIn and markSelected. When ids repeat, only the
     * first matching entry is found.
     */
    public int id;

    public int personId;

    public String code;

    public Date date;

    public Date endDate;

    public int level;

    public Date createdAt;

    public int status;

    public String name;

    public double value;

    public int unitId;

    public String unit;

    public double min;

    public double max;

    public double reference;

    public int batchId;

    public Date expireDate;

    public int productId;

    /**
     * Sort key of ExaminationComparator, compared ignoring case.
     */
    public String productName;

    public double productPrice;

    public int productTypeId;

    public double stockQuantity;

    public double quantity;

    public double price;

    public double originalAmount;

    public double discountedAmount;

    public double minPrice;

    public double maxPrice;

    public int state;

    public Date regTime;

    public Date serverTime;

    public int kind;

    public int retries;

    public String label;

    public Date modifiedDate;

    public int rank;

    public String owner;

    public int fileDataId;

    public String extension;

    public String imageKey;

    public int imageId;

    /**
     * ExaminationList.markSelected recomputes this for every entry and sets it true only when
     * picked holds an entry with the same id.
     */
    public boolean selected;

    public boolean isValid() {
        return true;
    }
}
