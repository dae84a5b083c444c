package app.listeners;

/**
 * 事件监听器
 */
public interface EventListener {
    /**
     * @description 事件的开启
     */
    void open();

    /**
     * @description 事件的关闭
     */
    void close();

    /**
     * @description 事件的刷新
     */
    void flush();
    
    /**
     * @description 释放资源
     */
    void release();

    void activate();
}
