// Stand-in for the HTTP library's Header: one response header of a download.
package a.a.a.a;

public class e_2 {
    public final String name;
    public final String value;

    public e_2(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
