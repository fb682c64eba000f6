/*
 * Tests the membership commands (leave, add, remove, list) and their tab completion on a running
 * server, plus the rule that a frontier covers only the inside of its outline. Each test writes a
 * world from ExampleWorld, starts it through ServerTest, runs console lines that join players at
 * coordinates inside or outside frontiers and issue commands as them, then checks the printed
 * text, the FrontierData held by FrontiersManager, and often the same data again after a restart.
 */
package games.alejandrocoria.mapfrontiers;

import static games.alejandrocoria.mapfrontiers.ExampleWorld.NORTH_COLOR;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.capital;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.frontier;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.list;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.outpost;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.shared;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.uuid;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.vertex;
import static games.alejandrocoria.mapfrontiers.ExampleWorld.world;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import games.alejandrocoria.mapfrontiers.common.FrontierData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class MembersTest extends ServerTest {
    /**
     * Anna is added by the owner in Capital but by Dora in Fort, and the second frontier's name1
     * differs from the first only in case and a trailing space.
     */
    @Test
    void leavingDetachesWhereMainManagerAndLeavesElsewhere() throws Exception {
        CompoundTag capital = frontier("Kingdom North", "Capital", NORTH_COLOR, "cross", 0, 0, "Olaf",
                shared("Anna", true, "Olaf"), shared("Dora", true, "Anna"), shared("Karl", false, "Anna"));
        CompoundTag fort = frontier("kingdom north ", "Fort", NORTH_COLOR, "cross", 0, 200, "Olaf",
                shared("Anna", true, "Dora"), shared("Dora", true, "Olaf"));
        start(world(new CompoundTag[] {capital, fort}));
        String printed = run("join Anna 50 64 50", "Anna /frontier leave");

        // Capital becomes her own state, named from her name, with colour 0xFFFF0000, and keeps
        // Anna and Karl; Fort keeps its name and loses only Anna.
        FrontierData detached = loaded("Capital");
        assertEquals("Anna Независимость", detached.getName1());
        assertEquals(0xFFFF0000, detached.getColor());
        assertEquals(List.of("Anna manager", "Karl member"), users(detached));
        assertEquals("kingdom north ", loaded("Fort").getName1());
        assertEquals(List.of("Dora manager"), users(loaded("Fort")));
        // Both players' chat suffixes are set through printed "lp user ... meta setsuffix 100"
        // lines, whose colours are the frontiers' RGB parts.
        assertTrue(printed.contains("lp user Anna meta setsuffix 100 \" &#FF0000Независимость&f\""), printed);
        assertTrue(printed.contains("lp user Dora meta setsuffix 100 \" &#123ABCnorth&f\""), printed);
        assertEquals(List.of("Anna manager", "Karl member"), users(reload("Capital")));

        // With the data file deleted, a refused command must not write it again; the refusal
        // message (not a manager of the state) still names the detached state.
        Path file = world.resolve("mapfrontiers.dat");
        Files.delete(file);
        run("join Karl 50 64 50");
        assertFails("Karl /frontier leave", "§cВы не являетесь менеджером государства Anna Независимость");
        assertFalse(Files.exists(file));
    }

    /**
     * Karl joins and then leaves, so he is added while offline; the printed lp line shows his
     * suffix was still sent, failing only because no lp command is registered on this test server.
     */
    @Test
    void addingAPlayerRecordsRoleAndAdder() throws Exception {
        start(ExampleWorld.example());
        run("join Karl 20 64 20", "leave Karl", "join Lars 20 64 20", "join Anna 50 64 50");
        String printed = run("Anna /frontier add Karl manager");
        assertTrue(printed.contains("[Server] FAILED: Unknown or incomplete command: lp user Karl meta setsuffix 100 \" &#123ABCNorth&f\""), printed);
        printed = run("Anna /frontier add Lars");
        // A plain member gets no suffix command at all.
        assertFalse(printed.contains("lp user"), printed);

        FrontierData capital = loaded("Capital");
        assertEquals(List.of("Anna manager", "Karl manager", "Lars member"), users(capital));
        // Index 1 is Karl, added second, so his AddedBy is Anna's UUID.
        assertEquals(uuid("Anna"), capital.getUsersShared().get(1).getAddedBy());
        assertEquals(users(capital), users(reload("Capital")));
    }

    /**
     * Each refusal prints its own reason, Bjorn's because he already manages Empire South, and
     * none of them changes the shared-user list checked at the end.
     */
    @Test
    void addingAPlayerIsRefusedWithItsReason() throws Exception {
        start(ExampleWorld.example());
        run("join Olaf 50 64 50", "join Bjorn 250 64 50", "join Lars 50 64 50", "join Anna 50 64 50");
        assertFails("Anna /frontier add Nobody", "Player profile not found");
        assertFails("Anna /frontier add Olaf manager", "This player is the owner of the frontier");
        assertFails("Anna /frontier add Bjorn manager", "§cИгрок Bjorn уже является менеджером государства Empire South");
        assertFails("Anna /frontier add Lars king", "Unknown role. Use member or manager");
        run("Anna /frontier add Lars");
        assertFails("Anna /frontier add Lars manager", "Player is already added to this frontier");
        assertFails("Lars /frontier add Bjorn", "You do not have permission to manage this frontier");
        assertEquals(List.of("Anna manager", "Lars member"), users(loaded("Capital")));
    }

    /**
     * Dora was added by the owner, so Anna may not remove her, while the member Lars, added by
     * Dora, and the manager Karl, added by Anna, can be removed; the owner Olaf removes Dora.
     */
    @Test
    void removingFollowsWhoAddedWhom() throws Exception {
        start(world(new CompoundTag[] {frontier("Kingdom North", "Capital", NORTH_COLOR, "cross", 0, 0, "Olaf",
                shared("Anna", true, "Olaf"), shared("Dora", true, "Olaf"), shared("Karl", true, "Anna"), shared("Lars", false, "Dora"))}));
        run("join Olaf 50 64 50", "join Anna 50 64 50");

        assertFails("Anna /frontier remove Dora", "You cannot remove this manager");
        run("Anna /frontier remove Lars");
        // The lower-case "karl" still finds Karl, and removing a manager clears his suffix with
        // removesuffix.
        String printed = run("Anna /frontier remove karl");
        assertTrue(printed.contains("lp user Karl meta removesuffix 100"), printed);
        run("Olaf /frontier remove Dora");
        assertEquals(List.of("Anna manager"), users(loaded("Capital")));
        assertEquals(List.of("Anna manager"), users(reload("Capital")));
    }

    @Test
    void listShowsUsersVisitorsAndPlayersInside() throws Exception {
        CompoundTag data = ExampleWorld.example();
        CompoundTag oldVisit = new CompoundTag();
        oldVisit.m_128362_("Frontier", capital().m_128342_("Id"));
        oldVisit.m_128362_("Player", uuid("Mia"));
        // 8 * 24 * 60 * 60 * 1000 = 691,200,000 ms, eight days ago, which lies outside the
        // seven-day visitor window, so Mia is not listed.
        oldVisit.m_128356_("Time", System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
        data.m_128365_("Visitors", list(oldVisit));
        start(data);

        // Mia stands at z -50, outside Capital; Karl is inside for 20 ticks and then moves to
        // (150, 150), outside every frontier; Bjorn is at Capital's coordinates but in the nether.
        // Only Anna is listed as inside, and only Karl as a visitor.
        String printed = run("join Mia 0 64 -50", "join Karl 20 64 20", "tick 20", "join Karl 150 64 150",
                "join Anna 50 64 50", "join Bjorn 50 64 50 minecraft:the_nether", "Anna /frontier list");
        // The text block ends in a newline, matching the newline after the last printed line.
        assertTrue(printed.endsWith("""
                [Anna] §6===== Kingdom North Capital =====
                [Anna] §eВладелец: §fOlaf
                [Anna] §eМенеджеры и участники:
                [Anna] §f- Anna §7(manager)
                [Anna] §eПосетители за последние 7 дней:
                [Anna] §7- Karl
                [Anna] §eИгроки внутри территории сейчас:
                [Anna] §a- Anna §fX: 50 Y: 64 Z: 50
                """), printed);
    }

    @Test
    void aFrontierHoldsOnlyWhatItsOutlineEncloses() throws Exception {
        CompoundTag horseshoe = capital();
        // Cuts a notch from x 30 to 70 and z 50 to 100 out of the square, leaving two arms around
        // it.
        horseshoe.m_128365_("Vertices", list(vertex(0, 0), vertex(100, 0), vertex(100, 100), vertex(70, 100),
                vertex(70, 50), vertex(30, 50), vertex(30, 100), vertex(0, 100)));
        start(world(new CompoundTag[] {horseshoe}));

        run("join Anna 50 64 75");
        // (50, 75) is in the notch, so the list is refused as "not inside a global frontier",
        // while (15, 75) and (85, 75) are in the arms.
        assertFails("Anna /frontier list", "Вы не находитесь внутри глобальной территории");
        assertTrue(run("join Anna 15 64 75", "Anna /frontier list").contains("Kingdom North Capital"));
        assertTrue(run("join Anna 85 64 75", "Anna /frontier list").contains("Kingdom North Capital"));
    }

    @Test
    void tabCompletesStatesPlayersAndRoles() throws Exception {
        // Free Town has no banner, and Anna is only a member there.
        start(world(new CompoundTag[] {capital(), outpost(), frontier("Free Town", "Market", 0, null, 200, 200, "Sven", shared("Anna", false, "Sven"))}));
        run("join Anna 50 64 50", "join Karl 20 64 20");

        // State names come sorted alphabetically and include Anna's own side and the frontier
        // without a banner.
        assertEquals("[Anna] tab: Empire South, Free Town, Kingdom North\n", run("tab Anna /frontier war "));
        // The typed "em" matches "Empire South" regardless of case.
        assertEquals("[Anna] tab: Empire South\n", run("tab Anna /frontier peace em"));
        assertEquals("[Anna] tab: Kingdom North\n", run("tab Anna /frontier annex "));
        assertEquals("[Anna] tab: Karl\n", run("tab Anna /frontier add k"));
        assertEquals("[Anna] tab: manager, member\n", run("tab Anna /frontier add Karl x"));
        // Capital's only shared user, Anna, is offered for removal.
        assertEquals("[Anna] tab: Anna\n", run("tab Anna /frontier remove "));
    }
}
