/*
 * Holds the fixed 720 x 720 output frame size and a shared static path list.
 */
package com.lorsatro.lorsatro.util;

import java.util.ArrayList;

public class Constant {

    public static final int VIDEO_WIDTH = 720;
    public static final int VIDEO_HEIGHT = 720;

    public static ArrayList<String> alswap = new ArrayList<>();
}
