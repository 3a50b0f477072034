package com.jalvono.delphi.obu.domain.model.ecodrive;

import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

/**
 * The eco-drive category catalogue: each category's type id, its display name and its place in
 * the display order.
 */
public class EcoDriveCategoryTypes implements Resource {

    public List<CategoryType> categoryTypes;

    /** One category of the catalogue. */
    public static class CategoryType {

        public String typeId;

        public String displayName;

        public int order;
    }
}
