package com.tormevo.sanctuary.lm.sui.wizard;

/**
 *  This interface denotes a component that may be unavailable due to conditions in the environment.
 *
 */
public interface Availability {

    /**
     * Method for checking whether or not this component is available.
     *
     * @return true if this component can be enabled
     */
    boolean isAvailable();

}
