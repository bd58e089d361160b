/*
 * Wraps one double value, read through getData; there is no setter.
 */
package com.ralvanex.mobiett.models.oldModels;

public class DutyCycle {

    private double Data;

    public double getData() {
        return Data;
    }
}
