/*
 * Read-only record of one route segment: its type, action, duration, line, bus and list of nodes.
 * It has no setters or constructor, so only code that writes private fields directly can fill it.
 * getNodes hands out the list itself, not a copy.
 */
package com.ralvanex.mobiett.models.How2Go;

import java.util.ArrayList;

public class How2GoPartionPathPartionSecond {

    private String type;
    private String action;
    private int duration;
    private String line;
    private String bus;
    private ArrayList<How2GoNodes> nodes;

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public int getDuration() {
        return duration;
    }

    public ArrayList<How2GoNodes> getNodes() {
        return nodes;
    }

    public String getBus() {
        return bus;
    }

    public String getLine() {
        return line;
    }
}
