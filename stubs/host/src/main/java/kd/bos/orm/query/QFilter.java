// Stand-in for the Cosmic platform's query filter, written from its callers in this project.
// Understands "field = ?", "field != ?" and "field <> ?".
package kd.bos.orm.query;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private static final Pattern EXPR = Pattern.compile("\\s*(\\w+)\\s*(=|!=|<>)\\s*\\?\\s*");

    private final String field;
    private final boolean equal;
    private final Object value;

    private QFilter(String field, boolean equal, Object value) {
        this.field = field;
        this.equal = equal;
        this.value = value;
    }

    public static QFilter of(String expression, Object... params) {
        Matcher m = EXPR.matcher(expression);
        if (!m.matches() || params == null || params.length != 1) {
            throw new IllegalArgumentException("unsupported filter: " + expression);
        }
        return new QFilter(m.group(1), "=".equals(m.group(2)), params[0]);
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject row) {
        Object v = row.get(field);
        boolean same = Objects.equals(v == null ? null : v.toString(), value == null ? null : value.toString());
        return equal == same;
    }
}
