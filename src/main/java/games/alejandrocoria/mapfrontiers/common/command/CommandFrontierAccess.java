/*
 * Registers the in-game commands under the frontier root and carries out each one against global
 * frontiers: war, peace, leave, add, remove, list and annex. Almost every action starts from the
 * frontier that contains the calling player's block position, so where a player stands decides
 * which frontier they act on. A state is a group of frontiers whose trimmed first names match,
 * ignoring case. Wars are looked up by those names in WarManager, and captures are handed to
 * CaptureManager. After any change the code saves through FrontiersManager, broadcasts
 * PacketFrontierUpdated, re-syncs wars and, for managers, updates a chat suffix by running an lp
 * command; each handler returns 1 on success and 0 after reporting an error.
 */
package games.alejandrocoria.mapfrontiers.common.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import games.alejandrocoria.mapfrontiers.common.FrontierData;
import games.alejandrocoria.mapfrontiers.common.FrontiersManager;
import games.alejandrocoria.mapfrontiers.common.capture.CaptureManager;
import games.alejandrocoria.mapfrontiers.common.network.PacketFrontierUpdated;
import games.alejandrocoria.mapfrontiers.common.network.PacketHandler;
import games.alejandrocoria.mapfrontiers.common.settings.SettingsUser;
import games.alejandrocoria.mapfrontiers.common.settings.SettingsUserShared;
import games.alejandrocoria.mapfrontiers.common.war.WarData;
import games.alejandrocoria.mapfrontiers.common.war.WarManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Holds only static handlers and keeps no state of its own; all shared state sits in the
 * FrontiersManager, WarManager and CaptureManager singletons.
 */
public class CommandFrontierAccess {

    /**
     * Territory arguments use a greedy string, so a name with spaces can be typed and it takes the
     * rest of the input. The add command takes an optional role, and when the role is left out
     * addPlayer receives "member".
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("frontier")
                .then(Commands.m_82127_("war")
                    .then(Commands.m_82129_("territory", StringArgumentType.greedyString())
                        .suggests(CommandFrontierAccess::suggestTerritoryNames)
                        .executes(ctx -> declareWar(ctx.getSource(), StringArgumentType.getString(ctx, "territory")))))
                .then(Commands.m_82127_("peace")
                    .then(Commands.m_82129_("territory", StringArgumentType.greedyString())
                        .suggests(CommandFrontierAccess::suggestTerritoryNames)
                        .executes(ctx -> offerPeace(ctx.getSource(), StringArgumentType.getString(ctx, "territory")))))
                .then(Commands.m_82127_("leave")
                    .executes(ctx -> leaveState(ctx.getSource())))
                .then(Commands.m_82127_("add")
                    .then(Commands.m_82129_("player", StringArgumentType.word())
                        .suggests(CommandFrontierAccess::suggestOnlinePlayers)
                        .executes(ctx -> addPlayer(ctx.getSource(), StringArgumentType.getString(ctx, "player"), "member"))
                        .then(Commands.m_82129_("role", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                // These suggestions are fixed and are not filtered by what has
                                // been typed; other role words still parse and are turned away
                                // later by createSharedUser.
                                builder.suggest("member");
                                builder.suggest("manager");
                                return builder.buildFuture();
                            })
                            .executes(ctx -> addPlayer(
                                ctx.getSource(),
                                StringArgumentType.getString(ctx, "player"),
                                StringArgumentType.getString(ctx, "role")
                            )))))
                .then(Commands.m_82127_("remove")
                    .then(Commands.m_82129_("player", StringArgumentType.word())
                        .suggests(CommandFrontierAccess::suggestFrontierPlayers)
                        .executes(ctx -> removePlayer(ctx.getSource(), StringArgumentType.getString(ctx, "player")))))
                .then(Commands.m_82127_("list")
                    .executes(ctx -> listPlayers(ctx.getSource())))
                .then(Commands.m_82127_("annex")
                    .then(Commands.m_82129_("territory", StringArgumentType.greedyString())
                        .suggests(CommandFrontierAccess::suggestAnnexTerritories)
                        .executes(ctx -> annexTerritory(ctx.getSource(), StringArgumentType.getString(ctx, "territory")))))
        );
    }

    /**
     * Looks only at global frontiers in the player's current dimension and returns the first one
     * whose area holds the player's block position. Where frontiers overlap, the order of the
     * manager's list decides which one wins. Returns null when the player stands in none.
     */
    private static FrontierData getStandingFrontier(ServerPlayer player) {
        Level level = player.m_9236_();

        for (FrontierData f : FrontiersManager.instance.getAllGlobalFrontiers(level.m_46472_())) {
            if (f.containsBlock(player.m_20183_())) {
                return f;
            }
        }

        return null;
    }

    /**
     * The owner always passes. Anyone else passes only if checkActionUserShared grants
     * UpdateFrontier, the same action that getRoleName and createSharedUser treat as the manager
     * role.
     */
    private static boolean canManageFrontier(FrontierData frontier, SettingsUser actor) {
        if (frontier.getOwner().equals(actor)) {
            return true;
        }

        return frontier.checkActionUserShared(actor, SettingsUserShared.Action.UpdateFrontier);
    }

