package quavifen;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.AppConfig;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the queue flow. start sends opcode 5101 through checkEnter. A 200 reply finishes, 201 and
 * 202 poll with 5002, and completion sends 5004. The static fields are shared by all instances.
 */
public class QuaviFenClient {

    /** The base url. */
    public static String baseUrl = "";

    /** The action id. */
    public static String actionId;

    /** The session id. */
    public static String sessionId;

    /** The max repair count. */
    public static int maxRepairCount = 2;

    /** The enabled flag. */
    public static boolean enabled = false;

    /** The extra param. */
    public static String extraParam;

    /** The flag that enables the extra param. */
    public static String flag;

    /** The http client. */
    public HttpHelper httpClient = new HttpHelper();

    /** The overlay. */
    private OverlayView overlay;

    /** The context. */
    private Context context;

    /** The key. */
    String key;

    /** The timer. */
    public Timer timer;

    /** The default poll delay (2 seconds). */
    final long defaultDelayMillis = 2000;

    /** The server url used for the completion request. */
    private String serverUrl = baseUrl;

    /** The idle state. */
    final int stateIdle = 0;

    /** The waiting state. */
    final int stateWaiting = 1;

    /** The ready state. */
    final int stateReady = 2;

    /** The state. */
    private int state = stateIdle;

    /** The active. */
    public boolean active = true;

    /** The language. */
    private String language = "ko";

    /**
     * Instantiates a new client.
     *
     * @param context the context
     */
    public QuaviFenClient(Context context) {
        // Passes the current statics back in, so this constructor leaves them unchanged.
        this(context, maxRepairCount, enabled);
    }

    /**
     * Instantiates a new client.
     *
     * @param context the context
     * @param repairCount the repair count
     * @param enable the enable
     */
    public QuaviFenClient(Context context, int repairCount, boolean enable) {
        this(context, QuaviFenClient.baseUrl, repairCount, enable);
    }

    /**
     * Instantiates a new client.
     *
     * @param context the context
     * @param baseUrl the base url
     * @param repairCount the repair count
     * @param enable the enable
     */
    public QuaviFenClient(Context context, String baseUrl, int repairCount, boolean enable) {
        this.context = context;
        // Overwrites the statics for every instance. Field initializers have already run, so
        // serverUrl still holds the earlier static baseUrl at this point.
        QuaviFenClient.baseUrl = baseUrl;
        QuaviFenClient.maxRepairCount = repairCount;
        QuaviFenClient.enabled = enable;

        // The overlay is only built here. start adds it to the window through show().
        overlay = new OverlayView(context, this);
    }

    /**
     * Check enter.
     *
     * @param listener the listener
     * @param repairCount the repair count
     */
    final void checkEnter(QuaviFenCallback listener, int repairCount) {
        // Sends 5101 on a new thread. The result, or null on failure, goes to a RetryHandler that
        // retries while repairCount is below maxRepairCount.
        // The Handler binds to the calling thread's Looper, so that thread must have one.
        // Responses are handled on that thread.
        final Handler handler = new RetryHandler(this, listener, repairCount);

        new Thread() {

            public void run() {
                StringBuilder sb = new StringBuilder();
                sb.append(baseUrl);
                sb.append("/ts.wseq?opcode=5101&sid=");
                sb.append(sessionId);
                sb.append("&aid=");
                sb.append(actionId);
                // extraParam is appended right after the aid value, with no separator added, and
                // only when flag is "Y".
                if ("Y".equals(flag) && extraParam != null) {
                    sb.append(extraParam);
                }
                String url = sb.toString();

                AppConfig.logger.debug("QuaviFen", "[QuaviFen] url = > " + url);

                String msg;
                HashMap param = null;

                try {
                    msg = httpClient.fetch(url);
                    AppConfig.logger.debug("QuaviFen", "[QuaviFen] result = > " + msg);
                    param = parseResult(msg);

                } catch (Exception e) {

                    AppConfig.logger.debug("QuaviFen", "[QuaviFen] result error = > connect fail");

                } finally {

                    // This sits in finally so the handler always gets a message. obj is null when
                    // the fetch or the parse threw, and RetryHandler treats that as a retry.
                    Message nfMsg = handler.obtainMessage(0, param);
                    handler.sendMessage(nfMsg);
                }
            }
        }.start();
    }

    /**
     * Schedule request.
     *
     * @param param the param
     * @param listener the listener
     */
    final void scheduleRequest(HashMap param, QuaviFenCallback listener) {
        // A delay of 0 lets the response's ttl decide the wait.
        scheduleRequestDelayed(param, listener, 0);
    }

