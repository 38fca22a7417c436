package res;

public abstract class ResourceIds {
    /**
     * Not final, so any code can reassign this value at runtime.
     */
    public static int splashLayout=2131034112;
}
