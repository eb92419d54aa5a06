// Stand-in for the blur library's BlurFactor: a width, b height of the result, c blur radius.
package b.a.a.a;

public class b_2 {
    public int a;
    public int b;
    public int c;
}
