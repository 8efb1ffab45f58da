/*
 * JAXB reads one isv_memory element: a numeric file_id, an optional size, repeated segment
 * children, and three text attributes.
 */
package com.telbevo.ems.service.generator.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One dynamic memory file. Without a size element the size reads -1, which leaves the size unset
 * in the license definition.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LGIsvMemory", propOrder = {
        "fileId",
        "size",
        "segment"
})
public class LGIsvMemory {
    // A primitive int, so a missing file_id reads 0; the test input gives 65524.
    @XmlElement(name = "file_id")
    private int fileId;
    // An Integer, so a missing size can be told apart from 0; getSize turns that null into -1.
    @XmlElement(name = "size")
    private Integer size;
    @XmlElement(name = "segment")
    private List<LGMemorySegment> segment;
    @XmlAttribute(name = "attribute")
    private String attribute;
    @XmlAttribute(name = "action")
    private String action;
    // A separate XML attribute from attribute; the test sets only attribute="ro", so this reads
    // null.
    @XmlAttribute(name = "attrib")
    private String attrib;

    public int getFileId() {
        return fileId;
    }

    // Returning -1 avoids unboxing a null; the test input has no size and gets -1.
    public int getSize() {
        return size == null ? -1 : size;
    }

    public List<LGMemorySegment> getSegment() {
        return segment;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getAction() {
        return action;
    }

    public String getAttrib() {
        return attrib;
    }
}
