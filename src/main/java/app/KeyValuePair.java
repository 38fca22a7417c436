/*
 * Holds two public, mutable strings filled in by the constructor.
 */
package app;

class KeyValuePair {
    public String first;
    public String second;

    public KeyValuePair(String value1, String value2) {
        first = value1;
        second = value2;
    }
}
