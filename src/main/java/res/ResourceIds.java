package res;

public abstract class ResourceIds {
    /**
     * Not final, so any code can reassign this value at runtime.
     */
    public static int resourceId=2131034112;
}
