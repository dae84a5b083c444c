package app.listeners;

/**
 * 播放监听器
 */
public interface PlaybackListener {

     /**
     * 开始播放    
     */     
    void begin();    
       
    /**    
     * 停止播放   
     */     
    void end();    
}
