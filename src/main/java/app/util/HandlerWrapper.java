/*
 * Adapts an android.os.Handler to the MessageHandler interface, mostly by forwarding each call to
 * the wrapped handler. Each createMessage overload returns a PendingMessage wrapper taken from a
 * static pool that every instance shares, guarded by synchronizing on the pool list. A wrapper
 * holds its Message until it is sent, either by its own send() or by passing it to
 * sendMessageAtFrontOfQueue. After sending, the wrapper is emptied and returned to the pool, so
 * callers must drop their reference to it.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

final class HandlerWrapper
  implements MessageHandler
{
  /**
   * Keeps at most 50 idle wrappers; obtain creates a new one whenever the list is empty.
   */
  private static final List<PooledMessage> pool = new ArrayList<>(50);
  private final Handler handler;
  
  public HandlerWrapper(Handler handler)
  {
    this.handler = handler;
  }
  
  private static PooledMessage obtain()
  {
    synchronized (pool)
    {
      // Taking from the end means the ArrayList removal shifts no elements.
      return pool.isEmpty() ? new PooledMessage() : pool.remove(pool.size() - 1);
    }
  }
  
  private static void recycle(PooledMessage message)
  {
    synchronized (pool)
    {
      // Once 50 wrappers are held, extra ones are not kept and are left for garbage collection.
      if (pool.size() < 50) {
        pool.add(message);
      }
    }
  }
  
  @Override
  public MessageHandler.PendingMessage createMessage(int what)
  {
    return obtain().init(handler.obtainMessage(what), this);
  }
  
  @Override
  public MessageHandler.PendingMessage createMessage(int what, int arg1, int arg2)
  {
    return obtain().init(handler.obtainMessage(what, arg1, arg2), this);
  }
  
  @Override
  public MessageHandler.PendingMessage createMessage(int what, Object obj)
  {
    return obtain().init(handler.obtainMessage(what, obj), this);
  }
  
  @Override
  public Looper getLooper()
  {
    return handler.getLooper();
  }
  
  @Override
  public boolean hasMessages(int what)
  {
    // A what code of 0 is rejected here and in removeMessages before reaching the handler.
    Preconditions.checkArgument(what != 0);
    return handler.hasMessages(what);
  }
  
  @Override
  public boolean post(Runnable runnable)
  {
    return handler.post(runnable);
  }
  
  @Override
  public void removeCallbacksAndMessages(Object token)
  {
    handler.removeCallbacksAndMessages(token);
  }
  
  @Override
  public void removeMessages(int what)
  {
    Preconditions.checkArgument(what != 0);
    handler.removeMessages(what);
  }
  
  @Override
  public boolean sendEmptyMessage(int what)
  {
    return handler.sendEmptyMessage(what);
  }
  
  @Override
  public boolean sendEmptyMessageAtTime(int what, long uptimeMillis)
  {
    return handler.sendEmptyMessageAtTime(what, uptimeMillis);
  }
  
  @Override
  public boolean sendMessageAtFrontOfQueue(MessageHandler.PendingMessage message)
  {
    // The cast means only wrappers created by a HandlerWrapper may be passed, and the message goes
    // to the front of this instance's handler queue.
    return ((PooledMessage)message).sendAtFrontOfQueue(handler);
  }
  
  // Reusable wrapper around a Message; returned to the pool once sent.
  private static final class PooledMessage
    implements MessageHandler.PendingMessage
  {
    private Message message;
    private HandlerWrapper owner;
    
    private void clear()
    {
      message = null;
      owner = null;
      HandlerWrapper.recycle(this);
    }
    
    public PooledMessage init(Message message, HandlerWrapper owner)
    {
      this.message = message;
      this.owner = owner;
      return this;
    }
    
    @Override
    public void send()
    {
      ((Message)Preconditions.checkNotNull(message)).sendToTarget();
      // Clearing after sending puts the wrapper back in the pool, so a second send() on the same
      // reference finds message null and fails the check.
      clear();
    }
    
    public boolean sendAtFrontOfQueue(Handler target)
    {
      boolean sent = target.sendMessageAtFrontOfQueue((Message)Preconditions.checkNotNull(message));
      clear();
      return sent;
    }
  }
}
