package quavifen;

/*
 * Runs the next checkEnter attempt
 */
class RetryRunnable implements Runnable 
{
	final RetryHandler handler;

	/** Instantiates a new retry runnable. */
	RetryRunnable(RetryHandler handler) 
	{
		this.handler = handler;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() 
	{
        RetryHandler retry = this.handler;
        // The next attempt carries a count one higher, and checkEnter builds a new RetryHandler
        // with it.
        retry.client.checkEnter(retry.listener, retry.repairCount + 1);
	}
}
