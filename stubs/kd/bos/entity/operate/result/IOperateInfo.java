// Stand-in for the host platform: a message of an operation about one entity.
package kd.bos.entity.operate.result;

public interface IOperateInfo {
}
