// Stand-in for the host platform: a base data value of a request; no base data is served here.
package kd.bos.entity.datamodel;

public class BasedataItem {
}
