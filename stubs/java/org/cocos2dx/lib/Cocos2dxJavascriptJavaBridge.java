/*
 * Stand-in for cocos2d-x's JavaScript bridge (the engine is not part of this project): instead of
 * evaluating the expression in the game's JavaScript engine, it prints it.
 */
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {

    /** Prints the expression and reports 0, as the engine does for an evaluation without error. */
    public static int evalString(String value) {
        System.out.println("evalString: " + value);
        return 0;
    }
}
