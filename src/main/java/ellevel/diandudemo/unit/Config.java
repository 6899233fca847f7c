/*
 * Mutable public static values that any class can read or reassign.
 */
package ellevel.diandudemo.unit;

public class Config {
    public static int WIDTH = 0;
    public static int HEIGHT = 0;
    public static int TOP = 0;
    public static Boolean ISHOW = true;

    public static String DIANDU_KEY = "daindu_key";

}
