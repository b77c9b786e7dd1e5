// Stand-in for the RenderScript support library's RenderScript context, which no package
// registry serves. It holds no native context; it only exists so the blur classes can be built.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
