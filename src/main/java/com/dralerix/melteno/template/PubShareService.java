package com.dralerix.melteno.template;

/**
 * Holds the game handler that the game screen registers, for the services that need it.
 */
public class PubShareService {

    /**
     * Created on first use by getInstance; the process then keeps this one holder.
     */
    private static PubShareService INSTANCE = null;

    /**
     * Null until the game screen registers itself, so every reader must handle null.
     */
    private GameHandlerInterface gameHandler = null;

    public static synchronized PubShareService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PubShareService();
        }
        return INSTANCE;
    }

    public GameHandlerInterface getGameHandler() {
        return gameHandler;
    }

    public void setGameHandler(GameHandlerInterface handler) {
        gameHandler = handler;
    }
}
