/*
 * Mod entry point whose constructor subscribes a Forge event bus listener, so each command
 * registration event adds the MVCommands tree to that event's dispatcher; it also exposes the mod
 * id and a shared logger.
 */
package com.peltaro.mvforge;

import com.peltaro.mvforge.command.MVCommands;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod(MultiverseForge.MOD_ID)
public final class MultiverseForge {
    public static final String MOD_ID = "mvforge";
    public static final Logger LOGGER = LogUtils.getLogger();

    public MultiverseForge() {
        MinecraftForge.EVENT_BUS.addListener(this::onRegisterCommands);
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        MVCommands.register(event.getDispatcher());
    }
}
