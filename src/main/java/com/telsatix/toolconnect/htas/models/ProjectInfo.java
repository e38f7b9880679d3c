package com.telsatix.toolconnect.htas.models;

/**
 * A group (folder) of saved measurements and photo markups, a row of the groups table.
 */
public class ProjectInfo {
    public String id;
    public String name;

    public ProjectInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getGroupName() {
        return name;
    }
}
