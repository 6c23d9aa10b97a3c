/*
 * Checks which friend game gets advertised, based on which packages the device has, and the market
 * intent that opening it starts.
 */
package com.g6677.game.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import host.AppTestBase;

import org.junit.Test;

public class FriendGameServiceTest extends AppTestBase {

    @Test
    public void firstFriendGameNotInstalledIsAdvertisedAndOpensItsMarketPage() {
        startGame();
        // With game 1 installed, game 2 is the first one missing, so it is the one advertised.
        installApp(FriendGameEnum.FRIEND_GAME_1.getPackageName());
        FriendGameService friends = FriendGameService.getInstance();

        assertTrue(friends.isGamesHasAd());
        assertEquals(FriendGameEnum.FRIEND_GAME_2.getType(), friends.getGamesType());
        friends.openGamesAdType(friends.getGamesType());
        assertEquals("market://details?id=" + FriendGameEnum.FRIEND_GAME_2.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void noAdWhenAllAreInstalledAndUnknownTypesAreIgnored() {
        startGame();
        for (FriendGameEnum game : FriendGameEnum.values()) {
            // NULL_APP is skipped because its package name is empty.
            if (game != FriendGameEnum.NULL_APP) {
                installApp(game.getPackageName());
            }
        }
        FriendGameService friends = FriendGameService.getInstance();

        assertFalse(friends.isGamesHasAd());
        // With every game installed, the type reported is NULL_APP's 0.
        assertEquals(FriendGameEnum.NULL_APP.getType(), friends.getGamesType());
        // Neither 99, which matches no game type, nor 0 may start an activity.
        friends.openGamesAdType(99);
        friends.openGamesAdType(FriendGameEnum.NULL_APP.getType());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
