/* Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow, not served): conditions joined with AND, with their values kept apart as bind arguments. */
package com.raizlabs.android.dbflow.sql.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConditionQueryBuilder<T> {

    private final Class<T> table;
    private final List<Condition> conditions = new ArrayList<>();

    public ConditionQueryBuilder(Class<T> table, Condition... conditions) {
        this.table = table;
        this.conditions.addAll(Arrays.asList(conditions));
    }

    public Class<T> getTableClass() {
        return table;
    }

    public ConditionQueryBuilder<T> and(Condition condition) {
        conditions.add(condition);
        return this;
    }

    public boolean isEmpty() {
        return conditions.isEmpty();
    }

    public String getQuery() {
        StringBuilder query = new StringBuilder();
        for (Condition condition : conditions) {
            if (query.length() > 0) {
                query.append(" AND ");
            }
            query.append(condition.getQuery());
        }
        return query.toString();
    }

    /**
     * Values stay bind arguments here, where DBFlow 2.x writes them escaped into the query text.
     */
    public List<Object> getArguments() {
        List<Object> arguments = new ArrayList<>();
        for (Condition condition : conditions) {
            if (condition.hasArgument()) {
                arguments.add(condition.value());
            }
        }
        return arguments;
    }
}
