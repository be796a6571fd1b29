/*
 * Pairs a region string with an address string as one immutable value.
 */
package com.tordarix.mvp.iview

data class DeliveryAddress(val region: String, val address: String)
