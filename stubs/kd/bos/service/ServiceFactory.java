// Stand-in for the host platform: the host's services; here only the permission service, which grants every request.
package kd.bos.service;

import kd.bos.permission.api.HasPermDimObjResult;
import kd.bos.permission.api.PermissionService;

public class ServiceFactory {

    public static Object getService(Class<?> serviceType) {
        // Only the permission service exists here; the platform provides others.
        if (serviceType != PermissionService.class) {
            throw new IllegalArgumentException("no service " + serviceType.getName());
        }
        return (PermissionService) (userId, appId, entityNum, permItemId) -> new HasPermDimObjResult();
    }
}
