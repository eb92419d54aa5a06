// Stand-in for PermissionsDispatcher's PermissionRequest: proceed() or cancel() the permission request.
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
