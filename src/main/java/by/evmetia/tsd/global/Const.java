/*
 * Color constants as packed ARGB ints, fully opaque with alpha 0xFF.
 */
package by.evmetia.tsd.global;

public class Const {

    public static class Color {
        public static final int intGREEN = 0xFF4CAF50;
        public static final int intORANGE = 0xFFFF9800;
    }
}
