/*
 * Holds the world table that MVWorldManager loads from and saves to worlds.json through Gson, as
 * plain public fields, with entries keyed by world id string and kept in key order by a TreeMap.
 */
package com.peltaro.mvforge.world;

import java.util.Map;
import java.util.TreeMap;

public final class MVWorldConfig {
    public int configVersion = 1;
    public Map<String, ManagedWorld> worlds = new TreeMap<>();

    public static final class ManagedWorld {
        public String id;
        public String alias;
        public String environment = "normal";
        public boolean createdByMvForge;
        public boolean pendingRestart;
        public String requestedSeed;

        // Custom spawn; unset (null) means the level's vanilla spawn is used.
        public Double spawnX;
        public Double spawnY;
        public Double spawnZ;
        public Float spawnYaw;
        public Float spawnPitch;

        /**
         * A null or blank alias, such as " ", falls back to the id.
         */
        public String displayName() {
            return alias == null || alias.isBlank() ? id : alias;
        }

        public boolean hasCustomSpawn() {
            return spawnX != null && spawnY != null && spawnZ != null;
        }
    }
}
