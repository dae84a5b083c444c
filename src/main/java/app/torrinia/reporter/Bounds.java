/*
 * Holds a width, height and four edge coordinates as protected ints for subclasses and
 * same-package code, and its final setters each overwrite one field without checks.
 */
package app.torrinia.reporter;

public class Bounds {
    protected int width;
    protected int height;
    protected int left;
    protected int top;
    protected int right;
    protected int bottom;

    public final void setWidth(int w) {
        this.width = w;
    }

    public final void setTop(int t) {
        this.top = t;
    }

    public final void setBottom(int bo) {
        this.bottom = bo;
    }

    public final void setLeft(int l) {
        this.left = l;
    }

    public final void setRight(int r) {
        this.right = r;
    }

}
