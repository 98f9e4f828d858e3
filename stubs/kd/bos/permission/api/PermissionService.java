// Stand-in for the host platform: the permission service.
package kd.bos.permission.api;

public interface PermissionService {

    HasPermDimObjResult getHasPermDimObjs(long userId, String appId, String entityNum, String permItemId);
}
