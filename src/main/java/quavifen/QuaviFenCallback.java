package quavifen;

import java.util.HashMap;

public interface QuaviFenCallback {

    /**
     * param is null and enableQuavifen is false when start skips the queue.
     */
    public abstract void onSuccess(HashMap param, boolean enableQuavifen);

    /**
     * Called for a 302 reply on the first request.
     */
    public abstract void onStatus(String status);

    public abstract void onFailure(String status);
}
