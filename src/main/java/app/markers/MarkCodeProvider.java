package app.markers;

/**
 * 标记码提供者接口，默认实现
 * 提供标记字节码
 */
public interface MarkCodeProvider {
    /**
     * 获取标记字节码
     * @return 标记字节数组（类的简单名称）
     */
    default byte[] markcode() {
        // Bytes of the runtime class's simple name in the default charset.
        return this.getClass().getSimpleName().getBytes();
    }
}
