// Stand-in for the host platform: an amount field.
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {

    public AmountProp(String name, int scale) {
        super(name, scale);
    }
}
