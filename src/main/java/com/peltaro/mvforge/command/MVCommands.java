/*
 * Builds the Brigadier command trees for /mv and the /mvtp shortcut, and turns each executed node
 * into a call on the per-server MVWorldManager, reporting the outcome back to the command source.
 * Handlers that need world data fetch the manager again from the source's server, so this class
 * keeps no state between calls. World arguments are plain words whose suggestions come from the
 * manager's world names, and the manager's find and levelFor decide how a typed name maps to a
 * registered entry or a loaded level. Every teleport, including /mv spawn, goes through
 * teleportOther, which picks a target position and then moves the player within or across
 * dimensions. Most handlers return 0 after reporting a failure and 1 on success; list returns its
 * world count and gamerule passes through the vanilla command's result.
 */
package com.peltaro.mvforge.command;

import com.peltaro.mvforge.world.MVWorldConfig;
import com.peltaro.mvforge.world.MVWorldManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.Locale;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.util.ITeleporter;

public final class MVCommands {
    private MVCommands() {
    }

    /**
     * Registers two roots: the full /mv tree and /mvtp, which repeats the tp branch. The
     * requirement sits on each root literal, so every subcommand beneath it is unreachable for
     * sources that fail it. Optional trailing arguments are built by giving both the shorter node
     * and its child an executes; for example, create without a seed passes null, and import
     * without an alias passes null.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Under tp there are two children: a lone world moves the caller, while a player followed
        // by a world moves that player instead.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("mv")
                .requires(source -> source.m_6761_(2))
                .executes(ctx -> help(ctx.getSource()))
                .then(Commands.m_82127_("help").executes(ctx -> help(ctx.getSource())))
                .then(Commands.m_82127_("list").executes(ctx -> list(ctx.getSource())))
                .then(Commands.m_82127_("where").executes(ctx -> where(ctx.getSource())))
                .then(Commands.m_82127_("info")
                        .then(worldArgument("world")
                                .executes(ctx -> info(ctx.getSource(), StringArgumentType.getString(ctx, "world")))))
                .then(Commands.m_82127_("tp")
                        .then(worldArgument("world")
                                .executes(ctx -> teleportSelf(ctx.getSource(), StringArgumentType.getString(ctx, "world"))))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(worldArgument("world")
                                        .executes(ctx -> teleportOther(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"),
                                                StringArgumentType.getString(ctx, "world"))))))
                .then(Commands.m_82127_("spawn")
                        .executes(ctx -> spawn(ctx.getSource(), null))
                        .then(worldArgument("world")
                                .executes(ctx -> spawn(ctx.getSource(), StringArgumentType.getString(ctx, "world")))))
                .then(Commands.m_82127_("setspawn").executes(ctx -> setSpawn(ctx.getSource())))
                .then(Commands.m_82127_("create")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .then(Commands.m_82129_("environment", StringArgumentType.word())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider.m_82967_(
                                                new String[]{"normal", "flat", "nether", "the_end"}, builder))
                                        .executes(ctx -> create(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "name"),
                                                StringArgumentType.getString(ctx, "environment"),
                                                null))
                                        .then(Commands.m_82129_("seed", StringArgumentType.word())
                                                .executes(ctx -> create(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "name"),
                                                        StringArgumentType.getString(ctx, "environment"),
                                                        StringArgumentType.getString(ctx, "seed"))))))
                        )
                .then(Commands.m_82127_("import")
                        .then(Commands.m_82129_("dimension", StringArgumentType.word())
                                .executes(ctx -> importDimension(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "dimension"),
                                        null))
                                .then(Commands.m_82129_("alias", StringArgumentType.word())
                                        .executes(ctx -> importDimension(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "dimension"),
                                                StringArgumentType.getString(ctx, "alias"))))))
                .then(Commands.m_82127_("alias")
                        .then(worldArgument("world")
                                .then(Commands.m_82129_("alias", StringArgumentType.word())
                                        .executes(ctx -> alias(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "world"),
                                                StringArgumentType.getString(ctx, "alias"))))))
                .then(Commands.m_82127_("remove")
                        .then(worldArgument("world")
                                .executes(ctx -> remove(ctx.getSource(), StringArgumentType.getString(ctx, "world"), false))
                                .then(Commands.m_82127_("delete_json")
                                        .executes(ctx -> remove(ctx.getSource(), StringArgumentType.getString(ctx, "world"), true)))))
                .then(Commands.m_82127_("gamerule")
                        .then(worldArgument("world")
                                .then(Commands.m_82129_("rule", StringArgumentType.word())
                                        .then(Commands.m_82129_("value", StringArgumentType.word())
                                                .executes(ctx -> gamerule(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "world"),
                                                        StringArgumentType.getString(ctx, "rule"),
                                                        StringArgumentType.getString(ctx, "value")))))));

        dispatcher.register(root);
        // The shortcut needs its own requires call because it is a separate root; a Brigadier node
        // without one accepts every source.
        dispatcher.register(Commands.m_82127_("mvtp")
                .requires(source -> source.m_6761_(2))
                .then(worldArgument("world")
                        .executes(ctx -> teleportSelf(ctx.getSource(), StringArgumentType.getString(ctx, "world"))))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(worldArgument("world")
                                .executes(ctx -> teleportOther(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"),
                                        StringArgumentType.getString(ctx, "world"))))));
    }

    /**
     * Shared builder for every world-name argument. Suggestions are recomputed from the manager on
     * each request, so newly created or imported worlds appear without re-registering the tree.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> worldArgument(String name) {
        return Commands.m_82129_(name, StringArgumentType.word())
                .suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(
                        MVWorldManager.get(ctx.getSource().m_81377_()).worldNames(),
                        builder));
    }

    /**
     * Also runs for a bare /mv. The usage text is a fixed string with no link to the tree built in
     * register, so it has to be edited by hand whenever a subcommand changes.
     */
    private static int help(CommandSourceStack source) {
        source.m_288197_(() -> Component.m_237113_(
                "MVForge commands: /mv list, /mv where, /mv create <name> <normal|flat|nether|the_end> [seed], /mv import <dimension> [alias], /mv tp [player] <world>, /mv spawn [world], /mv setspawn, /mv info <world>, /mv alias <world> <alias>, /mv gamerule <world> <rule> <value>, /mv remove <world> [delete_json]"),
                false);
        return 1;
    }

