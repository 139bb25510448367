package com.selnedor.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

/**
 * Pooled argument holder; instances are linked through m_next to form a stack guarded by s_lock.
 */
class AudioArgs {
    private static final int MAX_POOL_SIZE = 20;
    /** Pool of one or more previously allocated audio args. */
    private static AudioArgs s_pool;
    private static final Object s_lock = new Object();

    private static int s_poolSize;


    public String   FilePath;
    public String   FolderPath;
    public Context  Context;
    public AssetFileDescriptor  AssetFileDesc = null;
    public float      Volume;
    public float      Gain;
    public float      Pitch;
    public boolean    Looped;
    AudioArgs    m_next;

    AudioArgs() {
    }

    /**
     * Simple limited-size pool.
     * <p>
     * Will return a new object if no pre-allocated instance is available.
     */
    public static AudioArgs obtain() {
        // Pops the head of the stack; the allocation below runs outside the lock, since a new
        // object needs no shared state.
        synchronized (s_lock) {
            AudioArgs ret = s_pool;
            if (ret != null) {
                s_pool = ret.m_next;

                // Unlinks the taken object so it holds no reference into the pool.
                ret.m_next = null;
                s_poolSize--;
                return ret;
            }
        }
        return new AudioArgs();
    }

    // Removes all of the args from the pool.
    //
    public static void removeAll() {
        // Breaks every link before dropping the head, so no pooled object keeps others reachable.
        synchronized (s_lock) {
            AudioArgs args = s_pool;
            AudioArgs next;
            while (args != null) {
                next = args.m_next;
                if (next != null) {
                    args.m_next = null;
                }
                args = next;
            }
            // s_poolSize is not reset here, so after this call fewer objects than MAX_POOL_SIZE
            // can be recycled.
            s_pool = null;
        }
    }

    /**
     * Return this object to the pool, unless the pool is full.
     */
    public void recycle() {
        // Fields are not cleared, so a later obtain() returns the previous values and callers must
        // set every field.
        synchronized (s_lock) {
            if (s_poolSize < MAX_POOL_SIZE) {
                m_next = s_pool;
                s_pool = this;
                s_poolSize++;
            }
        }
    }
}
