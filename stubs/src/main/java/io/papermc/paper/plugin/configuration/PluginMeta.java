// Stand-in for the Paper server API: what a plug-in's plugin.yml says about it.
package io.papermc.paper.plugin.configuration;

import java.util.List;

public class PluginMeta {
    private final String name, version, mainClass;
    private final List<String> libraries;

    public PluginMeta(String name, String version, String mainClass, List<String> libraries) {
        this.name = name;
        this.version = version;
        this.mainClass = mainClass;
        this.libraries = libraries;
    }

    public String getName() { return name; }

    public String getVersion() { return version; }

    public String getMainClass() { return mainClass; }

    public List<String> getLibraries() { return libraries; }
}
