/*
 * Reads camp_Product rows into an ActivityVisitList, one ActivityVisit per row. find builds a
 * SELECT over the alias a and adds a WHERE clause only when the filter carries a non-empty
 * condition. It orders the rows by rowId and copies three integer columns from each cursor row.
 * The constructors set the table name and default order that find relies on.
 */
package sk.alsato.tanzanit.data.campaign;

import android.database.Cursor;

import java.util.ArrayList;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.activity.ActivityVisit;
import sk.alsato.tanzanit.activity.ActivityVisitList;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model.campaign.CampaignFilter;

/**
 * Reads campaign products (camp_Product) as ProductStore writes them: id = CampaignId,
 * kind = ProductId, count = TypeId.
 */
public class CampaignProductDao extends TableDao {

    public CampaignProductDao() {
        this(null);
    }

    public CampaignProductDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "camp_Product";
        defaultOrder = "a.rowId";
    }

    /**
     * With a null filter or an empty condition the WHERE part is left out, so every camp_Product
     * row comes back in rowId order.
     */
    public ActivityVisitList find(CampaignFilter filter) {
        ArrayList<String> where = new ArrayList<>();
        if (filter != null && !TextUtil.isEmpty(filter.condition)) where.add(filter.condition);
        String sql = String.format("SELECT a.* FROM %s a%s ORDER BY %s", tableName,
                where.size() > 0 ? " WHERE " + buildWhere(filter, where) : "", defaultOrder);
        ActivityVisitList result = new ActivityVisitList();
        Cursor c = rawQuery(sql);
        try {
            if (c.moveToFirst()) {
                do {
                    ActivityVisit item = new ActivityVisit();
                    int i;
                    // Each column is looked up by name and read only when it exists and is not
                    // NULL, so a missing or NULL column leaves the field as the new ActivityVisit
                    // had it.
                    if ((i = c.getColumnIndex("CampaignId")) > -1 && !c.isNull(i)) item.id = c.getInt(i);
                    if ((i = c.getColumnIndex("ProductId")) > -1 && !c.isNull(i)) item.kind = c.getInt(i);
                    if ((i = c.getColumnIndex("TypeId")) > -1 && !c.isNull(i)) item.count = c.getInt(i);
                    result.add(item);
                } while (c.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even when reading a column throws.
            c.close();
        }
        return result;
    }
}
