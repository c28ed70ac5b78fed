/*
 * Search criteria item holding query, paging, sorting, date and location fields and flags, with a
 * partial copy method.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class SearchFilter extends Item
{
    public int type;
    public String query;
    public int[] categoryIds;
    public int status;
    public int year;
    public int month;
    public int sortOrder;
    public String sortField;
    public int limit;
    public int offset;
    public boolean onlyOpen;
    public boolean onlyActive;
    public boolean showHidden;
    public boolean showDeleted;
    public int code;
    public String name;
    public String heading;
    public String region;
    public String city;
    public String zip;
    public int registerId;
    public int typeId;
    public int cityId;
    public int userId;
    public String specIds;
    public String targetIds;
    public String districtIds;
    public String searchText;
    public String title5;
    public boolean targetData;
    public boolean allData;
    public boolean fromSidebar;
    public boolean onlyTarget;
    /**
     * Copies only type, name, code, sortOrder, sortField, limit, offset, query, status, year,
     * month, onlyOpen, showHidden and onlyActive. categoryIds, showDeleted, the location, id and
     * text fields, the remaining flags and the inherited Item fields keep their defaults in the
     * copy.
     */
    public SearchFilter copy() {
        final SearchFilter searchFilter = new SearchFilter();
        searchFilter.type = this.type;
        searchFilter.name = this.name;
        searchFilter.code = this.code;
        searchFilter.sortOrder = this.sortOrder;
        searchFilter.sortField = this.sortField;
        searchFilter.limit = this.limit;
        searchFilter.offset = this.offset;
        searchFilter.query = this.query;
        searchFilter.status = this.status;
        searchFilter.year = this.year;
        searchFilter.month = this.month;
        searchFilter.onlyOpen = this.onlyOpen;
        searchFilter.showHidden = this.showHidden;
        searchFilter.onlyActive = this.onlyActive;
        return searchFilter;
    }
}
