package com.telbevo.ems.domain;

/**
 * The rehost values a REHOST_ALLOWED attribute lists.
 */
public enum Rehost {
    ENABLE, DISABLE
}
