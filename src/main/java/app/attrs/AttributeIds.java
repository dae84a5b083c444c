package app.attrs;

/**
 * 属性ID辅助类
 */
public final class AttributeIds {
    /**
     * 属性ID数组
     */
    public static final int[] attrIds = {
        16842948,
        16842987,
        16842993,
        2130968721,
        2130968722,
        2130968723,
        2130968724,
        2130968725,
        2130968921,
        2130968986,
        2130969016,
        2130969022
    };
}
