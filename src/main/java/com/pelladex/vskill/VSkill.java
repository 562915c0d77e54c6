/*
 * Runs a Bukkit skill plugin that keeps, for each online player, a level and exp pair in each of
 * seven skills, and saves those pairs to and loads them from a MongoDB collection. On enable it
 * copies the default config and message files, reads per-block, per-entity and per-item exp tables
 * from config.yml, and registers the /skill command and five event listeners. Each of them gets
 * this instance and reaches the tables and player pairs through its getters and setters. Player
 * data is loaded and saved on async tasks that lock the collection. Reads and writes of the player
 * maps can therefore happen on different threads.
 */
package com.pelladex.vskill;

import com.pelladex.vmongodb.VMongoDB;
import com.pelladex.vmongodb.shaded.com.mongodb.client.MongoCollection;
import com.pelladex.vmongodb.shaded.com.mongodb.client.MongoDatabase;
import com.pelladex.vmongodb.shaded.com.mongodb.client.model.UpdateOptions;
import com.pelladex.vmongodb.shaded.org.bson.Document;
import com.pelladex.vskill.command.SkillCommand;
import com.pelladex.vskill.listener.BlockBreakEventListener;
import com.pelladex.vskill.listener.EntityDamageByEntityEventListener;
import com.pelladex.vskill.listener.PlayerFishEventListener;
import com.pelladex.vskill.listener.PlayerJoinEventListener;
import com.pelladex.vskill.listener.PlayerQuitEventListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class VSkill extends JavaPlugin {

    private VMongoDB vMongoDB;

    private MongoDatabase db;

    private MongoCollection<Document> collection;
    /**
     * Holds the messages file for the configured language and is replaced on each reload, so
     * getConfigMessage reads whichever language was loaded last.
     */
    private FileConfiguration messageCfg = null;
    /**
     * Cache of chosen config values keyed by their config path, filled by loadConfigData and read
     * through the typed getters below.
     */
    private Map<String, Object> cfgValues;
    /**
     * Each value is a two-element array, index 0 the level and index 1 the exp. The same layout
     * holds for the six skill maps that follow.
     */
    private Map<UUID, int[]> playerMiningLevelAndExp;
    private Map<UUID, int[]> playerExcavationLevelAndExp;
    private Map<UUID, int[]> playerWoodCuttingLevelAndExp;
    private Map<UUID, int[]> playerSwordFightingLevelAndExp;
    private Map<UUID, int[]> playerAxeFightingLevelAndExp;
    private Map<UUID, int[]> playerHuntLevelAndExp;
    private Map<UUID, int[]> playerFishingLevelAndExp;
    /**
     * Exp granted per material, filled from config by loadConfigData. The next five maps work the
     * same way for their own skills.
     */
    private Map<Material, Integer> miningExpByBlock;
    private Map<Material, Integer> excavationExpByBlock;
    private Map<Material, Integer> woodCuttingExpByBlock;
    private Map<Material, Integer> fightingExpBySword;
    private Map<Material, Integer> fightingExpByAxe;
    private Map<EntityType, Integer> huntExpByAnimal;
    private Map<Material, Integer> fishingExpByFish;

    @Override
    public void onEnable() {
        // The player maps are concurrent because async load and save tasks write and read them
        // while listeners use them on the server thread.
        cfgValues = new HashMap<>();
        playerMiningLevelAndExp = new ConcurrentHashMap<>();
        playerExcavationLevelAndExp = new ConcurrentHashMap<>();
        playerWoodCuttingLevelAndExp = new ConcurrentHashMap<>();
        playerSwordFightingLevelAndExp = new ConcurrentHashMap<>();
        playerAxeFightingLevelAndExp = new ConcurrentHashMap<>();
        playerHuntLevelAndExp = new ConcurrentHashMap<>();
        playerFishingLevelAndExp = new ConcurrentHashMap<>();
        miningExpByBlock = new HashMap<>();
        excavationExpByBlock = new HashMap<>();
        woodCuttingExpByBlock = new HashMap<>();
        fightingExpBySword = new HashMap<>();
        fightingExpByAxe = new HashMap<>();
        huntExpByAnimal = new HashMap<>();
        fishingExpByFish = new HashMap<>();

        // Files must be in place and messages loaded before loadConfigData reads the config and
        // before any listener or command can ask for a message.
        setupConfigFiles();

        loadConfigData();

        // Bukkit returns a command object here only if "skill" is declared in the plugin
        // descriptor.
        getCommand("skill").setExecutor(new SkillCommand(this));

        getServer().getPluginManager().registerEvents(new PlayerJoinEventListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerQuitEventListener(this), this);
        getServer().getPluginManager().registerEvents(new BlockBreakEventListener(this), this);
        getServer().getPluginManager().registerEvents(new EntityDamageByEntityEventListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerFishEventListener(this), this);

        // A null instance leaves db and collection null and only logs a warning, so the plugin
        // still enables without storage.
        vMongoDB = VMongoDB.getInstance();
        if (vMongoDB != null) {
            db = vMongoDB.getDatabase();

            // Every player document lives in this one collection, keyed by the player's UUID
            // string.
            collection = db.getCollection("vskill_levels");
        } else {
            getLogger().warning("VMongoDB plugin not found!");
        }
    }

    private void setupConfigFiles() {
        // Copies config.yml out of the jar only when it does not exist yet, so server edits are
        // kept.
        saveDefaultConfig();

        // Both bundled language files are copied on first run even if only one is selected, so
        // admins can switch language without a restart from scratch.
        String[] languages = {"en_US.yml", "pt_BR.yml"};
        for (String filename : languages) {
            saveResourceFile(filename, "messages/" + filename);
        }

        loadMessageConfig();
    }

    private void saveResourceFile(String filename, String resourcePath) {
        File dir = new File(getDataFolder(), "messages");

        if (!dir.exists()) {
            dir.mkdirs();
        }

        File resourceFile = new File(dir, filename);

        // Copying only when the file is absent (replace false) keeps any translations the admin
        // has edited.
        if (!resourceFile.exists()) {
            saveResource(resourcePath, false);
        }
    }

    private void loadMessageConfig() {
        // The language code picks the file name, for example "pt_BR" reads messages/pt_BR.yml, and
        // it falls back to "en_US" when the key is missing.
        String language = getConfig().getString("language", "en_US");
        File messageFile = new File(getDataFolder(), "messages/" + language + ".yml");

        // A selected language whose file is absent is copied from the jar's messages folder before
        // loading.
        if (!messageFile.exists()) {
            messageFile.getParentFile().mkdirs();
            saveResource("messages/" + language + ".yml", false);
        }

        // Loading replaces the previous messageCfg object, which is how reloadMessageConfig takes
        // effect.
        messageCfg = YamlConfiguration.loadConfiguration(messageFile);
        updateMessageConfig(messageCfg, messageFile);
    }

    private void updateMessageConfig(FileConfiguration messageCfg, File messageFile) {
        boolean changed = false;

        // Only keys that are missing get their default text, so values already in the file are
        // never overwritten.
        if (!messageCfg.isSet("example")) {
            messageCfg.set("example", "Welcome to the server, %player%!");
            changed = true;
        }

        // The file is rewritten only when a key was added. A save failure is logged and the
        // in-memory default still applies.
        if (changed) {
            try {
                messageCfg.save(messageFile);
            } catch (IOException e) {
                getLogger().warning("Could not save the messages file: " + messageFile.toString());
                e.printStackTrace();
            }
        }
    }

    public String getConfigMessage(String path) {
        // Turns ampersand colour codes into the section sign Minecraft uses, for example "&aHello"
        // becomes "§aHello".
        return messageCfg.getString(path).replaceAll("&", "§");
    }

    public void reloadMessageConfig() {
        loadMessageConfig();
    }

    public String parseBlockNameToConfig(String blockName) {
        // Lower-cases a name, for example "OAK_LOG" becomes "oak_log". The exp loaders upper-case
        // names again, so the config may use either case.
        return blockName.toLowerCase();
    }

    public void loadConfigData() {
        getLogger().info("Loading config data...");

        FileConfiguration cfg = getConfig();

        // Stores whatever type YAML produced, or null when the key is absent. The typed getters
        // then return their default for a null or a type that does not match.
        setConfigValue("fish.maxWeight", cfg.get("fish.maxWeight"));

        loadSkillExp("exp.mining", miningExpByBlock);
        loadSkillExp("exp.excavation", excavationExpByBlock);
        loadSkillExp("exp.wood_cutting", woodCuttingExpByBlock);
        loadSkillExp("exp.fighting.sword", fightingExpBySword);
        loadSkillExp("exp.fighting.axe", fightingExpByAxe);
        loadSkillExpByEntityType("exp.hunt", huntExpByAnimal);
        loadSkillExp("exp.fishing", fishingExpByFish);

        getLogger().info("Config data loaded.");
    }

    // Each list entry maps a material name to the exp it grants
    private void loadSkillExp(String path, Map<Material, Integer> expMap) {
        FileConfiguration cfg = getConfig();
        // getMapList gives an empty list when the path is missing, leaving the map unchanged. Each
        // list item such as "- stone: 5" is a one-entry map.
        List<Map<?, ?>> skillExpList = cfg.getMapList(path);

        for (Map<?, ?> entry : skillExpList) {
            for (Map.Entry<?, ?> e : entry.entrySet()) {
                String materialName = (String) e.getKey();
                // Keys must be strings and values whole numbers. Any other type makes the cast
                // throw and stops the rest of the load.
                int xp = (Integer) e.getValue();

                // Names are upper-cased before lookup, so "stone" resolves to STONE. An unknown
                // name is skipped with a warning and does not stop the other entries.
                Material material = Material.getMaterial(materialName.toUpperCase());
                if (material != null) {
                    // A material listed twice keeps the exp of its last entry, because put
                    // overwrites.
                    expMap.put(material, xp);
                } else {
                    getLogger().warning("Invalid material in config: '" + path + "': " + materialName.toUpperCase());
                }
            }
        }
    }

    private void loadSkillExpByEntityType(String path, Map<EntityType, Integer> expMap) {
        FileConfiguration cfg = getConfig();
        List<Map<?, ?>> skillExpList = cfg.getMapList(path);

        for (Map<?, ?> entry : skillExpList) {
            for (Map.Entry<?, ?> e : entry.entrySet()) {
                String entityName = (String) e.getKey();
                int xp = (Integer) e.getValue();

                // Resolves the upper-cased name through EntityType.fromName. A null result is
                // skipped with a warning, as for materials.
                EntityType entity = EntityType.fromName(entityName.toUpperCase());
                if (entity != null) {
                    expMap.put(entity, xp);
                } else {
                    getLogger().warning("Invalid entity in config: '" + path + "': " + entityName.toUpperCase());
                }
            }
        }
    }

    // Required exp grows geometrically with the level
    public int getRequiredExpToNextLevel(int playerLevel) {
        int baseXP = 300;
        double ratio = 1.1;

        // The cast truncates toward zero: level 1 gives 300, level 2 gives 330, level 3 gives 363
        // and level 5 gives 439. Level 0 gives 300 / 1.1, truncated to 272.
        return (int) (baseXP * Math.pow(ratio, playerLevel - 1));
    }

    public int[] getPlayerMiningLevelAndExp(UUID playerId) {
        // A known player gets the stored array itself, so writing into it changes the cached
        // values. An unknown player gets a fresh {0, 0} that is not stored, so writes to it are
        // lost.
        return playerMiningLevelAndExp.getOrDefault(playerId, new int[]{0, 0});
    }

    public int[] getPlayerExcavationLevelAndExp(UUID playerId) {
        return playerExcavationLevelAndExp.getOrDefault(playerId, new int[]{0, 0});
    }

    public int[] getPlayerWoodCuttingLevelAndExp(UUID playerId) {
        return playerWoodCuttingLevelAndExp.getOrDefault(playerId, new int[]{0, 0});
    }

    public int[] getPlayerFishingLevelAndExp(UUID playerId) {
        return playerFishingLevelAndExp.getOrDefault(playerId, new int[]{0, 0});
    }

    public int[] getPlayerHuntLevelAndExp(UUID playerId) {
        return playerHuntLevelAndExp.getOrDefault(playerId, new int[]{0, 0});
    }

    public int[] getPlayerSwordFightingLevelAndExp(UUID playerId) {
        return playerSwordFightingLevelAndExp.getOrDefault(playerId, new int[]{0, 0});
    }

    public int[] getPlayerAxeFightingLevelAndExp(UUID playerId) {
        return playerAxeFightingLevelAndExp.getOrDefault(playerId, new int[]{0, 0});
    }

    public void setPlayerMiningLevel(UUID playerId, int level, int exp) {
        // Each setter stores a new array, so an array a caller got earlier is no longer the one in
        // the map.
        int[] levelAndExp = {level, exp};

        playerMiningLevelAndExp.put(playerId, levelAndExp);
    }

    public void setPlayerExcavationLevel(UUID playerId, int level, int exp) {
        int[] levelAndExp = {level, exp};

        playerExcavationLevelAndExp.put(playerId, levelAndExp);
    }

    public void setPlayerWoodCuttingLevel(UUID playerId, int level, int exp) {
        int[] levelAndExp = {level, exp};

        playerWoodCuttingLevelAndExp.put(playerId, levelAndExp);
    }

    public void setPlayerFishingLevel(UUID playerId, int level, int exp) {
        int[] levelAndExp = {level, exp};

        playerFishingLevelAndExp.put(playerId, levelAndExp);
    }

    public void setPlayerHuntLevel(UUID playerId, int level, int exp) {
        int[] levelAndExp = {level, exp};

        playerHuntLevelAndExp.put(playerId, levelAndExp);
    }

    public void setPlayerSwordFighting(UUID playerId, int level, int exp) {
        int[] levelAndExp = {level, exp};

        playerSwordFightingLevelAndExp.put(playerId, levelAndExp);
    }

    public void setPlayerAxeFighting(UUID playerId, int level, int exp) {
        int[] levelAndExp = {level, exp};

        playerAxeFightingLevelAndExp.put(playerId, levelAndExp);
    }

    public void loadPlayerData(UUID playerId) {
        new BukkitRunnable() {
            @Override
            public void run() {
                // Locking the collection makes a load wait for any save-and-clear of the same
                // player that is in progress, so it sees the saved values.
                synchronized (collection) {
                    Document filter = new Document("_id", playerId.toString());
                    Document playerDocument = collection.find(filter).first();

                    // A player with no document keeps no map entries, and every getter then
                    // reports level 0 with 0 exp.
                    if (playerDocument == null) return;

                    int miningLevel = playerDocument.getInteger("miningLevel");
                    int miningExp = playerDocument.getInteger("miningExp");

                    setPlayerMiningLevel(playerId, miningLevel, miningExp);
                    // Every skill except mining is read with a default of 0, so a document that
                    // lacks those fields still loads.
                    setPlayerExcavationLevel(playerId, playerDocument.getInteger("excavationLevel", 0), playerDocument.getInteger("excavationExp", 0));
                    setPlayerWoodCuttingLevel(playerId, playerDocument.getInteger("woodCuttingLevel", 0), playerDocument.getInteger("woodCuttingExp", 0));
                    setPlayerFishingLevel(playerId, playerDocument.getInteger("fishingLevel", 0), playerDocument.getInteger("fishingExp", 0));
                    setPlayerHuntLevel(playerId, playerDocument.getInteger("huntLevel", 0), playerDocument.getInteger("huntExp", 0));
                    setPlayerSwordFighting(playerId, playerDocument.getInteger("swordFightingLevel", 0), playerDocument.getInteger("swordFightingExp", 0));
                    setPlayerAxeFighting(playerId, playerDocument.getInteger("axeFightingLevel", 0), playerDocument.getInteger("axeFightingExp", 0));
                }
            }
        }.runTaskAsynchronously(this);
    }

    /**
     * Values are read inside the async task, so whatever the maps hold when the task runs is what
     * gets saved. When clearAfterSave is true the entries are removed only after updateOne
     * returns. The save and the clear hold the collection, as a load does, so a player who rejoins
     * meanwhile is loaded from what was saved and is not cleared.
     */
    public void persistPlayerData(UUID playerId, boolean clearAfterSave) {
        new BukkitRunnable() {
            @Override
            public void run() {
                // Runs off the server thread, so these getters see whatever listeners have written
                // up to the moment the task runs.
                int[] miningLevelAndExp = getPlayerMiningLevelAndExp(playerId);
                int miningLevel = miningLevelAndExp[0];
                int miningExp = miningLevelAndExp[1];

                int[] excavationLevelAndExp = getPlayerExcavationLevelAndExp(playerId);
                int excavationLevel = excavationLevelAndExp[0];
                int excavationExp = excavationLevelAndExp[1];

                int[] woodCuttingLevelAndExp = getPlayerWoodCuttingLevelAndExp(playerId);
                int woodCuttingLevel = woodCuttingLevelAndExp[0];
                int woodCuttingExp = woodCuttingLevelAndExp[1];

                int[] fishingLevelAndExp = getPlayerFishingLevelAndExp(playerId);
                int fishingLevel = fishingLevelAndExp[0];
                int fishingExp = fishingLevelAndExp[1];

                int[] huntLevelAndExp = getPlayerHuntLevelAndExp(playerId);
                int huntLevel = huntLevelAndExp[0];
                int huntExp = huntLevelAndExp[1];

                int[] swordFightingLevelAndExp = getPlayerSwordFightingLevelAndExp(playerId);
                int swordFightingLevel = swordFightingLevelAndExp[0];
                int swordFightingExp = swordFightingLevelAndExp[1];

                int[] axeFightingLevelAndExp = getPlayerAxeFightingLevelAndExp(playerId);
                int axeFightingLevel = axeFightingLevelAndExp[0];
                int axeFightingExp = axeFightingLevelAndExp[1];

                // The same "_id" form as the load filter, so the upsert writes the document the
                // next load will find.
                Document filter = new Document("_id", playerId.toString());
                // $set changes only these fourteen fields, so any other fields already in the
                // document are left as they are.
                Document update = new Document("$set", new Document()
                    .append("miningLevel", miningLevel)
                        .append("miningExp", miningExp)
                        .append("excavationLevel", excavationLevel)
                        .append("excavationExp", excavationExp)
                        .append("woodCuttingLevel", woodCuttingLevel)
                        .append("woodCuttingExp", woodCuttingExp)
                        .append("fishingLevel", fishingLevel)
                        .append("fishingExp", fishingExp)
                        .append("huntLevel", huntLevel)
                        .append("huntExp", huntExp)
                        .append("swordFightingLevel", swordFightingLevel)
                        .append("swordFightingExp", swordFightingExp)
                        .append("axeFightingLevel", axeFightingLevel)
                        .append("axeFightingExp", axeFightingExp)
                );

                synchronized (collection) {
                    // With upsert a player without a document gets a new one, and an existing one
                    // is updated in place.
                    collection.updateOne(filter, update, new UpdateOptions().upsert(true));

                    if (clearAfterSave) {
                        // Runs on the async thread while still holding the lock, so a load waiting
                        // on the lock runs only after the entries are gone and fills them again
                        // from the saved document.
                        clearPlayerData(playerId);
                    }
                }
            }
        }.runTaskAsynchronously(this);
    }

    public void clearPlayerData(UUID playerId) {
        // Removing the entries makes the getters report {0, 0} for this player until the next
        // load.
        playerMiningLevelAndExp.remove(playerId);
        playerExcavationLevelAndExp.remove(playerId);
        playerWoodCuttingLevelAndExp.remove(playerId);
        playerFishingLevelAndExp.remove(playerId);
        playerHuntLevelAndExp.remove(playerId);
        playerSwordFightingLevelAndExp.remove(playerId);
        playerAxeFightingLevelAndExp.remove(playerId);
    }

    public Map<Material, Integer> getMiningExpByBlock() {
        // Returns the live map, not a copy, so callers see values loaded by later loadConfigData
        // calls.
        return miningExpByBlock;
    }

    public Map<Material, Integer> getExcavationExpByBlock() {
        return excavationExpByBlock;
    }

    public Map<Material, Integer> getWoodCuttingExpByBlock() {
        return woodCuttingExpByBlock;
    }

    public Map<Material, Integer> getFightingExpBySword() {
        return fightingExpBySword;
    }

    public Map<Material, Integer> getFightingExpByAxe() {
        return fightingExpByAxe;
    }

    public Map<EntityType, Integer> getHuntExpByAnimal() {
        return huntExpByAnimal;
    }

    public Map<Material, Integer> getFishingExpByFish() {
        return fishingExpByFish;
    }

    public Object getConfigValue(String path, Object defaultValue) {
        // Returns null, not the default, when the path was stored with a null value, because
        // getOrDefault only falls back for absent keys.
        return cfgValues.getOrDefault(path, defaultValue);
    }

    public void setConfigValue(String path, Object value) {
        cfgValues.put(path, value);
    }

    public String getStringConfigValue(String path, String defaultValue) {
        Object value = getConfigValue(path, defaultValue);
        // A missing path, a null value or a value of another type all yield defaultValue.
        return value instanceof String ? (String) value : defaultValue;
    }

    public Integer getIntConfigValue(String path, Integer defaultValue) {
        Object value = getConfigValue(path, defaultValue);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public Double getDoubleConfigValue(String path, Double defaultValue) {
        Object value = getConfigValue(path, defaultValue);
        // A whole number in YAML is read as an Integer, so for example "maxWeight: 10" yields
        // defaultValue here, while "10.0" yields 10.0.
        return value instanceof Double ? (Double) value : defaultValue;
    }

    public <T> List<T> getListConfigValue(String path, List<T> defaultValue) {
        Object value = getConfigValue(path, defaultValue);
        // The cast is unchecked: the list elements are not checked against T, so a wrong element
        // type only fails when a caller reads it.
        return value instanceof List ? (List<T>) value : defaultValue;
    }
}
