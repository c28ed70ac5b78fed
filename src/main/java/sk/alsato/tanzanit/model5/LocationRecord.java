/*
 * Location record with code, name, server id, status and a validFrom to validTo date pair;
 * isEnabled returns true.
 */
package sk.alsato.tanzanit.model5;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class LocationRecord extends BaseRecord {
    public String code;
    public String name;
    public int serverId;
    public int status;
    public Date validFrom;
    public Date validTo;

    public boolean isEnabled() {
        return true;
    }
}
