/*
 * Wins stages 1 to 4 of the first map in a row, their files scheduling 4 to 7 enemies. For each
 * stage the test, holding the world's monitor, ends the schedule and sets every tank on screen
 * below zero health, then waits for the victory screen with the loop stopped. FIRE moves on,
 * stages 2 to 4 open paused and need FIRE to continue, and after stage 4 the menu returns with
 * stage back at 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class WinTest extends HeadlessGame {
    @Test
    public void eachStageWonLeadsToTheNextAndAfterStageFourToTheMenu() {
        startGame();
        GameWorld game = game();
        for (int stage = 1; stage <= 4; stage++) {
            assertEquals(stage, game.stage);
            assertEquals("stage" + stage + "0.dat's enemies", 3 + stage, game.enemyCount);
            if (stage > 1) {
                assertFalse("stages 2 to 4 open on the pause window", game.unpaused);
                key(FIRE);
            }
            synchronized (game) {
                // every scheduled enemy is gone: the schedule is run out and those on screen die
                game.spawnCount = game.enemyCount;
                for (int i = 0; i < game.activeTanks.size(); i++) {
                    ((EnemyTank) game.activeTanks.elementAt(i)).health = -1;
                }
            }
            await("the victory screen shows", () -> game.showVictory && !gameLoopRunning());
            assertTrue(game.stageWon);
            key(FIRE);
        }
        assertTrue("after stage 4 the menu returns", game.inMenu);
        assertEquals(1, game.stage);
        assertFalse(gameLoopRunning());
    }
}
