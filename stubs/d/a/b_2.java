// Stand-in for the permissions library's PermissionRequest: a(), proceed; b(), cancel.
package d.a;

public interface b_2 {
    void a();

    void b();
}
