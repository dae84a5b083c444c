package render;

/**
 * 渲染的配置参数
 *
 */
public final class RenderConfig {

    /**
     * Bit flags in the sense of WindowManager.LayoutParams. setFlags replaces the whole mask, so
     * OR new bits into getFlags() to keep the defaults.
     */
    private int flags = 0x0C000000;

    private float scale = 1;

    private float ratio = 0.9f;

    private float alpha = 1;

    private float delay = 12;

    private boolean enabled = true;

    /**
     * 缩放比例，默认为1
     */
    public final float getScale() {
        return scale;
    }

    /**
     * 控制具体渲染的参数，具体参考WindowManager.LayoutParams
     */
    public final int getFlags() {
        return flags;
    }

    /**
     * 渲染过程中的延迟
     */
    public final float getDelay() {
        return delay;
    }

    /**
     * 控制透明度. 0~1, 数字越大，越不透明。
     */
    public final float getAlpha() {
        return alpha;
    }

    /**
     * 比例，默认为0.9
     */
    public final float getRatio() {
        return ratio;
    }

    /**
     * 是否使能渲染过程，默认为true
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * 缩放比例，默认为1
     *
     * @param s 缩放比例
     */
    public final void setScale(float s) {
        // Setters store values unchecked. Nothing here clamps alpha to 0~1 or rejects a negative
        // scale, ratio or delay.
        scale = s;
    }

    /**
     * 可用来控制采用不同的渲染方案， 参考WindowManager.LayoutParams
     *
     * @param f 可用来控制采用不同的渲染方案
     */
    public final void setFlags(int f) {
        flags = f;
    }

    /**
     * 渲染过程中的延迟
     *
     * @param d 渲染过程中的延迟
     */
    public final void setDelay(float d) {
        delay = d;
    }

    /**
     * 控制透明度. 0~1, 数字越大，越不透明。
     *
     * @param a 控制透明度. 0~1, 数字越大，越不透明。
     */
    public final void setAlpha(float a) {
        alpha = a;
    }

    /**
     * 设置比例
     *
     * @param r 比例
     */
    public final void setRatio(float r) {
        ratio = r;
    }

    /**
     * 使能渲染过程
     *
     * @param b 使能渲染过程
     */
    public final void setEnabled(boolean b) {
        enabled = b;
    }
}
