/*
 * Holds a video width, height and frame rate. Width and height are fixed at construction, while
 * setFps can change the rate, and toString formats all three for logging.
 */
package zenravik.torrinia.encoder;

/**
 * Video config
 */
public final class VideoConfig {
    private int width;
    private int height;
    private int fps;

    public VideoConfig(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    public final int getFps() {
        return fps;
    }

    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }

    public final void setFps(int fps) {
        this.fps = fps;
    }

    @Override
    public final String toString() {
        return "[width: " + width + "], [height: " + height + "], [fps: " + fps + "]";
    }
}
