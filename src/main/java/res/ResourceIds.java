/*
 * Exposes the generated layout resource id of the splash screen as a static field.
 */
package res;

import kr.co.rennovel.knuv.R;

public abstract class ResourceIds {
    public static int splashLayout=R.layout.splash;
}
