/*
 * Checks that a restart resumes saved progress (an active capture with its citizens, war
 * countdowns, frontier visitors) and that a membership change is sent to every online player.
 * Worlds come from ExampleWorld, and the checks read WarManager and FrontiersManager or the saved
 * file through ServerTest.
 */
package games.alejandrocoria.mapfrontiers;

import static games.alejandrocoria.mapfrontiers.ExampleWorld.capital;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.frontier;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.outpost;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.uuid;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.war;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.world;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import games.alejandrocoria.mapfrontiers.common.FrontiersManager;
import games.alejandrocoria.mapfrontiers.common.war.WarManager;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class SavingTest extends ServerTest {
    @Test
    void aRestartCarriesOnCapturesWarsAndVisitors() throws Exception {
        start(world(new CompoundTag[] {capital(), outpost(), frontier("Free Town", "Market", 0, "blue", 200, 200, "Sven")},
                war("Kingdom North", "Empire South", 0), war("Free Town", "Empire South", 1000)));
        // The fourth whitespace-separated token of the spawn output is the miner's UUID, later
        // compared with the saved capture.
        String miner = run("spawn workers:miner 60 64 260").split("\\s+")[3];
        // The miner stands at (60, 64, 260) and Anna at (50, 64, 250), both inside Outpost, which
        // spans x 0 to 100 and z 200 to 300.
        run("join Anna 50 64 250", "Anna /frontier annex Kingdom North", "tick 100");

        restart();
        String printed = run("join Anna 50 64 250", "tick 20");
        assertTrue(printed.contains("[Anna] boss bar shown: ⚔ Захват Outpost | Граждане: 1 | Менеджеры: 0 | 29:54"), printed);
        // 1000 - 100 - 20 = 880: ticks run before the restart still count after it.
        assertEquals(880, WarManager.INSTANCE.getWar("Free Town", "Empire South").getRemainingTicks());
        assertTrue(FrontiersManager.instance.frontierVisitors.get(outpost().m_128342_("Id")).containsKey(uuid("Anna")));
        assertEquals(miner, saved().m_128437_("ActiveCaptures", 10).m_128728_(0).m_128437_("Citizens", 10).m_128728_(0).m_128342_("UUID").toString());
    }

    @Test
    void changesAreSentToEveryOnlinePlayer() throws Exception {
        start(ExampleWorld.example());
        // Bjorn is in the nether, away from the change, yet still receives both updates.
        String printed = run("join Anna 50 64 50", "join Bjorn 50 64 50 minecraft:the_nether", "join Karl 20 64 20", "Anna /frontier add Karl");

        for (String name : new String[] {"Anna", "Bjorn", "Karl"}) {
            assertTrue(printed.contains("[" + name + "] <- mapfrontiers:frontier_updated ("), printed);
            assertTrue(printed.contains("[" + name + "] <- mapfrontiers:wars_updated ("), printed);
        }
    }
}
