/*
 * Runs timed captures of frontiers, keyed by the target frontier's id. A capture starts by
 * recording living workers near the frontier's creation point, and each server tick drops the ones
 * that have died and recounts the defending players with edit rights nearby. A boss bar shows the
 * progress to players inside the frontier. When no defenders are left, the capture is won: the
 * target takes the conqueror's name, color and banner, and the starting player becomes its only
 * shared user. If the timer runs out first, the capture ends with no change. Active captures are
 * saved to and loaded from NBT.
 */
package games.alejandrocoria.mapfrontiers.common.capture;

import games.alejandrocoria.mapfrontiers.common.FrontierData;
import games.alejandrocoria.mapfrontiers.common.FrontiersManager;
import games.alejandrocoria.mapfrontiers.common.network.PacketFrontierUpdated;
import games.alejandrocoria.mapfrontiers.common.network.PacketHandler;
import games.alejandrocoria.mapfrontiers.common.settings.SettingsUser;
import games.alejandrocoria.mapfrontiers.common.settings.SettingsUserShared;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

public class CaptureManager {
    /**
     * Shared singleton; the private constructor means all code uses this one map of captures.
     */
    public static final CaptureManager INSTANCE = new CaptureManager();

    /**
     * Horizontal radius in blocks, measured from the centre of the creation block, used for both
     * citizens and managers.
     */
    private static final int RADIUS = 70;
    /**
     * 30 minutes × 60 seconds × 20 ticks = 36000 ticks.
     */
    private static final long DURATION = 30 * 60 * 20L;

    private final Map<UUID, Capture> captures = new HashMap<>();

    private CaptureManager() {
    }

    /**
     * Writes one compound per active capture under "ActiveCaptures". The boss bar and
     * currentManagers are not written: the bar is rebuilt on load, and the manager count is
     * recomputed on the next tick.
     */
    public void writeToNBT(CompoundTag nbt) {
        ListTag list = new ListTag();

        for (Capture capture : captures.values()) {
            CompoundTag data = new CompoundTag();

            data.m_128362_("FrontierId", capture.frontierId);
            data.m_128362_("AttackerId", capture.attackerId);
            data.m_128359_("AttackerName", capture.attackerName);
            data.m_128359_("ConquerorName", capture.conquerorName);
            data.m_128359_("DefenderName", capture.defenderName);
            data.m_128356_("RemainingTicks", capture.remainingTicks);
            data.m_128405_("InitialCitizens", capture.initialCitizens);

            ListTag citizens = new ListTag();
            for (UUID uuid : capture.citizens) {
                CompoundTag citizen = new CompoundTag();
                citizen.m_128362_("UUID", uuid);
                citizens.add(citizen);
            }

            data.m_128365_("Citizens", citizens);
            list.add(data);
        }

        nbt.m_128365_("ActiveCaptures", list);
    }

    /**
     * Replaces all captures with the saved ones. Existing bars are hidden first so players are not
     * left with bars nothing will update. Entries without FrontierId or AttackerId are skipped,
     * and citizen entries without a UUID are dropped. A loaded bar starts with the generic title
     * and no viewers until the next once-per-second update.
     */
    public void readFromNBT(CompoundTag nbt) {
        for (Capture capture : captures.values()) {
            removeBossBar(capture);
        }

        captures.clear();
        ListTag list = nbt.m_128437_("ActiveCaptures", 10);

        for (int i = 0; i < list.size(); i++) {
            CompoundTag data = list.m_128728_(i);
            if (!data.m_128403_("FrontierId") || !data.m_128403_("AttackerId")) {
                continue;
            }

            Capture capture = new Capture();
            capture.frontierId = data.m_128342_("FrontierId");
            capture.attackerId = data.m_128342_("AttackerId");
            capture.attackerName = data.m_128461_("AttackerName");
            capture.conquerorName = data.m_128461_("ConquerorName");
            capture.defenderName = data.m_128461_("DefenderName");
            capture.remainingTicks = data.m_128454_("RemainingTicks");
            capture.initialCitizens = data.m_128451_("InitialCitizens");

            ListTag citizens = data.m_128437_("Citizens", 10);
            for (int j = 0; j < citizens.size(); j++) {
                CompoundTag citizen = citizens.m_128728_(j);
                if (citizen.m_128403_("UUID")) {
                    capture.citizens.add(citizen.m_128342_("UUID"));
                }
            }

            capture.bossBar = createBossBar();
            captures.put(capture.frontierId, capture);
        }
    }

