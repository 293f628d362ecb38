/*
 * The parsed reply of the Prime facets request: a list of facets, each of which exposes only its
 * id.
 */
package com.norravia.sdkcall.tools.plugin.PayEvent.twitch.prime;

import java.util.List;

/**
 * Reply of the Prime facets request: {"facets":[{"id":...}]}.
 */
public class FacetIdBean {
    private List<FacetsBean> facets;

    public List<FacetsBean> getFacets() {
        return facets;
    }

    public static class FacetsBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
