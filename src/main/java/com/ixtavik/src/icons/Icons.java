/*
 * Declares an empty class with no fields or methods in the icons package.
 */
package com.ixtavik.src.icons;

public class Icons {
}