    /**
     * Hides every bar and drops all captures without finishing them, so no frontier changes.
     * Citizen effects are left to expire.
     */
    public void clear() {
        for (Capture capture : captures.values()) {
            removeBossBar(capture);
        }

        captures.clear();
    }

    /**
     * Removes the id from every capture. An id not being tracked changes nothing.
     */
    public void onCitizenDeath(UUID deadId) {
        for (Capture capture : captures.values()) {
            capture.citizens.remove(deadId);
        }
    }

    public boolean isCapturing(UUID frontierId) {
        return captures.containsKey(frontierId);
    }

    /**
     * Returns false and starts nothing if the target is already under capture, has no creation
     * position, or its dimension's level is not loaded. Otherwise it returns true, even when the
     * capture is won at once.
     */
    public boolean startCapture(MinecraftServer server, FrontierData target, FrontierData conqueror,
                                ServerPlayer attacker) {
        if (isCapturing(target.getId())) {
            return false;
        }

        BlockPos center = target.getCreationPos();
        if (center == null) {
            return false;
        }

        ServerLevel level = server.m_129880_(target.getDimension());
        if (level == null) {
            return false;
        }

        Capture capture = new Capture();
        capture.frontierId = target.getId();
        capture.conquerorName = conqueror.getName1().trim();
        capture.defenderName = target.getName1().trim();
        capture.attackerId = attacker.m_20148_();
        capture.attackerName = attacker.m_36316_().getName();
        capture.remainingTicks = DURATION;

        // The box spans y 55 to the level's max build height, plus RADIUS+1 on the positive x and
        // z sides. For a center at x=100 it covers x 30 to 171. The box only prefilters
        // candidates; insideRadius then cuts them to a circle.
        AABB area = new AABB(center.m_123341_() - RADIUS, 55, center.m_123343_() - RADIUS,
                             center.m_123341_() + RADIUS + 1, level.m_151558_(),
                             center.m_123343_() + RADIUS + 1);

        for (Entity entity : level.m_6249_(null, area, e -> e instanceof LivingEntity)) {
            // Only registered worker types within the circle count, and each one found is marked
            // with the effect right away.
            if (!isCitizen(entity) || !insideRadius(entity, center)) {
                continue;
            }

            capture.citizens.add(entity.m_20148_());
            applyGlow(entity);
        }

        capture.initialCitizens = capture.citizens.size();
        capture.currentManagers = countManagers(server, capture.defenderName, level, center);

        // Если защиты уже нет, захват завершается сразу
        if (capture.citizens.isEmpty() && capture.currentManagers == 0) {
            finishCapture(server, target, capture, true);
            return true;
        }

        capture.bossBar = createBossBar();
        captures.put(target.getId(), capture);
        // Shows the bar at once instead of waiting for the next whole second in tick.
        updateCapture(server, capture);
        FrontiersManager.instance.saveData();

        return true;
    }

    /**
     * Must be called once per server tick, since remainingTicks counts ticks. Every map removal
     * uses the iterator so the loop can go on.
     */
    public void tick(MinecraftServer server) {
        if (captures.isEmpty()) {
            return;
        }

        Iterator<Capture> iterator = captures.values().iterator();
        while (iterator.hasNext()) {
            Capture capture = iterator.next();

            FrontierData target = FrontiersManager.instance.getFrontierFromID(capture.frontierId);
            // A capture whose frontier no longer exists is dropped with no result.
            if (target == null) {
                removeBossBar(capture);
                iterator.remove();
                continue;
            }

            ServerLevel level = server.m_129880_(target.getDimension());
            // While the dimension is unloaded the capture is skipped before the decrement, so its
            // timer pauses.
            if (level == null) {
                continue;
            }

            BlockPos center = target.getCreationPos();
            if (center == null) {
                removeBossBar(capture);
                iterator.remove();
                continue;
            }

            capture.remainingTicks -= 1;
            // Clamps at 0 so that a saved value of 0 or less still reaches the timeout check
            // below.
            if (capture.remainingTicks < 0) {
                capture.remainingTicks = 0;
            }

            // Unloaded citizens (null) are kept, because their death cannot be seen. Dead ones are
            // removed. Living ones get the 60-tick effect refreshed every tick, so it stays on
            // while they are tracked.
            capture.citizens.removeIf(uuid -> {
                Entity entity = level.m_8791_(uuid);
                if (entity == null) {
                    return false;
                }
                
                if (!entity.m_6084_()) {
                    return true;
                }

                applyGlow(entity);
                return false;
            });

            int managers = countManagers(server, capture.defenderName, level, center);
            capture.currentManagers = managers;
            int remainingCitizens = capture.citizens.size();

            // Обновляем боссбар раз в секунду
            if (capture.remainingTicks % 20 == 0) {
                updateCapture(server, capture);
            }

            // Victory is checked before timeout, so losing the last defender on the tick the timer
            // reaches 0 still counts as a win.
            if (remainingCitizens == 0 && managers == 0) {
                iterator.remove();
                finishCapture(server, target, capture, true);
                FrontiersManager.instance.saveData();
                continue;
            }

            if (capture.remainingTicks == 0) {
                iterator.remove();
                finishCapture(server, target, capture, false);
                FrontiersManager.instance.saveData();
            }
        }
    }

