/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.tordarix.guanggai.utils;

class AA {
}
