package com.telbevo.ems.service.generator.model;

/**
 * A revocation ticket of a network license, listed in a LicenseRevocationInput.
 */
public class NetworkRevocationTicket {
}
