package com.telbevo.ems.service.generator.model;

/**
 * Marks the input objects that a license generator request can carry besides its input XML.
 */
public interface LicenseGeneratorInput {
}
