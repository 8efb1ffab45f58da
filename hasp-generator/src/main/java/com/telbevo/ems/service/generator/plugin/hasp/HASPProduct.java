package com.telbevo.ems.service.generator.plugin.hasp;

/**
 * The product element of a HASPLicenseTemplate.
 */
public class HASPProduct {
}
