// Stand-in for the host platform: a text key field, such as a text id.
package kd.bos.entity.property;

public class VarcharProp extends PKFieldProp {

    public VarcharProp(String name) {
        super(name, String.class);
    }
}
