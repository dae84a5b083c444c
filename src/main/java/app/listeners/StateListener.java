package app.listeners;

/**
 * 状态监听器
 */
public interface StateListener {
    /**
     * 状态：开始
     */
    void start();

    /**
     * 状态：停止
     */
    void stop();
    
    /**
     * 状态：暂停
     */
    void pause();
    
    /**
     * 状态：恢复
     */
    void resume();
    
    /**
     * 状态：重置
     */
    void reset();
}