    /**
     * Schedule request delayed.
     *
     * @param param the param
     * @param listener the listener
     * @param delayMillis the delay millis
     */
    private void scheduleRequestDelayed(HashMap param, QuaviFenCallback listener, long delayMillis)
    {
        state = stateReady;

        String ttl = (String)param.get("ttl");
        String nwait = (String)param.get("nwait");
        // nwait "120" and ttl "5" give 24, which shows as "24(s)". A missing or non-numeric value,
        // or a ttl of "0", shows 0.
        int waitSeconds;
        try {
            waitSeconds = Integer.parseInt(nwait) / Integer.parseInt(ttl);
        } catch (Exception e) {
            waitSeconds = 0;
        }

        String status = buildDelayText(nwait, language) + " / " + buildTimeText(waitSeconds, language);
        overlay.setStatus(status);

        // Uses the key from this response, not this.key.
        String url = baseUrl + "/ts.wseq?opcode=5002&key=" + (String)param.get("key");
        AppConfig.logger.debug("QuaviFen", "[QuaviFen] url = > " + url);

        // A delay of zero or less means ttl seconds, so ttl "5" waits 5000 ms.
        if (delayMillis <= 0) {
            try {
                delayMillis = (long)(Long.parseLong(ttl)  * 1000);
            } catch (Exception e) {
                delayMillis =  defaultDelayMillis;
            }
        }
        // Keeps at most one pending poll per client. The previous timer is cancelled before it is
        // replaced.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // PollTask.run executes on the Timer's own thread.
        timer.schedule(new PollTask(url, param, listener), delayMillis);
    }

    /**
     * Sends 5002 on the timer thread and posts the parsed reply to a handler. 200 finishes and 201
     * or 202 polls again. A null reply polls again after 1000 ms, with no retry limit.
     */
    public class PollTask extends TimerTask {

        String url;

        HashMap params;

        QuaviFenCallback listener;

        Handler handler;

        /**
         * Instantiates a new poll task.
         *
         * @param url the url
         * @param params the params
         * @param listener the listener
         */
        public PollTask(String url, HashMap params, QuaviFenCallback listener) {
            this.url = url;
            this.params = params;
            this.listener = listener;

            // Bound to the Looper of the thread that constructs the PollTask, the thread that
            // called scheduleRequest, so replies are handled there.
            this.handler = new Handler() {

                    /* (non-Javadoc)
                     * @see android.os.Handler#handleMessage(android.os.Message)
                     */
                    @Override
                public void handleMessage(Message msg) {
                    HashMap param = new HashMap();

                    if (msg.obj != null) {
                        param = (HashMap)msg.obj;

                        // opcode is always present because parseResult sets it on every path.
                        int code = Integer.parseInt((String)param.get("opcode"));

                        switch (code) {

                        case 200:
                            QuaviFenClient.this.key = (String)param.get("key");
                            QuaviFenClient.this.setServerAddress((String) param.get("ip"), (String) param.get("port"));
                            // enabled and active are read at completion time, so a
                            // setActive(false) during the wait is reported here.
                            boolean enabledNow = enabled && active;
                            QuaviFenClient.PollTask.this.listener.onSuccess(param, enabledNow);
                            // Runs after onSuccess. It dismisses the overlay, stops the timer and
                            // sends 5004.
                            QuaviFenClient.this.notifyComplete();
                            break;

                        case 201:
                            QuaviFenClient.this.key = (String)param.get("key");
                            QuaviFenClient.this.setServerAddress((String) param.get("ip"), (String) param.get("port"));
                            QuaviFenClient.this.scheduleRequest(param, QuaviFenClient.PollTask.this.listener);
                            break;

                        case 202:
                            QuaviFenClient.this.key = (String)param.get("key");
                            QuaviFenClient.this.setServerAddress((String) param.get("ip"), (String) param.get("port"));
                            QuaviFenClient.this.scheduleRequest(param, QuaviFenClient.PollTask.this.listener);
                            break;

                        case 500:
                            QuaviFenClient.this.abortWithFailure("[QuaviFen] " + (String)param.get("message"), QuaviFenClient.PollTask.this.listener);
                            break;

                        default:
                            QuaviFenClient.this.abortWithFailure("[QuaviFen] Unknown Retrun Code.", QuaviFenClient.PollTask.this.listener);
                        }

                    } else {
                        //delay time default 1000ms
                        // 5002 wget를 보내는 중에 에러가 발생했을 때 처리 ( local error )
                        QuaviFenClient.this.scheduleRequestDelayed(QuaviFenClient.PollTask.this.params, QuaviFenClient.PollTask.this.listener, 1000);
                    }
                }
            };
        }

        /* (non-Javadoc)
         * @see java.util.TimerTask#run()
         */
        @Override
        public void run() {
            HashMap param = null;
            String msg;

            try {
                msg = httpClient.fetch(this.url);
                AppConfig.logger.debug("QuaviFen", "[QuaviFen] run result = > " + msg);
                param = parseResult(msg);

            } catch (Exception e) {

                AppConfig.logger.debug("QuaviFen", "[QuaviFen] run result error = > connect fail");

            } finally {

                // Always posts. obj is null when the fetch or the parse failed.
                Message nfMsg = this.handler.obtainMessage(0, param);
                this.handler.sendMessage(nfMsg);
            }
        }
    }

    /**
     * Sets the server address.
     *
     * @param ip the ip
     * @param port the port
     */
    final void setServerAddress(String ip, String port)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("http://");
        sb.append(ip);
        sb.append(":");
        sb.append(port);

