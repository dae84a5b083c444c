package app.drawable3;

/**
 * 滤镜Drawable
 */
public final class FilterDrawable extends DrawableBase {
}
