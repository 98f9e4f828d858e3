// Stand-in for the host platform: a bill's status: saved, submitted, audited.
package kd.bos.entity.validate;

public enum BillStatus {
    A, B, C;

    public String getValue() {
        return name();
    }
}
