/*
 * Maps each contract status to a fixed integer code and back; valueOf(int) scans all constants and
 * returns null for a code no constant carries, such as 5.
 */
package com.telbevo.ems.service.generator;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ContractStatus")
public enum ContractStatus {
	ENABLE(0), DISABLE(1), REVOKE(2);
	
	private int type;
	private ContractStatus(int type) {
		this.type = type;
	}
	
	public static ContractStatus valueOf(int status) {
		for(ContractStatus cs: values()) {
			if(cs.getType() == status) {
				return cs;
			}
		}
		return null;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