    /**
     * The role comes only from the UpdateFrontier action, so a shared user with any other mix of
     * actions is shown as a member.
     */
    private static String getRoleName(SettingsUserShared shared) {
        if (shared.hasAction(SettingsUserShared.Action.UpdateFrontier)) {
            return "manager";
        }
        return "member";
    }

    /**
     * The match ignores case, so "Manager" is accepted. A member gets no actions added, a manager
     * gets UpdateFrontier, and any other word returns null, which the caller reports as an unknown
     * role.
     */
    private static SettingsUserShared createSharedUser(SettingsUser target, String role) {
        SettingsUserShared sharedUser = new SettingsUserShared(target, false);

        if ("manager".equalsIgnoreCase(role)) {
            sharedUser.addAction(SettingsUserShared.Action.UpdateFrontier);
        } else if (!"member".equalsIgnoreCase(role)) {
            return null;
        }

        return sharedUser;
    }

    /**
     * Flow: find the frontier the actor stands in, check that they may manage it, resolve the
     * target, reject the owner, existing entries and manager conflicts, build the shared entry,
     * then save, broadcast and sync. Returns 1 on success and 0 on any rejection.
     */
    public static int addPlayer(CommandSourceStack source, String targetName, String role) {
        try {
            ServerPlayer actorPlayer = source.m_81375_();
            SettingsUser actor = new SettingsUser(actorPlayer);

            FrontierData frontier = getStandingFrontier(actorPlayer);
            if (frontier == null) {
                source.m_81352_(Component.m_237113_("You are not standing inside a global frontier"));
                return 0;
            }

            if (!canManageFrontier(frontier, actor)) {
                source.m_81352_(Component.m_237113_("You do not have permission to manage this frontier"));
                return 0;
            }

            // An online player is looked up first. An offline name falls back to the server's
            // profile cache, and the resulting SettingsUser carries only the uuid and username
            // taken from that profile.
            ServerPlayer targetPlayer = source.m_81377_().m_6846_().m_11255_(targetName);

            SettingsUser target;
            if (targetPlayer != null) {
                target = new SettingsUser(targetPlayer);
            } else {
                Optional<GameProfile> profileOpt = source.m_81377_().m_129927_().m_10996_(targetName);
                if (profileOpt.isEmpty()) {
                    source.m_81352_(Component.m_237113_("Player profile not found"));
                    return 0;
                }
                target = new SettingsUser();
                target.uuid = profileOpt.get().getId();
                target.username = profileOpt.get().getName();
            }

            // The owner cannot be added as a shared user, whatever role is asked for.
            if (frontier.getOwner().equals(target)) {
                source.m_81352_(Component.m_237113_("This player is the owner of the frontier"));
                return 0;
            }

            if (frontier.hasUserShared(target)) {
                source.m_81352_(Component.m_237113_("Player is already added to this frontier"));
                return 0;
            }

            // Asks FrontiersManager whether the target already manages another state, passing this
            // frontier's first name. A non-null answer names that state and blocks the add, so one
            // player can be manager of only one state.
            if ("manager".equalsIgnoreCase(role)) {
                String managerConflictState = FrontiersManager.instance.getManagerStateConflict(target, frontier.getName1());
                if (managerConflictState != null) {
                    source.m_81352_(Component.m_237113_(
                            "§cИгрок " + targetName + " уже является менеджером государства " + managerConflictState +
                            ". Менеджером двух государств быть нельзя!"
                    ));
                    return 0;
                }
            }

            // Role validation runs after the owner, duplicate and conflict checks, so a bad role
            // on a player already added reports "already added" rather than the role error.
            SettingsUserShared sharedUser = createSharedUser(target, role);
            if (sharedUser == null) {
                source.m_81352_(Component.m_237113_("Unknown role. Use member or manager"));
                return 0;
            }

            // Stores the adder's UUID; removePlayer reads it to let a non-owner manager remove
            // only the managers they added themselves.
            sharedUser.setAddedBy(actorPlayer.m_20148_());

            frontier.addUserShared(sharedUser);

            // Выдаем суффикс (название государства) в LuckPerms для нового менеджера
            if ("manager".equalsIgnoreCase(role)) {
                // Runs before the save; updateManagerSuffix returns without doing anything when
                // the first name has fewer than two words.
                updateManagerSuffix(source, frontier, targetName);
            }

            // Saves first, then broadcasts the changed frontier to every client, then re-syncs
            // wars.
            FrontiersManager.instance.saveData();
            PacketHandler.sendToAll(new PacketFrontierUpdated(frontier), source.m_81377_());
            FrontiersManager.instance.syncWarsToAllPlayers(source.m_81377_());

            source.m_288197_(() -> Component.m_237113_("Added " + targetName + " as " + role + " to this frontier"), false);

            return 1;
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Command failed"));
            return 0;
        }
    }

