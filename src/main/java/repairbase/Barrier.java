package repairbase;

/**
 * Meeting point of the process and its channel threads: each party waits until all of them
 * have arrived. After freeAll no party waits any more.
 */
public final class Barrier
{
    /** Number of parties */
    private final int mParties;
    /** Parties waiting in the current round */
    private int mWaiting = 0;
    /** Number of the current round */
    private int mRound = 0;
    /** <CODE>true</CODE> when a party of the current round reported its last block */
    private boolean mLastBlock = false;
    /** Result of the round that was completed last */
    private boolean mLastResult = false;
    /** <CODE>true</CODE> once the barrier has been freed */
    private boolean mFree = false;

    /**
     * Constructor.
     * @param parties the number of threads that meet here
     */
    public Barrier(int parties)
    {
        mParties = parties;
    }

    /**
     * Wait until all parties have arrived.
     * @param lastBlock <CODE>true</CODE> if the caller has finished its last block
     * @return <CODE>true</CODE> if any party of this round reported its last block
     */
    public synchronized boolean threadWaiting(boolean lastBlock)
    {
        mLastBlock |= lastBlock;
        if (mFree)
            return true;

        int round = mRound;
        if (++mWaiting == mParties)
        {
            // The last party to arrive releases the round
            mLastResult = mLastBlock;
            mLastBlock = false;
            mWaiting = 0;
            mRound++;
            notifyAll();
            return mLastResult;
        }
        try
        {
            while (round == mRound && !mFree)
                wait();
        }
        catch (InterruptedException ie)
        {
        }
        return mFree || mLastResult;
    }

    /**
     * Release every waiting party and let all later calls pass at once.
     */
    public synchronized void freeAll()
    {
        mFree = true;
        notifyAll();
    }
}
