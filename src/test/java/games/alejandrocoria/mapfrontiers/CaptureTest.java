/*
 * Runs capture scenarios on a test server built from ExampleWorld tags. They cover annexing an
 * undefended territory, each refusal and its message, winning by killing the last citizens,
 * running out of time, and saved captures whose level is absent or whose frontier is gone. Each
 * scenario is driven through text commands that join players, tick, spawn, kill and look, and
 * results are checked on the frontiers and the saved data.
 */
package games.alejandrocoria.mapfrontiers;

import static games.alejandrocoria.mapfrontiers.ExampleWorld.NORTH_COLOR;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.capital;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.frontier;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.list;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.outpost;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.shared;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.uuid;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.war;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.world;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import games.alejandrocoria.mapfrontiers.common.FrontierData;
import games.alejandrocoria.mapfrontiers.common.capture.CaptureManager;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import org.junit.jupiter.api.Test;

class CaptureTest extends ServerTest {
    /** North and South at war, its preparation over. */
    void startAtWar(CompoundTag... more) throws Exception {
        // The capital and outpost come first and any extra frontiers follow. The war's last
        // argument, 0, is its remaining preparation.
        CompoundTag[] frontiers = new CompoundTag[more.length + 2];
        frontiers[0] = capital();
        frontiers[1] = outpost();
        System.arraycopy(more, 0, frontiers, 2, more.length);
        start(world(frontiers, war("Kingdom North", "Empire South", 0)));
    }

    /**
     * Checks that the outpost took North's name, colour and banner, and now has Anna as its only
     * shared user, added by Anna herself.
     */
    static void assertConquered(FrontierData outpost) {
        assertEquals("Kingdom North", outpost.getName1());
        assertEquals(NORTH_COLOR, outpost.getColor());
        assertEquals("green cross on white", outpost.getBannerData().pattern);
        assertEquals(List.of("Anna manager"), users(outpost));
        assertEquals(uuid("Anna"), outpost.getUsersShared().get(0).getAddedBy());
    }

    @Test
    void annexingAnUndefendedTerritoryJoinsItAtOnce() throws Exception {
        startAtWar();
        String printed = run("join Anna 50 64 250", "Anna /frontier annex Kingdom North");

        assertTrue(printed.contains("Территория успешно присоединена к государству Kingdom North"), printed);
        assertFalse(CaptureManager.INSTANCE.isCapturing(outpost().m_128342_("Id")));
        assertConquered(reload("Outpost"));
    }

    @Test
    void annexingIsRefusedWithItsReason() throws Exception {
        CompoundTag market = frontier("Free Town", "Market", 0, null, 200, 200, "Sven", shared("Mia", true, "Sven"));
        start(world(new CompoundTag[] {capital(), outpost(), market},
                war("Kingdom North", "Empire South", 20), war("Free Town", "Empire South", 0)));
        run("join Anna 50 64 250", "join Bjorn 60 64 260", "join Mia 50 64 50", "join Karl 50 64 250");

        assertFails("Karl /frontier annex Kingdom North", "Вы не являетесь менеджером выбранного государства");
        assertFails("Bjorn /frontier annex Empire South", "Эта территория уже принадлежит вашему государству");
        assertFails("Mia /frontier annex Free Town", "Захват невозможен: между государствами нет войны");
        // The North-South war still has 20 ticks of preparation, so Anna is refused here. After
        // the 20 ticks below, her next attempt gets past that check.
        assertFails("Anna /frontier annex Kingdom North", "Захват невозможен: ещё идёт подготовка к войне");
        run("tick 20", "join Mia 50 64 250");
        assertFails("Mia /frontier annex Free Town", "У государства-захватчика отсутствует баннер");
        run("join Anna 1 64 201");
        // Positions 1 64 201 and 2 64 201 sit on either side of the 70-block radius. The first is
        // refused, the second starts the capture, and a second annex is then refused.
        assertFails("Anna /frontier annex Kingdom North", "Захват невозможен: вы должны находиться в радиусе 70 блоков от центра территории");
        run("join Anna 2 64 201", "Anna /frontier annex Kingdom North");
        assertFails("Anna /frontier annex Kingdom North", "На этой территории уже идёт захват");
    }

