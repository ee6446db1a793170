// Stand-in for the Paper server API: what a plug-in's plugin.yml says about it.
package io.papermc.paper.plugin.configuration;

public class PluginMeta {
    private final String name, version, mainClass;

    public PluginMeta(String name, String version, String mainClass) {
        this.name = name;
        this.version = version;
        this.mainClass = mainClass;
    }

    public String getName() { return name; }

    public String getVersion() { return version; }

    public String getMainClass() { return mainClass; }
}
