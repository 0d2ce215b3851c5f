/* Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow, not served): one "column operator value" term of a WHERE or SET clause. */
package com.raizlabs.android.dbflow.sql.builder;

public class Condition {

    private final String columnName;
    private String operation = "=";
    private Object value;
    private boolean hasValue = true;

    private Condition(String columnName) {
        this.columnName = columnName;
    }

    public static Condition column(String columnName) {
        return new Condition(columnName);
    }

    public Condition eq(Object value) {
        operation = "=";
        this.value = value;
        hasValue = true;
        return this;
    }

    public Condition is(Object value) {
        return eq(value);
    }

    public Condition isNull() {
        operation = "IS NULL";
        value = null;
        hasValue = false;
        return this;
    }

    public String columnName() {
        return columnName;
    }

    /**
     * The term with a "?" placeholder for its value. A null value compared with "=" matches no
     * row, as in SQL, so it is written as NULL instead of a placeholder.
     */
    public String getQuery() {
        if (!hasValue) {
            return "`" + columnName + "` " + operation;
        }
        if (value == null) {
            return "`" + columnName + "` " + operation + " NULL";
        }
        return "`" + columnName + "` " + operation + " ?";
    }

    /**
     * True when getQuery() holds a placeholder that {@link #value()} fills.
     */
    public boolean hasArgument() {
        return hasValue && value != null;
    }

    public Object value() {
        return value;
    }
}
