// Stand-in for the host platform: a property of a data entity's type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    /**
     * Whether the property is kept out of the database.
     */
    boolean isDbIgnore();

    void setValue(Object dataEntity, Object value);
}
