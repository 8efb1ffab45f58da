package com.telbevo.ems.domain;

/**
 * What an input element does to the license it belongs to.
 */
public enum ActionValue {
    ADD, SET, SUB
}
