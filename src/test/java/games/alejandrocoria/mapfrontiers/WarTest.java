/*
 * Tests the war commands: declaring war and each reason for refusing it, peace through offers from
 * both sides, and the tick-driven course of wars through preparation, start and removal. Worlds
 * come from ExampleWorld through ServerTest, and results are checked both in WarManager and in the
 * saved "Wars" list.
 */
package games.alejandrocoria.mapfrontiers;

import static games.alejandrocoria.mapfrontiers.ExampleWorld.capital;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.frontier;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.harbour;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.outpost;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.shared;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.war;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.world;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import games.alejandrocoria.mapfrontiers.common.war.WarData;
import games.alejandrocoria.mapfrontiers.common.war.WarManager;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class WarTest extends ServerTest {
    @Test
    void declaringWarStartsTwentyFourHoursOfPreparation() throws Exception {
        start(world(new CompoundTag[] {capital(), harbour()}));
        // The enemy side is typed in lower case.
        run("join Anna 50 64 50", "Anna /frontier war empire south");

        // The lookup ignores case, surrounding spaces and the order of the sides, yet the stored
        // side B keeps the frontier's own spelling.
        WarData war = WarManager.INSTANCE.getWar(" EMPIRE SOUTH", "kingdom north");
        assertEquals("Empire South", war.getSideB());
        // 24 * 60 * 60 * 20 = 1,728,000 ticks, twenty-four hours at 20 ticks per second.
        assertEquals(24 * 60 * 60 * 20, war.getRemainingTicks());
        assertFalse(war.isWarStarted());
        assertEquals("Empire South", saved().m_128437_("Wars", 10).m_128728_(0).m_128461_("SideB"));
    }

    @Test
    void declaringWarIsRefusedWithItsReason() throws Exception {
        CompoundTag market = frontier("Free Town", "Market", 0, null, 200, 200, "Sven", shared("Bjorn", true, "Sven"));
        start(world(new CompoundTag[] {capital(), outpost(), market}, war("Kingdom North", "Empire South", 40)));
        // Karl stands in Capital without being a member, Olaf is its owner, Bjorn first stands in
        // the bannerless market he manages, and Ivar stands in Outpost.
        run("join Anna 50 64 50", "join Olaf 50 64 50", "join Karl 60 64 60", "join Bjorn 250 64 250", "join Ivar 50 64 250");

        assertFails("Karl /frontier war Free Town", "Только менеджер территории может объявлять войну");
        // The owner is refused too: only a shared manager may declare war ("only a frontier
        // manager may declare war").
        assertFails("Olaf /frontier war Free Town", "Только менеджер территории может объявлять войну");
        // Own-side detection ignores case and the trailing space.
        assertFails("Anna /frontier war kingdom NORTH ", "Нельзя объявить войну собственной стороне");
        assertFails("Anna /frontier war Nowhere", "Территория с таким названием не найдена");
        assertFails("Anna /frontier war Free Town", "У территории противника не назначен баннер");
        // The side used is the frontier the player stands in: from the market, Bjorn's own side
        // lacks a banner.
        assertFails("Bjorn /frontier war Kingdom North", "У вашей территории не назначен баннер");
        run("join Bjorn 50 64 250");
        // Moved into Outpost, Bjorn now speaks for Empire South, which is already at war with
        // Kingdom North.
        assertFails("Bjorn /frontier war kingdom north", "Между этими сторонами уже существует война");
        // None of the refusals added a war.
        assertEquals(1, WarManager.INSTANCE.getWars().size());
    }

    @Test
    void peaceNeedsAnOfferFromEachSide() throws Exception {
        start(ExampleWorld.example());
        run("join Anna 50 64 50", "join Bjorn 250 64 50", "Anna /frontier peace Empire South");

        WarData war = WarManager.INSTANCE.getWar("Kingdom North", "Empire South");
        assertTrue(war.hasPeaceOfferFrom("Kingdom North"));
        assertFalse(war.hasPeaceOfferFrom("Empire South"));
        // Kingdom North is side A of the example war, so its offer is stored as PeaceOfferA.
        assertTrue(saved().m_128437_("Wars", 10).m_128728_(0).m_128471_("PeaceOfferA"));
        assertFails("Anna /frontier peace Empire South", "Ваша сторона уже предложила мир");

        run("Bjorn /frontier peace kingdom north");
        // A matching offer from the other side, typed in lower case, removes the war both from
        // WarManager and from the saved file.
        assertNull(WarManager.INSTANCE.getWar("Kingdom North", "Empire South"));
        assertTrue(saved().m_128437_("Wars", 10).isEmpty());
    }

    @Test
    void warsStartWhenPreparedAndEndedWarsAreRemoved() throws Exception {
        CompoundTag market = frontier("Free Town", "Market", 0, "blue", 200, 200, "Sven");
        CompoundTag agreed = war("Kingdom North", "Free Town", 0);
        agreed.m_128379_("PeaceOfferA", true);
        agreed.m_128379_("PeaceOfferB", true);
        // The war with Ghost Realm has no frontier on that side.
        start(world(new CompoundTag[] {capital(), outpost(), market},
                war("Kingdom North", "Empire South", 30), agreed, war("Empire South", "Ghost Realm", 0)));

        run("join Anna 50 64 50", "tick 20");
        // After 20 ticks only Kingdom North against Empire South is left: the war with both peace
        // offers and the war with Ghost Realm are gone; the remaining one has 30 - 20 = 10 ticks
        // of preparation left.
        assertEquals(1, saved().m_128437_("Wars", 10).size());
        WarData war = WarManager.INSTANCE.getWar("Kingdom North", "Empire South");
        assertFalse(war.isWarStarted());

        // The next 20 ticks pass zero, so the war starts and online players are sent wars_updated.
        String printed = run("tick 20");
        assertTrue(war.isWarStarted());
        assertTrue(printed.contains("[Anna] <- mapfrontiers:wars_updated"), printed);
        // Once the war has started, a further 20 ticks print nothing, so no update is sent again.
        assertEquals("", run("tick 20"));
        assertEquals(1, WarManager.INSTANCE.getWars().size());
    }
}
