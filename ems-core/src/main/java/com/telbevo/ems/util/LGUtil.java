package com.telbevo.ems.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import com.telbevo.ems.service.generator.model.LGAttribute;
import com.telbevo.ems.service.generator.model.LGAttributeKey;
import com.telbevo.ems.service.generator.model.LGInput;
import com.telbevo.ems.service.generator.model.LGOutput;
import com.telbevo.ems.service.generator.model.LGOutputData;
import com.telbevo.ems.service.generator.model.LGReturnedInfo;

/**
 * Helpers the license generators share to read an LGInput and fill an LGOutput.
 */
public class LGUtil {

    /**
     * Appends one entry to the primary output, creating the output, returned info and list as
     * needed. Passing the previous result back in accumulates entries in order.
     */
    public static LGOutput setPrimaryOutput(LGOutput output, LGAttributeKey nameKey, String data) {
        if (output == null) {
            output = new LGOutput();
        }
        LGReturnedInfo returnedInfo = output.getReturnedInfo();
        if (returnedInfo == null) {
            returnedInfo = new LGReturnedInfo();
        }
        List<LGOutputData> primaryDataList = returnedInfo.getPrimaryOutputList();
        if (primaryDataList == null) {
            primaryDataList = new ArrayList<LGOutputData>();
        }
        primaryDataList.add(new LGOutputData(nameKey.value(), data));

        returnedInfo.setPrimaryOutputList(primaryDataList);
        output.setReturnedInfo(returnedInfo);
        return output;
    }

    /**
     * Splits the text at each occurrence of the separator, taken literally. For example "a~b"
     * with "~" gives [a, b].
     */
    public static List<String> convertStringToList(String text, String separator) {
        return new ArrayList<String>(Arrays.asList(text.split(Pattern.quote(separator))));
    }

    /**
     * The named attribute of the first product, or null when it has none.
     */
    public static LGAttribute getProductAttribute(LGInput input, String name) {
        return input.getProductList().get(0).getProductAttributes().getAttribute(name);
    }

    /**
     * The named attribute of the license (entitlement) attributes, or null when there is none.
     */
    public static LGAttribute getEntitlementAttribute(LGInput input, String name) {
        return input.getLicenseAttributes().getAttribute(name);
    }
}