    /**
     * Counts living players in the same level within the radius who have accepted, non-pending
     * UpdateFrontier rights on any frontier whose trimmed name1 matches defenderName, ignoring
     * case. Owners of such a frontier are skipped, so they never count. Each player counts at most
     * once.
     */
    private int countManagers(MinecraftServer server, String defenderName, ServerLevel level, BlockPos center) {
        int count = 0;

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_9236_() != level || !player.m_6084_() || !insideRadius(player, center)) {
                continue;
            }

            boolean manager = false;
            for (ArrayList<FrontierData> frontiers : FrontiersManager.instance.getAllGlobalFrontiers().values()) {
                for (FrontierData frontier : frontiers) {
                    if (!frontier.getName1().trim().equalsIgnoreCase(defenderName)) {
                        continue;
                    }

                    SettingsUser user = new SettingsUser(player);
                    if (frontier.getOwner().equals(user)) {
                        continue;
                    }

                    SettingsUserShared shared = frontier.getUserShared(user);
                    if (shared != null && !shared.isPending() &&
                            shared.hasAction(SettingsUserShared.Action.UpdateFrontier)) {
                        manager = true;
                        break;
                    }
                }
                if (manager) {
                    break;
                }
            }

            if (manager) {
                count++;
            }
        }

        return count;
    }

    /**
     * The bar shows the defenders left as a fraction of max(1, initialCitizens + managers), capped
     * at 1. With 8 initial, 3 left and 2 managers that is 5/10 = 0.5. The managers appear on both
     * sides, so new managers raise the bar.
     */
    private void updateCapture(MinecraftServer server, Capture capture) {
        FrontierData target = FrontiersManager.instance.getFrontierFromID(capture.frontierId);
        if (target == null || capture.bossBar == null) {
            return;
        }

        int citizens = capture.citizens.size();
        int managers = capture.currentManagers;

        int total = Math.max(1, capture.initialCitizens + managers);

        float progress = Math.min(1f,
                (float) (citizens + managers) / total);

        // The time is shown as mm:ss. For example, 35999 ticks gives 1799 s, shown as 29:59.
        long seconds = capture.remainingTicks / 20;

        capture.bossBar.m_6456_(
                Component.m_237113_(
                        "⚔ Захват " + target.getName2() + " | " +
                                "Граждане: " + citizens + " | " +
                                "Менеджеры: " + managers + " | " +
                                String.format("%02d:%02d",
                                        seconds / 60, seconds % 60)));

        capture.bossBar.m_142711_(progress);

        ServerLevel level = server.m_129880_(target.getDimension());

        if (level == null) {
            return;
        }

        // Every online player is added or removed each time, so only players standing in the
        // target frontier's area in its level see the bar.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            boolean inside =
                    player.m_9236_() == level &&
                            target.containsBlock(player.m_20183_());

            if (inside) {
                capture.bossBar.m_6543_(player);
            } else {
                capture.bossBar.m_6539_(player);
            }
        }
    }

    /**
     * Always hides the bar and removes the effect from tracked citizens that are still loaded.
     * Only a victory with a frontier that matches conquerorName and has a banner changes the
     * target. Otherwise the target keeps its name, color, banner and users.
     */
    private void finishCapture(MinecraftServer server, FrontierData target, Capture capture,
                               boolean victory) {
        removeBossBar(capture);
        
        ServerLevel level = server.m_129880_(target.getDimension());
        if (level != null) {
            for (UUID uuid : capture.citizens) {
                Entity entity = level.m_8791_(uuid);
                if (entity instanceof LivingEntity living) {
                    living.m_21195_(MobEffects.f_19619_);
                }
            }
        }

        if (!victory) {
            return;
        }

        FrontierData conqueror = null;
        for (ArrayList<FrontierData> frontiers : FrontiersManager.instance.getAllGlobalFrontiers().values()) {
            for (FrontierData frontier : frontiers) {
                if (frontier.getName1().trim().equalsIgnoreCase(capture.conquerorName) && frontier.hasBanner()) {
                    conqueror = frontier;
                    break;
                }
            }
            if (conqueror != null) break;
        }

        if (conqueror == null) {
            return;
        }

        // Очищаем список участников
        target.setUsersShared(new ArrayList<>());
        
        // Назначаем атакующего распоряжающимся участком
        SettingsUser attackerUser = new SettingsUser();
        attackerUser.uuid = capture.attackerId;
        attackerUser.username = capture.attackerName;
        SettingsUserShared manager = new SettingsUserShared(attackerUser, false);
        manager.addAction(SettingsUserShared.Action.UpdateFrontier);
        // The starting player is recorded as both the shared user and the one who added it.
        manager.setAddedBy(capture.attackerId);
        target.addUserShared(manager);
        
        // Переименовываем и перекрашиваем
        target.setName1(capture.conquerorName);
        target.setColor(conqueror.getColor());
        
        // Обновляем баннер (флаг)
        target.setBannerData(conqueror.getBannerData());

        // Сохраняем изменения и оповещаем клиентов
        FrontiersManager.instance.saveData();
        PacketHandler.sendToAll(new PacketFrontierUpdated(target), server);
        
        // Синхронизируем статус войны
        FrontiersManager.instance.syncWarsToAllPlayers(server);
    }

    /**
     * A citizen must have an entity type registered under the "workers" namespace with one of
     * these paths. Any other namespace, or a missing key, gives false.
     */
    private boolean isCitizen(Entity entity) {
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        if (id == null || !id.m_135827_().equals("workers")) {
            return false;
        }

        return Set.of(
                "miner",
                "lumberjack",
                "fisherman",
                "shepherd",
                "swineherd",
                "cattle_farmer",
                "chicken_farmer",
                "farmer"
        ).contains(id.m_135815_());
    }

    /**
     * Checks only horizontal distance from the block centre against 70² = 4900; height is ignored.
     * For example, an entity at x=170.6 with the center at x=100 has dx=70.1, so it is outside.
     */
    private boolean insideRadius(Entity entity, BlockPos center) {
        double dx = entity.m_20185_() - (center.m_123341_() + 0.5);
        double dz = entity.m_20189_() - (center.m_123343_() + 0.5);
        return dx * dx + dz * dz <= RADIUS * RADIUS;
    }

    private void applyGlow(Entity entity) {
        if (entity instanceof LivingEntity living) {
            // Lasts 60 ticks at amplifier 0, is ambient, and shows no particles or icon.
            living.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 60, 0, true, false, false));
        }
    }

    /**
     * Red progress bar; updateCapture replaces this generic title on its first call.
     */
    private ServerBossEvent createBossBar() {
        return new ServerBossEvent(Component.m_237113_("⚔ Захват территории"), BossEvent.BossBarColor.RED,
                BossEvent.BossBarOverlay.PROGRESS);
    }

    /**
     * The null check covers captures that never got a bar.
     */
    private void removeBossBar(Capture capture) {
        if (capture.bossBar != null) {
            capture.bossBar.m_7706_();
        }
    }

    /**
     * Mutable state for one capture; only CaptureManager reads or writes it.
     */
    private static class Capture {
        UUID frontierId;
        UUID attackerId;

        String attackerName;
        String conquerorName;
        /**
         * Stored trimmed, because name matching compares against trimmed frontier names, ignoring
         * case.
         */
        String defenderName;

        long remainingTicks;
        int initialCitizens;
        /**
         * Recomputed each tick and not saved, so it is 0 right after loading.
         */
        int currentManagers;

        /**
         * UUIDs of the citizens still alive that were found at start. Removal happens on death or
         * through onCitizenDeath.
         */
        Set<UUID> citizens = new HashSet<>();

        ServerBossEvent bossBar;
    }
}
