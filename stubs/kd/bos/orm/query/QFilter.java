// Stand-in for the host platform: a query condition on a field path: =, in, and the conditions joined to it by and.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        // This stub accepts only = and in; the platform's QFilter takes further compare types.
        if (!"=".equals(cp) && !"in".equalsIgnoreCase(cp)) {
            throw new IllegalArgumentException("unsupported compare type: " + cp);
        }
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    /**
     * Whether a row of values by field path meets this condition and the ones joined to it.
     */
    public boolean test(Map<String, Object> row) {
        Object rowValue = row.get(property);
        boolean met = "=".equals(cp) ? same(value, rowValue) : ((Collection<?>) value).stream().anyMatch(it -> same(it, rowValue));
        return met && ands.stream().allMatch(it -> it.test(row));
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return Objects.equals(a, b);
    }
}
