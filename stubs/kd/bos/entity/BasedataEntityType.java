// Stand-in for the host platform: the type of base data; no base data is served here.
package kd.bos.entity;

public interface BasedataEntityType {

    String getMasteridPropName();
}
