package com.telbevo.ems.service;

/**
 * For generating primarykeys.
 */
public interface PkidGenerator {
    /**
     * Generates unique id.
     *@return Unique id
     */
    String generateID(Object[] params);
}
