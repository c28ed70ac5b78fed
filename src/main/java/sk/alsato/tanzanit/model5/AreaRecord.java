/*
 * Named area record carrying Android RectF bounds, level, server id, status and a start to end
 * date pair; isEnabled returns true whatever the fields hold.
 */
package sk.alsato.tanzanit.model5;

import android.graphics.RectF;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class AreaRecord extends BaseRecord {
    public RectF bounds;
    public int level;
    public String name;
    public Date endDate;
    public Date startDate;
    public int serverId;
    public int status;

    public boolean isEnabled() {
        return true;
    }
}