    /**
     * An empty registry is reported as an error and returns 0; otherwise the return value is the
     * number of entries, so three managed worlds give 3.
     */
    private static int list(CommandSourceStack source) {
        MVWorldManager manager = MVWorldManager.get(source.m_81377_());
        Collection<MVWorldConfig.ManagedWorld> worlds = manager.worlds();
        if (worlds.isEmpty()) {
            source.m_81352_(Component.m_237113_("No MVForge worlds are registered."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Managed worlds:"), false);
        for (MVWorldConfig.ManagedWorld world : worlds) {
            // Built outside the message lambda so that the supplier captures only final values.
            String pending = world.pendingRestart ? " (pending restart)" : "";
            source.m_288197_(() -> Component.m_237113_("- " + world.displayName() + " [" + world.id + "] "
                    + world.environment + pending), false);
        }
        return worlds.size();
    }

    /**
     * The player lookup can throw CommandSyntaxException, which is why this handler and every
     * other handler that acts on the caller declares it.
     */
    private static int where(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        source.m_288197_(() -> Component.m_237113_("You are in " + player.m_284548_().m_46472_().m_135782_()), false);
        return 1;
    }

    /**
     * Resolves the name through find, then checks for a loaded level separately, so an entry can
     * be registered yet show Loaded false, for example right after create while a restart is
     * pending.
     */
    private static int info(CommandSourceStack source, String worldName) {
        MVWorldManager manager = MVWorldManager.get(source.m_81377_());
        MVWorldConfig.ManagedWorld world = manager.find(worldName).orElse(null);
        if (world == null) {
            source.m_81352_(Component.m_237113_("Unknown world: " + worldName));
            return 0;
        }
        // Uses the resolved entry's id rather than the typed name, so the load check does not
        // depend on how levelFor reads the raw input.
        boolean loaded = manager.levelFor(world.id).isPresent();
        source.m_288197_(() -> Component.m_237113_("World: " + world.displayName()), false);
        source.m_288197_(() -> Component.m_237113_("ID: " + world.id), false);
        source.m_288197_(() -> Component.m_237113_("Environment: " + world.environment), false);
        source.m_288197_(() -> Component.m_237113_("Loaded: " + loaded + (world.pendingRestart ? " (pending restart)" : "")), false);
        source.m_288197_(() -> Component.m_237113_("Created by MVForge: " + world.createdByMvForge), false);
        // The spawn line appears only when a custom spawn is stored, with each coordinate rounded
        // to two decimals.
        if (world.hasCustomSpawn()) {
            source.m_288197_(() -> Component.m_237113_("Spawn: " + round(world.spawnX) + ", " + round(world.spawnY)
                    + ", " + round(world.spawnZ)), false);
        }
        return 1;
    }

    /**
     * The environment is passed through exactly as typed. The suggested values do not restrict
     * input, so an unknown environment is rejected only if createDatapackDimension rejects it. The
     * success reply asks for a restart, which matches the not-loaded error that teleportOther
     * gives until then.
     */
    private static int create(CommandSourceStack source, String name, String environment, String seed) {
        MVWorldManager.CreateResult result = MVWorldManager.get(source.m_81377_()).createDatapackDimension(name, environment, seed);
        if (!result.success()) {
            source.m_81352_(Component.m_237113_(result.message()));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Created " + result.world().displayName() + " as "
                + result.world().id + ". Restart the server, then use /mv tp " + result.world().displayName() + "."), true);
        // A supplied seed triggers an extra notice; the dimension itself is still created through
        // the same manager call.
        if (seed != null) {
            source.m_288197_(() -> Component.m_237113_("Note: Forge 1.20.1 datapack dimensions use the save's world seed; the requested seed was stored as metadata only."), false);
        }
        return 1;
    }

    /**
     * Any failure text comes from the manager's result and is shown unchanged.
     */
    private static int importDimension(CommandSourceStack source, String dimensionId, String alias) {
        MVWorldManager.ImportResult result = MVWorldManager.get(source.m_81377_()).importLoadedDimension(dimensionId, alias);
        if (!result.success()) {
            source.m_81352_(Component.m_237113_(result.message()));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Imported " + result.world().displayName() + " [" + result.world().id + "]"), true);
        return 1;
    }

    /**
     * setAlias returns only a boolean, so any false result is reported to the user as an unknown
     * world.
     */
    private static int alias(CommandSourceStack source, String worldName, String alias) {
        boolean ok = MVWorldManager.get(source.m_81377_()).setAlias(worldName, alias);
        if (!ok) {
            source.m_81352_(Component.m_237113_("Unknown world: " + worldName));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Alias set: " + worldName + " -> " + alias), true);
        return 1;
    }

    /**
     * The reply reads result.deletedJson() rather than the requested flag. A delete_json request
     * that removed nothing is therefore worded like a plain removal.
     */
    private static int remove(CommandSourceStack source, String worldName, boolean deleteJson) {
        MVWorldManager.RemoveResult result = MVWorldManager.get(source.m_81377_()).removeManagedWorld(worldName, deleteJson);
        if (!result.success()) {
            source.m_81352_(Component.m_237113_(result.message()));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Removed MVForge entry for " + result.world().displayName()
                + (result.deletedJson() ? " and deleted the generated dimension JSON." : ". World save data was not deleted.")), true);
        return 1;
    }

    /**
     * Takes no world argument: the spawn is stored for the dimension the caller is standing in,
     * keyed by its full id string, together with exact position and facing. If the manager has no
     * entry for that id, the reply suggests /mv import with that same id.
     */
    private static int setSpawn(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        String id = player.m_284548_().m_46472_().m_135782_().toString();
        boolean ok = MVWorldManager.get(source.m_81377_()).setSpawn(id, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_146908_(), player.m_146909_());
        if (!ok) {
            source.m_81352_(Component.m_237113_("This dimension is not managed yet. Run /mv import " + id));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Set spawn for " + id + " to your current position."), true);
        return 1;
    }

    /**
     * With no world argument, this targets the caller's current dimension by its full id string,
     * so it relies on find and levelFor resolving a raw id. The destination is the custom spawn if
     * one is stored, otherwise the vanilla spawn.
     */
    private static int spawn(CommandSourceStack source, String worldName) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        String target = worldName == null ? player.m_284548_().m_46472_().m_135782_().toString() : worldName;
        return teleportSelf(source, target);
    }

    /**
     * Only requires a loaded level, not a managed entry, because it calls levelFor alone; a
     * dimension that was never imported can still be targeted if levelFor resolves it.
     */
    private static int gamerule(CommandSourceStack source, String worldName, String rule, String value) {
        MVWorldManager manager = MVWorldManager.get(source.m_81377_());
        ServerLevel level = manager.levelFor(worldName).orElse(null);
        if (level == null) {
            source.m_81352_(Component.m_237113_("World is not loaded: " + worldName));
            return 0;
        }
        // Rule and value are single words joined with spaces; for example, rule doDaylightCycle
        // and value false give "gamerule doDaylightCycle false".
        String command = "gamerule " + rule + " " + value;
        // Run the vanilla gamerule command against the target level with operator permission level 4
        int result = source.m_81377_().m_129892_().m_230957_(source.m_81327_(level).m_81325_(4), command);
        source.m_288197_(() -> Component.m_237113_("Ran in " + level.m_46472_().m_135782_() + ": /" + command), true);
        // The vanilla dispatcher's result is returned unchanged, so this command succeeds or fails
        // exactly as the inner gamerule does.
        return result;
    }

    /**
     * Reuses teleportOther with the caller as the target, so both paths share one set of lookups,
     * error messages and movement logic.
     */
    private static int teleportSelf(CommandSourceStack source, String worldName) throws CommandSyntaxException {
        return teleportOther(source, source.m_81375_(), worldName);
    }

    /**
     * The entry and the level are both looked up from the typed name. The entry check runs first,
     * so an unknown name never receives the not-loaded message, and the player moves only when
     * both lookups succeed.
     */
    private static int teleportOther(CommandSourceStack source, ServerPlayer player, String worldName) {
        MVWorldManager manager = MVWorldManager.get(source.m_81377_());
        MVWorldConfig.ManagedWorld managed = manager.find(worldName).orElse(null);
        ServerLevel level = manager.levelFor(worldName).orElse(null);

        if (managed == null) {
            source.m_81352_(Component.m_237113_("Unknown world: " + worldName));
            return 0;
        }
        if (level == null) {
            source.m_81352_(Component.m_237113_("World exists in config but is not loaded yet: " + managed.id
                    + ". Restart the server if it was just created."));
            return 0;
        }

        // The position is resolved before any movement, so a failure in targetFor leaves the
        // player where they were.
        TeleportTarget target = targetFor(manager, managed, level);
        movePlayer(player, level, target.x, target.y, target.z, target.yaw, target.pitch);
        source.m_288197_(() -> Component.m_237113_("Teleported " + player.m_36316_().getName()
                + " to " + managed.displayName()), true);
        return 1;
    }

    /**
     * A stored custom spawn takes priority, with a missing yaw or pitch defaulting to 0.
     */
    private static TeleportTarget targetFor(MVWorldManager manager, MVWorldConfig.ManagedWorld world, ServerLevel level) {
        if (world.hasCustomSpawn()) {
            return new TeleportTarget(world.spawnX, world.spawnY, world.spawnZ,
                    world.spawnYaw == null ? 0.0F : world.spawnYaw,
                    world.spawnPitch == null ? 0.0F : world.spawnPitch);
        }
        // Fall back to the level's vanilla spawn, centred on the block and one block above it
        BlockPos spawn = manager.vanillaSpawn(level);
        // For example, a vanilla spawn at block 10, 64, -3 gives a target of 10.5, 65.0, -2.5,
        // with pitch 0.
        return new TeleportTarget(spawn.m_123341_() + 0.5, spawn.m_123342_() + 1.0, spawn.m_123343_() + 0.5, level.m_220361_(), 0.0F);
    }

    /**
     * Chooses between an in-place move and changeDimension. Both branches apply the same f_8906_
     * move call and zero f_19789_, so the player ends in the same state whichever path is taken.
     */
    private static void movePlayer(ServerPlayer player, ServerLevel destination, double x, double y, double z, float yaw, float pitch) {
        // Compared by reference with the level returned by levelFor, so this branch runs only when
        // that lookup yields the very instance the player is in.
        if (player.m_284548_() == destination) {
            player.f_8906_.m_9774_(x, y, z, yaw, pitch);
            player.f_19789_ = 0.0F;
            return;
        }

        // Cross-dimension move: place the player at the exact target instead of using portal logic
        player.changeDimension(destination, new ITeleporter() {
            @Override
            public Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float entityYaw, Function<Boolean, Entity> repositionEntity) {
                // Position is applied to the entity returned by repositionEntity, which is the one
                // that changeDimension carries on with, rather than to the reference held before
                // the move.
                Entity moved = repositionEntity.apply(false);
                moved.m_7678_(x, y, z, yaw, pitch);
                moved.f_19789_ = 0.0F;
                // Repeats the player-specific move call from the same-level branch, so a
                // cross-dimension teleport lands the player on the exact target as well.
                if (moved instanceof ServerPlayer serverPlayer) {
                    serverPlayer.f_8906_.m_9774_(x, y, z, yaw, pitch);
                }
                return moved;
            }
        });
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the server locale; for example,
     * 12.3456 becomes "12.35".
     */
    private static String round(double number) {
        return String.format(Locale.ROOT, "%.2f", number);
    }

    /**
     * Immutable bundle of position and facing handed from targetFor to movePlayer; yaw and pitch
     * are floats to match the movement calls that consume them.
     */
    private record TeleportTarget(double x, double y, double z, float yaw, float pitch) {
    }
}
