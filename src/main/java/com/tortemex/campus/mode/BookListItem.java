/*
 * One page of the book list. PageItem's constructor calls addDataArrayMapping, which maps each
 * info/list element to a BookItem in mItems. The page requestor then appends these to its data
 * list.
 */
package com.tortemex.campus.mode;

import com.tortemex.campus.requestor.BaseClubPageRequestor;
import com.tortemex.util.net.parser.AbstractIFJSONItem;

/**
 * A page of books, from the info/list array.
 */
public class BookListItem extends BaseClubPageRequestor.PageItem {
    private static final long serialVersionUID = 1L;

    @Override
    public void addDataArrayMapping() {
        addMappingRuleArrayField("mItems", "info/list", BookItem.class);
    }

    /**
     * One book; the JSON key image fills mImg, and the other keys match the field names.
     */
    public static class BookItem extends AbstractIFJSONItem {
        private static final long serialVersionUID = 1L;

        public int mId;

        public String mName;

        public String mAuthor;

        public String mImg;

        public BookItem() {
            addMappingRuleField("mId", "id");
            addMappingRuleField("mName", "name");
            addMappingRuleField("mAuthor", "author");
            addMappingRuleField("mImg", "image");
        }
    }
}