    /**
     * Unlike addPlayer, the target is found among the frontier's shared users by username,
     * ignoring case, and the first match wins. An entry with a null username can never be picked
     * this way.
     */
    public static int removePlayer(CommandSourceStack source, String targetName) {
        try {
            ServerPlayer actorPlayer = source.m_81375_();
            SettingsUser actor = new SettingsUser(actorPlayer);

            FrontierData frontier = getStandingFrontier(actorPlayer);
            if (frontier == null) {
                source.m_81352_(Component.m_237113_("You are not standing inside a global frontier"));
                return 0;
            }

            if (!canManageFrontier(frontier, actor)) {
                source.m_81352_(Component.m_237113_("You do not have permission to manage this frontier"));
                return 0;
            }

            SettingsUserShared targetShared = null;

            if (frontier.getUsersShared() != null) {
                for (SettingsUserShared u : frontier.getUsersShared()) {
                    if (u != null && u.getUser() != null) {
                        String username = u.getUser().username;
                        if (username != null && username.equalsIgnoreCase(targetName)) {
                            targetShared = u;
                            break;
                        }
                    }
                }
            }

            if (targetShared == null) {
                source.m_81352_(Component.m_237113_("Player not found in this frontier"));
                return 0;
            }

            SettingsUser target = targetShared.getUser();

            // Guards against an entry that matches the owner, even though the owner cannot be
            // added through addPlayer.
            if (frontier.getOwner().equals(target)) {
                source.m_81352_(Component.m_237113_("You cannot remove the owner"));
                return 0;
            }

            boolean actorIsOwner = frontier.getOwner().equals(actor);
            boolean targetHasUpdateFrontier = targetShared.hasAction(SettingsUserShared.Action.UpdateFrontier);

            // The owner may remove anyone. A non-owner manager may remove plain members freely,
            // but may remove a manager only if getAddedBy equals their own UUID. Entries with no
            // recorded adder can be removed by the owner alone.
            if (!actorIsOwner && targetHasUpdateFrontier) {
                // Владелец может удалить любого менеджера.
                // Обычный менеджер (UpdateFrontier) может удалять только тех, кого сам добавил.
                if (targetShared.getAddedBy() == null || !targetShared.getAddedBy().equals(actorPlayer.m_20148_())) {
                    source.m_81352_(Component.m_237113_("You cannot remove this manager"));
                    return 0;
                }
            }

            // The shared entry is removed before the suffix refresh, so refreshManagerSuffix no
            // longer finds this frontier when it scans for the user's remaining manager role.
            frontier.removeUserShared(target);

            // Обновляем или убираем суффикс бывшего менеджера
            if (targetHasUpdateFrontier) {
                refreshManagerSuffix(source, target);
            }

            FrontiersManager.instance.saveData();
            PacketHandler.sendToAll(new PacketFrontierUpdated(frontier), source.m_81377_());
            FrontiersManager.instance.syncWarsToAllPlayers(source.m_81377_());

            // Copied into a local so the message lambda can capture it.
            String removedName = target.username;
            source.m_288197_(() -> Component.m_237113_("Removed " + removedName + " from this frontier"), false);

            return 1;
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Command failed"));
            return 0;
        }
    }

