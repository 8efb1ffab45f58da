package com.telbevo.ems.service.generator.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A run of bytes in a memory file: the offset as text (decimal, or hex with 0x) and the content as
 * hex digits.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LGMemorySegment", propOrder = {
        "offset",
        "content"
})
public class LGMemorySegment {
    @XmlElement(name = "offset")
    private String offset;
    @XmlElement(name = "content")
    private String content;

    public String getOffset() {
        return offset;
    }

    public String getContent() {
        return content;
    }
}
