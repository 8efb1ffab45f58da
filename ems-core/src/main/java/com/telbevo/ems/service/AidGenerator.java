package com.telbevo.ems.service;

/**
 * Generates unique identifiers namely aids
 */
public interface AidGenerator {
    /**
     * Generates aid
     *@return unique aid
     */
    String generateAID(Object[] params);
}
