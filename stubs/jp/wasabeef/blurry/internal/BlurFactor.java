// Stand-in for the Blurry library's internal BlurFactor: width and height of the result, blur radius.
// The library's sampling and color fields are left out: the app sets neither.
package jp.wasabeef.blurry.internal;

public class BlurFactor {
    public int width;
    public int height;
    /**
     * Defaults to 0 here, which gives no blur; the library defaults to 25.
     */
    public int radius;
}
