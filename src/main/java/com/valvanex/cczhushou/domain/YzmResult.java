/*
 * Adds nothing to ABResult; it only gives that shape its own name.
 */
package com.valvanex.cczhushou.domain;

public class YzmResult extends ABResult {
}
