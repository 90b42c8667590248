package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameOnPhone.*;

import java.lang.invoke.MethodHandle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The action level, run by the game itself in the phone emulator without a display (its MIDlet
 * class loader serves the pack as the phone does): level 1 loads from its map, a body stops at a
 * wall tile, damage lowers the player's and an object's health, an enemy chases and keeps its
 * route, and the objective arrow and the effects follow their rules. Once the level runs, the game
 * is held on its wait screen (FrameTimer.frameBusy) so that the test steps the world itself.
 */
public class LevelTest {
    /** Starts a new game, enters action level 1 and holds it once its opening script is over. */
    @Before
    public void playLevelOne() throws Throwable {
        GameOnPhone.start();
        enterLevelOne();
        game.loadClass("unnamed.FrameTimer").getField("frameBusy").setBoolean(null, true);
        Thread.sleep(500);
    }

    /** Ends the game (state -1), so that no held game is left running beside the next one. */
    @After
    public void endGame() throws Throwable {
        game.loadClass("unnamed.FrameTimer").getField("frameBusy").setBoolean(null, false);
        GameOnPhone.end();
    }

    @Test
    public void levelLoadsFromItsMap() throws Throwable {
        int enemies = ((short[]) get("EnemyPool", "entityIds")).length;
        int objects = ((short[]) get("NpcController", "objectIds")).length;
        assertTrue(enemies > 0 && objects > 0);
        // The groups follow each other from body 5: enemies, turrets, objects, then the static
        // bodies and the triggers, all within the arrays sized from the header.
        int firstObject = ((short[]) get("NpcController", "objectIds"))[0];
        assertTrue(firstObject >= 5 + enemies);
        assertEquals(firstObject + objects, field("PhysicsBodies", "activeCount"));
        int[] posX = (int[]) get("PhysicsBodies", "posX");
        assertEquals(posX.length, field("PhysicsBodies", "objectCount"));
        assertTrue(field("ScriptRunner", "firstTriggerId") <= posX.length);
        // Bodies are placed at tile centres.
        assertEquals(32767, posX[firstObject] & 0xFFFF);
    }

    @Test
    public void bodyStopsAtAWallTile() throws Throwable {
        int[] posX = (int[]) get("PhysicsBodies", "posX");
        int[] posY = (int[]) get("PhysicsBodies", "posY");
        int[] prevX = (int[]) get("PhysicsBodies", "prevX");
        int[] prevY = (int[]) get("PhysicsBodies", "prevY");
        int radius = ((int[]) get("PhysicsBodies", "radius"))[0];
        byte[] flags = (byte[]) get("TerrainMap", "mapData");
        MethodHandle tile = handle("TerrainMap", "getSpriteId");
        // The open tile nearest the player whose right-hand neighbour (x + 1) is a wall.
        int startX = posX[0] >> 16, startY = posY[0] >> 16, wallX = -1, wallY = -1;
        for (int d = 1; d < 20 && wallX < 0; d++) {
            for (int y = startY - d; y <= startY + d && wallX < 0; y++) {
                for (int x = startX - d; x <= startX + d && wallX < 0; x++) {
                    int open = (Integer) tile.invoke(x, y);
                    int next = (Integer) tile.invoke(x + 1, y);
                    if (open >= 0 && flags[open] == 0 && next >= 0 && (flags[next] & 1) != 0) {
                        wallX = x + 1;
                        wallY = y;
                    }
                }
            }
        }
        assertTrue("wall", wallX > 0);
        // Body 0 at the centre of the open tile, moving right by 20000 a step.
        posX[0] = ((wallX - 1) << 16) + 32767;
        prevX[0] = posX[0] - 20000;
        posY[0] = prevY[0] = (wallY << 16) + 32767;
        int start = posX[0];
        for (int i = 0; i < 40; i++) {
            call("Input", "stepWorld", true, true);
            assertTrue(posX[0] + radius <= wallX << 16);
        }
        assertTrue(posX[0] > start + 4000);
        assertEquals(wallY, posY[0] >> 16);
    }

    @Test
    public void damageLowersHealth() throws Throwable {
        int health = field("Combat", "health");
        int armor = ((int[]) get("ScriptRunner", "upgradeBonuses"))[((int[]) get("ScriptRunner", "persistentCounters"))[7]];
        call("Combat", "applyDamage", 100);
        assertEquals(health - (100 - armor), field("Combat", "health"));
        short[] objectHealth = (short[]) get("NpcController", "health");
        int before = objectHealth[0];
        call("NpcController", "applyDamage", ((short[]) get("NpcController", "objectIds"))[0], 100);
        assertEquals(before - 100, objectHealth[0]);
    }

    @Test
    public void enemyBacksAwayAndKeepsItsRoute() throws Throwable {
        int[][] routes = (int[][]) get("EnemyPool", "activeRoutes");
        int[] walk = routes[0].clone();
        // Enemy 0 (kind 1) takes its turn route, which the map leaves empty, and chases while
        // the player is down: with no route it heads for the player.
        call("EnemyPool", "setAnimState", 0, 1);
        ((short[]) get("EnemyPool", "entityState"))[0] = 6;
        ((short[]) get("EnemyPool", "entityType"))[0] = 1;
        ((short[]) get("EnemyPool", "attackTimer"))[0] = -1;
        set("Combat", "state", -1);
        int[] posX = (int[]) get("PhysicsBodies", "posX");
        int[] posY = (int[]) get("PhysicsBodies", "posY");
        int body = ((short[]) get("EnemyPool", "entityIds"))[0];
        // The player close by in direction 4: backing away faces direction 4 + 4, that is 0.
        posX[0] = posX[body] - 36000;
        posY[0] = posY[body] + 36000;
        call("EnemyPool", "updateEntities", true);
        assertEquals(0, ((short[]) get("EnemyPool", "facing"))[0]);
        set("Combat", "state", 0);
        call("EnemyPool", "setAnimState", 0, 0);
        assertArrayEquals(walk, routes[0]);
    }

    @Test
    public void arrowPointsAtTheGoalAndEffectsEndAfterTheirFrames() throws Throwable {
        // The player three tiles aside, so that the goal lies askew on the screen.
        ((int[]) get("PhysicsBodies", "posX"))[0] += 3 << 16;
        call("PointerArrow", "update");
        int dx = field("PointerArrow", "currentX") - field("PointerArrow", "originX");
        int dy = field("PointerArrow", "currentY") - field("PointerArrow", "originY");
        assertTrue(dx != 0 && dy != 0);
        int half = Math.abs(dx) + Math.abs(dy) >> 1;
        assertEquals(dx * 19 / half, field("PointerArrow", "dirX"));
        assertEquals(dy * 19 / half, field("PointerArrow", "dirY"));
        // Effect 0 has four frames, shown two ticks each.
        int[] frames = (int[]) get("EffectPlayer", "slotSet");
        int slot = 0;
        while (frames[slot] >= 0) {
            slot++;
        }
        call("EffectPlayer", "spawn", 0, 100, 100);
        assertEquals(0, frames[slot]);
        for (int i = 0; i < 10; i++) {
            call("EffectPlayer", "tick");
        }
        assertEquals(-1, frames[slot]);
    }
}
