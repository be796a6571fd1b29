/*
 * Immutable title and content pair with generated equals, hashCode and copy.
 */
package com.tordarix.mvp.iview

data class RegistryAnnounceModel(val title: String,
                                 val content: String)
