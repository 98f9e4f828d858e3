// Stand-in for the host platform: an operation's error about one entity; no validator here reports one.
package kd.bos.entity.operate.result;

public abstract class OperateErrorInfo implements IOperateInfo {

    public abstract String getEntityKey();

    public abstract Object getPkValue();

    public abstract String getMessage();
}
