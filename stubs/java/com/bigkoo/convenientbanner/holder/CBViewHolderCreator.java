// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner): only the members this app calls.
package com.bigkoo.convenientbanner.holder;

/** Makes a new page holder; the result must be a {@link Holder}. */
public interface CBViewHolderCreator {
    Object createHolder();
}
