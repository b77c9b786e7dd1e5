// Stand-in for the RenderScript support library's Element, which no package registry serves.
// Only the 4 x unsigned 8-bit element (one ARGB_8888 pixel) is offered.
package android.support.v8.renderscript;

public class Element {
    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
