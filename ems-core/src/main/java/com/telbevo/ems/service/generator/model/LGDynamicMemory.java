/*
 * JAXB maps dynamic_memory to a list of LGIsvMemory, one per isv_memory child, in document order.
 */
package com.telbevo.ems.service.generator.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The dynamic memory files of an input, one isv_memory element each.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LGDynamicMemory", propOrder = {
        "isvMemory"
})
public class LGDynamicMemory {
    // JAXB leaves this null rather than empty when no isv_memory child is present.
    @XmlElement(name = "isv_memory")
    private List<LGIsvMemory> isvMemory;

    public List<LGIsvMemory> getIsvMemory() {
        return isvMemory;
    }
}
