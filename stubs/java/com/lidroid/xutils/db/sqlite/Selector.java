// Stand-in for xUtils 2 (not served): a query on one entity class. Conditions are joined with
// AND; each value becomes a bound "?" argument, never part of the SQL text.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Selector {
    private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "LIKE");

    private final Class<?> entityType;
    private final StringBuilder whereClause = new StringBuilder();
    private final List<String> whereArgs = new ArrayList<String>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        whereClause.setLength(0);
        whereArgs.clear();
        return and(columnName, op, value);
    }

    public Selector and(String columnName, String op, Object value) {
        if (columnName == null || !columnName.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("bad column name: " + columnName);
        }
        String operator = op == null ? "" : op.trim().toUpperCase();
        if (!OPERATORS.contains(operator)) {
            throw new IllegalArgumentException("bad operator: " + op);
        }
        if (whereClause.length() > 0) {
            whereClause.append(" AND ");
        }
        whereClause.append('"').append(columnName).append('"');
        if (value == null) {
            // SQL never matches "= NULL", so null asks for IS (NOT) NULL.
            if (operator.equals("=")) {
                whereClause.append(" IS NULL");
            } else if (operator.equals("!=") || operator.equals("<>")) {
                whereClause.append(" IS NOT NULL");
            } else {
                throw new IllegalArgumentException("null value for " + op);
            }
        } else {
            whereClause.append(' ').append(operator).append(" ?");
            if (value instanceof Boolean) {
                whereArgs.add((Boolean) value ? "1" : "0");
            } else {
                whereArgs.add(String.valueOf(value));
            }
        }
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /**
     * The conditions with "?" placeholders, or null when there are none.
     */
    public String getWhereClause() {
        return whereClause.length() == 0 ? null : whereClause.toString();
    }

    public String[] getWhereArgs() {
        return whereArgs.toArray(new String[whereArgs.size()]);
    }
}
