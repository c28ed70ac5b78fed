/*
 * Filter settings item covering paging, grouping, location, id lists and flags, with a copy method
 * that duplicates part of that state.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class FilterTemplate extends Item
{
    public int key;
    public int pageSize;
    public int pageNumber;
    public int period;

    public int level;
    public int position;
    public String group;
    public String heading;
    public int kind;
    public boolean visible;

    public String filter;
    public String tag;

    public String town;

    public String postcode;
    public String country;
    public String address;
    public int[] tagIds;
    public int limit;

    public boolean locked;

    public boolean enabled;
    public boolean archived;
    public int typeId;
    public int type;
    public int chainId;
    public int cityId;
    public int userId;
    public String specIds;
    public String targetIds;
    public String districtIds;
    public String searchText;
    public String label;
    public boolean targetData;
    public boolean allData;
    public boolean fromSidebar;
    public boolean onlyTarget;
    /**
     * Copies only kind, heading, key, position, group, pageSize, pageNumber, filter, level,
     * period, limit, visible, archived and enabled; every other field, including tagIds and the
     * inherited Item fields, keeps its default of null, 0 or false in the copy. String references
     * are shared with the source.
     */
    public FilterTemplate copy() {
        final FilterTemplate filterTemplate = new FilterTemplate();
        filterTemplate.kind = this.kind;
        filterTemplate.heading = this.heading;
        filterTemplate.key = this.key;
        filterTemplate.position = this.position;
        filterTemplate.group = this.group;
        filterTemplate.pageSize = this.pageSize;
        filterTemplate.pageNumber = this.pageNumber;
        filterTemplate.filter = this.filter;
        filterTemplate.level = this.level;
        filterTemplate.period = this.period;
        filterTemplate.limit = this.limit;
        filterTemplate.visible = this.visible;
        filterTemplate.archived = this.archived;
        filterTemplate.enabled = this.enabled;
        return filterTemplate;
    }
}
