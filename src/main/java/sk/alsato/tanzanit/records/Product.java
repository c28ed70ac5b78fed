/*
 * Product record with identity, price, dimensions, stock and timestamps. It defines only
 * validation, which accepts every product.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Product extends BaseRecord {

    public String name;
    public int id;
    public String sku;
    public int categoryId;
    public double price;
    public int weight;

    public float width;
    public float height;
    public float depth;
    public float mass;
    public float volume;

    public int stock;
    public boolean active;
    public Date createdDate;
    public Date updatedDate;

    public boolean isValid() {
        return true;
    }

}
