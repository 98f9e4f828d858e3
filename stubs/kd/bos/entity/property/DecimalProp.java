// Stand-in for the host platform: a decimal field with its scale.
package kd.bos.entity.property;

import java.math.BigDecimal;

public class DecimalProp extends FieldProp {

    private final int scale;

    public DecimalProp(String name, int scale) {
        super(name, BigDecimal.class);
        this.scale = scale;
    }

    public int getScale() {
        return scale;
    }
}
