/*
 * Holds one friend entry: userId is fixed, and nickName can be changed in place.
 */
package com.hjq.base

data class Friend2Data(val userId: String, var nickName: String) {
}