    /**
     * Needs no permission: any player standing inside a global frontier can list it. Prints a
     * header, the owner, the shared users with their roles, the recorded visitors and the online
     * players currently inside.
     */
    public static int listPlayers(CommandSourceStack source) {
        try {
            ServerPlayer actorPlayer = source.m_81375_();

            FrontierData frontier = getStandingFrontier(actorPlayer);
            if (frontier == null) {
                source.m_81352_(Component.m_237113_("Вы не находитесь внутри глобальной территории"));
                return 0;
            }

            source.m_243053_(Component.m_237113_("§6===== " + frontier.getName1() + " " + frontier.getName2() + " ====="));
            source.m_243053_(Component.m_237113_("§eВладелец: §f" + frontier.getOwner().username));
            source.m_243053_(Component.m_237113_("§eМенеджеры и участники:"));

            if (frontier.getUsersShared() == null || frontier.getUsersShared().isEmpty()) {
                source.m_243053_(Component.m_237113_("§7Нет участников"));
            } else {
                for (SettingsUserShared u : frontier.getUsersShared()) {
                    if (u != null && u.getUser() != null) {
                        String name = u.getUser().username;
                        String role = getRoleName(u);
                        source.m_243053_(Component.m_237113_("§f- " + name + " §7(" + role + ")"));
                    }
                }
            }

            source.m_243053_(Component.m_237113_("§eПосетители за последние 7 дней:"));
            // The visitor map is keyed by frontier id. Every stored entry is printed and the Long
            // values are not read here, so no cut-off by time is applied in this method.
            HashMap<UUID, Long> visitors = FrontiersManager.instance.frontierVisitors.get(frontier.getId());
            if (visitors == null || visitors.isEmpty()) {
                source.m_243053_(Component.m_237113_("§7Посетителей нет"));
            } else {
                for (Map.Entry<UUID, Long> entry : visitors.entrySet()) {
                    // A UUID with no cached profile is printed as its raw UUID string.
                    String name = source.m_81377_().m_129927_().m_11002_(entry.getKey())
                            .map(gp -> gp.getName())
                            .orElse(entry.getKey().toString());
                    source.m_243053_(Component.m_237113_("§7- " + name));
                }
            }

            source.m_243053_(Component.m_237113_("§eИгроки внутри территории сейчас:"));

            int onlineInside = 0;

            // Only players in the actor's dimension are tested, since containsBlock checks
            // position alone and would otherwise match a player at the same coordinates in another
            // dimension.
            for (ServerPlayer p : source.m_81377_().m_6846_().m_11314_()) {
                if (!p.m_9236_().m_46472_().equals(actorPlayer.m_9236_().m_46472_())) {
                    continue;
                }
                if (!frontier.containsBlock(p.m_20183_())) {
                    continue;
                }
                onlineInside++;
                BlockPos pos = p.m_20183_();
                source.m_243053_(Component.m_237113_(
                        "§a- " + p.m_36316_().getName() +
                        " §fX: " + pos.m_123341_() +
                        " Y: " + pos.m_123342_() +
                        " Z: " + pos.m_123343_()));
            }

            if (onlineInside == 0) {
                source.m_243053_(Component.m_237113_("§7Сейчас никого нет"));
            }

            return 1;
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Ошибка команды list: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Collects the first names of global frontiers in every dimension, trimmed and with empty ones
     * skipped. The set is case-sensitive, so "North" and "north" both appear. Names are then
     * filtered by a case-insensitive prefix match against the typed text, in no fixed order.
     */
    private static CompletableFuture<Suggestions> suggestTerritoryNames(
            CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder
    ) {
        Set<String> names = new HashSet<>();

        for (ArrayList<FrontierData> frontiers : FrontiersManager.instance.getAllGlobalFrontiers().values()) {
            for (FrontierData frontier : frontiers) {
                String name1 = frontier.getName1().trim();
                if (!name1.isEmpty()) {
                    names.add(name1);
                }
            }
        }

        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String name : names) {
            if (name.toLowerCase(Locale.ROOT).startsWith(remaining)) {
                builder.suggest(name);
            }
        }

        return builder.buildFuture();
    }

    /**
     * Same filtering as suggestTerritoryNames, but offers only the states in which the caller
     * passes isManager. Any exception, such as a caller that is not a player, leaves the
     * suggestions empty.
     */
    private static CompletableFuture<Suggestions> suggestAnnexTerritories(
            CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder
    ) {
        try {
            ServerPlayer player = context.getSource().m_81375_();
            
            Set<String> names = new HashSet<>();

            for (ArrayList<FrontierData> frontiers : FrontiersManager.instance.getAllGlobalFrontiers().values()) {
                for (FrontierData frontier : frontiers) {
                    if (isManager(frontier, player)) {
                        String name1 = frontier.getName1().trim();
                        if (!name1.isEmpty()) {
                            names.add(name1);
                        }
                    }
                }
            }

            String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
            for (String name : names) {
                if (name.toLowerCase(Locale.ROOT).startsWith(remaining)) {
                    builder.suggest(name);
                }
            }
        } catch (Exception e) {
            // Если команду выполняет не игрок, ничего не предлагаем
        }

        return builder.buildFuture();
    }

    /**
     * True only for a shared user whose entry is not pending and holds UpdateFrontier. The owner
     * returns false, so war, peace, annex and suggestions for annex are open only to shared
     * managers.
     */
    private static boolean isManager(FrontierData frontier, ServerPlayer player) {
        SettingsUser actor = new SettingsUser(player);

        if (frontier.getOwner().equals(actor)) {
            return false;
        }

        SettingsUserShared shared = frontier.getUserShared(actor);
        if (shared != null && !shared.isPending()) {
            return shared.hasAction(SettingsUserShared.Action.UpdateFrontier);
        }
        return false;
    }

    /**
     * Searches every dimension and returns the first frontier whose trimmed first name equals the
     * trimmed input, ignoring case. Since a state can span several frontiers, which one comes back
     * depends on list order; callers use it for its stored name and banner.
     */
    private static FrontierData findGlobalFrontierByName(String territoryName) {
        String target = territoryName.trim();

        for (ArrayList<FrontierData> frontiers : FrontiersManager.instance.getAllGlobalFrontiers().values()) {
            for (FrontierData frontier : frontiers) {
                if (frontier.getName1().trim().equalsIgnoreCase(target)) {
                    return frontier;
                }
            }
        }

        return null;
    }

    /**
     * Checks run in order: standing in a frontier, manager of it, non-empty names on both sides,
     * not the same side, enemy exists, both sides have a banner, no existing war, and banner data
     * present. Only then is WarData built and added. The first failing check sends its message and
     * returns 0.
     */
    private static int declareWar(CommandSourceStack source, String enemyTerritoryName) {
        try {
            ServerPlayer player = source.m_81375_();

            FrontierData ownFrontier = getStandingFrontier(player);
            if (ownFrontier == null) {
                source.m_81352_(Component.m_237113_("Вы должны стоять внутри своей глобальной территории"));
                return 0;
            }

            if (!isManager(ownFrontier, player)) {
                source.m_81352_(Component.m_237113_("Только менеджер территории может объявлять войну"));
                return 0;
            }

            String sideA = ownFrontier.getName1().trim();
            String sideB = enemyTerritoryName.trim();

            if (sideA.isEmpty()) {
                source.m_81352_(Component.m_237113_("У вашей территории отсутствует первое название"));
                return 0;
            }

            if (sideB.isEmpty()) {
                source.m_81352_(Component.m_237113_("Не указано название территории противника"));
                return 0;
            }

            // Comparing names ignoring case stops a state from declaring war on itself under a
            // different casing.
            if (sideA.equalsIgnoreCase(sideB)) {
                source.m_81352_(Component.m_237113_("Нельзя объявить войну собственной стороне"));
                return 0;
            }

            FrontierData enemyFrontier = findGlobalFrontierByName(sideB);
            if (enemyFrontier == null) {
                source.m_81352_(Component.m_237113_("Территория с таким названием не найдена"));
                return 0;
            }

            if (!ownFrontier.hasBanner()) {
                source.m_81352_(Component.m_237113_("У вашей территории не назначен баннер"));
                return 0;
            }

            if (!enemyFrontier.hasBanner()) {
                source.m_81352_(Component.m_237113_("У территории противника не назначен баннер"));
                return 0;
            }

            if (WarManager.INSTANCE.containsWar(sideA, sideB)) {
                source.m_81352_(Component.m_237113_("Между этими сторонами уже существует война"));
                return 0;
            }

            FrontierData.BannerData bannerA = ownFrontier.getBannerData();
            FrontierData.BannerData bannerB = enemyFrontier.getBannerData();

            if (bannerA == null || bannerB == null) {
                source.m_81352_(Component.m_237113_("Не удалось получить данные одного из баннеров"));
                return 0;
            }

            // The enemy side is stored with the enemy frontier's own first name, not the typed
            // text, so "north" typed by the player is saved as "North" if that is how the frontier
            // is named.
            WarData warData = new WarData(
                    sideA,
                    enemyFrontier.getName1().trim(),
                    bannerA,
                    bannerB
            );

            // A second guard: addWar may still refuse even after containsWar returned false.
            boolean added = WarManager.INSTANCE.addWar(warData);
            if (!added) {
                source.m_81352_(Component.m_237113_("Такая война уже существует"));
                return 0;
            }

            // Wars are persisted and pushed to all players, but no frontier packet is sent because
            // no frontier changed.
            FrontiersManager.instance.saveData();
            FrontiersManager.instance.syncWarsToAllPlayers(source.m_81377_());

            source.m_288197_(
                    () -> Component.m_237113_("Война объявлена: " + sideA + " против " + enemyFrontier.getName1().trim() + ". Подготовка: 24 часа."),
                    true
            );

            return 1;
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Не удалось объявить войну: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Offers the usernames of the shared users of the frontier the caller stands in, filtered by a
     * case-insensitive prefix. The owner is not offered because only shared entries are read.
     * Errors leave the list empty.
     */
    private static CompletableFuture<Suggestions> suggestFrontierPlayers(
            CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder
    ) {
        try {
            ServerPlayer actorPlayer = context.getSource().m_81375_();

            FrontierData frontier = getStandingFrontier(actorPlayer);
            if (frontier == null || frontier.getUsersShared() == null) {
                return builder.buildFuture();
            }

            String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);

            for (SettingsUserShared shared : frontier.getUsersShared()) {
                if (shared != null && shared.getUser() != null) {
                    String name = shared.getUser().username;

                    if (name != null && name.toLowerCase(Locale.ROOT).startsWith(remaining)) {
                        builder.suggest(name);
                    }
                }
            }

        } catch (Exception e) {
            // ignore
        }

        return builder.buildFuture();
    }

    /**
     * Lists every online player in any dimension. Unlike the other suggestion methods, it has no
     * try block.
     */
    private static CompletableFuture<Suggestions> suggestOnlinePlayers(
            CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder
    ) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (ServerPlayer player : context.getSource().m_81377_().m_6846_().m_11314_()) {
            String name = player.m_36316_().getName();
            if (name.toLowerCase(Locale.ROOT).startsWith(remaining)) {
                builder.suggest(name);
            }
        }
        return builder.buildFuture();
    }

    /**
     * Needs the caller to be a manager of the frontier they stand in, as declareWar does. The
     * enemy name goes through findGlobalFrontierByName so the war is looked up with the stored
     * name. A first offer is recorded and the war is kept; when the other side has already
     * offered, the war is removed.
     */
    private static int offerPeace(CommandSourceStack source, String enemyTerritoryName) {
        try {
            ServerPlayer player = source.m_81375_();

            FrontierData ownFrontier = getStandingFrontier(player);
            if (ownFrontier == null) {
                source.m_81352_(Component.m_237113_("Вы должны стоять внутри своей глобальной территории"));
                return 0;
            }

            if (!isManager(ownFrontier, player)) {
                source.m_81352_(Component.m_237113_("Только менеджер территории может предлагать мир"));
                return 0;
            }

            String sideA = ownFrontier.getName1().trim();
            String sideB = enemyTerritoryName.trim();

            FrontierData enemyFrontier = findGlobalFrontierByName(sideB);
            if (enemyFrontier == null) {
                source.m_81352_(Component.m_237113_("Территория с таким названием не найдена"));
                return 0;
            }

            WarData war = WarManager.INSTANCE.getWar(sideA, enemyFrontier.getName1().trim());
            if (war == null) {
                source.m_81352_(Component.m_237113_("Между этими сторонами нет активной войны"));
                return 0;
            }

            // Checked before offerPeace so that a repeat offer gets its own message instead of the
            // "not a side of this war" one.
            if (war.hasPeaceOfferFrom(sideA)) {
                source.m_81352_(Component.m_237113_("Ваша сторона уже предложила мир"));
                return 0;
            }

            // A false result is treated as the caller's state not being one of the war's two
            // sides.
            boolean agreed = war.offerPeace(sideA);
            if (!agreed) {
                source.m_81352_(Component.m_237113_("Ваша территория не является стороной этой войны"));
                return 0;
            }

            // When both sides have offered, the war is removed and the result is announced with
            // the war's stored side names.
            if (war.isPeaceAgreed()) {
                WarManager.INSTANCE.removeWar(war);
                FrontiersManager.instance.saveData();
                FrontiersManager.instance.syncWarsToAllPlayers(source.m_81377_());

                source.m_288197_(() -> Component.m_237113_("Мир заключён между " + war.getSideA() + " и " + war.getSideB()), true);
                return 1;
            }

            // A one-sided offer still changes the war, so it is saved and synced as well.
            FrontiersManager.instance.saveData();
            FrontiersManager.instance.syncWarsToAllPlayers(source.m_81377_());

            source.m_288197_(() -> Component.m_237113_("Предложение мира отправлено стороне " + enemyFrontier.getName1().trim()), true);
            return 1;
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Не удалось предложить мир: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * The target is the frontier the caller stands in. The conqueror is the first frontier, in any
     * dimension, whose first name matches the argument and in which the caller passes isManager.
     * Then the two states must differ, must be at war with fighting started, and the caller must
     * be close to the target's creation point.
     */
    private static int annexTerritory(CommandSourceStack source, String conquerorName) {
        try {
            ServerPlayer player = source.m_81375_();

            FrontierData targetFrontier = getStandingFrontier(player);
            if (targetFrontier == null) {
                source.m_81352_(Component.m_237113_("Вы должны находиться внутри захватываемой территории"));
                return 0;
            }

            FrontierData conquerorFrontier = null;
            for (ArrayList<FrontierData> frontiers : FrontiersManager.instance.getAllGlobalFrontiers().values()) {
                for (FrontierData f : frontiers) {
                    if (f.getName1().trim().equalsIgnoreCase(conquerorName.trim()) && isManager(f, player)) {
                        conquerorFrontier = f;
                        break;
                    }
                }
                // Ends the outer loop as well, since the inner break leaves only the inner loop.
                if (conquerorFrontier != null) break;
            }

            if (conquerorFrontier == null) {
                source.m_81352_(Component.m_237113_("Вы не являетесь менеджером выбранного государства"));
                return 0;
            }

            String conquerorTag = conquerorFrontier.getName1().trim();
            String enemyTag = targetFrontier.getName1().trim();

            // Frontiers of the same state share a first name, so annexing a region of one's own
            // state is refused.
            if (enemyTag.equalsIgnoreCase(conquerorTag)) {
                source.m_81352_(Component.m_237113_("Эта территория уже принадлежит вашему государству"));
                return 0;
            }

            WarData war = WarManager.INSTANCE.getWar(conquerorTag, enemyTag);
            if (war == null) {
                source.m_81352_(Component.m_237113_("Захват невозможен: между государствами нет войны"));
                return 0;
            }

            // A war that exists but has not started, still being prepared, blocks annexation.
            if (!war.isWarStarted()) {
                source.m_81352_(Component.m_237113_("Захват невозможен: ещё идёт подготовка к войне"));
                return 0;
            } 

            BlockPos center = targetFrontier.getCreationPos();
            if (center == null) {
                source.m_81352_(Component.m_237113_("Захват невозможен: у территории отсутствует точка создания"));
                return 0;
            }

            // Distance is measured on the horizontal plane only, from the centre of the creation
            // block, and height is ignored. Example: creation point (100, 64, 200) and player at x
            // 150.5, z 250.5 give dx 50 and dz 50, so distSq is 5000. That is above 4900, which is
            // 70 squared, so the capture is refused.
            double dx = player.m_20185_() - (center.m_123341_() + 0.5);
            double dz = player.m_20189_() - (center.m_123343_() + 0.5);
            double distSq = dx * dx + dz * dz;

            if (distSq > 4900.0) {
                source.m_81352_(Component.m_237113_("Захват невозможен: вы должны находиться в радиусе 70 блоков от центра территории"));
                return 0;
            }

            // The banner check comes after the distance check, so a conqueror with no banner gets
            // the distance message first when both fail.
            if (conquerorFrontier.hasBanner() && conquerorFrontier.getBannerData() != null) {

                // Only one capture can run per target frontier id.
                if (CaptureManager.INSTANCE.isCapturing(targetFrontier.getId())) {
                    source.m_81352_(Component.m_237113_("На этой территории уже идёт захват"));
                    return 0;
                }

                // Старт таймера захвата
                boolean started = CaptureManager.INSTANCE.startCapture(
                        source.m_81377_(), targetFrontier, conquerorFrontier, player);

                if (!started) {
                    source.m_81352_(Component.m_237113_("Не удалось начать захват территории"));
                    return 0;
                }

                // After a successful start, a capture still running for the target is reported as
                // a timed capture, otherwise the territory is reported as joined at once.
                if (CaptureManager.INSTANCE.isCapturing(targetFrontier.getId())) {
                    source.m_243053_(Component.m_237113_("§c⚔ Захват территории начался! Время: 30 минут."));
                } else {
                    source.m_243053_(Component.m_237113_("§a✔ Территория успешно присоединена к государству " + conquerorFrontier.getName1() + "!"));
                }

                return 1;
            } else {
                // У захватчика нет баннера
                source.m_81352_(Component.m_237113_("У государства-захватчика отсутствует баннер"));
                return 0;
            }

        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Ошибка присоединения: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Builds the suffix from the second word of the trimmed first name, with backslashes and
     * double quotes stripped. It does nothing when the name has only one word, and any word after
     * the second is ignored. Example: name "Kingdom North" with colour 0x00123ABC gives hexColor
     * "#123ABC", gradientColor "&#123ABC" and suffix " &#123ABCNorth&f".
     */
    private static void updateManagerSuffix(CommandSourceStack source, FrontierData frontier, String playerName) {
        String name1 = frontier.getName1().trim();
        String[] parts = name1.split("\\s+");
        if (parts.length < 2) return;

        String secondPart = parts[1].replace("\\", "").replace("\"", "");
        // The mask drops the alpha byte, so 0xFFFF0000 gives "#FF0000" and the result is always
        // six hex digits.
        String hexColor = String.format("#%06X", (frontier.getColor() & 0xFFFFFF));
        String gradientColor = "&#" + hexColor.substring(1);
        String suffixText = " " + gradientColor + secondPart + "&f";

        // The command text is passed to the server with the server's own source, so it does not
        // depend on the caller's permissions. The suffix is set at priority 100, the same value
        // the removesuffix call uses.
        String command = "lp user " + playerName + " meta setsuffix 100 \"" + suffixText + "\"";
        source.m_81377_().m_129892_().m_230957_(source.m_81377_().m_129893_(), command);
    }

    /**
     * Finds the first frontier in any dimension where the user is a non-pending manager. It sets
     * the suffix from that frontier, or removes the priority-100 suffix if none is found. Callers
     * must change frontier data before calling, because the decision follows the current in-memory
     * state.
     */
    private static void refreshManagerSuffix(CommandSourceStack source, SettingsUser target) {
        if (target == null || target.uuid == null) return;

        FrontierData managerFrontier = null;

        for (ArrayList<FrontierData> frontiers : FrontiersManager.instance.getAllGlobalFrontiers().values()) {
            for (FrontierData frontier : frontiers) {
                SettingsUserShared shared = frontier.getUserShared(target);
                if (shared != null && !shared.isPending() && shared.hasAction(SettingsUserShared.Action.UpdateFrontier)) {
                    managerFrontier = frontier;
                    break;
                }
            }
            if (managerFrontier != null) {
                break;
            }
        }

        String playerName = target.username;
        // A user stored without a username is resolved through the profile cache by UUID. If that
        // also fails, nothing is sent.
        if (playerName == null || playerName.isBlank()) {
            playerName = source.m_81377_().m_129927_().m_11002_(target.uuid)
                    .map(gp -> gp.getName())
                    .orElse(null);
        }

        if (playerName == null || playerName.isBlank()) return;

        // Если пользователь больше не является менеджером ни одного государства — удаляем суффикс
        if (managerFrontier == null) {
            String removeCommand = "lp user " + playerName + " meta removesuffix 100";
            source.m_81377_().m_129892_().m_230957_(source.m_81377_().m_129893_(), removeCommand);
            return;
        }

        // В противном случае обновляем суффикс на название нового государства
        updateManagerSuffix(source, managerFrontier, playerName);
    }

/**
 * Applies to every frontier of the state the caller stands in, in any dimension. In each region
 * where the caller is a non-pending manager, a main manager, one added by that region's owner,
 * detaches the region, while any other manager is simply removed from it. Fails only when no
 * region changed.
 */
private static int leaveState(CommandSourceStack source) {
    try {
        ServerPlayer player = source.m_81375_();
        SettingsUser actor = new SettingsUser(player);

        FrontierData currentFrontier = getStandingFrontier(player);
        if (currentFrontier == null) {
            source.m_81352_(Component.m_237113_("§cВы должны находиться внутри территории государства"));
            return 0;
        }

        String stateName = currentFrontier.getName1().trim();

        if (stateName.isEmpty()) {
            source.m_81352_(Component.m_237113_("§cУ государства отсутствует название"));
            return 0;
        }

        List<FrontierData> stateFrontiers = new ArrayList<>();

        for (ArrayList<FrontierData> frontiers : FrontiersManager.instance.getAllGlobalFrontiers().values()) {
            for (FrontierData frontier : frontiers) {
                if (frontier.getName1().trim().equalsIgnoreCase(stateName)) {
                    stateFrontiers.add(frontier);
                }
            }
        }

        List<FrontierData> changedFrontiers = new ArrayList<>();
        int removedAsRegular = 0;
        int removedAsMainManagerTerritories = 0;
        Map<UUID, SettingsUser> affectedLuckPermsPlayers = new HashMap<>();
        // The caller is always put in the map so their suffix is refreshed. Keying by UUID means a
        // user affected in several regions is refreshed once.
        affectedLuckPermsPlayers.put(player.m_20148_(), actor);

        for (FrontierData frontier : stateFrontiers) {
            SettingsUserShared actorShared = frontier.getUserShared(actor);

            if (actorShared == null || actorShared.isPending() || !actorShared.hasAction(SettingsUserShared.Action.UpdateFrontier)) {
                continue;
            }

            // A main manager is one whose recorded adder is the region's owner, and both UUIDs
            // must be non-null. Managers with no recorded adder always take the regular path.
            boolean isMainManagerForTerritory =
                    actorShared.getAddedBy() != null
                            && frontier.getOwner().uuid != null
                            && actorShared.getAddedBy().equals(frontier.getOwner().uuid);

            // The region gets a new first name, the player's name followed by a fixed word, so it
            // leaves the state, since state membership is only name equality. The caller stays a
            // manager there. A player name has no spaces, so the suffix later built from it is
            // that fixed word in red.
            if (isMainManagerForTerritory) {
                // Главный менеджер выходит из государства.
                // Удаляем всех менеджеров этой территории и делаем её независимой.
                frontier.setName1(player.m_36316_().getName() + " Независимость");
                // 0xFFFF0000 is masked to "#FF0000" when the suffix is built.
                frontier.setColor(0xFFFF0000);

                if (frontier.getUsersShared() != null) {
                    List<SettingsUserShared> toRemove = new ArrayList<>();

                    for (SettingsUserShared shared : frontier.getUsersShared()) {
                        if (shared == null || shared.getUser() == null) {
                            continue;
                        }

                        // The caller is skipped so they keep managing the now separate region.
                        if (shared.getUser().equals(actor)) {
                            continue;
                        }

                        // Only managers are collected for removal; plain members stay in the
                        // region.
                        if (shared.hasAction(SettingsUserShared.Action.UpdateFrontier)) {
                            toRemove.add(shared);
                        }
                    }

                    // Removal happens in a second pass so the shared-user list is not changed
                    // while it is being iterated.
                    for (SettingsUserShared shared : toRemove) {
                        SettingsUser removedUser = shared.getUser();
                        if (removedUser != null && removedUser.uuid != null) {
                            affectedLuckPermsPlayers.put(removedUser.uuid, removedUser);
                        }
                        frontier.removeUserShared(removedUser);
                    }
                }

                removedAsMainManagerTerritories++;
                changedFrontiers.add(frontier);
                continue;
            }

            // Обычный менеджер выходит из государства.
            frontier.removeUserShared(actor);
            removedAsRegular++;
            changedFrontiers.add(frontier);
        }

        // Nothing was saved or sent at this point, so the early return leaves all data as it was.
        if (changedFrontiers.isEmpty()) {
            source.m_81352_(Component.m_237113_("§cВы не являетесь менеджером государства " + stateName));
            return 0;
        }

        // Saved before the suffix refresh, which reads the same in-memory data; packets and the
        // war sync follow after the suffixes.
        FrontiersManager.instance.saveData();

        // Обновляем суффиксы LuckPerms для всех затронутых пользователей.
        for (SettingsUser affectedUser : affectedLuckPermsPlayers.values()) {
            refreshManagerSuffix(source, affectedUser);
        }

        for (FrontierData frontier : changedFrontiers) {
            PacketHandler.sendToAll(new PacketFrontierUpdated(frontier), source.m_81377_());
        }

        FrontiersManager.instance.syncWarsToAllPlayers(source.m_81377_());

        // Copied into final locals because the counters are reassigned in the loop and the message
        // lambda needs effectively final values.
        int finalRemovedAsRegular = removedAsRegular;
        int finalRemovedAsMainManagerTerritories = removedAsMainManagerTerritories;
        source.m_288197_(() -> Component.m_237113_(
                "§aВы вышли из государства " + stateName +
                        ". Покинуто регионов: " + finalRemovedAsRegular +
                        ". Отсоединено регионов: " + finalRemovedAsMainManagerTerritories
        ), false);

        return 1;
    } catch (Exception e) {
        source.m_81352_(Component.m_237113_("§cОшибка выхода из государства: " + e.getMessage()));
        return 0;
    }
}

}
