package de.ralbevia.connections.adminui;

import java.util.ArrayList;
import java.util.List;

/**
 * A query builder to create native queries
 */
public class NativeQueryBuilder {
	private String from ;
	private List<String> select = new ArrayList<String>();
	private String orderBy;
	private boolean distinct = false;
	private int limit;
	private int offset;
	private String where;
	private boolean count;

    public NativeQueryBuilder from(String from) {
    	this.from = from;
        return this;
    }

    public NativeQueryBuilder orderBy(String orderBy, boolean sortAscending) {
    	this.orderBy = orderBy + " " + (sortAscending ? "ASC" : "DESC");
    	String alias = " AS " + asColumn(orderBy);
    	if (!select.contains(orderBy) && !select.contains(orderBy + alias)
    			&& !select.contains("count(" + orderBy + ")" + alias)) select.add(orderBy); // the order column is also selected
        return this;
    }

    public NativeQueryBuilder select(List<String> selectColumns) {
        for (String col : selectColumns) {
            select(col);
        }
        return this;
    }
    
    public NativeQueryBuilder where(String where) {
    	this.where = where;
        return this;
    }

    public NativeQueryBuilder limit(int limit, int offset) {
    	this.limit = limit;
    	this.offset = offset;
        return this;
    }
    
    public String toString() {
    	StringBuilder ret = new StringBuilder("SELECT ");
    	if (distinct) ret.append("distinct ");
    	boolean init = true;
    	for (String s : select) {
    		if (init) init=false;
    		else ret.append(",");
    		ret.append(s);
    	}
    	
    	ret.append(" FROM " + from);
    	
    	if (null != where && !where.isEmpty()) {
    		ret.append(" WHERE " + where);
    	}

		if (null != orderBy && !orderBy.isEmpty()) {
			ret.append(" ORDER BY " + orderBy);
		}
		
		String sql = ret.toString();
		sql = SQLHelper.addDatabaseSensitivePagination(limit, offset, sql);
   			
    	return sql;
    }
    
    /* Select a column for the select statement.
     * @param column The selected column, syntax like "table.column"
     */
    public NativeQueryBuilder select(String column) {
        select.add(column + " AS " + asColumn(column));
        return this;
    }
    
    /**
     * Count a column for the select statement.
     * @param column The selected column, syntax like "table.column"
     */
    public NativeQueryBuilder count(String column) {
    	count = true;
    	select.add("count(" + column + ") AS "+asColumn(column));
    	return this;
    }
    
    /**
     * Distinct the select statement.
     */
    public NativeQueryBuilder selectDistinct(boolean distinct) {
    	this.distinct = distinct;
		return this;
    }

    /**
     * Convert a column name to valid SQL alias name
     */
    public static String asColumn(String columnString) {
    	return columnString.replace('.','_').replaceAll("\\\"", "");
    }

	public NativeQueryBuilder select(String ... columns) {
		for (String s : columns) {
			select(s);
		}
		return this;
	}
}
