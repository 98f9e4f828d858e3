// Stand-in for the host platform: the organisations a user may work in; permission is the host's sign-in side, and here it grants all.
package kd.bos.permission.api;

public class HasPermDimObjResult {
}
