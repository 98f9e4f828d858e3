// Stand-in for the host platform: a quantity field.
package kd.bos.entity.property;

public class QtyProp extends DecimalProp {

    public QtyProp(String name, int scale) {
        super(name, scale);
    }
}
