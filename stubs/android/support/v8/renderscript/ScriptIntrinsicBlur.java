// Stand-in for the RenderScript support library's ScriptIntrinsicBlur, which no package registry
// serves. It blurs in plain Java: a Gaussian with sigma = radius / 3 over a kernel of
// 2 * ceil(radius) + 1 taps, a horizontal then a vertical pass, edges clamped, and each of the
// four ARGB channels blurred on its own (values as stored, not premultiplied).
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private float mRadius = 5f;
    private Allocation mInput;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        if (e == null) {
            throw new IllegalArgumentException("element is null");
        }
        return new ScriptIntrinsicBlur();
    }

    /**
     * @param radius in pixels, in (0, 25]
     */
    public void setRadius(float radius) {
        if (!(radius > 0f) || radius > 25f) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        mRadius = radius;
    }

    public void setInput(Allocation input) {
        mInput = input;
    }

    public void forEach(Allocation output) {
        Allocation in = mInput;
        if (in == null) {
            throw new IllegalStateException("no input set");
        }
        if (output.mWidth != in.mWidth || output.mHeight != in.mHeight) {
            throw new IllegalArgumentException("input and output sizes differ");
        }
        int w = in.mWidth;
        int h = in.mHeight;
        int r = (int) Math.ceil(mRadius);
        float[] kernel = kernel(mRadius, r);

        // Horizontal pass into floats: 4 values (a, r, g, b) per pixel.
        float[] tmp = new float[w * h * 4];
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                float a = 0f, red = 0f, g = 0f, b = 0f;
                for (int k = -r; k <= r; k++) {
                    int p = in.mPixels[row + clamp(x + k, w)];
                    float wk = kernel[k + r];
                    a += wk * ((p >>> 24) & 0xff);
                    red += wk * ((p >>> 16) & 0xff);
                    g += wk * ((p >>> 8) & 0xff);
                    b += wk * (p & 0xff);
                }
                int t = (row + x) * 4;
                tmp[t] = a;
                tmp[t + 1] = red;
                tmp[t + 2] = g;
                tmp[t + 3] = b;
            }
        }

        // Vertical pass from the floats into the output pixels.
        int[] out = output.mPixels;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float a = 0f, red = 0f, g = 0f, b = 0f;
                for (int k = -r; k <= r; k++) {
                    int t = (clamp(y + k, h) * w + x) * 4;
                    float wk = kernel[k + r];
                    a += wk * tmp[t];
                    red += wk * tmp[t + 1];
                    g += wk * tmp[t + 2];
                    b += wk * tmp[t + 3];
                }
                out[y * w + x] = (toByte(a) << 24) | (toByte(red) << 16) | (toByte(g) << 8)
                        | toByte(b);
            }
        }
    }

    /** Normalised Gaussian weights for offsets -r..r. */
    private static float[] kernel(float radius, int r) {
        double sigma = radius / 3.0;
        float[] kernel = new float[2 * r + 1];
        double sum = 0;
        for (int k = -r; k <= r; k++) {
            double v = Math.exp(-(k * k) / (2 * sigma * sigma));
            kernel[k + r] = (float) v;
            sum += v;
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] = (float) (kernel[i] / sum);
        }
        return kernel;
    }

    private static int clamp(int i, int size) {
        return i < 0 ? 0 : (i >= size ? size - 1 : i);
    }

    private static int toByte(float v) {
        int i = Math.round(v);
        return i < 0 ? 0 : (i > 255 ? 255 : i);
    }
}