    @Test
    void aCaptureIsWonWhenTheLastCitizenDies() throws Exception {
        startAtWar();
        String[] spawned = run("spawn workers:miner 60 64 260", "spawn workers:farmer 40 70 240",
                "spawn minecraft:zombie 50 64 250", "spawn workers:miner 121 64 250").split("\\s+");
        // Every fourth token from index 3 is taken as a spawned entity's id, which relies on each
        // spawn printing its id as the fourth token of its output.
        String miner = spawned[3], farmer = spawned[7], zombie = spawned[11], farMiner = spawned[15];
        run("join Bjorn 60 64 260", "join Anna 50 64 250", "Anna /frontier annex Kingdom North");

        assertEquals("[" + miner + "] effect.minecraft.glowing (60 ticks left)\n", run("tick 5", "look " + miner));
        // Empty output means neither the zombie nor the miner spawned at x 121 got the effect the
        // miner inside got.
        assertEquals("", run("look " + zombie, "look " + farMiner));
        run("kill " + miner, "leave Bjorn", "tick 15");
        // After 5 + 15 = 20 ticks, the 36000-tick capture has 35980 ticks left, shown as 29:59.
        // One of the two citizens remains, and the expected progress is 0.5.
        assertEquals("[Anna] boss bar: ⚔ Захват Outpost | Граждане: 1 | Менеджеры: 0 | 29:59 (progress 0.5)\n", run("look Anna"));
        assertEquals("Empire South", loaded("Outpost").getName1());

        String printed = run("kill " + farmer, "tick 1");
        assertTrue(printed.contains("[Anna] boss bar hidden"), printed);
        assertConquered(loaded("Outpost"));
        assertConquered(reload("Outpost"));
    }

    @Test
    void aCaptureThatRunsOutOfTimeChangesNothing() throws Exception {
        startAtWar();
        // 35999 ticks leave the capture running and the next tick ends it, which puts its length
        // at 36000 ticks, 30 minutes at 20 ticks a second.
        run("join Bjorn 60 64 260", "join Anna 50 64 250", "Anna /frontier annex Kingdom North", "tick 35999");
        UUID outpost = outpost().m_128342_("Id");
        assertTrue(CaptureManager.INSTANCE.isCapturing(outpost));

        run("tick 1");
        assertFalse(CaptureManager.INSTANCE.isCapturing(outpost));
        assertEquals("Empire South", loaded("Outpost").getName1());
        assertEquals(List.of("Bjorn manager"), users(reload("Outpost")));
    }

    @Test
    void savedCapturesPauseWhileTheirLevelIsAbsentAndDropWithTheirFrontier() throws Exception {
        CompoundTag moon = frontier("Empire South", "Moon Base", 0, "red", 0, 0, "Sven");
        moon.m_128359_("Dimension", "minecraft:moon");
        CompoundTag data = world(new CompoundTag[] {capital(), moon}, war("Kingdom North", "Empire South", 0));
        // One capture targets the moon frontier and one a random id that matches no frontier.
        data.m_128365_("ActiveCaptures", list(capture(moon.m_128342_("Id")), capture(UUID.randomUUID())));
        start(data);

        run("tick 20");
        restart();
        ListTag captures = saved().m_128437_("ActiveCaptures", 10);
        assertEquals(1, captures.size());
        assertEquals(moon.m_128342_("Id"), captures.m_128728_(0).m_128342_("FrontierId"));
        // The moon capture survives 20 ticks and a restart still at 500 remaining ticks, while the
        // capture without a frontier is gone.
        assertEquals(500, captures.m_128728_(0).m_128454_("RemainingTicks"));
    }

    static CompoundTag capture(UUID frontierId) {
        CompoundTag capture = new CompoundTag();
        capture.m_128362_("FrontierId", frontierId);
        capture.m_128362_("AttackerId", uuid("Anna"));
        capture.m_128356_("RemainingTicks", 500);
        return capture;
    }
}
