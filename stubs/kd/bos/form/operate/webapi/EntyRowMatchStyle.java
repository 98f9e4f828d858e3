// Stand-in for the host platform: how a request's entry rows find the rows they change.
package kd.bos.form.operate.webapi;

public enum EntyRowMatchStyle {
    PrimaryKey,
    Postion
}
