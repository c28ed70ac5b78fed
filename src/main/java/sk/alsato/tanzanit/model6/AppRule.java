/*
 * Holds one usr_AppRule row as plain fields. isValid accepts the row only when appRuleId is
 * positive.
 */
package sk.alsato.tanzanit.model6;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

/**
 * One usr_AppRule row. valueInt is the value the rule checks read.
 */
public class AppRule extends BaseRecord {
    public int		appRuleId;
    public int		typeId;
    public int		clientId;
    public String	name;
    public int		partTypeId;
    public int		partId;
    public int		valueInt;
    public double	valueNumeric;
    public String	valueChar;
    public Date		valueDateTime;
    public Date		regTime;
    public int		state;
    public Date		serverTime;

    /**
     * A zero or negative id is rejected, and so is a new AppRule whose appRuleId was never set.
     */
    public boolean isValid() {
        return appRuleId > 0;
    }
}
