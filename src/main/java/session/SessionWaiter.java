/*
 * Lets one thread at a time own a session creation and lets a waiting thread collect the outcome.
 * acquire claims the waiter under the lock, re-entrantly for the owning thread, and release stores
 * a result code and frees it. await blocks on a ConditionVariable for up to timeoutMs until
 * complete stores the session and opens the signal. The signal is never closed again, so after one
 * complete every later await returns at once with that session. An await that times out before any
 * complete returns null.
 */
package session;

import android.os.ConditionVariable;

/**
 * 功能描述: 状态管理用，防止会话对象同时被多个线程创建
 */
final class SessionWaiter
{
    private Object lock = new Object();
    
    private int resultCode;
    
    private boolean busy;
    
    private long ownerThreadId;
    
    private SessionImpl session;
    
    private int timeoutMs;
    
    private ConditionVariable readySignal;
    
    public SessionWaiter()
    {
        this.resultCode = 0;
        this.busy = false;
        this.ownerThreadId = 0L;
        this.session = null;
        //默认等待创建会话的时间为20秒钟
        this.timeoutMs = 20000;
        this.readySignal = new ConditionVariable(false);
    }
    
    public SessionWaiter(int _timeout)
    {
        this.resultCode = 0;
        this.busy = false;
        this.ownerThreadId = 0L;
        this.session = null;
        this.timeoutMs = _timeout;
        this.readySignal = new ConditionVariable(false);
    }
    
    /**
     * While the waiter is busy, any other thread gets 600029. The owning thread, or any thread
     * finding it free, gets the last released result code, which is 0 before the first release.
     */
    public final int acquire()
    {
        synchronized (this.lock)
        {
            if (this.busy)
            {
                if (Thread.currentThread().getId() == this.ownerThreadId)
                {
                    return this.resultCode;
                }
                
                return 600029;
            }
            this.busy = true;
            this.ownerThreadId = Thread.currentThread().getId();
            return this.resultCode;
        }
    }
    
    public final int getResultCode()
    {
        synchronized (this.lock)
        {
            return this.resultCode;
        }
    }
    
    public final SessionImpl await()
    {
        this.readySignal.block(this.timeoutMs);
        return this.session;
    }
    
    public final void release(int _resultCode)
    {
        synchronized (this.lock)
        {
            this.resultCode = _resultCode;
            this.busy = false;
            this.ownerThreadId = 0L;
        }
    }
    
    public final void complete(SessionImpl _session)
    {
        this.session = _session;
        this.readySignal.open();
    }
}
