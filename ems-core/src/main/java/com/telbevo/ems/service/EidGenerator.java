package com.telbevo.ems.service;

import java.util.Map;

/**
 * For generating entity ids.
 */
public interface EidGenerator {

    /**
     * Generates unique id.
     *
     * @return Unique id
     */
    String generateID(Object[] params);

    /**
     * This method should generate a new EID for which the table record 
     * will be created once the current transaction is committed.
     * If no new eid generatoin is required within the on commit hook then the methdo should return empty string
     */
    String getNewEIDOnCommit(Map param);

}
