/*
 * Declares a utility class that has no members.
 */
package io.quavadex.shared.utils;

public class DisplayUtil {
}
