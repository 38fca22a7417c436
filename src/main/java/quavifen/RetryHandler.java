/*
 * Handles the result of one 5101 queue-entry request on the Looper thread where the handler was
 * created. A parsed reply is dispatched by opcode. On 200 it stores the key and server address,
 * reports success and completes. On 201 or 202 it stores them and starts polling. On 302 it aborts
 * with a status message, and on 500 or an unknown code it aborts with a failure. A null result
 * means the request failed; it is retried a second later with the count raised by one, until the
 * count reaches QuaviFenClient.maxRepairCount.
 */
package quavifen;

import android.os.Handler;
import android.os.Message;

import app.AppConfig;

import java.util.HashMap;

/*
 * Retry handler
 */
class RetryHandler extends Handler 
{

	/** The client. */
	final QuaviFenClient client;
	
	/** The listener. */
	final QuaviFenCallback listener;
	
	/** The repair count. */
	final int repairCount;

	/**
	 * Instantiates a new retry handler.
	 *
	 * @param client the client
	 * @param listener the listener
	 * @param repairCount the repair count
	 */
	RetryHandler(QuaviFenClient client, QuaviFenCallback listener, int repairCount) {
		this.client = client;
		this.listener = listener;
		this.repairCount = repairCount;
	}

	/* (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	public void handleMessage(Message msg)
	{
		HashMap param;
		if (msg.obj != null) {

			param = (HashMap)msg.obj;
			
			// A non-numeric opcode already throws inside parseResult and leaves the result null,
			// so any map reaching here has a numeric opcode.
			int code = Integer.parseInt((String)param.get("opcode"));
			
			switch (code) {
			case 302:
				this.client.abortWithError("[QuaviFen] " + (String)param.get("message"), this.listener);
				break;

			case 200:
				this.client.key = (String)param.get("key");
				this.client.setServerAddress((String)param.get("ip"), (String)param.get("port"));

				// Success is reported as enabled only if both the static flag and this client's
				// active flag are set when the reply arrives.
				boolean enabledNow = QuaviFenClient.enabled && this.client.active;
				this.listener.onSuccess(param, enabledNow);
				this.client.notifyComplete();
				break;
				
			case 201:
				this.client.key = (String)param.get("key");
				this.client.setServerAddress((String)param.get("ip"), (String)param.get("port"));
				this.client.scheduleRequest(param, this.listener);
				break;
				
			case 202:
				this.client.key = (String)param.get("key");
				this.client.setServerAddress((String)param.get("ip"), (String)param.get("port"));
				this.client.scheduleRequest(param, this.listener);
				break;

			case 500:
				this.client.abortWithFailure("[QuaviFen] " + (String)param.get("message"), this.listener);
				break;

			default:
				this.client.abortWithFailure("[QuaviFen] Unknown Retrun Code.", this.listener);
			}
			
		} else if (QuaviFenClient.maxRepairCount <= this.repairCount) {
			
			// With maxRepairCount 2, the first request runs with count 0, retries run with counts
			// 1 and 2, and a null result at count 2 aborts.
			this.client.abortWithFailure("[QuaviFen] http url connect fail.", this.listener);

		} else {
			AppConfig.logger.debug("QuaviFen", "[QuaviFen] getTidChkEnter repairCount = > " + this.repairCount);
			// The runnable runs on this handler's thread, so the next checkEnter builds its
			// RetryHandler on the same Looper.
			postDelayed(new RetryRunnable(this), 1000);
		}
	}
}
