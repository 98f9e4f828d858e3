// Stand-in for the host platform: the date an entity was created.
package kd.bos.entity.property;

public class CreateDateProp extends DateTimeProp {

    public CreateDateProp(String name) {
        super(name);
    }
}