        this.serverUrl = sb.toString();
    }

    /**
     * Abort with error.
     *
     * @param message the message
     * @param listener the listener
     */
    final void abortWithError(String message, QuaviFenCallback listener)
    {
        // Both abort paths reset first, so the overlay is gone before the callback runs. This one
        // reports through onStatus, while abortWithFailure reports through onFailure.
        reset();
        listener.onStatus(message);
    }

    /**
     * Abort with failure.
     *
     * @param message the message
     * @param listener the listener
     */
    final void abortWithFailure(String message, QuaviFenCallback listener)
    {
        reset();
        listener.onFailure(message);
    }

    /**
     * Reset.
     */
    private void reset() {
        // A repeat call does nothing more, because dismiss() returns early and the timer is
        // already null.
        this.state = stateIdle;
        if(null != this.overlay) this.overlay.dismiss();
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Parses the result.
     *
     * @param value the value
     * @return the hash map
     */
    public HashMap parseResult(String value) {
        // Parses "code:k=v&k=v". For example, "201:key=abc&nwait=120&ttl=5" gives opcode=201,
        // key=abc, nwait=120, ttl=5. A null value, or one with no ':', yields a built 500 entry
        // with a message.
        HashMap param = new HashMap();
        if (value == null) {

            param.put("opcode", "500");
            param.put("message", "[QuaviFen] host result data null.");

            return param;
        }

        /*
        얻은 결과 값을 잘라서 parsing하는 부분
        1. : 를 기준으로 result를 자른다
        2.  & 를 기준으로 다시 자는다.
        3. 이후 key=value 를 해시맵에 담는다.
        */

        String[] results = value.split(":");
        if ((results == null) || (results.length < 2)) {

            param.put("opcode", "500");
            param.put("message", "[QuaviFen] host result data fail.");

            return param;
        }


        // The code must be numeric. Otherwise NumberFormatException reaches the caller, which
        // posts null.
        int code = Integer.parseInt(results[0]);
        param.put("opcode", results[0]);

        if (code == 500) {
            // Only the text between the first and second ':' is kept as the message.
            param.put("message", results[1]);
            return param;
        }

        // & 로 split
        String[] pairs = results[1].split("&");

        for (int idx = 0; idx < pairs.length; idx++)
        {
            // = 으로 split
            String[] values = pairs[idx].split("=");
            try {
                // A pair without '=' is stored with "", so "flag" gives flag="". "a=b=c" keeps
                // only a=b.
                param.put(values[0], values[1]);
            } catch (Exception e) {
                param.put(values[0], "");
            }
        }

        return param;
    }

    /**
     * Sets the complete.
     */
    public synchronized void notifyComplete() {
        // Resets before the request, so the overlay closes and polling stops even if 5004 fails.
        // serverUrl and key are read when the thread runs.
        reset();
        new Thread() {
            public void run() {
                String url = serverUrl + "/ts.wseq?opcode=5004&key=" + key;

                try {
                    httpClient.fetch(url);
                    AppConfig.logger.debug("QuaviFen", "[QuaviFen] url setComplete = > " + url);

                } catch (Exception e) {
                    // Failures are only printed, and no callback is made.
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * Start.
     *
     * @param listener the listener
     */
    public synchronized void start(QuaviFenCallback listener) {
        // When the client is disabled or inactive, onSuccess(null, false) is called at once with
        // no request.
        boolean enabledNow = QuaviFenClient.enabled && active;
        if (enabledNow) {
            this.state = stateWaiting;
            // The overlay is shown before the request, so this call must be on the UI thread.
            this.overlay.show();
            checkEnter(listener, 0);
            return;
        }
        listener.onSuccess(null, enabledNow);
    }

    /**
     * Checks if is idle.
     *
     * @return true, if is idle
     */
    public boolean isIdle() {
        // Has a side effect: a client that is not idle is reset, so its overlay closes and its
        // timer stops, and false is returned.
        if (state == stateIdle) {
            return true;
        }
        reset();
        return false;
    }

    /**
     * Sets the active.
     *
     * @param active the new active
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    private String buildDelayText (String nwait, String language) {
        // Every language other than "en" gets the second label set.
        String delayText = (language.equals("en") ? "Delay : " : "대기 : ");
        delayText = delayText + nwait;
        delayText = delayText + (language.equals("en") ? "(p)" : "(명)");

        return delayText;
    }

    private String buildTimeText (int time, String language) {
        String timeText;
        // 7200 gives "2(h)", exactly 3600 gives "60(m)" and 60 gives "60(s)". Integer division
        // truncates, so 90 gives "1(m)".
        if (time > 3600) {
            timeText = (time / 3600) + (language.equals("en") ? "(h)" : "(시간)");
        } else if (time > 60) {
            timeText = (time / 60) + (language.equals("en") ? "(m)" : "(분)");
        } else {
            timeText = time + (language.equals("en") ? "(s)" : "(초)");
        }

        return timeText;
    }

    /**
     * Gets the language.
     *
     * @return the language
     */
    public String getLanguage() {
        return this.language;
    }

    /**
     * Sets the language.
     *
     * @param lang the new language
     */
    public void setLanguage(String lang) {
        this.language = lang;
    }
}
