package com.dralerix.melteno.template;

/**
 * The game screen, as the services that must reach the UI thread see it.
 */
public interface GameHandlerInterface {

    /** Runs the given task on the game's UI thread. */
    void loadHandlerPostMethod(Runnable r);
}
