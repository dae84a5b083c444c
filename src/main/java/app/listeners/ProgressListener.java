package app.listeners;

/**
 * 进度监听器
 */
public interface ProgressListener {

    /**
     * 启用
     */
    void enable();

    /**
     * 禁用
     */
    void disable();

}
