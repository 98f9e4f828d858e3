package kd.bos.openapi.common.util;

import java.util.LinkedHashSet;
import java.util.Set;

public class ComparatorUtil {

    /**
     * The field paths of a query's select, as a new set the caller may change; for a dotted path
     * such as entryentity.qty each path above it (entryentity) is in the set too, so that the
     * entry itself is copied.
     */
    public static Set<String> getSelect(String querySelect) {
        // A LinkedHashSet keeps paths in first-seen order, each path once.
        Set<String> select = new LinkedHashSet<>();
        // A null querySelect throws. Blank fields are skipped, so "a,,b" gives {a, b}.
        for (String field : querySelect.split(",")) {
            String path = field.trim();
            // For "a.b.c" this adds a and a.b, then a.b.c is added below. Requiring dot > 0 keeps
            // a leading dot from adding an empty prefix.
            for (int dot = path.indexOf('.'); dot > 0; dot = path.indexOf('.', dot + 1)) {
                select.add(path.substring(0, dot));
            }
            if (!path.isEmpty()) {
                select.add(path);
            }
        }
        return select;
    }
}
