/*
 * Maps the "epubURL/#" path of an XML reply into mEpubUrl, the one field this item reads.
 */
package com.tortemex.campus.mode;

import com.tortemex.util.net.parser.AbstractIFXMLItem;

public class BookDownloadUrlItem extends AbstractIFXMLItem {
    private static final long serialVersionUID = -7739060587504142269L;

    public String mEpubUrl;

    public BookDownloadUrlItem() {
        addMappingRuleField("mEpubUrl", "epubURL/#");
    }
}
