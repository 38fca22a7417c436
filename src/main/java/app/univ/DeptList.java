/*
 * Record holding an ordered list of Department entries plus paging values (total count, page size,
 * sort order) that callers set and read; it neither sorts nor pages the list itself. Entries are
 * appended with addDepartment and read back by position through getItemCount and getDepartment.
 */
package app.univ;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 학과 항목 목록을 담는 레코드입니다.
 */
public class DeptList extends Record {

    /**
     * Plain serializable entry; order and level are ints that read as 0 when never set.
     */
    public static class Department implements Serializable{
        private String name;
        private String code;
        private int order;
        private String url;
        private int level;

        public String getName() {
            return name;
        }
        public String getCode() {
            return code;
        }
        public int getOrder() {
            return order;
        }
        public String getUrl() {
            return url;
        }
        public int getLevel() {
            return level;
        }
        public void setName(String name) {
            this.name = name;
        }
        public void setCode(String code) {
            this.code = code;
        }
        public void setOrder(int order) {
            this.order = order;
        }
        public void setUrl(String url) {
            this.url = url;
        }
        public void setLevel(int level) {
            this.level = level;
        }

    }

    private List departments;
    /**
     * Kept apart from the list, and nothing keeps it equal to getItemCount.
     */
    private int totalCount;
    private int pageSize;
    private String sortOrder;
    public DeptList() {
        departments = new ArrayList();
    }
    public int getItemCount() {
        if (departments == null) {
            return 0;
        }
        return departments.size();
    }
    /**
     * An index at or past the end returns null, e.g. index 2 on a two-entry list; a negative index
     * reaches List.get and throws.
     */
    public Department getDepartment(int index) {
        if (departments.size() > index) {
            return (Department) departments.get(index);
        }
        return null;
    }
    public int getTotalCount() {
        return totalCount;
    }
    public int getPageSize() {
        return pageSize;
    }
    public String getSortOrder() {
        return sortOrder;
    }
    public void addDepartment(Department item) {
        departments.add(item);
    }
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

}
