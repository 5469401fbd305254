// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.server.core.plugin;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/** A plug-in's or asset pack's manifest.json. */
public final class PluginManifest {

    @SerializedName("Group")
    private String group;
    @SerializedName("Name")
    private String name;
    @SerializedName("Main")
    private String main;
    @SerializedName("IncludesAssetPack")
    private boolean includesAssetPack;

    public static PluginManifest fromJson(String json) {
        return new Gson().fromJson(json, PluginManifest.class);
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public boolean includesAssetPack() {
        return includesAssetPack;
    }
}
