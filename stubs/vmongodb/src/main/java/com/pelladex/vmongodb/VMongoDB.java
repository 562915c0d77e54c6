// Stand-in for the VMongoDB plug-in: an in-memory MongoDB-compatible server on 127.0.0.1 and a driver client connected to it.
package com.pelladex.vmongodb;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import org.bukkit.plugin.java.JavaPlugin;

public class VMongoDB extends JavaPlugin {

    private static VMongoDB instance;

    private MongoServer server;
    private MongoClient client;

    /** The enabled instance; null before it is enabled and after it is disabled. */
    public static VMongoDB getInstance() {
        return instance;
    }

    public MongoDatabase getDatabase() {
        return client.getDatabase("vmongodb");
    }

    @Override
    public void onEnable() {
        server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 0);
        client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        instance = this;
    }

    @Override
    public void onDisable() {
        instance = null;
        client.close();
        server.shutdownNow();
    }
}
