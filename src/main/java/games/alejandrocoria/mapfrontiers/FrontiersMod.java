package games.alejandrocoria.mapfrontiers;

import games.alejandrocoria.mapfrontiers.common.FrontiersManager;
import games.alejandrocoria.mapfrontiers.common.capture.CaptureManager;
import games.alejandrocoria.mapfrontiers.common.command.CommandFrontierAccess;
import games.alejandrocoria.mapfrontiers.common.war.WarManager;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The mod: registers the frontier commands, runs captures and wars every server tick, hears the
 * deaths of citizens, and loads and saves the world's frontier data.
 */
@Mod("mapfrontiers")
public class FrontiersMod {
    /**
     * Whether a war's countdown changed since the wars were last synced.
     */
    private boolean warsChanged;

    public FrontiersMod() {
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandFrontierAccess.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        FrontiersManager.instance = new FrontiersManager(event.getServer());
        FrontiersManager.instance.loadData();
    }

    /**
     * Captures and wars tick every tick; visitors, ended wars and the wars' sync once a second.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        MinecraftServer server = event.getServer();
        CaptureManager.INSTANCE.tick(server);
        warsChanged |= WarManager.INSTANCE.tick();
        if (server.m_129921_() % 20 != 0) {
            return;
        }

        FrontiersManager.instance.updateVisitors(server);
        boolean removed = WarManager.INSTANCE.removePeaceAgreedWars() | WarManager.INSTANCE.removeWarsWithoutTerritories();
        if (removed) {
            FrontiersManager.instance.saveData();
        }
        if (removed || warsChanged) {
            FrontiersManager.instance.syncWarsToAllPlayers(server);
        }
        warsChanged = false;
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        CaptureManager.INSTANCE.onCitizenDeath(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        FrontiersManager.instance.saveData();
        CaptureManager.INSTANCE.clear();
        WarManager.INSTANCE.clear();
    }
}
