// Stand-in for the host platform: a long field, such as a numeric id.
package kd.bos.entity.property;

public class LongProp extends PKFieldProp {

    public LongProp(String name) {
        super(name, Long.class);
    }
}
