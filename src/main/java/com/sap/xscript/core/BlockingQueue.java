/*
 * Passes objects between threads through a fixed-capacity ring held in an UntypedList, with the
 * shared indexes and count read and written only while one ReentrantMutex is held. enqueue waits
 * on notFull while the ring is full and dequeue waits on notEmpty while it is empty, and each
 * signals the other condition after changing the count. Items therefore leave in the order they
 * were put in.
 */
package com.sap.xscript.core;

public class BlockingQueue
    {
    /**
     * Number of stored items, kept between 0 and maxCount; it tells full from empty, since
     * getIndex equals putIndex in both states.
     */
    private int count;

    private int getIndex;

    private int maxCount;

    private ReentrantMutex mutex;

    private ConditionVariable notEmpty;

    private ConditionVariable notFull;

    private int putIndex;

    private UntypedList queue;

    /**
     * Creates a new blocking queue.
     */
    public BlockingQueue()
        {
        this(16);
        }

    /**
     * Creates a new blocking queue with the given capacity.
     */
    public BlockingQueue(int size)
        {
        ReentrantMutex m = new ReentrantMutex();
        setMutex(m);
        setCount(0);
        setQueue(new UntypedList(size));
        setGetIndex(0);
        setPutIndex(0);
        setMaxCount(size);
        // Both conditions are built on the same mutex m, so awaiting on either one releases the
        // lock that the other side needs in order to make progress.
        setNotEmpty(new ConditionVariable(m));
        setNotFull(new ConditionVariable(m));
        }

    /**
     * Removes an item from the queue, blocking until an item is available.
     */
    public Object dequeue()
        {
        ReentrantMutex m = getMutex();
        m.lock();
        // A loop rather than an if re-checks the count after waking, because another consumer may
        // have taken the item first.
        while (getCount() == 0)
            {
            getNotEmpty().await();
            }
        int index = getGetIndex();
        Object item = getQueue().get(index);
        // Clearing the slot drops the queue's reference to the item once it is handed out.
        getQueue().set(index,null);
        // Wraps at capacity: with size 16, index 15 advances to 0.
        setGetIndex((index + 1) % getMaxCount());
        setCount(getCount() - 1);
        getNotFull().signal();
        m.unlock();
        return item;
        }

    /**
     * Inserts an item into the queue, blocking until the queue can take the item without exceeding its capacity.
     */
    public void enqueue(Object item)
        {
        ReentrantMutex m = getMutex();
        m.lock();
        while (getCount() == getMaxCount())
            {
            getNotFull().await();
            }
        int index = getPutIndex();
        getQueue().set(index,item);
        setPutIndex((index + 1) % getMaxCount());
        setCount(getCount() + 1);
        getNotEmpty().signal();
        m.unlock();
        }

    private int getCount()
        {
        return count;
        }

    private int getGetIndex()
        {
        return getIndex;
        }

    private int getMaxCount()
        {
        return maxCount;
        }

    private ReentrantMutex getMutex()
        {
        return mutex;
        }

    private ConditionVariable getNotEmpty()
        {
        return notEmpty;
        }

    private ConditionVariable getNotFull()
        {
        return notFull;
        }

    private int getPutIndex()
        {
        return putIndex;
        }

    private UntypedList getQueue()
        {
        return queue;
        }

    private void setCount(int value)
        {
        count = value;
        }

    private void setGetIndex(int value)
        {
        getIndex = value;
        }

    private void setMaxCount(int value)
        {
        maxCount = value;
        }

    private void setMutex(ReentrantMutex value)
        {
        mutex = value;
        }

    private void setNotEmpty(ConditionVariable value)
        {
        notEmpty = value;
        }

    private void setNotFull(ConditionVariable value)
        {
        notFull = value;
        }

    private void setPutIndex(int value)
        {
        putIndex = value;
        }

    private void setQueue(UntypedList value)
        {
        queue = value;
        }
    }
